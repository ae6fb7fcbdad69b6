/*
 * Static helpers used by the status screens: address lookup across every network interface,
 * byte-count formatting, a bounded reachability ping, network-state text, Wi-Fi and mobile-data
 * switches, and tunnel stop plus app restart. Nothing is cached, so each call queries the system
 * afresh. Failures become placeholder strings rather than exceptions. xExit reads
 * CDCEApplication.ctx, so it works only once the application has started.
 */
package ml.cdcevpn.android.utility;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

import ml.cdcevpn.android.CDCEApplication;
import ml.cdcevpn.android.core.TunnelService;

/**
 * Status, network and restart helpers for the screens.
 */
public class UtilityManager {
    /**
     * Both address lookups return this when no interface yields a match, including when the
     * interfaces cannot be listed.
     */
    private static final String NO_ADDRESS = "unavailable";
    /**
     * ping shows this when the host is not a dotted IPv4 literal, does not answer in time, or the
     * check throws.
     */
    private static final String NO_PING = "--";
    // ping runs on the UI thread once a second, so it waits no longer than this.
    private static final int PING_TIMEOUT_MS = 300;
    /**
     * The loop stops at the last unit, so larger values stay in GB; for example, 2 TB reads as
     * "2048.00 GB".
     */
    private static final String[] UNITS = {"B", "KB", "MB", "GB"};

    /** The device's own IPv4 address, not loopback. */
    public static String getHostIp() {
        // Interfaces are scanned in the order NetworkInterface lists them. The first non-loopback
        // IPv4 address wins, so with several active interfaces the result depends on that order.
        for (InetAddress address : addresses()) {
            if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                return address.getHostAddress();
            }
        }
        return NO_ADDRESS;
    }

    /** The device's public address: one that is not loopback, link-local or private. */
    public static String getExtIp() {
        for (InetAddress address : addresses()) {
            // IPv6 addresses count here too. The first address that is not loopback, link-local or
            // site-local (10/8, 172.16/12, 192.168/16) is returned, so a global IPv6 address can
            // be the result.
            if (!address.isLoopbackAddress() && !address.isLinkLocalAddress() && !address.isSiteLocalAddress()) {
                return address.getHostAddress();
            }
        }
        return NO_ADDRESS;
    }

    private static List<InetAddress> addresses() {
        List<InetAddress> all = new ArrayList<InetAddress>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces can return null when no interfaces exist; the null check turns
            // that case into an empty list.
            while (interfaces != null && interfaces.hasMoreElements()) {
                all.addAll(Collections.list(interfaces.nextElement().getInetAddresses()));
            }
        } catch (SocketException e) {
            // No interface can be read: no address.
        }
        return all;
    }

    /** A byte count as readable text; perSecond makes it a rate. */
    public static String getCalculated(long bytes, boolean perSecond) {
        double value = bytes;
        int unit = 0;
        // Divides by 1024 until the magnitude drops below 1024 or the last unit is reached. For
        // example, 1536 becomes 1.5 after one step at unit 1, giving "1.50 KB". Math.abs lets
        // negative counts scale the same way.
        while (Math.abs(value) >= 1024 && unit < UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        // Below 1024 the raw long is printed without decimals, so 512 gives "512 B". Locale.US
        // keeps the decimal separator a dot whatever the device locale.
        String text = unit == 0 ? bytes + " B" : String.format(Locale.US, "%.2f %s", value, UNITS[unit]);
        return perSecond ? text + "/s" : text;
    }

    /** The round trip to an IPv4 host in ms, or "--" when it can't be reached. */
    public static String ping(String host) {
        // Only an address is pinged: a name would wait on a DNS lookup.
        if (!host.matches("\\d{1,3}(\\.\\d{1,3}){3}")) {
            return NO_PING;
        }
        try {
            long start = System.nanoTime();
            // For a numeric literal, getByName does no DNS lookup. isReachable blocks for up to
            // PING_TIMEOUT_MS.
            if (InetAddress.getByName(host).isReachable(PING_TIMEOUT_MS)) {
                // The nanosecond difference divided by 1,000,000 truncates to whole milliseconds,
                // so 4.9 ms reads "4".
                return String.valueOf((System.nanoTime() - start) / 1000000);
            }
        } catch (IOException e) {
            // Unreachable.
        }
        // Both a timeout and an IOException end here.
        return NO_PING;
    }

    /** Whether a network is connected, and of which type. */
    public static String onNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network. That case and a
        // network that exists but is not connected both give the no-connection text.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "No network connection";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "Connected via Wi-Fi";
            case ConnectivityManager.TYPE_MOBILE:
                return "Connected via mobile data";
            default:
                // Any other type, such as Ethernet, uses the platform's type name in the text.
                return "Connected via " + info.getTypeName();
        }
    }

    public static void setWifi(Context context, boolean enabled) {
        // WifiManager is fetched from the application context, so it is not tied to the calling
        // activity's lifetime.
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(enabled);
    }

    public static void setMobileData(Context context, boolean enabled) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephony.setDataEnabled(enabled);
    }

    /** Stops the tunnel. */
    public static void xExit() {
        // Only TunnelService is named here. The application context is used, so callers pass no
        // Context.
        CDCEApplication.ctx.stopService(new Intent(CDCEApplication.ctx, TunnelService.class));
    }

    /** Starts the app again at its launcher activity, in a new, cleared task. */
    public static void doRestart(Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity, so
        // this relies on the manifest declaring one.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK allows starting from a non-activity context. CLEAR_TASK removes every existing
        // activity in the task first, so nothing sits beneath the relaunched app.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
