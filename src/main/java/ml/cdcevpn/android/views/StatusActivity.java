/*
 * BaseActivity supplies doToggleStart, getContext and the refresh that calls onUpdateUi; this
 * subclass adds a StatusListViewManager over xStatusList and the start/stop handling. Tunnel state
 * is read fresh from the shared PsiphonData transfer stats each time and never stored. The label
 * and the click handler therefore consult the same source.
 */
package ml.cdcevpn.android.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.psiphon3.psiphonlibrary.PsiphonData;
import com.psiphon3.psiphonlibrary.StatusList;

import ml.cdcevpn.android.R;
import ml.cdcevpn.android.core.TunnelService;

/**
 * The main screen: BaseActivity's status views, with the status log and the start/stop button.
 */
public class StatusActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Placed after super.onCreate so that the views it looks up already exist.
        m_statusListManager = new StatusList.StatusListViewManager((ListView) findViewById(R.id.xStatusList));
        doToggleStart.setOnClickListener(new ToggleStartClickListener());
    }

    private static boolean isTunnelRunning()
    {
        // Reflects whether the stats report a connection, not whether the service was started.
        return PsiphonData.getPsiphonData().getDataTransferStats().isConnected();
    }

    /**
     * The button's text follows the tunnel's state on each refresh, so it says what the next
     * click does.
     */
    @Override
    public void onUpdateUi()
    {
        super.onUpdateUi();
        doToggleStart.setText(isTunnelRunning() ? "Stop" : "Start");
    }

    class ToggleStartClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View paramView)
        {
            Intent intent = new Intent(getContext(), TunnelService.class);
            // Both branches use the same explicit TunnelService intent. stopService leads to the
            // service's onDestroy, which stops its TunnelCore.
            if (isTunnelRunning())
            {
                stopService(intent);
            }
            else
            {
                startService(intent);
            }
        }
    }
}
