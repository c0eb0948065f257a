/*
 * Shows one SMS text handed in through intent extras and lets the user share, copy or translate
 * it, or return it to the caller. onCreate reads the content, return flag, favorite flag, row id
 * and type, appends the saved signature and fills the text view. The id, type and favorite values
 * are kept in fields and reused by the previous/next clicks to load neighbouring rows from the
 * library database. Every action reads the text view, so it works on whichever message is
 * currently displayed.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

public class LibraryOperator extends Activity {
	private LinearLayout adView;
	private ImageButton btnShare;
	private ImageButton btnCopy;
	private ImageButton btnTran;
	private Button btnInsert;
	private TextView txtbContent;
	private TextView txtvPre; //跳至 上一封
	private TextView txtvNext; //跳至 下一封
	
	/**
	 * Starts empty and is reset to empty on a null extra, so the signature append and setText
	 * always get a string.
	 */
	private String sms_content = ""; //sms內容
	/**
	 * Only "Y" makes the insert button visible; any other value hides it.
	 */
	private String if_return = "N"; //是否回傳
	private String type = null; //SMS type
	private boolean favorite = false;
	/**
	 * Row id of the displayed message; an empty id disables both previous and next.
	 */
	private String current_id = "";
	
	public static String KEY_CONTENT = "CONTENT";
	public static String KEY_RETURN = "RETURN";
	public static String KEY_DATA_ID = "_ID";
	public static String KEY_FAVORITE = "FAVORITE";
	public static String KEY_TYPE = "TYPE";
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_operation);
		
		adView = (LinearLayout) findViewById(R.id.libop_adview);
		btnInsert = (Button) findViewById(R.id.libop_btn_insert);
		txtbContent = (TextView) findViewById(R.id.libop_txtb_content);
		btnShare = (ImageButton) findViewById(R.id.libop_btn_share);
		btnCopy = (ImageButton) findViewById(R.id.libop_btn_copy);
		btnTran = (ImageButton) findViewById(R.id.libop_btn_translate);
		txtvPre = (TextView)findViewById(R.id.libop_textv_pre);
		txtvNext = (TextView)findViewById(R.id.libop_textv_next);
		
		btnShare.setOnClickListener(shareClick);
		btnCopy.setOnClickListener(copyClick);
		btnTran.setOnClickListener(tranClick);
		btnInsert.setOnClickListener(insertOnClick);
		txtvPre.setOnClickListener(preOnClick);
		txtvNext.setOnClickListener(nextOnClick);
				
		AdSet.adSet(this, adView);
		
		Bundle extras = getIntent().getExtras();
		
		// Without a CONTENT extra nothing else is read, the text stays blank and the insert button
		// keeps its layout visibility.
		if (extras != null && extras.containsKey(KEY_CONTENT)) { //取值
			sms_content = extras.getString(KEY_CONTENT);
			if (sms_content == null) { sms_content = ""; }
			
			if (extras.containsKey(KEY_RETURN)) {
				if_return = extras.getString(KEY_RETURN);
				if (if_return == null) { if_return = "N"; }
			}
			
			if (extras.containsKey(KEY_FAVORITE)) {
				// Only the exact string "Y" turns favorite on; any other value leaves it false.
				if(extras.getString(KEY_FAVORITE).equals("Y")) {
					favorite = true;
				}
			}
			
			if(extras.containsKey(KEY_DATA_ID)) {
				current_id = extras.getString(KEY_DATA_ID);
			}
			
			if(extras.containsKey(KEY_TYPE)) {
				type = extras.getString(KEY_TYPE);
			}
			
			//簽名
			if(Setting.get_signature(LibraryOperator.this).length() > 0) {
				sms_content +=  "\n" + Setting.get_signature(LibraryOperator.this);
			}
						
			txtbContent.setText(sms_content);
			
			if (if_return.equals("Y")) {
				btnInsert.setVisibility(View.VISIBLE);
			} else {
				btnInsert.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Loads the neighbouring row by passing true as the last argument, filtered by the received
	 * type and favorite flag. A null map leaves the id and text unchanged. The body shown is the
	 * stored text, without the signature.
	 */
	View.OnClickListener preOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(current_id.length() != 0) {
				LibraryManager lMgr = new LibraryManager(LibraryOperator.this, LibraryManager.DB_PATH());
				Map<String, Object> map = lMgr.moveSmsToNextItem(current_id, type, favorite, true);
				
				if(map != null) {
					current_id = (String)map.get(LibraryManager.SMS_COL_ID);
					String body = (String)map.get(LibraryManager.SMS_COL_BODY);
					txtbContent.setText(body);				
				}
			}
		}		
	};
	
	/**
	 * Same as the previous handler but passes false to step the other way.
	 */
	View.OnClickListener nextOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(current_id.length() != 0) {
				LibraryManager lMgr = new LibraryManager(LibraryOperator.this, LibraryManager.DB_PATH());
				Map<String, Object> map = lMgr.moveSmsToNextItem(current_id, type, favorite, false);
				
				if(map != null) {
					current_id = (String)map.get(LibraryManager.SMS_COL_ID);
					String body = (String)map.get(LibraryManager.SMS_COL_BODY);
					txtbContent.setText(body);				
				}
			}
		}		
	};
	
	//======== ButtonClick ========
  	View.OnClickListener insertOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) { //選擇此句
			// Sends the displayed text back through ReturnData with the launching intent, then
			// finishes so control goes back to the caller.
			ReturnData.returnData(LibraryOperator.this, getIntent(), txtbContent.getText().toString());
			LibraryOperator.this.finish();
		}		
	};
	    	
	View.OnClickListener shareClick = new View.OnClickListener() { //分享
		@Override
		public void onClick(View arg0) {
			// Any exception while building or starting the share chooser is written to the log
			// file instead of propagating.
			try {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);  
				shareIntent.setType("text/plain");
				shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, txtbContent.getText().toString());
				startActivity(Intent.createChooser(shareIntent, getString(R.string.liboperation_share)));  			
			} catch (Exception e) {
				Logs.log(e.toString() + " - LibraryOperation.shareOnClick");
			}
		}		
	};
	
	View.OnClickListener copyClick = new View.OnClickListener() { //複製
		@Override
		public void onClick(View arg0) {
			Functions.copyText(LibraryOperator.this, txtbContent.getText().toString());
			// The toast is shown after copyText returns, whatever it did.
			Toast.makeText(LibraryOperator.this, getString(R.string.liboperation_copy_succ), Toast.LENGTH_LONG).show();
		}		
	};
	
	View.OnClickListener tranClick = new View.OnClickListener() { //翻譯
		@Override
		public void onClick(View arg0) {
			// Opens Translator with the displayed text as its source; this activity stays
			// underneath it.
			Intent intent = new Intent(LibraryOperator.this, Translator.class);
			intent.putExtra(Translator.KEY_SOURCE, txtbContent.getText().toString());
			startActivity(intent);
		}		
	};
	//======== End ========
}
