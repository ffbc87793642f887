/*
 * Starts TimerService on any broadcast it receives, whatever the intent's action. An already
 * running service is not created twice.
 */
package com.quarara.zzanggu.skylink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class TimerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("TimerService","========= OnReceive start");
		Intent service = new Intent(context, TimerService.class);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startService(service);
	}
}
