/*
 * Exercises the main screen under Robolectric. It covers the initial status texts, the refresh
 * lifecycle, tunnel toggling, the detail panel, log clearing, the settings and config cards, the
 * toolbar menu, the Wi-Fi and mobile-data switches, the no-network text and
 * UtilityManager.getCalculated. Helpers open the screen and wait for one refresh, invoke toolbar
 * menu items by id, and turn the recorded TunnelService start into a running service so that
 * connection state, ports and timer change. Tests destroy their services at the end so that each
 * TunnelCore stops.
 */
package ml.cdcevpn.android.views;

import static ml.cdcevpn.android.AppStart.text;
import static ml.cdcevpn.android.AppStart.tick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import ml.cdcevpn.android.AppStart;
import ml.cdcevpn.android.CDCEApplication;
import ml.cdcevpn.android.R;
import ml.cdcevpn.android.core.TunnelService;
import ml.cdcevpn.android.utility.PrefManager;
import ml.cdcevpn.android.utility.UtilityManager;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private StatusActivity open() {
        StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();
        // Waiting for one refresh makes sure every status text is filled before the assertions
        // run.
        tick(activity);
        return activity;
    }

    /**
     * performIdentifierAction runs the item as if it had been chosen, without opening the overflow
     * menu.
     */
    private static void clickMenuItem(StatusActivity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    private ServiceController<TunnelService> startedTunnel() {
        // Robolectric only records startService, so the intent is taken from the application and
        // used to build and start the real service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TunnelService.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildService(TunnelService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void opensWithTheToolbarTitleAndRefreshedStatus() {
        StatusActivity activity = open();
        assertEquals("Dukun VPN", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        // The timer reads "[--:--:--]" while not connected.
        assertEquals("[--:--:--]", text(activity, R.id.xGetConnectionTime));
        // The host line repeats UtilityManager.getHostIp, so it matches whatever address the test
        // JVM reports.
        assertEquals("Host: " + UtilityManager.getHostIp(), text(activity, R.id.xGetDeviceIp));
        // Ping shows either milliseconds or "--", depending on reachability in the test
        // environment.
        assertTrue(text(activity, R.id.xGetPingResults).matches("Ping: (\\d+|--) ms"));
        // Ports read 0 before any tunnel runs, not the stored defaults.
        assertEquals("HTTP Port: 0", text(activity, R.id.xHttpPort));
        assertEquals("SOCKS Port: 0", text(activity, R.id.xSocksPort));
        assertTrue(text(activity, R.id.xDnsResolver).startsWith("Used DNS: "));
        assertEquals("0 B", text(activity, R.id.xTotalSent));
        assertEquals("Dukun VPN:", text(activity, R.id.news_title));
        // Not connected, so the button offers Start.
        assertEquals("Start", text(activity, R.id.toggleButton));
    }

    @Test
    public void refreshStopsWhenTheScreenIsDestroyed() {
        ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class).setup();
        TextView timer = controller.get().findViewById(R.id.xGetConnectionTime);
        // Destroying the screen must end its refresh. A short run first lets any callback already
        // due fire before the timer is blanked.
        controller.pause().stop().destroy();
        AppStart.runFor(50);
        timer.setText("");
        // 1.5 s spans more than one once-a-second refresh, so a still-empty timer shows that no
        // refresh ran after destroy.
        AppStart.runFor(1500);
        assertEquals("", timer.getText().toString());
    }

    @Test
    public void toggleButtonStartsAndStopsTheTunnelWhileTheTimerRuns() {
        StatusActivity activity = open();
        // The click starts TunnelService because the stats report not connected.
        activity.findViewById(R.id.toggleButton).performClick();
        ServiceController<TunnelService> service = startedTunnel();
        // idleFor advances the looper's clock by 65 s without real waiting, so the timer then
        // reads 00:01:05.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        tick(activity);
        assertEquals("00:01:05", text(activity, R.id.xGetConnectionTime));
        // With the tunnel up, the ports show the stored defaults 8080 and 1080.
        assertEquals("HTTP Port: 8080", text(activity, R.id.xHttpPort));
        assertEquals("SOCKS Port: 1080", text(activity, R.id.xSocksPort));
        assertEquals("Stop", text(activity, R.id.toggleButton));

        // A second click stops the service, because the stats now report connected.
        activity.findViewById(R.id.toggleButton).performClick();
        assertEquals(TunnelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // destroy runs onDestroy, which stops the TunnelCore; only after that does the next
        // refresh show the disconnected state.
        service.destroy();
        tick(activity);
        assertEquals("[--:--:--]", text(activity, R.id.xGetConnectionTime));
        assertEquals("Start", text(activity, R.id.toggleButton));
    }

    @Test
    public void showMoreShowsAndHidesTheDetailPanel() {
        StatusActivity activity = open();
        View panel = activity.findViewById(R.id.xMoreDetailed);
        // The panel starts GONE, and each click of show-more flips it between GONE and VISIBLE.
        assertEquals(View.GONE, panel.getVisibility());
        activity.findViewById(R.id.xShowMoreDetailed).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.xShowMoreDetailed).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void clearLogsEmptiesTheListAndLogsThatItDid() {
        StatusActivity activity = open();
        ListView list = activity.findViewById(R.id.xStatusList);
        activity.findViewById(R.id.xClearLogs).performClick();
        // Clicking twice still leaves one entry: clearing empties the list and then logs a single
        // line saying so.
        activity.findViewById(R.id.xClearLogs).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Logs cleared: Yes is Cleared", list.getAdapter().getItem(0));
    }

    @Test
    public void settingsCardOpensTheSettingsThatLandInTheDefaultPreferences() {
        StatusActivity activity = open();
        activity.findViewById(R.id.xSettings).performClick();
        // Settings is opened for a result, so the intent is read from the for-result record.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ListView list = settings.getListView();
        CheckBoxPreference useProxy = (CheckBoxPreference) settings.findPreference(PrefManager.USE_PROXY_SETTINGS);
        // Position 1 in the preference list is the use-proxy checkbox; clicking it checks the box
        // and writes USE_PROXY_SETTINGS to the default preferences.
        list.performItemClick(null, 1, 0);
        assertTrue(useProxy.isChecked());
        assertTrue(CDCEApplication.getPrefsBool(PrefManager.USE_PROXY_SETTINGS, false));

        EditTextPreference host = (EditTextPreference) settings.findPreference(PrefManager.USE_CUSTOM_PROXY_HOST_SETTINGS);
        // Position 4 opens the custom-host edit dialog, and its positive button saves the typed
        // text.
        list.performItemClick(null, 4, 0);
        host.getEditText().setText("proxy.local");
        ((android.app.AlertDialog) host.getDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // The idle lets the dialog's click handling finish before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proxy.local", CDCEApplication.getPrefString(app, PrefManager.USE_CUSTOM_PROXY_HOST_SETTINGS, null));
    }

    @Test
    public void advancedCardOpensTheConfigScreen() {
        StatusActivity activity = open();
        activity.findViewById(R.id.xAdvanceSettings).performClick();
        assertEquals(ConfigActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutMenuItemShowsTheAboutDialogUntilOk() {
        StatusActivity activity = open();
        // The about item shows a dialog whose message is R.string.cdce_about_msg, and its positive
        // button dismisses it.
        clickMenuItem(activity, R.id.cdce_dev);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.cdce_about_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitMenuItemStopsTheTunnelAndRestartsAtTheSplash() {
        StatusActivity activity = open();
        activity.findViewById(R.id.toggleButton).performClick();
        ServiceController<TunnelService> service = startedTunnel();
        // Exit must stop TunnelService and relaunch the launcher activity, the splash, in a new,
        // cleared task.
        clickMenuItem(activity, R.id.cdce_exit);
        assertEquals(TunnelService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with the two flags checks that both are set while ignoring any others the launch
        // intent carries.
        assertEquals(flags, restart.getFlags() & flags);
        service.destroy();
    }

    @Test
    public void networkSwitchesTurnWifiAndMobileDataOnAndOff() {
        StatusActivity activity = open();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Both switches start off, so the first clicks must turn them on and the second clicks
        // turn them off again.
        wifi.setWifiEnabled(false);
        telephony.setDataEnabled(false);
        activity.findViewById(R.id.xWifiToggle).performClick();
        activity.findViewById(R.id.xMobileDataToggle).performClick();
        assertTrue(wifi.isWifiEnabled());
        assertTrue(telephony.isDataEnabled());
        activity.findViewById(R.id.xWifiToggle).performClick();
        activity.findViewById(R.id.xMobileDataToggle).performClick();
        assertFalse(wifi.isWifiEnabled());
        assertFalse(telephony.isDataEnabled());
    }

    @Test
    public void newsLineTellsWhenThereIsNoNetwork() {
        StatusActivity activity = open();
        // Clearing the active network makes the next refresh write the no-network text to the news
        // line.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tick(activity);
        assertEquals("No network connection", text(activity, R.id.news_content));
    }

    @Test
    public void byteCountsReadAsUnitsAndRates() {
        // 512 stays in bytes, 1536 is 1.5 KB, 2<<20 is exactly 2 MB and 3<<30 exactly 3 GB; the
        // rate flag appends "/s".
        assertEquals("512 B/s", UtilityManager.getCalculated(512, true));
        assertEquals("1.50 KB", UtilityManager.getCalculated(1536, false));
        assertEquals("2.00 MB/s", UtilityManager.getCalculated(2L << 20, true));
        assertEquals("3.00 GB", UtilityManager.getCalculated(3L << 30, false));
    }
}
