package com.valtaren.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.valtaren.stubs.PlatformServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the example game under Robolectric (the Android host here), with the server stand-in on 127.0.0.1,
 * and prints what happened. Not a test: the README's start command runs it.
 */
public class ExampleMain {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Game.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Game {
        @Test
        public void start() throws Exception {
            System.out.println("server stand-in on " + PlatformServer.start().base);
            Robolectric.buildActivity(ExampleGameActivity.class).setup();
            Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            System.out.println("SDK opened " + screen.getComponent().getShortClassName());
        }
    }
}
