/*
 * Callbacks for tunnel lifecycle events, each given a Context; pendingSignalNotification returns
 * an Intent for a notification.
 */
package ml.cdcevpn.android.base;

import android.content.Context;
import android.content.Intent;

public interface IEvents
{
	public void signalHandshakeSuccess(Context context, boolean z);

	public void signalTunnelStarting(Context context);

	public void signalTunnelStopping(Context context);

	public void signalUnexpectedDisconnect(Context context);

	public Intent pendingSignalNotification(Context context);
}
