/*
 * Follows the same lifecycle as TunnelService but as a VpnService, passing wholeDevice as true to
 * the shared startTunnel. Each instance owns its own TunnelCore and stops it in onDestroy.
 */
package ml.cdcevpn.android.core;

import android.content.Intent;
import android.net.VpnService;

import com.psiphon3.psiphonlibrary.TunnelCore;

/**
 * The whole-device variant of TunnelService, started and stopped the same way.
 */
public class TunnelVpnService extends VpnService {
    private final TunnelCore m_tunnelCore = new TunnelCore();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        TunnelService.startTunnel(this, m_tunnelCore, true);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        m_tunnelCore.stopTunnel();
        super.onDestroy();
    }
}
