/*
 * Shows an editing screen for connection settings, with every text field filled from PrefManager
 * when the screen is created. The click listeners only keep the option groups consistent on
 * screen, while the two spinner listeners write their choice to preferences as soon as it changes.
 * Pressing Save requires the proxy server field and asks for confirmation. SavingTask then stops
 * the running tunnel, writes every field to PrefManager on a worker thread, launches the
 * HandlerService intent and calls UtilityManager.doRestart. Pressing back asks before leaving
 * without saving the fields.
 */
package ml.cdcevpn.android.views;

import adrt.ADRTLogCatReader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.design.widget.TextInputEditText;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.psiphon3.psiphonlibrary.PsiphonData;
import com.psiphon3.psiphonlibrary.TunnelCore;
import com.psiphon3.psiphonlibrary.Utils;

import ml.cdcevpn.android.CDCEApplication;
import ml.cdcevpn.android.R;
import ml.cdcevpn.android.core.HandlerService;
import ml.cdcevpn.android.core.TunnelService;
import ml.cdcevpn.android.core.TunnelVpnService;
import ml.cdcevpn.android.model.BaseUtility;
import ml.cdcevpn.android.utility.PrefManager;
import ml.cdcevpn.android.utility.UtilityManager;
import ml.cdcevpn.android.widget.CdceMaterialButton;

/**
 * Registers itself as a shared-preference listener in onResume and removes itself in onPause.
 * Neither preference callback does any work.
 */
public class ConfigActivity extends AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {
    /**
     * Holds the last dialog builder; each show*Dialog method replaces it before showing.
     */
    private AlertDialog.Builder isAlert;
    /**
     * Each text field is filled from the matching PrefManager getter in onCreate, and SavingTask
     * reads it back as a string with its matching setter.
     */
    private TextInputEditText xProxyServer, xDnsResolver, xWebServerPort, xRealProxyServer, xDnsPort, xUDPGW,
            xVpnMask, xHttpPort, xSocksPort, xDDnsPort, xBufferSize, xIOBufferSize, xAllocateSize,
            xRealProxyServerPort;
    /**
     * These two boxes act as alternatives: clicking one unticks the other. SavingTask checks
     * xRemoteProxy first.
     */
    private CheckBox xHttpProxy, xRemoteProxy;
    private LinearLayout xEditBasicConfig, xEditAdvanceConfig, xChooseMethodA, xChooseMethodB, xEditMiscConfig,
            xMainConfigView;
    private CardView xConfigA, xConfigB, xConfigC, xConfigD, xConfigE;
    private Spinner xCustomHeaderType, xRealProxyType;
    /**
     * The first seven buttons choose the connection method and the last two choose the port
     * option. The click listeners below uncheck the other buttons of each set themselves.
     */
    private RadioButton xHost, xReverseProxy, xCustomHeader, xHttp, xRealHost, xDualRealHost,
            xNoProxy, xRemovePort, xUsePort;
    private CDCEApplication cdceApplication;
    private UtilityManager utilityManager;
    private BaseUtility baseUtility;

    /**
     * The Context used by the inner listener classes and SavingTask for dialogs, toasts and the
     * HandlerService intent.
     */
    private Context ctx;
    /**
     * Reads and writes every stored setting shown on this screen.
     */
    private PrefManager xPrefsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        // ctx is set here so the dialogs, toasts and SavingTask built later use this screen.
        ctx = this;
        utilityManager = new UtilityManager();
        // Must exist before the fields below call its getters to fill them in.
        xPrefsManager = new PrefManager(this);
        // The layout must be set before any findViewById. Otherwise each lookup returns null and
        // the setters below would throw.
        setContentView(R.layout.cdce_config_main);
        Toolbar xToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(xToolbar);
        // getSupportActionBar returns the toolbar here only because the previous line installed it
        // as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        xMainConfigView = (LinearLayout) findViewById(R.id.xMainConfigView);
        // Each of the five cards is made visible and redrawn in turn, so every section is shown
        // whatever the layout's starting visibility.
        xConfigA = (CardView) findViewById(R.id.xConfigA);
        xConfigA.setVisibility(CardView.VISIBLE);
        xEditBasicConfig = (LinearLayout) findViewById(R.id.xEditBasicConfig);
        xConfigA.invalidate();
        xConfigB = (CardView) findViewById(R.id.xConfigB);
        xConfigB.setVisibility(CardView.VISIBLE);
        xEditAdvanceConfig = (LinearLayout) findViewById(R.id.xEditAdvanceConfig);
        xConfigB.invalidate();
        xConfigC = (CardView) findViewById(R.id.xConfigC);
        xConfigC.setVisibility(CardView.VISIBLE);
        xChooseMethodA = (LinearLayout) findViewById(R.id.xChooseMethodA);
        xConfigC.invalidate();
        xConfigD = (CardView) findViewById(R.id.xConfigD);
        xConfigD.setVisibility(CardView.VISIBLE);
        xChooseMethodB = (LinearLayout) findViewById(R.id.xChooseMethodB);
        xConfigD.invalidate();
        xConfigE = (CardView) findViewById(R.id.xConfigE);
        xConfigE.setVisibility(CardView.VISIBLE);
        xEditMiscConfig = (LinearLayout) findViewById(R.id.xEditMiscConfig);
        xConfigE.invalidate();

        xProxyServer = (TextInputEditText) findViewById(R.id.xProxyServer);
        xProxyServer.setText(xPrefsManager.isProxyServer());
        // Host names are free text with no length limit, unlike the numeric fields below.
        xProxyServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        xRealProxyServer = (TextInputEditText) findViewById(R.id.xRealProxyServer);
        xRealProxyServer.setText(xPrefsManager.isRemoteProxy());
        xRealProxyServer.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_FILTER);
        xRealProxyServerPort = (TextInputEditText) findViewById(R.id.xRealProxyServerPort);
        xRealProxyServerPort.setText(xPrefsManager.isRemoteProxyPort());
        xRealProxyServerPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Five characters is enough for any port up to 65535. The filter limits only the length,
        // so a value such as 99999 can still be typed.
        xRealProxyServerPort.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xDnsResolver = (TextInputEditText) findViewById(R.id.xEditDnsResolver);
        xDnsResolver.setText(xPrefsManager.isPrimaryDnsServer());
        xDnsResolver.setInputType(InputType.TYPE_CLASS_NUMBER);
        xDnsResolver.setKeyListener(DigitsKeyListener.getInstance("0123456789...."));
        xDnsResolver.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        xVpnMask = (TextInputEditText) findViewById(R.id.xEditVpnMask);
        xVpnMask.setText(xPrefsManager.isVpnMask());
        xVpnMask.setInputType(InputType.TYPE_CLASS_NUMBER);
        xVpnMask.setKeyListener(DigitsKeyListener.getInstance("0123456789...."));
        xVpnMask.setFilters(new InputFilter[] {new InputFilter.LengthFilter(15)});
        xHttpPort = (TextInputEditText) findViewById(R.id.xEditHttpPort);
        xHttpPort.setText(xPrefsManager.isHttpPort());
        xHttpPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        xHttpPort.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xSocksPort = (TextInputEditText) findViewById(R.id.xEditSocksPort);
        xSocksPort.setText(xPrefsManager.isSocksPort());
        xSocksPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        xSocksPort.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        // The spinner entries come from the layout. Only the selection listeners below decide what
        // gets stored.
        xCustomHeaderType = (Spinner) findViewById(R.id.xCustomHeaderType);
        xRealProxyType = (Spinner) findViewById(R.id.xRealProxyType);
        xDnsPort = (TextInputEditText) findViewById(R.id.xEditDnsPort);
        xDnsPort.setText(xPrefsManager.isDnsPort());
        xDnsPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        xDnsPort.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xDDnsPort = (TextInputEditText) findViewById(R.id.xEditDDnsPort);
        xDDnsPort.setText(xPrefsManager.isDDnsPort());
        xDDnsPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        xDDnsPort.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xWebServerPort = (TextInputEditText) findViewById(R.id.xEditWebServerPort);
        xWebServerPort.setText(xPrefsManager.isWebServerPort());
        xWebServerPort.setInputType(InputType.TYPE_CLASS_NUMBER);
        xWebServerPort.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xUDPGW = (TextInputEditText) findViewById(R.id.xEditUDPGW);
        xUDPGW.setText(xPrefsManager.isUDPPort());
        xUDPGW.setInputType(InputType.TYPE_CLASS_NUMBER);
        xUDPGW.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xBufferSize = (TextInputEditText) findViewById(R.id.xEditBufferDL);
        xBufferSize.setText(xPrefsManager.isBufferSize());
        xBufferSize.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The buffer size allows up to 7 digits, for example 1048576. The I/O buffer and allocate
        // sizes below are capped at 5 digits, which is at most 99999.
        xBufferSize.setFilters(new InputFilter[] {new InputFilter.LengthFilter(7)});
        xIOBufferSize = (TextInputEditText) findViewById(R.id.xEditBufferUL);
        xIOBufferSize.setText(xPrefsManager.isIOBufferSize());
        xIOBufferSize.setInputType(InputType.TYPE_CLASS_NUMBER);
        xIOBufferSize.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xAllocateSize = (TextInputEditText) findViewById(R.id.xEditAllocateSize);
        xAllocateSize.setText(xPrefsManager.isAllocateSize());
        xAllocateSize.setInputType(InputType.TYPE_CLASS_NUMBER);
        xAllocateSize.setFilters(new InputFilter[] {new InputFilter.LengthFilter(5)});
        xNoProxy = (RadioButton) findViewById(R.id.xNoProxy);
        xHost = (RadioButton) findViewById(R.id.xHost);
        xReverseProxy = (RadioButton) findViewById(R.id.xReverseProxy);
        xCustomHeader = (RadioButton) findViewById(R.id.xCustomHeader);
        xHttp = (RadioButton) findViewById(R.id.xHttp);
        xRealHost = (RadioButton) findViewById(R.id.xRealHost);
        xDualRealHost = (RadioButton) findViewById(R.id.xDualRealHost);
        xHttpProxy = (CheckBox) findViewById(R.id.xHttpProxy);
        xUsePort = (RadioButton) findViewById(R.id.xUsePort);
        xRemoteProxy= (CheckBox) findViewById(R.id.xRemoteProxy);
        xRemovePort = (RadioButton) findViewById(R.id.xRemovePort);
        // A click on this button starts the save flow through SaveClickListener.
        CdceMaterialButton xSave = (CdceMaterialButton) findViewById(R.id.xSave);
        // Selecting the first item before the listeners are set marks it as already reported, so
        // the spinners' first layout fires no selection and opening the screen stores no type.
        xCustomHeaderType.setSelection(0, false);
        xRealProxyType.setSelection(0, false);
        //set custom header type listener
        xCustomHeaderType.setOnItemSelectedListener(onCustomHeaderType);
        xRealProxyType.setOnItemSelectedListener(onRealProxyType);
        //set onclick listener
        xNoProxy.setOnClickListener(onNoProxy);
        xHost.setOnClickListener(onHost);
        xReverseProxy.setOnClickListener(onReverseProxy);
        xCustomHeader.setOnClickListener(onCustomHeader);
        // The header type spinner starts disabled. CustomHeaderListener enables it, and every
        // other method listener disables it again.
        xCustomHeaderType.setEnabled(false);
        xHttp.setOnClickListener(onHttp);
        xRealHost.setOnClickListener(onRealHost);
        xDualRealHost.setOnClickListener(onDualRealHost);
        xHttpProxy.setOnClickListener(onHttpProxy);
        xUsePort.setOnClickListener(onUsePort);
        xRemoteProxy.setOnClickListener(onRemoteProxy);
        xRemovePort.setOnClickListener(onRemovePort);
        xSave.setOnClickListener(doSave);
        

    }

    /**
     * Returns early when the server field is empty, which leaves all stored proxy keys untouched.
     * Only the server is checked, so an empty port string is stored as is. With the box ticked, it
     * sets the proxy flags through CDCEApplication and stores host and port under the custom proxy
     * keys. Without it, it removes those same keys and stores host and port through PrefManager
     * instead.
     */
    public void saveHttpProxy() {
        String xServer = xRealProxyServer.getText().toString();
        String xPort = xRealProxyServerPort.getText().toString();
        if(xServer.equals("")) {
            return;
        }

        if(xHttpProxy.isChecked()) {
            CDCEApplication.setPrefBool("isCustomHttpProxyUse", true);
            CDCEApplication.setPrefBool(PrefManager.USE_PROXY_SETTINGS, true);
            CDCEApplication.setPrefBool(PrefManager.USE_CUSTOM_PROXY_SETTINGS, false);
            CDCEApplication.setPrefBool(PrefManager.USE_SYSTEM_PROXY_SETTINGS, true);
            CDCEApplication.setPrefString(PrefManager.USE_CUSTOM_PROXY_HOST_SETTINGS, xServer);
            CDCEApplication.setPrefString(PrefManager.USE_CUSTOM_PROXY_PORT_SETTINGS, xPort);
        } else {
            CDCEApplication.removePref("isCustomHttpProxyUse");
            CDCEApplication.removePref(PrefManager.USE_PROXY_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_CUSTOM_PROXY_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_SYSTEM_PROXY_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_CUSTOM_PROXY_HOST_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_CUSTOM_PROXY_PORT_SETTINGS);
            xPrefsManager.setRemoteProxy(xServer);
            xPrefsManager.setRemoteProxyPort(xPort);
        }
    
    }

    /**
     * Stores the real proxy host and port through PrefManager in both branches. When the remote
     * proxy box is ticked, it first removes every key that saveHttpProxy sets, so the HTTP proxy
     * settings do not stay stored alongside it. An empty server field changes nothing.
     */
    public void saveRemoteProxy() {
        String xServer = xRealProxyServer.getText().toString();
        String xPort = xRealProxyServerPort.getText().toString();

        if(xServer.equals("")) {
            return;
        }

        if(xRemoteProxy.isChecked()) {
            CDCEApplication.removePref("isCustomHttpProxyUse");
            CDCEApplication.removePref(PrefManager.USE_PROXY_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_CUSTOM_PROXY_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_SYSTEM_PROXY_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_CUSTOM_PROXY_HOST_SETTINGS);
            CDCEApplication.removePref(PrefManager.USE_CUSTOM_PROXY_PORT_SETTINGS);
            xPrefsManager.setRemoteProxy(xServer);
            xPrefsManager.setRemoteProxyPort(xPort);
        } else {
            xPrefsManager.setRemoteProxy(xServer);
            xPrefsManager.setRemoteProxyPort(xPort);
        }
    }

    /**
     * Registered in onResume but handles no key, so preference writes made from this screen
     * trigger nothing here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    }

    /**
     * Returning true marks the click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so the listener is attached only while the screen
        // is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
        // Keeps the soft keyboard hidden when the screen returns, until a field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public void onPause() {
        super.onPause();
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * Used when the proxy server field is empty. Because the dialog is not cancelable, only its
     * single button closes it, and that button also shows a reminder toast.
     */
    public void showErrorDialog() {
        isAlert =
                new AlertDialog.Builder(ctx)
                        .setTitle("Something went wrong...")
                        .setMessage("did you fill your Url/Host?\n\nits fine, this is your first time right?")
                        .setCancelable(false)
                        .setNegativeButton(BaseUtility.BTN0,
                                new ErrorDismissListener());
        isAlert.show();
    }

   /**
    * The positive button runs SavingTask and the negative one only dismisses. As with the other
    * dialogs, back or outside touches do not close it.
    */
   public void showInfoDialog() {
        isAlert =
                new AlertDialog.Builder(ctx)
                        .setTitle("Are you done?")
                        .setMessage("Do you want to Save your Configuration?")
                        .setCancelable(false)
                        .setPositiveButton(BaseUtility.BTN0,
                                new SaveConfirmListener())
                        .setNegativeButton(BaseUtility.BTN2,
                                new NotDoneListener());
        isAlert.show();
    }

   /**
    * Stops the VPN tunnel when the whole device is tunnelled and VPN service support is present,
    * and otherwise stops TunnelService. It then polls isServiceRunning up to 10 times with 50 ms
    * pauses, so it waits at most about 500 ms. It returns even if a tunnel service is still listed
    * after that.
    */
   public void stopTunnel(Context context) {
        // Stop the Psiphon tunnel service
        if (PsiphonData.getPsiphonData().getTunnelWholeDevice() && Utils.hasVpnService()) {
            doStopVpnTunnel(context);
        } else {
            stopService(new Intent(context, TunnelService.class));
        }

        // Wait briefly for the service to stop
        for (int i = 0; i < 10; i++) {
            if (!isServiceRunning()) {
                break;
            }
            // An interrupt only cuts this pause short, and the loop goes on with its next check.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // ignore
            }
        }
    }

    /**
     * Asks the current tunnel core to stop its VPN helper, then stops TunnelVpnService. With no
     * current tunnel core, neither step runs.
     */
    public void doStopVpnTunnel(Context context) {
        TunnelCore tunnelCore = PsiphonData.getPsiphonData().getCurrentTunnelCore();
        if (tunnelCore != null) {
            tunnelCore.stopVpnServiceHelper();

            stopService(new Intent(context, TunnelVpnService.class));
        }
    }

    /**
     * Integer.MAX_VALUE removes the count limit, so every running service is checked. The result
     * is true as soon as TunnelService is found, or TunnelVpnService when VPN service support is
     * present.
     */
    protected boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TunnelService.class.getName().equals(service.service.getClassName())) {
                return true;
            }

            if (Utils.hasVpnService()) {
                if (isVpnService(service.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the full class name, package included.
     */
    public boolean isVpnService(String className) {
        return TunnelVpnService.class.getName().equals(className);
    }

   /**
    * Confirming finishes the activity without writing the field values, and staying only
    * dismisses. Spinner choices were already stored by their listeners, so leaving does not undo
    * them.
    */
   public void showExitDialog() {
        isAlert =
                new AlertDialog.Builder(ctx)
                        .setTitle("Are you Leaving?")
                        .setMessage("Once you leave, your Configuration will not Save")
                        .setCancelable(false)
                        .setPositiveButton(BaseUtility.BTN0,
                                new LeaveConfirmListener())
                        .setNegativeButton(BaseUtility.BTN2,
                                new StayListener());
        isAlert.show();
    }

    /**
     * Back never finishes the activity directly. Finishing happens only through
     * LeaveConfirmListener.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }


    /**
     * Returns true without adding any items, so the toolbar shows no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * These are field initializers and run when the activity object is constructed, before
     * onCreate, so every listener exists when onCreate attaches it.
     */
    public View.OnClickListener onNoProxy = new NoProxyListener();
    public View.OnClickListener onHost = new HostListener();
    public View.OnClickListener onReverseProxy = new ReverseProxyListener();
    public View.OnClickListener onCustomHeader = new CustomHeaderListener();
    public View.OnClickListener onHttp = new HttpListener();
    public View.OnClickListener onRealHost = new RealHostListener();
    public View.OnClickListener onDualRealHost = new DualRealHostListener();
    public View.OnClickListener onHttpProxy = new HttpProxyListener();
    public View.OnClickListener onUsePort = new UsePortListener();
    public View.OnClickListener onRemoteProxy = new RemoteProxyListener();
    public View.OnClickListener onRemovePort = new RemovePortListener();
    public AdapterView.OnItemSelectedListener onCustomHeaderType = new CustomHeaderTypeListener();
    public AdapterView.OnItemSelectedListener onRealProxyType = new RealProxyTypeListener();
    public View.OnClickListener doSave = new SaveClickListener();

    class ErrorDismissListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
            Toast.makeText(ctx, "Please Fill Url/Host", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * The save runs asynchronously, so the toast appears right away, before the settings are
     * written.
     */
    class SaveConfirmListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            new SavingTask().execute();
            Toast.makeText(ctx, "Configuration Save!", Toast.LENGTH_LONG).show();
        }
    }

    class NotDoneListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
            Toast.makeText(ctx, "oh!? you're not done yet?", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread.
     * The steps are: stop the tunnel, write every field, pause, then relaunch.
     */
    private class SavingTask extends AsyncTask <Void, Void, Void> {
        Intent intent;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The intent is built before the work starts and is used only in onPostExecute.
            intent = new Intent(ctx, HandlerService.class);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The tunnel is stopped first, so the settings are written after the wait in
            // stopTunnel, which ends once no tunnel service is found or after about 500 ms.
            stopTunnel(ctx);
            xPrefsManager.setProxyServer(xProxyServer.getText().toString());
            xPrefsManager.setRemoteProxy(xRealProxyServer.getText().toString());
            xPrefsManager.setRemoteProxyPort(xRealProxyServerPort.getText().toString());
            // Host proxy and secondary DNS have no field on this screen, so their stored values
            // are read and written back unchanged.
            xPrefsManager.setHostProxy(xPrefsManager.isHostProxy());
            xPrefsManager.setHttpPort(xHttpPort.getText().toString());
            xPrefsManager.setSocksPort(xSocksPort.getText().toString());
            xPrefsManager.setVpnMask(xVpnMask.getText().toString());
            xPrefsManager.setPrimaryDnsServer(xDnsResolver.getText().toString());
            xPrefsManager.setSecondaryDnsServer(xPrefsManager.isSecondaryDnsServer());
            xPrefsManager.setBufferSize(xBufferSize.getText().toString());
            xPrefsManager.setIOBufferSize(xIOBufferSize.getText().toString());
            xPrefsManager.setAllocateSize(xAllocateSize.getText().toString());
            xPrefsManager.setDnsPort(xDnsPort.getText().toString());
            xPrefsManager.setDDnsPort(xDDnsPort.getText().toString());
            xPrefsManager.setWebServerPort(xWebServerPort.getText().toString());
            xPrefsManager.setUDPPort(xUDPGW.getText().toString());
            // Only the first checked method in this order is stored, each through its own setter
            // and constant. If no method button is checked, no method setter is called.
            if (xNoProxy.isChecked()) {
                xPrefsManager.setNoProxy(PrefManager.CDCE_NO_PROXY_CHOOSE);
            } else if (xHost.isChecked()) {
                xPrefsManager.setHost(PrefManager.CDCE_HOST_CHOOSE);
            } else if (xHttp.isChecked()) {
                xPrefsManager.setHttp(PrefManager.CDCE_HTTP_CHOOSE);
            } else if (xRealHost.isChecked()) {
                xPrefsManager.setRealHost(PrefManager.CDCE_REAL_HOST_CHOOSE);
            } else if (xReverseProxy.isChecked()) {
                xPrefsManager.setReverseProxy(PrefManager.CDCE_REVERSE_PROXY_CHOOSE);
            } else if (xDualRealHost.isChecked()) {
                xPrefsManager.setDualRealHost(PrefManager.CDCE_DUAL_REAL_HOST_CHOOSE);
            } else if (xCustomHeader.isChecked()) {
                xPrefsManager.setCustomHeader(PrefManager.CDCE_CUSTOM_HEADER_CHOOSE);
            }
            // Remote proxy is tested before HTTP proxy. Because each box's click unticks the
            // other, at most one is normally checked, and when neither is checked neither helper
            // runs.
            if(xRemoteProxy.isChecked()) {
                saveRemoteProxy();
            } else if(xHttpProxy.isChecked()) {
                saveHttpProxy();
            }
            // Only the checked port option is written: "1" through setUsePort or "0" through
            // setRemovePort. With neither checked, no port setting changes.
            if (xUsePort.isChecked()) {
                xPrefsManager.setUsePort("1");
            } else if (xRemovePort.isChecked()) {
                xPrefsManager.setRemovePort("0");
            }
            
            // Holds the worker for 500 ms, so onPostExecute runs at least that long after the last
            // write.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The intent is started before doRestart is called with this activity as context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            UtilityManager.doRestart(ctx);
        }
    }


    /**
     * Closes the screen and discards the field edits that were not saved.
     */
    class LeaveConfirmListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            finish();
            Toast.makeText(ctx, "Configuration has been Canceled..", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Keeps the screen open with all field contents as they were.
     */
    class StayListener implements android.content.DialogInterface.OnClickListener {
        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
            Toast.makeText(ctx, "Fill-up the form.", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Each method listener checks its own button and unchecks the other six, so after a click
     * exactly one connection method shows as chosen. Every method listener except
     * CustomHeaderListener also disables the header type spinner.
     */
    class NoProxyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xNoProxy.setChecked(true);
            xHost.setChecked(false);
            xReverseProxy.setChecked(false);
            xCustomHeader.setChecked(false);
            xCustomHeaderType.setEnabled(false);
            xHttp.setChecked(false);
            xRealHost.setChecked(false);
            xDualRealHost.setChecked(false);


        }
    }


    /**
     * Same pattern as NoProxyListener, with xHost chosen.
     */
    class HostListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xNoProxy.setChecked(false);
            xHost.setChecked(true);
            xReverseProxy.setChecked(false);
            xCustomHeader.setChecked(false);
            xCustomHeaderType.setEnabled(false);
            xHttp.setChecked(false);
            xRealHost.setChecked(false);
            xDualRealHost.setChecked(false);



        }
    }


    /**
     * Same pattern, with xReverseProxy chosen.
     */
    class ReverseProxyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xNoProxy.setChecked(false);
            xHost.setChecked(false);
            xReverseProxy.setChecked(true);
            xCustomHeader.setChecked(false);
            xCustomHeaderType.setEnabled(false);
            xHttp.setChecked(false);
            xRealHost.setChecked(false);
            xDualRealHost.setChecked(false);


        }
    }


    /**
     * The only method listener that enables the header type spinner, so a header type can be
     * picked only while this method is chosen.
     */
    class CustomHeaderListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xNoProxy.setChecked(false);
            xHost.setChecked(false);
            xReverseProxy.setChecked(false);
            xCustomHeader.setChecked(true);
            xCustomHeaderType.setEnabled(true);
            xHttp.setChecked(false);
            xRealHost.setChecked(false);
            xDualRealHost.setChecked(false);


        }
    }

    /**
     * Same pattern, with xHttp chosen.
     */
    class HttpListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xNoProxy.setChecked(false);
            xHost.setChecked(false);
            xReverseProxy.setChecked(false);
            xCustomHeader.setChecked(false);
            xCustomHeaderType.setEnabled(false);
            xHttp.setChecked(true);
            xRealHost.setChecked(false);
            xDualRealHost.setChecked(false);


        }
    }
    /**
     * Same pattern, with xRealHost chosen.
     */
    class RealHostListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xNoProxy.setChecked(false);
            xHost.setChecked(false);
            xReverseProxy.setChecked(false);
            xCustomHeader.setChecked(false);
            xCustomHeaderType.setEnabled(false);
            xHttp.setChecked(false);
            xRealHost.setChecked(true);
            xDualRealHost.setChecked(false);


        }
    }
    /**
     * Same pattern, with xDualRealHost chosen.
     */
    class DualRealHostListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xNoProxy.setChecked(false);
            xHost.setChecked(false);
            xReverseProxy.setChecked(false);
            xCustomHeader.setChecked(false);
            xCustomHeaderType.setEnabled(false);
            xHttp.setChecked(false);
            xRealHost.setChecked(false);
            xDualRealHost.setChecked(true);

        }
    }
    /**
     * Unticks only the remote proxy box. The HTTP proxy box toggles as usual, so both can end up
     * unticked.
     */
    class HttpProxyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            xRemoteProxy.setChecked(false);
        }
    }
    /**
     * Unchecks the remove-port button so the two port buttons behave as one group.
     */
    class UsePortListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xRemovePort.setChecked(false);
        }
    }

    /**
     * Unticks the HTTP proxy box. The remote proxy box toggles as usual, so both can end up
     * unticked.
     */
    class RemoteProxyListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xHttpProxy.setChecked(false);
        }
    }
    /**
     * Unchecks the use-port button, mirroring UsePortListener.
     */
    class RemovePortListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            xUsePort.setChecked(false);
        }
    }

    /**
     * Stores the selected item's text as the header type, the same way for positions 0 to 3. Any
     * higher position stores nothing. It runs on each change, so the value is saved before Save is
     * pressed and is kept even if the user later leaves without saving.
     */
    class CustomHeaderTypeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (pos) {
                case 0:
                    xPrefsManager.setCustomHeaderType(xCustomHeaderType.getSelectedItem().toString());
                    break;
                case 1:
                    xPrefsManager.setCustomHeaderType(xCustomHeaderType.getSelectedItem().toString());
                    break;
                case 2:
                    xPrefsManager.setCustomHeaderType(xCustomHeaderType.getSelectedItem().toString());
                    break;
                case 3:
                    xPrefsManager.setCustomHeaderType(xCustomHeaderType.getSelectedItem().toString());
                    break;

            }
        }

        /**
         * The last stored header type stays when the selection becomes empty.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }


    /**
     * Maps positions 0 to 5 to the matching PrefManager constants and stores the value at once.
     * Any other position stores nothing. For example, picking the third entry (position 2) stores
     * CDCE_REAL_PROXY_TYPE_VALUE2.
     */
    class RealProxyTypeListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
            switch (pos) {
                case 0:
                    xPrefsManager.setRealProxyType(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE0);
                    break;
                case 1:
                    xPrefsManager.setRealProxyType(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE1);
                    break;
                case 2:
                    xPrefsManager.setRealProxyType(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE2);
                    break;
                case 3:
                    xPrefsManager.setRealProxyType(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE3);
                    break;
                case 4:
                    xPrefsManager.setRealProxyType(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE4);
                    break;
                case 5:
                    xPrefsManager.setRealProxyType(PrefManager.CDCE_REAL_PROXY_TYPE_VALUE5);
                    break;

            }
        }

        /**
         * The last stored proxy type stays when the selection becomes empty.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

    }

    /**
     * Only the proxy server field is required. Every other field may be empty and is saved as an
     * empty string.
     */
    class SaveClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (xProxyServer.getText().toString().equals("")) {
                showErrorDialog();
            } else {
                showInfoDialog();
            }


        }
    }


}
