/*
 * Drives ConfigActivity through Robolectric and checks default and saved field values, validation
 * on save, the confirm-and-restart flow, back-press handling, choice exclusivity and spinner
 * persistence. It also checks that HandlerService restarts the tunnel with the saved ports. Every
 * test reads stored values through a PrefManager over the real application, so what the screen
 * writes is seen directly. Dialogs are found with ShadowDialog.getLatestDialog, and each button
 * click is followed by a main-looper idle so that posted handlers run before the assertions.
 */
package ml.cdcevpn.android.views;

import static ml.cdcevpn.android.AppStart.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.psiphon3.psiphonlibrary.PsiphonData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import ml.cdcevpn.android.AppStart;
import ml.cdcevpn.android.CDCEApplication;
import ml.cdcevpn.android.R;
import ml.cdcevpn.android.core.HandlerService;
import ml.cdcevpn.android.core.TunnelService;
import ml.cdcevpn.android.core.TunnelVpnService;
import ml.cdcevpn.android.utility.PrefManager;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {
    /**
     * Robolectric gives each test a fresh application, so preferences start empty and one test's
     * writes do not reach another.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefManager prefs = new PrefManager(app);

    private static ConfigActivity open() {
        // setup brings the activity to resumed and visible, so its fields have already been filled
        // from preferences.
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    private static boolean checked(Activity activity, int id) {
        // CompoundButton covers both radio buttons and check boxes, so one helper serves every
        // choice.
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String dialogTitle() {
        // R.id.alertTitle is the support AlertDialog's title view, so this expects a support
        // dialog that has a title set.
        return ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    private static void press(int button) {
        // Clicks the given button, BUTTON_POSITIVE or BUTTON_NEGATIVE, then drains the looper so
        // any work the listener posted has run.
        latestDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves, confirms, and waits for the restart that follows the writes. */
    private static void saveConfirmed(ConfigActivity config) {
        // With valid fields, save opens a confirmation dialog; nothing is stored until its
        // positive button is pressed.
        config.findViewById(R.id.xSave).performClick();
        assertEquals("Are you done?", dialogTitle());
        press(Dialog.BUTTON_POSITIVE);
        // The latest started comes first: the restart, then HandlerService.
        assertEquals(SplashActivity.class.getName(), AppStart.nextStartedActivity(config).getComponent().getClassName());
        // The HandlerService start, recorded before the restart, is still queued and is read
        // without waiting.
        assertEquals(HandlerService.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensWithTheDefaultsThenWithTheSavedValues() {
        ConfigActivity first = open();
        // Preferences are fresh: there is no proxy server, so that field is empty, while ports,
        // resolver and buffer sizes show PrefManager's defaults.
        assertEquals("", text(first, R.id.xProxyServer));
        assertEquals("8080", text(first, R.id.xEditHttpPort));
        assertEquals("1080", text(first, R.id.xEditSocksPort));
        assertEquals("8.8.4.4", text(first, R.id.xEditDnsResolver));
        assertEquals("1000000", text(first, R.id.xEditBufferDL));
        assertEquals("4096", text(first, R.id.xEditBufferUL));

        // Writes go through PrefManager directly, bypassing the screen. A new instance then shows
        // them, and fields left unwritten keep their defaults.
        prefs.setProxyServer("proxy.example");
        prefs.setSocksPort("1181");
        prefs.setBufferSize("2000000");
        ConfigActivity again = open();
        assertEquals("proxy.example", text(again, R.id.xProxyServer));
        assertEquals("1181", text(again, R.id.xEditSocksPort));
        assertEquals("2000000", text(again, R.id.xEditBufferDL));
    }

    @Test
    public void saveWithoutAProxyServerShowsTheErrorAndSavesNothing() {
        ConfigActivity config = open();
        type(config, R.id.xEditHttpPort, "8181");
        // An HTTP port is typed but there is no proxy server, so save must refuse before writing
        // anything, including the typed port.
        config.findViewById(R.id.xSave).performClick();
        assertTrue(latestDialog().isShowing());
        assertEquals("Something went wrong...", dialogTitle());
        press(Dialog.BUTTON_NEGATIVE);
        // isProxyServer returns null when nothing was ever stored, which tells unset apart from an
        // empty string.
        assertNull(prefs.isProxyServer());
        assertEquals("8080", prefs.isHttpPort());
        assertNull(shadowOf(config).getNextStartedActivity());
    }

    @Test
    public void confirmedSaveStopsTheTunnelStoresEveryFieldAndRestarts() {
        // A running TunnelService is set up first, so the test can observe that saving stops it.
        ServiceController<TunnelService> tunnel = Robolectric.buildService(TunnelService.class).create().startCommand(0, 1);
        ConfigActivity config = open();
        type(config, R.id.xProxyServer, "proxy.example");
        type(config, R.id.xRealProxyServer, "remote.example");
        type(config, R.id.xRealProxyServerPort, "3128");
        type(config, R.id.xEditHttpPort, "8181");
        type(config, R.id.xEditSocksPort, "1181");
        type(config, R.id.xEditDnsResolver, "1.1.1.1");
        type(config, R.id.xEditUDPGW, "7400");
        // Selects the host mode, the remove-port option and the HTTP proxy option; each appears
        // below as a stored PrefManager value.
        config.findViewById(R.id.xHost).performClick();
        config.findViewById(R.id.xRemovePort).performClick();
        config.findViewById(R.id.xHttpProxy).performClick();
        saveConfirmed(config);
        // getNextStoppedService shows that saving asked the system to stop the running
        // TunnelService.
        assertEquals(TunnelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("proxy.example", prefs.isProxyServer());
        assertEquals("remote.example", prefs.isRemoteProxy());
        assertEquals("3128", prefs.isRemoteProxyPort());
        assertEquals("8181", prefs.isHttpPort());
        assertEquals("1181", prefs.isSocksPort());
        assertEquals("1.1.1.1", prefs.isPrimaryDnsServer());
        assertEquals("7400", prefs.isUDPPort());
        assertEquals(PrefManager.CDCE_HOST_CHOOSE, prefs.isHost());
        // The remove-port choice is stored as the string "0".
        assertEquals("0", prefs.isUsePort());
        // Saving also writes the settings-screen keys: HTTP proxy mode sets USE_PROXY_SETTINGS to
        // true, and the remote port is copied into USE_CUSTOM_PROXY_PORT_SETTINGS.
        assertTrue(CDCEApplication.getPrefsBool(PrefManager.USE_PROXY_SETTINGS, false));
        assertEquals("3128", CDCEApplication.getPrefString(app, PrefManager.USE_CUSTOM_PROXY_PORT_SETTINGS, null));
        // Destroying the controller runs onDestroy, which stops its TunnelCore so nothing keeps
        // running.
        tunnel.destroy();
    }

    @Test
    public void savingStopsAWholeDeviceTunnelThroughItsVpnService() {
        // A whole-device tunnel is started through TunnelVpnService; only the proxy server is
        // typed, since save requires it.
        ServiceController<TunnelVpnService> tunnel = Robolectric.buildService(TunnelVpnService.class).create().startCommand(0, 1);
        ConfigActivity config = open();
        type(config, R.id.xProxyServer, "proxy.example");
        saveConfirmed(config);
        // Saving stops the VPN variant as well, not only TunnelService.
        assertEquals(TunnelVpnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // isConnected reads the shared PsiphonData stats, the same source StatusActivity uses for
        // its button.
        assertFalse(PsiphonData.getPsiphonData().getDataTransferStats().isConnected());
        tunnel.destroy();
    }

    @Test
    public void handlerServiceRestartsTheTunnelWithTheSavedPortsShownOnTheMainScreen() {
        // A valid HTTP port and an unparseable SOCKS port exercise the port fallback in
        // TunnelService.
        prefs.setHttpPort("8181");
        prefs.setSocksPort("not a port");
        // create alone is enough, because HandlerService starts the service and finishes inside
        // onCreate.
        Activity handler = Robolectric.buildActivity(HandlerService.class).create().get();
        assertTrue(handler.isFinishing());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TunnelService.class.getName(), started.getComponent().getClassName());
        // Robolectric records a started service without running it, so the recorded intent is used
        // to build and start a real TunnelService.
        ServiceController<TunnelService> tunnel = Robolectric.buildService(TunnelService.class, started).create().startCommand(0, 1);

        StatusActivity main = Robolectric.buildActivity(StatusActivity.class).setup().get();
        // One refresh must pass before the port labels reflect the running tunnel.
        AppStart.tick(main);
        assertEquals("HTTP Port: 8181", text(main, R.id.xHttpPort));
        // "not a port" falls back to the SOCKS default of 1080, while 8181 is used as stored.
        assertEquals("SOCKS Port: 1080", text(main, R.id.xSocksPort));
        tunnel.destroy();
    }

    @Test
    public void backAsksFirstThenStaysOrLeavesWithoutSaving() {
        ConfigActivity config = open();
        type(config, R.id.xEditHttpPort, "8181");
        // The first back press only asks. The negative button keeps the screen open, and the typed
        // port is still unsaved.
        config.onBackPressed();
        assertEquals("Are you Leaving?", dialogTitle());
        press(Dialog.BUTTON_NEGATIVE);
        assertFalse(config.isFinishing());
        config.onBackPressed();
        // The positive button leaves. The HTTP port is still 8080, so leaving discards the edits.
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(config.isFinishing());
        assertEquals("8080", prefs.isHttpPort());
    }

    @Test
    public void choicesExcludeEachOtherAndOnlyCustomHeaderEnablesItsType() {
        ConfigActivity config = open();
        // The seven mode buttons act as one group: clicking any of them unchecks the other six.
        int[] modes = {R.id.xNoProxy, R.id.xHost, R.id.xReverseProxy, R.id.xCustomHeader, R.id.xHttp,
                R.id.xRealHost, R.id.xDualRealHost};
        for (int mode : modes) {
            config.findViewById(mode).performClick();
            for (int other : modes) {
                assertEquals(mode == other, checked(config, other));
            }
            // The header-type spinner is enabled only while custom-header mode is checked; every
            // other mode disables it again.
            assertEquals(mode == R.id.xCustomHeader, config.findViewById(R.id.xCustomHeaderType).isEnabled());
        }
        // Two separate two-way choices; clicking one side of a pair unchecks the other side.
        int[][] pairs = {{R.id.xHttpProxy, R.id.xRemoteProxy}, {R.id.xUsePort, R.id.xRemovePort}};
        for (int[] pair : pairs) {
            config.findViewById(pair[0]).performClick();
            config.findViewById(pair[1]).performClick();
            assertTrue(checked(config, pair[1]));
            assertFalse(checked(config, pair[0]));
            // Clicking the first side again restores it, so each pair toggles in both directions.
            config.findViewById(pair[0]).performClick();
            assertTrue(checked(config, pair[0]));
            assertFalse(checked(config, pair[1]));
        }
    }

    @Test
    public void spinnersStoreTheChoiceButNotTheirFirstItemOnOpening() {
        // These choices are stored before the screen opens; after the idle below they must still
        // hold.
        prefs.setCustomHeaderType("Header type 3");
        prefs.setRealProxyType(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE5);
        ConfigActivity config = open();
        // The idle lets the spinners deliver their initial selection events, which must not
        // overwrite the stored choices with each first item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Header type 3", prefs.isCustomHeaderType());
        assertEquals(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE5, prefs.isRealProxyType());
        ((Spinner) config.findViewById(R.id.xCustomHeaderType)).setSelection(1);
        ((Spinner) config.findViewById(R.id.xRealProxyType)).setSelection(2);
        // Selections made after opening are stored: position 1 stores "Header type 2", and
        // position 2 stores CDCE_REAL_PROXY_TYPE_VALUE2.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Header type 2", prefs.isCustomHeaderType());
        assertEquals(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE2, prefs.isRealProxyType());
    }
}
