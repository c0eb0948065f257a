/*
 * Shows an about screen with the app version and three ways to reach the developer. onCreate binds
 * the layout's views, fills the version line and attaches the three click listeners held in
 * fields. When clicked, each listener reads its target (email address, phone number or page URI)
 * from string resources and hands it to another app or to Sendable.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class About extends Activity {
	private TextView txtvVersion;
	private Button btnEmailUs, btnTextUs;
	private ImageButton btnFb;
	
	
	View.OnClickListener btnEmailUsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ArrayList<Map<String,Object>> attachList = null;
			// The log file goes along only when it exists; otherwise attachList stays null and
			// sendMultiple receives null for it.
			if(new File(Logs.LOG_FILE).exists()){
				// attach log file
				attachList = new ArrayList<Map<String,Object>>();
				Map<String,Object> map = new HashMap<String,Object>();
				// Each attachment is a one-entry map holding the file path under the key
				// "attachment".
				map.put("attachment", Logs.LOG_FILE);
				attachList.add(map);
			}
			
			Sendable.sendMultiple(About.this, 
					new String[] { getString(R.string.app_dev_email) },null, attachList, "", "");
		}
	}; 
	
	View.OnClickListener btnTextUsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// With ACTION_SENDTO, the smsto: scheme opens an SMS composer addressed to that
			// number, and sms_body preloads it with an empty message.
			Uri uri = Uri.parse("smsto:" + getString(R.string.app_dev_tel));
			Intent it = new Intent(Intent.ACTION_SENDTO, uri);
			it.putExtra("sms_body", "");
			startActivity(it);
		}
	};
	
	View.OnClickListener btnFbOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) { 
			Uri uri = Uri.parse(getString(R.string.app_dev_fb));
			Intent it = new Intent(Intent.ACTION_VIEW); 
			it.setData(uri); 
			startActivity(it);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		txtvVersion = (TextView)findViewById(R.id.about_txtv_version);
		btnEmailUs = (Button)findViewById(R.id.about_btn_contact_email);
		btnTextUs = (Button)findViewById(R.id.about_btn_contact_sms);
		btnFb = (ImageButton)findViewById(R.id.about_btn_facebook);
		
		// Produces the title, a colon and a space, then the version, e.g. "Version: 2.0" if the
		// resources hold those two values.
		txtvVersion.setText(getString(R.string.about_version_title) + ": " + getString(R.string.app_version));
		btnEmailUs.setOnClickListener(btnEmailUsOnClick);
		btnTextUs.setOnClickListener(btnTextUsOnClick);
		btnFb.setOnClickListener(btnFbOnClick);
		
	}
}
