package com.garlarex.sihapps.viewcontrollers;

// Only used as a field type (LoginActivity.permissionUtils); it has no members.
public class PermissionUtils {
}
