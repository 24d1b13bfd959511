package com.garlarex.sihapps;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start runner (not a test: run with -Dtest=StartApp): launches the manifest's
 * launcher activity under Robolectric with the backend replacement, lets the splash route on and
 * prints which screen shows.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity splash = launch().get();
        System.out.println("Started: " + splash.getClass().getSimpleName() + ", backend at " + backend.baseUrl());
        Activity next = followNext(splash).get();
        System.out.println("Screen shown: " + next.getClass().getSimpleName());
    }
}
