/*
 * Builds the main screen of the VPN app: onCreate inflates activity_main, sets up the toolbar,
 * binds the status text views and wires click and toggle listeners held in instance fields. A
 * Timer started from onCreate fires every second on its own thread and hands off to the UI thread.
 * There onUpdateUi copies connection time, traffic counters, host IP, ping, ports, DNS resolver
 * and network text from the StatusModel into those views. onDestroy cancels the timer. Menu items
 * open an about dialog or run exit and restart through UtilityManager, and the two cards open
 * SettingsActivity or ConfigActivity.
 */
package ml.cdcevpn.android.views;

import adrt.ADRTLogCatReader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.psiphon3.psiphonlibrary.StatusList;
import com.psiphon3.psiphonlibrary.Utils;

import java.util.Timer;
import java.util.TimerTask;

import ml.cdcevpn.android.CDCEApplication;
import ml.cdcevpn.android.R;
import ml.cdcevpn.android.model.StatusModel;
import ml.cdcevpn.android.utility.UtilityManager;
import ml.cdcevpn.android.widget.CdceMaterialButton;

public class BaseActivity extends AppCompatActivity
{
    /*
     * Base Constructor */
    public Context getContext(){ return this; }

    /**
     * Utils.initializeSecureRandom is called at construction, so it has run before onCreate or any
     * listener of this activity.
     */
    public BaseActivity() {
        Utils.initializeSecureRandom();
    }

    /*
     * Base Updater */
    private void xUpdate(){
        // Kept in mTimer so onDestroy can cancel it.
        mTimer = new Timer();
        // Fixed-rate schedule: the first run comes after 0 ms and then one every 1000 ms, each on
        // the Timer's own background thread.
        mTimer.scheduleAtFixedRate(new UpdateUiTask(), 0, 1000);
    }

    /**
     * Runs on the UI thread once per tick, and every view it writes must already be bound by
     * onCreate. The page title is rewritten each time, and the network text is fetched again from
     * UtilityManager on every tick.
     */
    public void onUpdateUi(){
        xConnectionTime.setText(CDCESM.isTimer());
        xSentView.setText(CDCESM.isSent());
        xTotalSentView.setText(CDCESM.isTotalSent());
        xReceivedView.setText(CDCESM.isReceived());
        xTotalReceivedView.setText(CDCESM.isTotalReceived());
        xGetIpAdress.setText(CDCESM.isHostIP());
        xGetPingResults.setText(CDCESM.getPinger());
        mHttpPort.setText(CDCESM.isHttpPort());
        mSocksPort.setText(CDCESM.isSocksPort());
        mDnsResolver.setText(CDCESM.isDnsResolver());
        mNewsTitle.setText("Dukun VPN:");
        mNewsContent.setText(UtilityManager.onNetworkAvailable(BaseActivity.this));
    }

    private class UpdateUiTask extends TimerTask
    {
        public void run
                ()
        {
            // Views may only be touched from the thread that created them, so the timer thread
            // posts the refresh here instead of calling onUpdateUi directly.
            runOnUiThread(new UpdateUiRunnable());
        }

        class UpdateUiRunnable implements Runnable
        {
            @Override
            public void run(){
                onUpdateUi();
            }
        }
    }

    /*
     * Base Initialize View
     * LinearLayout, RelativeLayout, ButtonMaterial
     * */
    private RelativeLayout mNews;
    private TextView mNewsTitle, mNewsContent;
    private LinearLayout xShowMoreDetailed, xMoreDetailed;
    private TextView xTotalSentView, xSentView,
            xTotalReceivedView, xReceivedView;
    private TextView mDnsResolver, mSocksPort, mHttpPort,
            xGetPingResults, xGetIpAdress, xConnectionTime;

    protected CdceMaterialButton doToggleStart;
    protected TabHost mTabHost;
    protected SharedPreferences prefs;
    /**
     * The source of every value that onUpdateUi shows; its getters are called again on each tick
     * rather than cached.
     */
    protected StatusModel CDCESM = StatusModel.getCdceData();
    protected CDCEApplication CDCE;
    protected StatusList.StatusListViewManager m_statusListManager = null;
    protected UtilityManager CDCEUM = new UtilityManager();

    /*
     * Initialize Timer */
    private Timer mTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ADRTLogCatReader.onContext(this, "com.aide.ui");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The timer starts before the findViewById calls below, but its first tick is posted to
        // the main thread, which is busy running this method. That tick cannot run until onCreate
        // returns and all view fields are assigned.
        xUpdate();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if(toolbar != null)
        {
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null)
            {
                getSupportActionBar().setTitle("Dukun VPN");
            }
            getSupportActionBar().setElevation(0);
        }

        /*
         * Settings News View
         **/
        doToggleStart = (CdceMaterialButton)findViewById(R.id.toggleButton);
        xConnectionTime = (TextView)findViewById(R.id.xGetConnectionTime);
        xGetIpAdress = (TextView)findViewById(R.id.xGetDeviceIp);
        xGetPingResults = (TextView)findViewById(R.id.xGetPingResults);
        mHttpPort = (TextView)findViewById(R.id.xHttpPort);
        mSocksPort = (TextView)findViewById(R.id.xSocksPort);
        mDnsResolver = (TextView)findViewById(R.id.xDnsResolver);
        mNews = (RelativeLayout)findViewById(R.id.news_layout);
        mNewsTitle = (TextView)findViewById(R.id.news_title);
        mNewsTitle.setVisibility(View.VISIBLE);
        mNewsContent = (TextView)findViewById(R.id.news_content);

        /*
         * Settings Speed View */
        xSentView = (TextView)findViewById(R.id.speedUp);
        xTotalSentView = (TextView)findViewById(R.id.xTotalSent);
        xReceivedView = (TextView)findViewById(R.id.speedDown);
        xTotalReceivedView = (TextView)findViewById(R.id.xTotalReceived);

        xShowMoreDetailed = (LinearLayout)findViewById(R.id.xShowMoreDetailed);
        xMoreDetailed = (LinearLayout)findViewById(R.id.xMoreDetailed);
        // The details panel starts hidden; onShowMoreDetailed flips it between GONE and VISIBLE on
        // each click.
        xMoreDetailed.setVisibility(View.GONE);
        CdceMaterialButton xClearLogs = (CdceMaterialButton)findViewById(R.id.xClearLogs);

        CardView xSettings = (CardView)findViewById(R.id.xSettings);
        CardView xAdvanceSettings = (CardView)findViewById(R.id.xAdvanceSettings);

        SwitchCompat xWifiToggle = (SwitchCompat)findViewById(R.id.xWifiToggle);
        SwitchCompat xMobileDataToggle = (SwitchCompat)findViewById(R.id.xMobileDataToggle);

        /*
         * Settings ClickListener */
        xShowMoreDetailed.setOnClickListener(onShowMoreDetailed);
        xClearLogs.setOnClickListener(onClearLogs);
        xSettings.setOnClickListener(onSettings);
        xAdvanceSettings.setOnClickListener(onAdvanceSettings);

        xWifiToggle.setOnCheckedChangeListener(onWifiToggle);
        xMobileDataToggle.setOnCheckedChangeListener(onMobileToggle);
    }

    @Override
    protected void onDestroy()
    {
        // Stops further ticks before the activity goes away. Without it the timer thread would
        // keep posting updates to the views of a destroyed activity.
        mTimer.cancel();
        super.onDestroy();
    }

    private void onCdceDev() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.cdce_about_title);
        builder
                .setMessage(R.string.cdce_about_msg)
                .setCancelable(false)
                .setPositiveButton("OK", new DevDialogOkListener())
        ;
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onCreateOptionsMenu
            (Menu paramMenu)
    {
        super.getMenuInflater().inflate(R.menu.cdce_menu, paramMenu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected
            (MenuItem paramMenuItem)
    {
        // Returning true marks the item as handled; any id not listed falls through to the
        // superclass.
        switch (paramMenuItem.getItemId())
        {
            case R.id.cdce_dev:
                onCdceDev();
                break;
            case R.id.cdce_exit:
                UtilityManager.xExit();
                UtilityManager.doRestart(this);
                break;
            default:
                return super.onOptionsItemSelected(paramMenuItem);
        }
        return true;
    }

    class ClearLogsClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            // m_statusListManager starts as null in this class and must be assigned before this
            // button is clicked.
            m_statusListManager.clearLogsHistory();
            // Records the clear in the Psiphon log as not sensitive, then tells the user with a
            // long toast.
            Utils.MyLog.v(R.string.cdce_logs_cleared, Utils.MyLog.Sensitivity.NOT_SENSITIVE, "Yes is Cleared");
            Toast.makeText(getContext(), "Logs Has Been Cleared!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Closes the about dialog. That dialog is built with setCancelable(false), so this OK button
     * is its only way out.
     */
    class DevDialogOkListener implements DialogInterface.OnClickListener {
        public void onClick
                (DialogInterface paramDialogInterface, int paramInt) {
            paramDialogInterface.dismiss();
        }
    }

    public View.OnClickListener onShowMoreDetailed = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (xMoreDetailed.getVisibility() == View.GONE)
            {
                xMoreDetailed.setVisibility(View.VISIBLE);
            }
            else {
                xMoreDetailed.setVisibility(View.GONE);
            }
        }
    };

    public View.OnClickListener onClearLogs = new ClearLogsClickListener();

    public View.OnClickListener onSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The settings screen is started for a result tagged REQUEST_CODE_PREFERENCE (101), so
            // that result can be told apart from other requests.
            startActivityForResult(new Intent(getContext(), SettingsActivity.class), REQUEST_CODE_PREFERENCE);
        }
    };

    public View.OnClickListener onAdvanceSettings = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startActivity(new Intent(getContext(), ConfigActivity.class));
        }
    };

    protected static final int REQUEST_CODE_PREFERENCE = 101;

    public CompoundButton.OnCheckedChangeListener onWifiToggle = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // setChecked with the state the button already has changes nothing, so it fires no
            // further callback and cannot loop back into this listener.
            if(compoundButton.isChecked())
            {
                compoundButton.setChecked(true);
            }
            else
            {
                compoundButton.setChecked(false);
            }

            if(compoundButton != null)
            {
                // Passes the button's current checked state to UtilityManager.setWifi on every
                // change.
                UtilityManager.setWifi(getContext(), compoundButton.isChecked());
            }
        }
    };

    public CompoundButton.OnCheckedChangeListener onMobileToggle = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            if(compoundButton.isChecked())
            {
                compoundButton.setChecked(true);
            }
            else
            {
                compoundButton.setChecked(false);
            }
            // Follows the same pattern as the Wi-Fi toggle and forwards the checked state to
            // UtilityManager.setMobileData.
            UtilityManager.setMobileData(getContext(), compoundButton.isChecked());
        }
    };
}
