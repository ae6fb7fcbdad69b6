/*
 * Stores the VPN app's proxy, DNS, port and buffer settings in one private SharedPreferences file
 * and reads them back with fixed defaults. The constructor opens the file and one editor, and
 * every setter reuses that editor. Each setter puts one value and commits at once, so no edit is
 * left pending between calls. All values are strings except three boolean flags. Getters return
 * either a public default constant or null when nothing has been saved. The seven proxy-type
 * setters and getters share one key, so they act as a single setting.
 */
package ml.cdcevpn.android.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every instance opens the same named file, so a value committed through one PrefManager is
 * returned by the getters of another.
 */
public class PrefManager {
    // Shared preferences file name
    private static final String PREF_NAME = "ml.cdcevpn.android_preferences";
    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    // Shared preferences
    SharedPreferences pref;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context _context;

    private static final String CDCE_FIRST_TIME = "isFirstTimeLaunch";
    /**
     * Key for the host proxy address; isHostProxy falls back to CDCE_HOST_PROXY_V when nothing is
     * saved under it.
     */
    private static final String CDCE_HOST_PROXY = "CDCE0HP";
    /**
     * Changing any key string strands values already saved under the old key, and reads fall back
     * to their defaults.
     */
    private static final String CDCE_PROXY_SERVER_PREFS = "0CDCEH: 11";
    private static final String CDCE_REMOTE_PROXY = "0CDCEH: 15";
    private static final String CDCE_REMOTE_PROXY_PORT_T = "0CDCEH: 16";
    /**
     * This is a default value, not a key: isRemoteProxyPort returns "80" until a remote port has
     * been saved.
     */
    private static final String CDCE_REMOTE_PROXY_PORT_V = "80";
    // Shared key for the selected proxy type, written by all proxy-type setters
    private static final String CDCE_PROXY_TYPE = "0CDCEH: 9";
    //Custom Header Type
    private static final String CDCE_CUSTOM_HEADER_TYPE = "0CDCEH: 10";
    //Real Proxy Type
    private static final String CDCE_REAL_PROXY_TYPE = "0CDCEH: 14";
    /**
     * Real proxy types are stored through setRealProxyType as strings, so code that checks a
     * stored value must compare with equals, not ==.
     */
    public static final String CDCE_REAL_PROXY_TYPE_VALUE0 = "0";
    public static final String CDCE_REAL_PROXY_TYPE_VALUE1 = "1";
    public static final String CDCE_REAL_PROXY_TYPE_VALUE2 = "2";
    public static final String CDCE_REAL_PROXY_TYPE_VALUE3 = "3";
    public static final String CDCE_REAL_PROXY_TYPE_VALUE4 = "4";
    public static final String CDCE_REAL_PROXY_TYPE_VALUE5 = "5";
    // Shared key for the use/remove port flag
    private static final String CDCE_REMOVE_PORT_SET = "0CDCEH: 8";
    /**
     * Buffer-related keys are each paired with a public default: the _V constant is what the
     * matching getter returns when nothing is saved.
     */
    private static final String CDCE_BUFFER_SIZE = "CDCEHBS";
    public static final String CDCE_BUFFER_SIZE_V = "1000000";
    private static final String CDCE_ALLOCATE_SIZE = "CDCEHAS";
    public static final String CDCE_ALLOCATE_SIZE_V = "8192";
    private static final String CDCE_IOBUFFER_SIZE = "CDCEIOHBS";
    public static final String CDCE_IOBUFFER_SIZE_V = "4096";

    /**
     * Default for isHostProxy, the loopback address, so a fresh install points the host proxy at
     * this device.
     */
    public static final String CDCE_HOST_PROXY_V = "127.0.0.1";
    private static final String CDCE_REMOTE_USE = "isRemoteUse";
    private static final String CDCE_HTTP_USE = "isHttpUse";
    public static final String CDCE_PRIMARY_DNS_SERVER_V = "8.8.4.4";
    private static final String CDCE_PRIMARY_DNS_SERVER = "CDCEPDNS";
    public static final String CDCE_SECONDARY_DNS_SERVER_V = "8.8.8.8";
    private static final String CDCE_SECONDARY_DNS_SERVER = "CDCESDNS";
    public static final String CDCE_VPN_NETMASK_V = "255.255.255.0";
    private static final String CDCE_VPN_NETMASK = "CDCEVM";

    /**
     * These port constants come in pairs: the _V constant is the default, and the constant without
     * _V is the key it is stored under.
     */
    public static final String CDCE_DNS_PORT_V = "53";
    public static final String CDCE_DNS_PORT = "CDCEDP";
    public static final String CDCE_DDNS_PORT_V = "9053";
    public static final String CDCE_DDNS_PORT = "CDCEDDP";
    public static final String CDCE_WEB_SERVER_PORT_V = "443";
    public static final String CDCE_WEB_SERVER_PORT = "CDCEWSP";
    public static final String CDCE_UDPGW_SERVER_PORT_V = "7300";
    public static final String CDCE_UDPGW_SERVER_PORT = "CDCEUSP";


    /**
     * Defaults returned by isHttpPort and isSocksPort until a port has been saved.
     */
    public static final String CDCE_HTTP_PORT_V = "8080";
    public static final String CDCE_SOCKS_PORT_V = "1080";

    // Proxy type values
    public static final String CDCE_NO_PROXY_CHOOSE = "0";
    /**
     * Values written to CDCE_PROXY_TYPE through the proxy-type setters and read back by the
     * matching is* getters.
     */
    public static final String CDCE_HTTP_CHOOSE = "1";
    public static final String CDCE_HOST_CHOOSE = "2";
    public static final String CDCE_REAL_HOST_CHOOSE = "3";
    public static final String CDCE_REVERSE_PROXY_CHOOSE = "4";
    public static final String CDCE_DUAL_REAL_HOST_CHOOSE = "5";
    public static final String CDCE_CUSTOM_HEADER_CHOOSE = "6";

    // Sharedpref http port
    private static final String CDCE_HTTP_PORT = "CDCEHTP";
    // Sharedpref socks port
    private static final String CDCE_SOCKS_PORT = "CDCESSP";

    //USE CUSTOM PROXY
    public static final String USE_CUSTOM_PROXY_SETTINGS = "useCustomProxySettingsPreference";

    //USE SYSTEM PROXY
    public static final String USE_SYSTEM_PROXY_SETTINGS = "useSystemProxySettingsPreference";

    //USE PROXY
    public static final String USE_PROXY_SETTINGS = "useProxySettingsPreference";

    //USE CUSTOM PROXY HOST
    public static final String USE_CUSTOM_PROXY_HOST_SETTINGS = "useCustomProxySettingsHostPreference";

    //USE CUSTOM PROXY PORT
    public static final String USE_CUSTOM_PROXY_PORT_SETTINGS = "useCustomProxySettingsPortPreference";

    /**
     * The context must not be null, because getSharedPreferences is called on it at once. The
     * editor is created once here and shared by all setters for the object's lifetime.
     */
    public PrefManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(CDCE_FIRST_TIME, isFirstTime);
        // commit writes to disk before it returns, on the caller's thread, so the value can be
        // read back right away.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so a fresh install, or one whose data was cleared, reads as a first
        // launch until setFirstTimeLaunch(false) has been committed.
        return pref.getBoolean(CDCE_FIRST_TIME, true);
    }



    public void setHostProxy(String HostProxyServer) {
        editor.putString(CDCE_HOST_PROXY, HostProxyServer);
        editor.commit();
    }

    public String isHostProxy() {
        return pref.getString(CDCE_HOST_PROXY,
                CDCE_HOST_PROXY_V);
    }

    public void setProxyServer(String ProxyServer) {
        editor.putString(CDCE_PROXY_SERVER_PREFS, ProxyServer);
        editor.commit();
    }

    public String isProxyServer() {
        // Has no default, so this returns null until a proxy server has been saved; callers must
        // handle null.
        return pref.getString(CDCE_PROXY_SERVER_PREFS,
                null);
    }

    public void setRemoteProxy(String RemoteProxyServer) {
        editor.putString(CDCE_REMOTE_PROXY, RemoteProxyServer);
        editor.commit();
    }

    public String isRemoteProxy() {
        // Returns null until a remote proxy has been saved, unlike isRemoteProxyPort, which falls
        // back to "80".
        return pref.getString(CDCE_REMOTE_PROXY,
                null);
    }

    public void setRemoteProxyPort(String RemoteProxyServerPort) {
        editor.putString(CDCE_REMOTE_PROXY_PORT_T, RemoteProxyServerPort);
        editor.commit();
    }

    public String isRemoteProxyPort() {
        return pref.getString(CDCE_REMOTE_PROXY_PORT_T,
                CDCE_REMOTE_PROXY_PORT_V);
    }

    public void setCustomHeaderType(String customType) {
        editor.putString(CDCE_CUSTOM_HEADER_TYPE, customType);
        editor.commit();
    }

    public String isCustomHeaderType() {
        // Returns null until a custom header type has been saved.
        return pref.getString(CDCE_CUSTOM_HEADER_TYPE,
                null);
    }

    public void setRealProxyType(String realProxyType) {
        editor.putString(CDCE_REAL_PROXY_TYPE, realProxyType);
        editor.commit();
    }

    public String isRealProxyType() {
        // Returns null until setRealProxyType has stored one of the CDCE_REAL_PROXY_TYPE_VALUE
        // strings or another value.
        return pref.getString(CDCE_REAL_PROXY_TYPE,
                null);
    }

    public void setPrimaryDnsServer(String PrimaryDnsServer) {
        editor.putString(CDCE_PRIMARY_DNS_SERVER, PrimaryDnsServer);
        editor.commit();
    }

    public String isPrimaryDnsServer() {
        return pref.getString(CDCE_PRIMARY_DNS_SERVER,
                CDCE_PRIMARY_DNS_SERVER_V);
    }

    public void setSecondaryDnsServer(String SecondDnsServer) {
        editor.putString(CDCE_SECONDARY_DNS_SERVER, SecondDnsServer);
        editor.commit();
    }

    public String isSecondaryDnsServer() {
        return pref.getString(CDCE_SECONDARY_DNS_SERVER,
                CDCE_SECONDARY_DNS_SERVER_V);
    }

    public void setVpnMask(String VpnMask) {
        editor.putString(CDCE_VPN_NETMASK, VpnMask);
        editor.commit();
    }

    public String isVpnMask() {
        return pref.getString(CDCE_VPN_NETMASK,
                CDCE_VPN_NETMASK_V);
    }


    public void setHttpPort(String HttpPort) {
        editor.putString(CDCE_HTTP_PORT, HttpPort);
        editor.commit();
    }

    /**
     * The port is not parsed or range-checked here: a saved "abc" comes back as "abc", and "8080"
     * is returned only when nothing is saved.
     */
    public String isHttpPort() {
        return pref.getString(CDCE_HTTP_PORT,
                CDCE_HTTP_PORT_V);
    }

    public void setSocksPort(String SocksPort) {
        editor.putString(CDCE_SOCKS_PORT, SocksPort);
        editor.commit();
    }

    public String isSocksPort() {
        return pref.getString(CDCE_SOCKS_PORT,
                CDCE_SOCKS_PORT_V);
    }

    public void setNoProxy(String NoProxy) {
        // This setter and the six type setters below all overwrite CDCE_PROXY_TYPE, so the last
        // call wins. For example, setHttp(CDCE_HTTP_CHOOSE) followed by setHost(CDCE_HOST_CHOOSE)
        // leaves "2".
        editor.putString(CDCE_PROXY_TYPE, NoProxy);
        editor.commit();
    }

    /**
     * Reads the same key as isHost, isHttp and the other type getters, so all seven return one
     * value, or null before any type is saved. Compare the result with the CHOOSE constants to
     * learn the type.
     */
    public String isNoProxy() {
        return pref.getString(CDCE_PROXY_TYPE,
                null);
    }


    public void setHost(String Host) {
        editor.putString(CDCE_PROXY_TYPE, Host);
        editor.commit();
    }

    public String isHost() {
        return pref.getString(CDCE_PROXY_TYPE,
                null);
    }

    public void setHttp(String Http) {
        editor.putString(CDCE_PROXY_TYPE, Http);
        editor.commit();
    }

    public String isHttp() {
        return pref.getString(CDCE_PROXY_TYPE,
                null);
    }

    public void setRealHost(String RealHost) {
        editor.putString(CDCE_PROXY_TYPE, RealHost);
        editor.commit();
    }

    public String isRealHost() {
        return pref.getString(CDCE_PROXY_TYPE,
                null);
    }

    public void setReverseProxy(String ReverseProxy) {
        editor.putString(CDCE_PROXY_TYPE, ReverseProxy);
        editor.commit();
    }

    public String isReverseProxy() {
        return pref.getString(CDCE_PROXY_TYPE,
                null);
    }

    public void setDualRealHost(String DualRealHost) {
        editor.putString(CDCE_PROXY_TYPE, DualRealHost);
        editor.commit();
    }

    public String isDualRealHost() {
        return pref.getString(CDCE_PROXY_TYPE,
                null);
    }


    public void setCustomHeader(String CustomHeader) {
        editor.putString(CDCE_PROXY_TYPE, CustomHeader);
        editor.commit();
    }

    public String isCustomHeader() {
        return pref.getString(CDCE_PROXY_TYPE,
                null);
    }


    /**
     * Stored with putBoolean; reading this key with getString would throw ClassCastException, so
     * it must be read as a boolean.
     */
    public void setUseRemoteProxy(boolean UseRemoteProxy) {
        editor.putBoolean(CDCE_REMOTE_USE, UseRemoteProxy);
        editor.commit();
    }


    public void setUseHttpProxy(boolean UseHttpProxy) {
        editor.putBoolean(CDCE_HTTP_USE, UseHttpProxy);
        editor.commit();
    }

    public void setUsePort(String UsePort) {
        editor.putString(CDCE_REMOVE_PORT_SET, UsePort);
        editor.commit();
    }

    /**
     * With nothing saved, this returns "1" while isRemovePort returns "0". After either setter
     * runs, both getters return the same saved string.
     */
    public String isUsePort() {
        return pref.getString(CDCE_REMOVE_PORT_SET,
                "1");
    }

    /**
     * Writes the same key as setUsePort, so calling one setter replaces the value the other wrote.
     */
    public void setRemovePort(String RemovePort) {
        editor.putString(CDCE_REMOVE_PORT_SET, RemovePort);
        editor.commit();
    }

    public String isRemovePort() {
        return pref.getString(CDCE_REMOVE_PORT_SET,
                "0");
    }

    public void setBufferSize(String BufferSize) {
        editor.putString(CDCE_BUFFER_SIZE, BufferSize);
        editor.commit();
    }

    /**
     * Returns the size as text, "1000000" by default; the value is not parsed or range-checked
     * here.
     */
    public String isBufferSize() {
        return pref.getString(CDCE_BUFFER_SIZE,
                CDCE_BUFFER_SIZE_V);
    }

    public void setIOBufferSize(String BufferSize) {
        editor.putString(CDCE_IOBUFFER_SIZE, BufferSize);
        editor.commit();
    }

    /**
     * Falls back to "4096" until an I/O buffer size has been saved.
     */
    public String isIOBufferSize() {
        return pref.getString(CDCE_IOBUFFER_SIZE,
                CDCE_IOBUFFER_SIZE_V);
    }

    public void setAllocateSize(String AllocateSize) {
        editor.putString(CDCE_ALLOCATE_SIZE, AllocateSize);
        editor.commit();
    }

    /**
     * Falls back to "8192" until an allocate size has been saved.
     */
    public String isAllocateSize() {
        return pref.getString(CDCE_ALLOCATE_SIZE,
                CDCE_ALLOCATE_SIZE_V);
    }

    public void setDnsPort(String DnsPort) {
        editor.putString(CDCE_DNS_PORT, DnsPort);
        editor.commit();
    }

    /**
     * Falls back to the standard DNS port "53"; isDDnsPort below uses "9053" instead.
     */
    public String isDnsPort() {
        return pref.getString(CDCE_DNS_PORT,
                CDCE_DNS_PORT_V);
    }

    public void setDDnsPort(String DDnsPort) {
        editor.putString(CDCE_DDNS_PORT, DDnsPort);
        editor.commit();
    }

    public String isDDnsPort() {
        return pref.getString(CDCE_DDNS_PORT,
                CDCE_DDNS_PORT_V);
    }

    public void setWebServerPort(String WebServerPort) {
        editor.putString(CDCE_WEB_SERVER_PORT, WebServerPort);
        editor.commit();
    }

    /**
     * Falls back to "443" until a web server port has been saved.
     */
    public String isWebServerPort() {
        return pref.getString(CDCE_WEB_SERVER_PORT,
                CDCE_WEB_SERVER_PORT_V);
    }

    public void setUDPPort(String UDPPort) {
        editor.putString(CDCE_UDPGW_SERVER_PORT, UDPPort);
        editor.commit();
    }

    /**
     * Falls back to "7300" until a UDP gateway port has been saved; as with the other ports, the
     * string is returned without checks.
     */
    public String isUDPPort() {
        return pref.getString(CDCE_UDPGW_SERVER_PORT,
                CDCE_UDPGW_SERVER_PORT_V);
    }

}
