/*
 * Stand-in for the native OpenConnect client library and the VPN server it logs in to, neither of
 * which can be had here. Only what core.OpenVpnService calls: a login that is refused when the server,
 * user name or password is empty, the tunnel address the server hands back, and disconnect. It carries
 * no traffic.
 */
package org.infradead.libopenconnect;

public class LibOpenConnect {
    private static int sNextHost = 2;
    private String mAddress;

    public synchronized boolean login(String server, String userName, String password) {
        if (isEmpty(server) || isEmpty(userName) || isEmpty(password)) {
            return false;
        }
        synchronized (LibOpenConnect.class) {
            mAddress = "10.8.0." + sNextHost;
            sNextHost = sNextHost % 253 + 2;
        }
        return true;
    }

    public synchronized String getAddress() {
        return mAddress;
    }

    public synchronized void disconnect() {
        mAddress = null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
