/*
 * Runs the VPN: a start command with a known profile UUID queues a connect on the single worker,
 * which logs in through LibOpenConnect, builds a tunnel routing all IPv4 traffic, and reports the
 * result. State changes are posted to the main thread, where the state is set and every registered
 * VPNConnector is told; connectors attach through the local binder. A failure tears everything
 * down and keeps a message until startActiveDialog shows it and the user presses OK.
 */
package com.cybeno.secure.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.cybeno.secure.VpnProfile;
import com.cybeno.secure.utils.ApplicationConstant;

import org.infradead.libopenconnect.LibOpenConnect;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OpenVpnService extends VpnService {
    // 5 = connected, 6 = not connected
    public static final int CONNECTED = 5;
    public static final int DISCONNECTED = 6;

    private final IBinder mBinder = new LocalBinder();
    private final List<VPNConnector> mConnectors = new ArrayList<>();
    // Login and tunnel setup block on the network: they run here, and state changes go back to the main thread.
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private int mConnectionState = DISCONNECTED;
    private String mReconnectName;
    private LibOpenConnect mEngine;
    private ParcelFileDescriptor mTunnel;
    private String mDialogMessage;
    private AlertDialog mActiveDialog;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Requests carrying the VpnService action get the platform binder; any other bind, such as
        // a VPNConnector's, gets the local binder.
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown UUID yields no profile, and then nothing is queued.
        VpnProfile profile = intent == null ? null : ProfileManager.get(intent.getStringExtra(getPackageName() + ".UUID"));
        if (profile != null) {
            mWorker.execute(() -> connect(profile));
        }
        return START_NOT_STICKY;
    }

    private void connect(VpnProfile profile) {
        // Tears down any earlier session first, so each connect starts from nothing; it runs only
        // on the worker, so connects never overlap.
        closeTunnel();
        // Set before login, so a refused attempt still records the server name.
        mReconnectName = profile.getName();
        mEngine = new LibOpenConnect();
        if (!mEngine.login(profile.getName(), ApplicationConstant.PROFILE_USERNAME, ApplicationConstant.PROFILE_PASSWORD)) {
            fail("Login to " + profile.getName() + " was refused. Please try again.");
            return;
        }
        try {
            mTunnel = new Builder()
                    .setSession(ApplicationConstant.VPN_NAME)
                    .addAddress(InetAddress.getByName(mEngine.getAddress()), 32)
                    .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                    .establish();
        } catch (Exception e) {
            Log.e("OpenVpnService", "tunnel", e);
            fail("Could not open the tunnel to " + profile.getName() + ".");
            return;
        }
        setState(CONNECTED);
    }

    /** Ends the attempt and keeps the message for the user until they see it. */
    private void fail(String message) {
        closeTunnel();
        mDialogMessage = message;
        setState(DISCONNECTED);
    }

    private void closeTunnel() {
        if (mEngine != null) {
            mEngine.disconnect();
            mEngine = null;
        }
        try {
            if (mTunnel != null) {
                mTunnel.close();
            }
        } catch (Exception e) {
            Log.e("OpenVpnService", "close", e);
        }
        // Cleared even when close throws, so a later call does not try the same descriptor again.
        mTunnel = null;
    }

    public void stopVPN() {
        closeTunnel();
        setState(DISCONNECTED);
    }

    private void setState(int state) {
        // The state is written only on the main thread, and listeners are walked over a copy so
        // one may add or remove connectors from inside onUpdate.
        mMainHandler.post(() -> {
            mConnectionState = state;
            for (VPNConnector connector : new ArrayList<>(mConnectors)) {
                connector.onUpdate(this);
            }
        });
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    /** The profile (server) of the last connection, or null before any. */
    public String getReconnectName() {
        return mReconnectName;
    }

    void addConnector(VPNConnector connector) {
        mConnectors.add(connector);
    }

    void removeConnector(VPNConnector connector) {
        mConnectors.remove(connector);
    }

    /** Shows the message that waits for the user, such as a refused login, in the given activity. */
    public void startActiveDialog(Activity activity) {
        // Shows at most one dialog at a time, and nothing when no message waits.
        if (mDialogMessage == null || mActiveDialog != null) {
            return;
        }
        // Only OK clears the message; a dialog closed any other way, or through stopActiveDialog,
        // leaves it to be shown again on the next call.
        mActiveDialog = new AlertDialog.Builder(activity)
                .setTitle(ApplicationConstant.VPN_NAME)
                .setMessage(mDialogMessage)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> mDialogMessage = null)
                .setOnDismissListener(dialog -> mActiveDialog = null)
                .show();
    }

    public void stopActiveDialog() {
        if (mActiveDialog != null) {
            mActiveDialog.dismiss();
            mActiveDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the worker taking new connects before the tunnel is closed.
        mWorker.shutdown();
        closeTunnel();
        super.onDestroy();
    }
}
