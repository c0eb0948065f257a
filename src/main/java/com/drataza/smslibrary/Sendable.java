/*
 * Builds one ACTION_SEND_MULTIPLE intent of type message/rfc822 from the recipients, subject, text
 * and attachment maps, and lets the user pick the mail app through a chooser.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Sends an e-mail through the apps that can, by a chooser.
 */
public class Sendable {
	public static String KEY_ATTACHMENT = "attachment";

	/**
	 * Each attachment map holds a file Uri, or a file path, under KEY_ATTACHMENT; null arrays and
	 * lists are left out of the mail.
	 */
	public static void sendMultiple(Activity activity, String[] to, String[] cc,
			List<Map<String, Object>> attachments, String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		intent.setType("message/rfc822");
		if (to != null) intent.putExtra(Intent.EXTRA_EMAIL, to);
		if (cc != null) intent.putExtra(Intent.EXTRA_CC, cc);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (attachments != null) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// A Uri value is used as it is; any other non-null value is taken as a file path
			// through its toString; a map without the key is skipped.
			for (Map<String, Object> map : attachments) {
				Object o = map.get(KEY_ATTACHMENT);
				if (o instanceof Uri) uris.add((Uri) o);
				else if (o != null) uris.add(Uri.fromFile(new File(o.toString())));
			}
			// Set whenever attachments is not null, so an empty list still adds an empty stream
			// list.
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.liboperation_email)));
	}
}
