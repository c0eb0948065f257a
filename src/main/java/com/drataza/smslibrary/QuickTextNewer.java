/*
 * Collects the text for a new quick text and saves it through LibraryManager.addQuickText. Empty
 * text shows a toast and keeps the screen open. A successful save returns RESULT_OK with the body
 * under KEY_BODY, which makes QuickText reload its page. A failed save or cancel finishes without
 * setting a result, so the caller sees it as canceled and does not reload.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class QuickTextNewer extends Activity {
	/**
	 * The extra key under which the saved body is returned to the caller.
	 */
	public static String KEY_BODY = "BODY";
	
	private EditText txtbBody;
	private Button btnOk, btnCancel;
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_text_newer);
		
		txtbBody = (EditText) findViewById(R.id.qt_newer_textb_body);
		btnOk = (Button) findViewById(R.id.qt_newer_btn_ok);
		btnCancel = (Button) findViewById(R.id.qt_newer_btn_cancel);
		
		btnOk.setOnClickListener(okClick);
		btnCancel.setOnClickListener(cancelClick);
	}
	
	View.OnClickListener okClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			String body = txtbBody.getText().toString();
			// Only a zero-length body is rejected; text made only of spaces passes.
			if (body.length() == 0) {
				Toast.makeText(QuickTextNewer.this,
		                getString(R.string.quicktext_newer_no_content),
		                Toast.LENGTH_LONG).show();
			} else {
				LibraryManager manager = new LibraryManager(QuickTextNewer.this, LibraryManager.DB_PATH());
				if (manager.addQuickText(body)) {
					Toast.makeText(QuickTextNewer.this,
			                getString(R.string.quicktext_newer_succ),
			                Toast.LENGTH_LONG).show();
					// The activity's own starting intent is reused as the result intent, with the
					// body added to it.
					Intent intent = QuickTextNewer.this.getIntent();
					Bundle bundle = new Bundle();
					bundle.putString(QuickTextNewer.KEY_BODY, body);
					intent.putExtras(bundle);
					QuickTextNewer.this.setResult(RESULT_OK, intent);
					QuickTextNewer.this.finish();
				} else {
					Toast.makeText(QuickTextNewer.this,
			                getString(R.string.quicktext_newer_fail),
			                Toast.LENGTH_LONG).show();
					QuickTextNewer.this.finish();
				}
			}
		}
	};

	View.OnClickListener cancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			QuickTextNewer.this.finish();
		}
	};
	
}
