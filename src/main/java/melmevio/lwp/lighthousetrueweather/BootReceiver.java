/*
 * Receives a broadcast and takes no action, since onReceive has an empty body.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	public void onReceive(final Context context, final Intent intent) {
	}
}
