/*
 * Robolectric tests that press the home screen's Connect button against the local config server.
 * They check the service state, the button label, the images and the traffic readout, and also
 * cover the failure paths. Control runs from a click on home, through the activity the app starts
 * (launched by Host.follow), to the one service instance that Host feeds started intents to.
 * Host.until pumps the main looper until the service reports CONNECTED. The static helpers here
 * are reused by HomeTest, and each test opens its Host in try-with-resources so the server is
 * closed when the test ends.
 */
package com.cybeno.secure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cybeno.secure.core.OpenVpnService;
import com.cybeno.secure.localData.SetLocalPreferences;
import com.cybeno.secure.ui.home.VPNHome;
import com.cybeno.secure.utils.ApplicationConstant;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;

import stubserver.ConfigServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    /** Home as the splash leaves it: base and git base URL on the config server. */
    static VPNHome home(Host host, String baseUrl) {
        SetLocalPreferences preferences = new SetLocalPreferences(host.app);
        preferences.setBaseUrl(baseUrl);
        // The git base URL always points at the live server, so a caller can pass a dead base URL
        // and the app still has a second source to fall back on.
        preferences.setGitBaseUrl(host.server.address());
        return host.launch(VPNHome.class);
    }

    /** Taps Connect and lets the app run through the permission screen to the service. */
    static void connect(Host host, VPNHome home) throws Exception {
        home.findViewById(R.id.btn_state).performClick();
        throughPermission(host);
    }

    /** Waits for the app to open the permission screen, follows it, and waits for the service to connect. */
    static void throughPermission(Host host) throws Exception {
        // until gives up silently after its limit, so a screen that never opens or a connection
        // that never forms shows up later as a failing assertion, not here.
        host.until(() -> shadowOf(host.app).peekNextStartedActivity() != null);
        // follow consumes the started intent, so the next peek sees only activities started after
        // this one.
        host.follow();
        host.until(() -> host.service.getConnectionState() == OpenVpnService.CONNECTED);
    }

    /**
     * Throws ClassCastException when the id names a view that is not a TextView.
     */
    static String text(Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void connectShowsTrafficAndDisconnectBringsConnectBack() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = home(host, host.server.address());
            connect(host, home);
            assertEquals(OpenVpnService.CONNECTED, host.service.getConnectionState());
            // These values come from the default data of ConfigServer.loadData, which has a German
            // profile with these credentials.
            assertEquals("de.cybeno.test", host.service.getReconnectName());
            assertEquals("user-de", ApplicationConstant.PROFILE_USERNAME);
            assertEquals("pass-de", ApplicationConstant.PROFILE_PASSWORD);
            // Scans every captured log message to make sure the profile password is never written
            // to the log.
            assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("pass-de")));
            assertEquals("Disconnect", text(home, R.id.btn_state));
            assertEquals(R.drawable.ic_connect_profile, shadowOf(((ImageView) home.findViewById(R.id.img_connect)).getDrawable()).getCreatedFromResId());

            // The first second passes with the totals unchanged. The totals set after it are what
            // the next second measures: 3 * 1024 * 1024 = 3,145,728 bytes received should read
            // "3.0 MB/s", and 1536 bytes sent should read "1.5 KB/s".
            host.advance(Duration.ofSeconds(1));
            ShadowTrafficStats.setTotalRxBytes(3 * 1024 * 1024);
            ShadowTrafficStats.setTotalTxBytes(1536);
            host.advance(Duration.ofSeconds(1));
            // Each number and each unit sits in its own view, so the four texts are joined with
            // spaces: "3.0", "MB/s", "1.5", "KB/s".
            assertEquals("3.0 MB/s 1.5 KB/s", text(home, R.id.txt_download_1) + " " + text(home, R.id.txt_download_2)
                    + " " + text(home, R.id.txt_upload_1) + " " + text(home, R.id.txt_upload_2));

            // Pressing Disconnect opens a dialog, and the test expects that dialog's btnReconnect
            // button to end the connection.
            home.findViewById(R.id.btn_state).performClick();
            ((Button) Host.dialog().findViewById(R.id.btnReconnect)).performClick();
            // 500 ms is five 100 ms steps of advance, which is enough for the service to report
            // DISCONNECTED.
            host.advance(Duration.ofMillis(500));
            assertEquals(OpenVpnService.DISCONNECTED, host.service.getConnectionState());
            assertEquals("Connect", text(home, R.id.btn_state));
            assertEquals(View.GONE, home.findViewById(R.id.txt_mode).getVisibility());
            assertEquals(R.drawable.ic_globe_location, shadowOf(((ImageView) home.findViewById(R.id.image_logout)).getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void serviceConnectsOffTheMainThread() throws Exception {
        try (Host host = new Host()) {
            VPNHome home = home(host, host.server.address());
            // Unlike connect, this test hands the started-service intent to onStartCommand by
            // hand, so the state can be read the moment that call returns.
            home.findViewById(R.id.btn_state).performClick();
            host.until(() -> shadowOf(host.app).peekNextStartedActivity() != null);
            host.follow();
            host.service.onStartCommand(shadowOf(host.app).getNextStartedService(), 0, 1);
            // Still DISCONNECTED right after onStartCommand returns, so the connection must finish
            // later and not inside the call made on the main thread.
            assertEquals(OpenVpnService.DISCONNECTED, host.service.getConnectionState());
            host.until(() -> host.service.getConnectionState() == OpenVpnService.CONNECTED);
            assertEquals("Disconnect", text(home, R.id.btn_state));
        }
    }

    @Test
    public void leavingHomeBeforeTheRepliesArriveDoesNotCrash() throws Exception {
        JsonObject data = ConfigServer.loadData();
        // An empty profiles array means the profile request has nothing to return.
        data.getAsJsonObject("apps").getAsJsonObject("CYBENO").add("profiles", new JsonArray());
        try (Host host = new Host(data)) {
            SetLocalPreferences preferences = new SetLocalPreferences(host.app);
            preferences.setBaseUrl(host.server.address());
            preferences.setGitBaseUrl(host.server.address());
            // The splash normally stores the start user domain. It is set here because the test
            // builds home directly.
            preferences.setStartUserDomain("start.cybeno.test");
            ActivityController<VPNHome> left = Robolectric.buildActivity(VPNHome.class).setup();
            left.get().findViewById(R.id.btn_state).performClick();
            // The first home is destroyed right after its click, while its requests are still out.
            left.pause().stop().destroy();
            host.advance(Duration.ofSeconds(2));
            // the profile request goes out with the address reply; its answer comes after home is gone
            ActivityController<VPNHome> waiting = Robolectric.buildActivity(VPNHome.class).setup();
            waiting.get().findViewById(R.id.btn_state).performClick();
            // Polls up to 1000 times, idling the main looper and sleeping 10 ms each round, until
            // the address reply has been stored.
            for (int i = 0; i < 1000 && preferences.getMyIp().isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            waiting.pause().stop().destroy();
            host.advance(Duration.ofSeconds(2));
            // No screen may be started by replies that arrive after home is destroyed.
            assertNull(shadowOf(host.app).peekNextStartedActivity());
        }
    }

    @Test
    public void profileComesFromGitBaseUrlWhenBaseUrlFails() throws Exception {
        try (Host host = new Host()) {
            // The base URL points at a port where nothing listens, so the profile has to come from
            // the git base URL.
            VPNHome home = home(host, Host.deadAddress());
            connect(host, home);
            assertEquals("de.cybeno.test", host.service.getReconnectName());
            assertEquals("Disconnect", text(home, R.id.btn_state));
        }
    }

    @Test
    public void refusedLoginShowsTheServiceDialog() throws Exception {
        JsonObject data = ConfigServer.loadData();
        // Clears the password of the first profile, which is the one the connection uses.
        data.getAsJsonObject("apps").getAsJsonObject("CYBENO").getAsJsonArray("profiles").get(0).getAsJsonObject().addProperty("password", "");
        try (Host host = new Host(data)) {
            VPNHome home = home(host, host.server.address());
            home.findViewById(R.id.btn_state).performClick();
            host.until(() -> shadowOf(host.app).peekNextStartedActivity() != null);
            host.follow();
            host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The test expects the alert message to contain "refused" and the service to stay
            // disconnected.
            assertTrue(shadowOf(dialog).getMessage().toString().contains("refused"));
            assertEquals(OpenVpnService.DISCONNECTED, host.service.getConnectionState());
            assertEquals("Connect", text(home, R.id.btn_state));
        }
    }
}
