/*
 * Holds one shared object that turns connection and configuration state into display text.
 * getCdceData creates it lazily. The constructor captures the Psiphon transfer stats and a
 * preferences manager. Traffic methods keep per-call byte deltas from TrafficStats, while the
 * timer and totals come from the Psiphon stats. Address and ping text comes from UtilityManager,
 * and port and DNS values come from preferences. Every public instance method synchronizes on the
 * object, so the delta baselines update atomically.
 */
package ml.cdcevpn.android.model;

import android.net.TrafficStats;

import com.psiphon3.psiphonlibrary.PsiphonData;
import com.psiphon3.psiphonlibrary.Utils;

import ml.cdcevpn.android.CDCEApplication;
import ml.cdcevpn.android.base.RegionAdapter;
import ml.cdcevpn.android.utility.PrefManager;
import ml.cdcevpn.android.utility.UtilityManager;

public class StatusModel {

    // Singleton instance
    private static StatusModel  mCDCE_Data;


    /**
     * Creates the instance on first use. Because the method is synchronized on the class, two
     * threads cannot both see null and build two copies.
     */
    public static synchronized StatusModel  getCdceData(){
        if(mCDCE_Data == null){ // if there is no instance available... create new one
            mCDCE_Data = new StatusModel();
        }
        return mCDCE_Data;
    }

    protected CDCEApplication CDCE;
    public CDCEApplication getContext() { return CDCE; }

    public final String INFO              = "CDCE SingletonCode Design";
    /**
     * Returns its argument unchanged.
     */
    public static String xCDCELogs(String x){ return x;}
     // UTILITY CLASS
    public UtilityManager CDCEUM = new UtilityManager();
    private String is4Network = "Host: ";
    private String is4Remote = "Public:";
    private PsiphonData.DataTransferStats isGetStatus;

    private long mSent;
    private long mReceived;

    private long mLastSent;
    private long mLastReceived;


    /////////////////////////// CDCE PREFERENCEs /////////////////////
    private PrefManager xPrefsManager;

    ////////////////// REGION ADAPTER ///////////////
    public static final String EGRESS_REGION_PREFERENCE = "egressRegionPreference";
    public RegionAdapter m_regionAdapter;

    // Constructor
    StatusModel() {
        // Keeps the stats object from the PsiphonData singleton. The timer and total methods read
        // this same object later instead of fetching it again.
        isGetStatus = PsiphonData.getPsiphonData().getDataTransferStats();
        xPrefsManager = new PrefManager(CDCEApplication.ctx);
    }
    

    /**
     * Returns the bytes sent since the previous call and moves the baseline. For example, if the
     * last reading was 1000 and TrafficStats now reports 1500, it returns 500 and stores 1500. The
     * first call starts from a baseline of 0, so it returns the device-wide total. All callers
     * share one baseline, so two readers polling in turn each see only part of the traffic.
     */
    public synchronized long getBytesSent() {
        long current = TrafficStats.getTotalTxBytes();
        mSent = (current - mLastSent);
        mLastSent = current;
        return mSent;
    }
    /**
     * Uses the same delta scheme as getBytesSent, applied to received bytes.
     */
    public synchronized long getBytesReceived() {
        long current = TrafficStats.getTotalRxBytes();
        mReceived = (current - mLastReceived);
        mLastReceived = current;
        return mReceived;
    }

    /**
     * Shows the elapsed session time only while connected; otherwise it falls back to
     * CDCEApplication.STATUS_TIME.
     */
    public synchronized String isTimer(){
        return isGetStatus.isConnected()
                ? Utils.elapsedTimeToDisplay(isGetStatus.getElapsedTime())
                : CDCEApplication.STATUS_TIME;
    }

    public synchronized  String isHostIP(){ return is4Network + UtilityManager.getHostIp(); }

    public synchronized  String isPublicIP(){ return is4Remote + UtilityManager.getExtIp(); }

    /**
     * Per-call deltas pass true as the second argument to getCalculated, while the session totals
     * below pass false.
     */
    public synchronized  String isSent(){  return UtilityManager.getCalculated(getBytesSent(),true);  }
    public synchronized  String isReceived(){ return UtilityManager.getCalculated(getBytesReceived(),true); }

    public synchronized  String isTotalSent(){  return UtilityManager.getCalculated(isGetStatus.getTotalBytesSent(),false);  }
    public synchronized  String isTotalReceived(){ return UtilityManager.getCalculated(isGetStatus.getTotalBytesReceived(),false); }

    public synchronized String getHostIp() {  return "Host: " + UtilityManager.getHostIp(); }

    /**
     * Pings the device's own host IP and appends " ms" to the result.
     */
    public synchronized String getPinger() { return "Ping: "
                                                    + UtilityManager.ping(UtilityManager.getHostIp()) + " ms"; }

    /**
     * These build display text from the current Psiphon ports.
     */
    public synchronized String isHttpPort() { return "HTTP Port: "
                                                    + PsiphonData.getPsiphonData().getHttpProxyPort(); }
    /**
     * Like isHttpPort, this reports the port Psiphon is using now, not the saved preference that
     * getSocksPort returns.
     */
    public synchronized String isSocksPort() { return "SOCKS Port: "
                                                    + PsiphonData.getPsiphonData().getSocksPort(); }

    public synchronized String isDnsResolver() { return "Used DNS: " + getPrimaryDns(); }

    /**
     * Each getter below re-reads its preference on every call and stores the value in its paired
     * field, so a changed setting appears on the next call.
     */
    public synchronized String getHostAddress(){ return xHostAddress = xPrefsManager.isHostProxy(); }
    private String xHostAddress;

    public synchronized String getHttpPort(){ return xHttpPort = xPrefsManager.isHttpPort(); }
    private String xHttpPort;


    /**
     * Reads the same HTTP port preference as getHttpPort and also overwrites xHttpPort.
     */
    public synchronized String getTransparentPort(){ return xHttpPort = xPrefsManager.isHttpPort(); }


    public synchronized String getSocksPort(){ return xSocksPort = xPrefsManager.isSocksPort(); }
    private String xSocksPort;


    public synchronized String getPrimaryDns(){ return xPrimaryDns = xPrefsManager.isPrimaryDnsServer(); }
    private String xPrimaryDns;

    public synchronized String getSecondaryDns(){ return xSecondaryDns = xPrefsManager.isSecondaryDnsServer(); }
    private String xSecondaryDns;


    public synchronized String getDnsPort(){ return xDnsPort = xPrefsManager.isDnsPort(); }
    private String xDnsPort;

    public synchronized String getDDnsPort(){ return xDDnsPort = xPrefsManager.isDDnsPort(); }
    private String xDDnsPort;

    public synchronized String getUDPGWPort(){ return xUDPGWPort = xPrefsManager.isUDPPort(); }
    private String xUDPGWPort;

    public synchronized String getWebServerPort(){ return xWebServerPort = xPrefsManager.isWebServerPort(); }
    private String xWebServerPort;

    public synchronized String getVpnNetMask(){ return xVpnMask = xPrefsManager.isVpnMask(); }
    private String xVpnMask;

    public synchronized String getBufferSize(){ return xBufferSize = xPrefsManager.isBufferSize(); }
    private String xBufferSize;

    public synchronized String getIoBufferSize(){ return xIoBufferSize = xPrefsManager.isIOBufferSize(); }
    private String xIoBufferSize;

    public synchronized String getAllocateSize(){ return xAllocateSize = xPrefsManager.isAllocateSize(); }
    private String xAllocateSize;
}
