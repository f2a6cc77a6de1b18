/*
 * Runs the app under Robolectric from its Launcher screen and prints what a user would see. Host
 * owns the config server and the simulated clock, and it is closed when the test ends. Time moves
 * in fifteen one-second steps; after each step any dialog Host returns is printed. When
 * host.follow() returns an activity, that activity becomes the current screen. Once all steps have
 * run, the saved preferences are printed.
 */
package com.cybeno.secure;

import android.app.Activity;
import android.app.Dialog;

import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.ui.launcher.Launcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The start: runs the app as a user starts it, against the config-server stand-in, and prints each screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        try (Host host = new Host()) {
            System.out.println("config server stand-in: https://" + host.server.address());
            Activity screen = host.launch(Launcher.class);
            show(screen);
            // Fifteen steps give the app 15 seconds of simulated time. A dialog is printed on
            // every step where Host.dialog() returns it, so one that stays open prints once per
            // step.
            for (int second = 0; second < 15; second++) {
                host.advance(Duration.ofSeconds(1));
                Dialog dialog = Host.dialog();
                if (dialog != null) {
                    System.out.println("dialog: " + Host.texts(dialog.getWindow().getDecorView()));
                }
                Activity next = host.follow();
                if (next != null) {
                    screen = next;
                    // The extra half second lets the new screen run its queued start-up work
                    // before its texts are printed.
                    host.advance(Duration.ofMillis(500));
                    show(screen);
                }
            }
            // The preferences are read through whichever screen was current after the last step.
            SetLocalPreferences preferences = new SetLocalPreferences(screen);
            System.out.println("preferences: base url " + preferences.getBaseUrl() + ", git base url " + preferences.getGitBaseUrl()
                    + ", start user " + preferences.getStartUserName() + "@" + preferences.getStartUserDomain()
                    + ", user " + preferences.getUserName() + "@" + preferences.getUserDomain() + ", my ip " + preferences.getMyIp());
        }
    }

    private static void show(Activity activity) {
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + Host.texts(activity.getWindow().getDecorView()));
    }
}
