/*
 * Gives short constant aliases to one layout and to the view ids of a configuration screen, all
 * taken from the generated R class, plus three dialog button labels. Nothing is computed: each int
 * equals the resource id it names, so other classes can look up views through these names.
 */
package ml.cdcevpn.android.model;

import ml.cdcevpn.android.R;

/**
 * Short aliases for a layout and view ids from the generated R class, and the dialog button texts.
 */
public class BaseUtility {

    // DIALOG BUTTONS TAGS
    public static String BTN0 = "OK";
    public static String BTN1 = "INFO";
    public static String BTN2 = "CANCEL";

    /**
     * The only layout resource here; every other int in this class is a view id.
     */
    public final static int CDCE0         = R.layout.cdce_config_main;

    public final static int CDCE1         = R.id.toolbar;

    /**
     * Each xConfig container is paired with an edit or chooser view that shares its letter plus a
     * suffix, for example CDCE2B with CDCE2B_B.
     */
    public final static int CDCE2         = R.id.xMainConfigView;
    public final static int CDCE2A        = R.id.xConfigA;
    /**
     * Ids with an underscore right after CDCE, from CDCE_2A to CDCE_2K, point to single port, DNS,
     * mask and buffer edit fields.
     */
    public final static int CDCE_2A       = R.id.xEditHttpPort;
    public final static int CDCE2A_A      = R.id.xEditBasicConfig;

    public final static int CDCE_2B        = R.id.xEditSocksPort;

    public final static int CDCE_2C        = R.id.xEditDnsResolver;
    public final static int CDCE_2D        = R.id.xEditVpnMask;
    public final static int CDCE_2E        = R.id.xEditBufferUL;
    public final static int CDCE_2F        = R.id.xEditBufferDL;
    public final static int CDCE_2G        = R.id.xEditAllocateSize;
    public final static int CDCE_2H        = R.id.xEditDnsPort;
    public final static int CDCE_2I        = R.id.xEditDDnsPort;
    public final static int CDCE_2J        = R.id.xEditWebServerPort;

    public final static int CDCE_2K        = R.id.xEditUDPGW;

    public final static int CDCE2B        = R.id.xConfigB;
    public final static int CDCE2B_B      = R.id.xEditAdvanceConfig;


    public final static int CDCE2C        = R.id.xConfigC; // Method Chooser
    public final static int CDCE2C_C      = R.id.xChooseMethodA; // Method Chooser

    public final static int CDCE2D        = R.id.xConfigD;
    public final static int CDCE2D_D      = R.id.xChooseMethodB;


    public final static int CDCE2E        = R.id.xConfigE;
    public final static int CDCE2E_E      = R.id.xEditMiscConfig;


    public final static int CDCE3         = R.id.xSave;

    /**
     * The CDCE_0 to CDCE_F series runs through the digits and then the letters A to F, one id per
     * proxy setting view.
     */
    public final static int CDCE_0        =   R.id.xProxyServer;

    public final static int CDCE_1        =   R.id.xRealProxyServer;

    public final static int CDCE_2        =   R.id.xRealProxyServerPort;

    public final static int CDCE_3        =   R.id.xCustomHeaderType;
    public final static int CDCE_4        =   R.id.xRealProxyType;
    public final static int CDCE_5        =   R.id.xNoProxy;
    public final static int CDCE_6        =   R.id.xHost;
    public final static int CDCE_7        =   R.id.xReverseProxy;
    public final static int CDCE_8        =   R.id.xCustomHeader;
    public final static int CDCE_9        =   R.id.xHttp;
    public final static int CDCE_A        =   R.id.xRealHost;
    public final static int CDCE_B        =   R.id.xDualRealHost;
    public final static int CDCE_C        =   R.id.xHttpProxy;
    public final static int CDCE_D        =   R.id.xUsePort;
    public final static int CDCE_E        =   R.id.xRemoteProxy;
    public final static int CDCE_F        =   R.id.xRemovePort;
}
