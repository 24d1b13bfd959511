package com.garlarex.sihapps.service;

/**
 * A class with no fields or methods.
 */
public class NotificationJobService {
}
