package com.psiphon3.psiphonlibrary;

import android.os.SystemClock;

/**
 * Stand-in for the tunnel library's shared state: the tunnel that runs now, its ports and its
 * transfer statistics. TunnelCore writes it when a tunnel starts or stops.
 */
public class PsiphonData {
    private static final PsiphonData sPsiphonData = new PsiphonData();

    public static PsiphonData getPsiphonData() {
        return sPsiphonData;
    }

    private final DataTransferStats m_dataTransferStats = new DataTransferStats();
    TunnelCore m_currentTunnelCore;
    int m_httpProxyPort;
    int m_socksPort;
    boolean m_tunnelWholeDevice;

    public synchronized DataTransferStats getDataTransferStats() {
        return m_dataTransferStats;
    }

    public synchronized TunnelCore getCurrentTunnelCore() {
        return m_currentTunnelCore;
    }

    public synchronized int getHttpProxyPort() {
        return m_httpProxyPort;
    }

    public synchronized int getSocksPort() {
        return m_socksPort;
    }

    public synchronized boolean getTunnelWholeDevice() {
        return m_tunnelWholeDevice;
    }

    public static class DataTransferStats {
        private boolean m_isConnected;
        private long m_startTime;
        // The stand-in carries no traffic, so nothing adds to these counts.
        private long m_totalBytesSent;
        private long m_totalBytesReceived;

        synchronized void startSession() {
            m_isConnected = true;
            m_startTime = SystemClock.elapsedRealtime();
        }

        synchronized void stop() {
            m_isConnected = false;
        }

        public synchronized boolean isConnected() {
            return m_isConnected;
        }

        public synchronized long getElapsedTime() {
            return m_isConnected ? SystemClock.elapsedRealtime() - m_startTime : 0;
        }

        public synchronized long getTotalBytesSent() {
            return m_totalBytesSent;
        }

        public synchronized long getTotalBytesReceived() {
            return m_totalBytesReceived;
        }
    }
}
