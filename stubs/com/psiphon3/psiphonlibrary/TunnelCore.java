package com.psiphon3.psiphonlibrary;

/**
 * Stand-in for the tunnel library's core. The network it would reach can't be had here, so it
 * carries no traffic: it keeps the running tunnel's state in PsiphonData, where the app reads it.
 */
public class TunnelCore {

    public void startTunnel(int httpProxyPort, int socksPort, boolean wholeDevice) {
        PsiphonData data = PsiphonData.getPsiphonData();
        synchronized (data) {
            data.m_currentTunnelCore = this;
            data.m_httpProxyPort = httpProxyPort;
            data.m_socksPort = socksPort;
            data.m_tunnelWholeDevice = wholeDevice;
            data.getDataTransferStats().startSession();
        }
    }

    public void stopTunnel() {
        PsiphonData data = PsiphonData.getPsiphonData();
        synchronized (data) {
            if (data.m_currentTunnelCore != this) {
                return;
            }
            data.m_currentTunnelCore = null;
            data.m_httpProxyPort = 0;
            data.m_socksPort = 0;
            data.m_tunnelWholeDevice = false;
            data.getDataTransferStats().stop();
        }
    }

    /** Stops the whole-device tunnel before its VpnService is stopped. */
    public void stopVpnServiceHelper() {
        stopTunnel();
    }
}
