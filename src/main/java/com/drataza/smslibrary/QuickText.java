/*
 * Shows stored quick texts one page at a time, using QuickTextAdapter over rows fetched by
 * LibraryManager. onCreate wires the buttons and reads the RETURN extra. It loads page 1, unless
 * the database path is empty, in which case it hands off to Updater.noDb. Next and previous
 * buttons ask fillList for page_num plus or minus 1. page_num changes only when a load yields a
 * list. The write button starts QuickTextNewer for a result, and a RESULT_OK reloads the current
 * page. The adapter signals through handler after a delete so the page is rebuilt.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class QuickText extends Activity {
	public static String KEY_RETURN = "RETURN";
	/**
	 * Only "Y" or "N". It is passed to every adapter and decides whether tapping a row returns the
	 * text to the caller.
	 */
	private String if_return = "N";
	
	
	private LinearLayout adView;
	private Button btnWrite;
	private TextView txtvTitle;
	private ListView listView;
	private ImageButton btnNext, btnPrev, btnHome;
	private TextView txtvPage;
	/**
	 * The page currently shown. It is kept unchanged when a load fails, so next and previous stay
	 * relative to the last good page.
	 */
	private int page_num = 1;
	
	private int INT_NEWER_INTENT = 1;
	private int INT_OPERATOR_INTENT = 1;
	
	private int HANDLER_REMOVE_VIEW = 1;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quick_text);
		adView = (LinearLayout) findViewById(R.id.qt_adview);
		btnWrite = (Button) findViewById(R.id.qt_btn_write);
		txtvTitle = (TextView) findViewById(R.id.qt_textv_title);
		listView = (ListView) findViewById(R.id.qt_list);
		btnNext = (ImageButton) findViewById(R.id.qt_btn_next_page);
		btnPrev = (ImageButton) findViewById(R.id.qt_btn_prev_page);
		btnHome = (ImageButton) findViewById(R.id.qt_btn_home);
		txtvPage = (TextView) findViewById(R.id.qt_txtv_page_num);
		
		btnNext.setOnClickListener(nextClick);
		btnPrev.setOnClickListener(prevClick);
		btnWrite.setOnClickListener(btnWriteOnClick);
		btnHome.setOnClickListener(btnHomeOnClick);
		AdSet.adSet(this, adView);

		Bundle bundle = getIntent().getExtras();
		// Without extras a bundle holding "N" stands in, so the check below always has a bundle to
		// read.
		if (bundle == null) {
			bundle = new Bundle();
			bundle.putString(KEY_RETURN, "N");
		}
		// if return value to other app
		if (bundle.containsKey(KEY_RETURN)) {
			if (bundle.getString(KEY_RETURN).equals("Y")) {
				if_return = "Y";
			}
		}
		// An empty database path loads no list, and the page label and adapter stay unset.
		if (LibraryManager.DB_PATH().equals("")) {
			Updater.noDb(QuickText.this);
		} else {
			try {
				fillList(1);
			} catch (Exception e) {
				Logs.log(e.toString() + " - LibraryContent.fillSMS");
			}
		}
	}
	
	/**
	 * The adapter sends message 1 after a delete, and the current page is then reloaded from the
	 * database. HANDLER_REMOVE_VIEW must stay equal to that 1.
	 */
	Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_REMOVE_VIEW) fillList(page_num);
        }
    };

	View.OnClickListener btnHomeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            finish();
        }
    };
	
	View.OnClickListener btnWriteOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(QuickText.this, QuickTextNewer.class);
			startActivityForResult(intent, INT_NEWER_INTENT);
		}
	};
	
	View.OnClickListener nextClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			fillList(page_num + 1);
		}
	};

	View.OnClickListener prevClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			// On page 1 this asks for page 0, which fillList ignores because it accepts only pages
			// of 1 or more.
			fillList(page_num - 1);
		}
	};
	
	private void fillList(int page) {
		if (page >= 1) {
			List<Map<String, Object>> list = null;
			try {
				list = new LibraryManager(QuickText.this, LibraryManager.DB_PATH()).getQuickText(page, 0);
			} catch (Exception e) {
				Logs.log(e.toString() + " - QuickText.fillList");
				Toast.makeText(QuickText.this,
                getString(R.string.libcontent_no_sdcard), Toast.LENGTH_LONG)
                .show();
			}
			// Any non-null list is accepted, even an empty one, and it advances page_num. A thrown
			// load leaves list null, shows the no-SD-card toast and keeps the current page.
			if (list != null) {
				page_num = page;
				// A new adapter is built for each load, carrying the return flag and the handler
				// that delete messages go through.
				QuickTextAdapter adpt = new QuickTextAdapter(QuickText.this, 
						list, R.layout.quick_text_item, if_return, handler);
				listView.setAdapter(adpt);
				// The "$1" in the page label is replaced by the page number, e.g. "$1" becomes "3"
				// for page 3.
				txtvPage.setText(getString(R.string.libcontent_page).replace(
						"$1", page + ""));
			}
		}
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == INT_NEWER_INTENT && resultCode == RESULT_OK) {
			fillList(page_num);
		}
		if (requestCode == INT_OPERATOR_INTENT && resultCode == RESULT_OK) {
			fillList(page_num);
		}
	}
}
