/*
 * Robolectric tests for the splash screen. Each one launches it against the local config server
 * and runs 11 seconds of looper time. They check that the splash fills preferences and the
 * location list and then opens home; that a redirecting default profile shows an install dialog
 * instead; and that without a network it shows a toast and stays put.
 */
package com.cybeno.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.ui.home.VPNHome;
import com.cybeno.secure.ui.launcher.Launcher;
import com.cybeno.secure.utils.ApplicationConstant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void splashFillsPreferencesFromTheServersAndOpensHome() throws Exception {
        try (Host host = new Host()) {
            host.launch(Launcher.class);
            // 11 seconds is 110 steps of advance, which is long enough for the splash's requests
            // and its wait before opening home.
            host.advance(Duration.ofSeconds(11));
            assertEquals(VPNHome.class, host.follow().getClass());
            SetLocalPreferences preferences = new SetLocalPreferences(host.app);
            String address = host.server.address();
            assertEquals(address, preferences.getBaseUrl());
            assertEquals(address, preferences.getGitBaseUrl());
            assertEquals("start.cybeno.test", preferences.getStartUserDomain());
            assertEquals("start-user", preferences.getStartUserName());
            assertEquals("de.cybeno.test", preferences.getUserDomain());
            assertEquals("user-de", preferences.getUserName());
            assertEquals("pass-de", preferences.getUserPassword());
            // The test expects the stored address to be the loopback address the local server
            // sees.
            assertEquals("127.0.0.1", preferences.getMyIp());
            // The default server data lists two locations.
            assertEquals(2, ApplicationConstant.locationSets.size());
        }
    }

    @Test
    public void redirectingDefaultProfileShowsInstallDialogInsteadOfHome() throws Exception {
        JsonObject data = ConfigServer.loadData();
        JsonObject first = data.getAsJsonObject("apps").getAsJsonObject("CYBENO").getAsJsonArray("profiles").get(0).getAsJsonObject();
        // The first profile is marked as a redirect, with a message and a link.
        first.addProperty("redirect", true);
        first.addProperty("message", "Please install the new version");
        first.addProperty("url", "market://details?id=com.cybeno.secure");
        try (Host host = new Host(data)) {
            host.launch(Launcher.class);
            host.advance(Duration.ofSeconds(11));
            // Home is not opened; follow gives null because no explicit activity was started.
            assertNull(host.follow());
            Dialog dialog = Host.dialog();
            assertEquals("Please install the new version", ((TextView) dialog.findViewById(R.id.txt_center)).getText().toString());
            // The dialog's btnReconnect carries the label "Install" and opens the link.
            Button install = dialog.findViewById(R.id.btnReconnect);
            assertEquals("Install", install.getText().toString());
            install.performClick();
            Intent intent = shadowOf(host.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("market://details?id=com.cybeno.secure", intent.getDataString());
        }
    }

    @Test
    public void withoutNetworkTheSplashAsksForInternetAndStays() throws Exception {
        try (Host host = new Host()) {
            // With no active network, the splash shows the toast at once and makes no request.
            shadowOf((ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            host.launch(Launcher.class);
            assertEquals("please connect to internet", ShadowToast.getTextOfLatestToast());
            host.advance(Duration.ofSeconds(11));
            assertNull(host.follow());
            // The base URL keeps its built-in default, since no server reply replaced it.
            assertEquals(ApplicationConstant.DOMAIN_URL, new SetLocalPreferences(host.app).getBaseUrl());
        }
    }
}
