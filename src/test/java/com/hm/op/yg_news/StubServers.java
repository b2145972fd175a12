package com.hm.op.yg_news;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import stub.backend.BackendServer;

/**
 * Starts the stand-in servers of stubs/ once for the test run (Surefire's JUnit listener), outside
 * Robolectric's sandbox, so that every test talks to the same store over HTTP.
 */
public class StubServers extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // Called once before any test; the servers stay up for the whole run.
        BackendServer.start();
    }
}
