/*
 * Shows a broadcast's "message" extra in a long toast prefixed "New Message: ", holding a
 * WakeLocker lock around the toast call.
 */
package quaridor.oursurat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.quaridor.oursurat.pushnotification.WakeLocker;

public class PushNotificationBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.i("OurSurat GCM", "mHandleMessageReceiver onReceive: " + intent);
		// Assumes the intent carries extras; the message itself may be absent.
		String newMessage = intent.getExtras().getString("message");
		WakeLocker.acquire(context.getApplicationContext());
		Toast.makeText(context.getApplicationContext(), "New Message: " + newMessage, Toast.LENGTH_LONG).show();
		WakeLocker.release();
	}
}
