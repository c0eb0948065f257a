/*
 * One helper for screens started for a result: the caller passes its own intent and the chosen
 * text, and nothing else is kept here.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;

/**
 * Hands a picked text back to the screen that asked for it.
 */
public class ReturnData {
	public static String KEY_RESULT = "RESULT";

	/** Puts the text on the intent under KEY_RESULT and sets it as the activity's OK result. */
	public static void returnData(Activity activity, Intent intent, String result) {
		// The intent is changed in place, so any extras it already carries go back with the result
		// as well.
		intent.putExtra(KEY_RESULT, result);
		activity.setResult(Activity.RESULT_OK, intent);
	}
}
