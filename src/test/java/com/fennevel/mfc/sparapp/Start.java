package com.fennevel.mfc.sparapp;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/** `mvn -q test-compile exec:java`: starts the launcher activity under Robolectric. */
public class Start {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(Launch.class);
        for (Failure f : r.getFailures()) {
            System.err.println(f.getTestHeader() + ": " + f.getTrace());
        }
        System.out.flush();
        // Robolectric's non-daemon main thread would keep exec:java waiting forever.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
