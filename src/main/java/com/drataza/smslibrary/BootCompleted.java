/*
 * Starts UpdateService with its ACTION_START action on every broadcast it receives; the incoming
 * intent's action is not checked.
 */
package com.drataza.smslibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootCompleted extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent intnt = new Intent(UpdateService.ACTION_START);
		intnt.setClass(context, UpdateService.class);
		context.startService(intnt);

	}

}
