package com.syleren.lockscreenapps.door.lock.keypadlockscreen.free;

import android.content.SharedPreferences;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import studio.StudioServer;

/*
 * Starts the studio stand-in on 127.0.0.1 and points the app's service settings at it before any
 * screen opens, so no test reaches the address fixed in the code.
 */
public class TestStudio extends ExternalResource {

    public StudioServer server;

    @Override
    protected void before() {
        server = StudioServer.start();
        prefs().edit()
                .putString("serviceUrl", server.baseUrl())
                .putString("mailServiceUrl", server.baseUrl())
                .commit();
    }

    @Override
    protected void after() {
        server.stop();
    }

    public SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("lock_prefs", 0);
    }
}
