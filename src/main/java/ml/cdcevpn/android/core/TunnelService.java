/*
 * Each service instance owns one TunnelCore. Every start command launches it with ports read
 * through PrefManager, and onDestroy stops it. startTunnel is shared with TunnelVpnService, which
 * differs only in passing wholeDevice as true.
 */
package ml.cdcevpn.android.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.psiphon3.psiphonlibrary.TunnelCore;

import ml.cdcevpn.android.utility.PrefManager;

/**
 * Runs the tunnel with the stored HTTP and SOCKS ports while it is started.
 */
public class TunnelService extends Service {
    private final TunnelCore m_tunnelCore = new TunnelCore();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTunnel(this, m_tunnelCore, false);
        // START_NOT_STICKY means the system does not recreate the service after its process is
        // killed, so the tunnel stays down until it is started again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        m_tunnelCore.stopTunnel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    static void startTunnel(Context context, TunnelCore tunnelCore, boolean wholeDevice) {
        PrefManager prefs = new PrefManager(context);
        tunnelCore.startTunnel(port(prefs.isHttpPort(), PrefManager.CDCE_HTTP_PORT_V),
                port(prefs.isSocksPort(), PrefManager.CDCE_SOCKS_PORT_V), wholeDevice);
    }

    // A stored port that isn't a number falls back to its default.
    private static int port(String stored, String fallback) {
        try {
            return Integer.parseInt(stored.trim());
        } catch (NumberFormatException e) {
            // The fallback is parsed without a guard, so the default itself must be numeric. For
            // example, a stored SOCKS value of "not a port" yields the SOCKS default.
            return Integer.parseInt(fallback);
        }
    }
}
