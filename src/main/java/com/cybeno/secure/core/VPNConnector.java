/*
 * Each instance binds to OpenVpnService, registers itself in the service's connector list once
 * bound, and ticks every second on the main looper until unbind. It also keeps the last traffic
 * counters and time, so getByteCount reports rates over the interval since its own previous call.
 */
package com.cybeno.secure.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Locale;

/** Binds to OpenVpnService and calls onUpdate on each change of it, and each second while it is connected. */
public abstract class VPNConnector {
    /**
     * Null until the bind completes, and again after unbind or a lost connection.
     */
    public OpenVpnService service;
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Baselines taken at construction, so the first rate covers the time since then.
     */
    private long mLastRx = TrafficStats.getTotalRxBytes();
    private long mLastTx = TrafficStats.getTotalTxBytes();
    private long mLastTime = SystemClock.elapsedRealtime();

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast succeeds only for the local binder, which onBind returns to intents without
            // the VpnService action, as this one is.
            if (binder instanceof OpenVpnService.LocalBinder) {
                service = ((OpenVpnService.LocalBinder) binder).getService();
                service.addConnector(VPNConnector.this);
                onUpdate(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (service != null && service.getConnectionState() == OpenVpnService.CONNECTED) {
                onUpdate(service);
            }
            // Reschedules itself whatever the state; only removeCallbacks in unbind stops it.
            mHandler.postDelayed(this, 1000);
        }
    };

    /** An activity brings the service up to watch it; other parts only watch it once it runs. */
    public VPNConnector(Context context, boolean isActivity) {
        mContext = context;
        // With flag 0 the connection comes only once something else creates the service, such as a
        // startService call.
        mContext.bindService(new Intent(mContext, OpenVpnService.class), mConnection,
                isActivity ? Context.BIND_AUTO_CREATE : 0);
        mHandler.postDelayed(mTick, 1000);
    }

    public abstract void onUpdate(OpenVpnService service);

    public void unbind() {
        mHandler.removeCallbacks(mTick);
        if (service != null) {
            service.removeConnector(this);
            service = null;
        }
        mContext.unbindService(mConnection);
    }

    public void stopActiveDialog() {
        if (service != null) {
            service.stopActiveDialog();
        }
    }

    /** Traffic per second since the last call: "download-downloadUnit-upload-uploadUnit". */
    public String getByteCount() {
        long rx = TrafficStats.getTotalRxBytes();
        long tx = TrafficStats.getTotalTxBytes();
        long now = SystemClock.elapsedRealtime();
        // At least 1 ms avoids dividing by zero; 2000 ms gives 2.0 s, and 4096 received bytes then
        // give 2048 B/s, shown as 2.0-KB/s.
        double seconds = Math.max(1, now - mLastTime) / 1000.0;
        String count = rate((rx - mLastRx) / seconds) + "-" + rate((tx - mLastTx) / seconds);
        mLastRx = rx;
        mLastTx = tx;
        mLastTime = now;
        return count;
    }

    private static String rate(double bytesPerSecond) {
        String[] units = {"B/s", "KB/s", "MB/s", "GB/s"};
        int unit = 0;
        // Divides by 1024 until below it or at GB/s: 1536000 B/s becomes 1500, then 1.46, shown as
        // 1.5-MB/s.
        while (bytesPerSecond >= 1024 && unit < units.length - 1) {
            bytesPerSecond /= 1024;
            unit++;
        }
        // Clamping a negative rate, as when counters drop, to 0 keeps a minus sign out of the
        // dash-separated string; Locale.US keeps a dot as the decimal mark.
        return String.format(Locale.US, "%.1f-%s", Math.max(0, bytesPerSecond), units[unit]);
    }
}
