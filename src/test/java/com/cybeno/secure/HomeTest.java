/*
 * Robolectric tests for the home screen's drawer, menu rows, back dialog and mode label, and for
 * the screens those open: location list, settings, usage and about. A typical test clicks a row
 * with open to get the started intent, launches that screen with Host.follow, and acts on it. It
 * then gives the screen's result back to home with returnResult, the way the system would, and
 * uses ConnectTest.throughPermission to wait for the reconnect. Host.rows and Host.until supply
 * the layout passes and looper time that lists and network replies need under Robolectric.
 */
package com.cybeno.secure;

import static com.cybeno.secure.ConnectTest.home;
import static com.cybeno.secure.ConnectTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.ui.fragmentDataSet.FragmentDataActivity;
import com.cybeno.secure.ui.home.VPNHome;
import com.cybeno.secure.ui.location.LocationSet;
import com.cybeno.secure.ui.shortcut.ShortActivity;
import com.cybeno.secure.utils.ApplicationConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Clicks a view of home and returns the intent of the screen it opened. */
    static Intent open(Host host, Activity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(host.app).peekNextStartedActivity();
    }

    /** Hands a finished screen's result back to home, as the system does. */
    static void returnResult(VPNHome home, Activity screen, Intent started) {
        // A result is only delivered for a screen that has called finish; this assertion catches a
        // screen that set a result but stayed open.
        assertTrue(screen.isFinishing());
        // The original started intent is passed so home receives the request code it used when it
        // opened the screen.
        shadowOf(home).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Runs the drawer's animation frames, which Robolectric does not draw. */
    static void settle(Host host, DrawerLayout drawer) throws Exception {
        // 30 frames of 100 ms give the drawer 3 s of looper time, with computeScroll moving the
        // slide forward on each frame.
        for (int frame = 0; frame < 30; frame++) {
            drawer.computeScroll();
            host.advance(Duration.ofMillis(100));
        }
    }

    @Test
    public void menuTogglesTheDrawerAndItsRowsOpenTheirScreens() throws Exception {
        try (Host host = new Host()) {
            // Fast switch is turned on before launch so the mode label starts as "Connection Mode:
            // Fast".
            new SetLocalPreferences(host.app).setFastSwitch(true);
            VPNHome home = host.launch(VPNHome.class);
            assertEquals("Connection Mode: Fast", text(home, R.id.txt_mode));
            DrawerLayout drawer = home.findViewById(R.id.drawer_homevpn);
            home.findViewById(R.id.linear_menu).performClick();
            settle(host, drawer);
            assertTrue(drawer.isDrawerOpen(Gravity.START));
            home.findViewById(R.id.linear_menu).performClick();
            settle(host, drawer);
            assertFalse(drawer.isDrawerOpen(Gravity.START));

            // pageSet picks the page FragmentDataActivity shows: about is 2, usage is 1, settings
            // is 3. After each check the intent is consumed so the next open sees only its own
            // intent.
            assertEquals(2, open(host, home, R.id.linear_about).getIntExtra("pageSet", 0));
            shadowOf(host.app).getNextStartedActivity();
            assertEquals(1, open(host, home, R.id.linearmenu_graph).getIntExtra("pageSet", 0));
            shadowOf(host.app).getNextStartedActivity();
            assertEquals(1, open(host, home, R.id.linear_graph).getIntExtra("pageSet", 0));
            shadowOf(host.app).getNextStartedActivity();
            // Both the location row and the fast row open the location list.
            assertEquals(LocationSet.class.getName(), open(host, home, R.id.linear_location).getComponent().getClassName());
            shadowOf(host.app).getNextStartedActivity();
            assertEquals(LocationSet.class.getName(), open(host, home, R.id.linear_fast).getComponent().getClassName());
            shadowOf(host.app).getNextStartedActivity();
            assertEquals(3, open(host, home, R.id.linear_setting).getIntExtra("pageSet", 0));
            shadowOf(host.app).getNextStartedActivity();
            assertEquals(3, open(host, home, R.id.txt_mode).getIntExtra("pageSet", 0));
            shadowOf(host.app).getNextStartedActivity();
            assertEquals(ShortActivity.class.getName(), open(host, home, R.id.linear_add_favorite).getComponent().getClassName());
            shadowOf(host.app).getNextStartedActivity();
            Intent share = open(host, home, R.id.linear_share);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The share text ends with the store page id of this app's package.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.cybeno.secure"));
        }
    }

    @Test
    public void backWhileNotConnectedAsksBeforeClosing() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = host.launch(VPNHome.class);
            home.onBackPressed();
            Dialog dialog = Host.dialog();
            // texts collects only visible text, so this also checks that the question is actually
            // shown.
            assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Do you want to exit?"));
            // Here btnCancel is the button the test expects to close home.
            dialog.findViewById(R.id.btnCancel).performClick();
            assertTrue(home.isFinishing());
        }
    }

    @Test
    public void chosenLocationReconnectsThere() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = home(host, host.server.address());
            Intent started = open(host, home, R.id.linear_fast);
            LocationSet location = (LocationSet) host.follow();
            RecyclerView list = (RecyclerView) location.findViewById(R.id.recyview_location);
            // Waits until the location list has laid out both locations from the server; row 1 is
            // the Netherlands entry.
            host.until(() -> Host.rows(list) == 2);
            assertEquals("Netherlands", ((TextView) list.getChildAt(1).findViewById(R.id.txt_countryName)).getText().toString());
            // Clicking a row should finish the location screen with the chosen location as its
            // result.
            list.getChildAt(1).findViewById(R.id.rel_item).performClick();
            returnResult(home, location, started);
            ConnectTest.throughPermission(host);
            assertEquals("nl.cybeno.test", host.service.getReconnectName());
            // The app reconnects to the chosen location in normal mode, so the label changes to
            // "Connection Mode: Normal".
            assertEquals("Connection Mode: Normal", text(home, R.id.txt_mode));
        }
    }

    @Test
    public void leavingHomeWithinSixSecondsOfAReconnectDoesNotCrash() throws Exception {
        try (Host host = new Host()) {
            new SetLocalPreferences(host.app).setBaseUrl(host.server.address());
            // Uses a controller so home can be taken through pause, stop and destroy later in the
            // test.
            ActivityController<VPNHome> controller = Robolectric.buildActivity(VPNHome.class).setup();
            VPNHome home = controller.get();
            ConnectTest.connect(host, home);
            Intent started = open(host, home, R.id.linear_fast);
            LocationSet location = (LocationSet) host.follow();
            RecyclerView list = (RecyclerView) location.findViewById(R.id.recyview_location);
            host.until(() -> Host.rows(list) == 2);
            list.getChildAt(1).findViewById(R.id.rel_item).performClick();
            returnResult(home, location, started);
            controller.pause().stop().destroy();
            // Seven seconds covers the six-second window after the reconnect during which home is
            // already gone.
            host.advance(Duration.ofSeconds(7));
            // Nothing may open a screen for a home that has been destroyed.
            assertNull(shadowOf(host.app).peekNextStartedActivity());
        }
    }

    @Test
    public void failedLocationListOffersRefreshThroughGitConfig() throws Exception {
        try (Host host = new Host()) {
            // With the base URL dead, the location list fails to load and the refresh button
            // appears.
            new SetLocalPreferences(host.app).setBaseUrl(Host.deadAddress());
            LocationSet location = host.launch(LocationSet.class);
            View refresh = location.findViewById(R.id.btnRefresh);
            host.until(() -> refresh.getVisibility() == View.VISIBLE);
            String git = ApplicationConstant.BASIC_CALL_GIT;
            // Points the git config at a dead address too, so the first refresh fails as well. The
            // old value is saved so it can be restored two steps later.
            ApplicationConstant.BASIC_CALL_GIT = "https://" + Host.deadAddress();
            refresh.performClick();
            // The button stays disabled while a refresh request is in flight and becomes enabled
            // again once that request fails.
            assertFalse(refresh.isEnabled());
            host.until(refresh::isEnabled);
            assertTrue(refresh.isEnabled());
            // The second refresh goes to the working git config; its base URL is expected to
            // replace the dead one in preferences.
            ApplicationConstant.BASIC_CALL_GIT = git;
            refresh.performClick();
            RecyclerView list = (RecyclerView) location.findViewById(R.id.recyview_location);
            host.until(() -> Host.rows(list) == 2);
            assertEquals(View.GONE, refresh.getVisibility());
            assertEquals(host.server.address(), new SetLocalPreferences(host.app).getBaseUrl());
        }
    }

    @Test
    public void agreeingToFastModeReconnectsFast() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = home(host, host.server.address());
            Intent started = open(host, home, R.id.txt_mode);
            Activity settings = host.follow();
            ((Switch) settings.findViewById(R.id.switch_fast)).setChecked(true);
            Dialog dialog = Host.dialog();
            assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains("Fast Mode"));
            // In this dialog, btnCancel is the button that agrees to fast mode; the screen then
            // finishes with result "fast".
            dialog.findViewById(R.id.btnCancel).performClick();
            assertEquals("fast", shadowOf(settings).getResultIntent().getStringExtra("result"));
            returnResult(home, settings, started);
            ConnectTest.throughPermission(host);
            // In fast mode the reconnect name carries a "fast-" prefix in front of the German
            // host.
            assertEquals("fast-de.cybeno.test", host.service.getReconnectName());
            assertEquals("Connection Mode: Fast", text(home, R.id.txt_mode));
        }
    }

    @Test
    public void refusingFastModeTurnsTheSwitchBackAndRadioChoiceIsSavedAndShown() throws Exception {
        try (Host host = new Host()) {
            Activity settings = host.launch(FragmentDataActivity.class, new Intent(host.app, FragmentDataActivity.class).putExtra("pageSet", 3));
            Switch fast = settings.findViewById(R.id.switch_fast);
            fast.setChecked(true);
            // Here btnReconnect refuses fast mode. The switch turns back off, the screen stays
            // open, and the saved preference stays false.
            Host.dialog().findViewById(R.id.btnReconnect).performClick();
            assertFalse(fast.isChecked());
            assertFalse(settings.isFinishing());
            assertFalse(new SetLocalPreferences(host.app).getFastSwitch());
            settings.findViewById(R.id.radioIpsec).performClick();
            // Each default passed to getBoolean is the opposite of the value expected, so a key
            // that was never written fails the check.
            assertTrue(host.app.getSharedPreferences("cybeno_secure", 0).getBoolean("user_settings", false));
            // A fresh settings screen must show the radio choice read back from preferences.
            Activity reopened = host.launch(FragmentDataActivity.class, new Intent(host.app, FragmentDataActivity.class).putExtra("pageSet", 3));
            assertTrue(((RadioButton) reopened.findViewById(R.id.radioIpsec)).isChecked());
            settings.findViewById(R.id.radioOpenvpn).performClick();
            assertFalse(host.app.getSharedPreferences("cybeno_secure", 0).getBoolean("user_settings", true));
        }
    }

    @Test
    public void usageShowsTrafficWhileConnected() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = home(host, host.server.address());
            ConnectTest.connect(host, home);
            home.findViewById(R.id.linearmenu_graph).performClick();
            Activity usage = host.follow();
            // As on home, the first second passes with the totals unchanged. Then 2048 bytes
            // received should read "2.0 KB/s" and 1536 bytes sent should read "1.5 KB/s".
            host.advance(Duration.ofSeconds(1));
            ShadowTrafficStats.setTotalRxBytes(2048);
            ShadowTrafficStats.setTotalTxBytes(1536);
            host.advance(Duration.ofSeconds(1));
            assertEquals("2.0 KB/s", text(usage, R.id.txt_download));
            assertEquals("1.5 KB/s", text(usage, R.id.txt_upload));
            // The back row (id liear_back) finishes the screen.
            usage.findViewById(R.id.liear_back).performClick();
            assertTrue(usage.isFinishing());
        }
    }

    @Test
    public void aboutShowsNameAndVersion() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = host.launch(VPNHome.class);
            home.findViewById(R.id.linear_about).performClick();
            Activity about = host.follow();
            assertEquals("Cybeno Secure", text(about, R.id.txt_app_name));
            assertEquals("Version 1.0", text(about, R.id.txt_version));
            about.findViewById(R.id.liear_back).performClick();
            assertTrue(about.isFinishing());
        }
    }
}
