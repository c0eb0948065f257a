/*
 * Builds an emoticon picker that inserts emoticon text into an editor and then sends, emails or
 * copies the result. onCreate finds the views and calls setMainView, which adds five grid sections
 * to a ViewFlipper and wires five tab strips that switch between them. newSection builds each grid
 * from the paired arrays returned by getResource and getTexts for the same page number. A tap on a
 * grid cell inserts that cell's text at the cursor. The three button listeners only read the
 * editor's current text.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

public class EmoticonInput extends Activity {
	/**
	 * Shared target of every grid section: item clicks insert into it and the send, email and copy
	 * listeners read its text.
	 */
	private EditText editor;
	private ViewFlipper flipper;
	
	/**
	 * Tab strips; pageN is tied to flipper child N only by the order in which setMainView adds the
	 * sections.
	 */
	private LinearLayout page0;
	private LinearLayout page1;
	private LinearLayout page2;
	private LinearLayout page3;
	private LinearLayout page4;
	private ImageButton btnSms;
	private ImageButton btnEmail;
	private ImageButton btnCopy;

  	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_input);
        
        editor = (EditText)findViewById(R.id.emoji_txtb_content);
		flipper = (ViewFlipper)findViewById(R.id.emoji_vf_input);
		page0 = (LinearLayout)findViewById(R.id.emoji_ln_p0);
		page1 = (LinearLayout)findViewById(R.id.emoji_ln_p1);
		page2 = (LinearLayout)findViewById(R.id.emoji_ln_p2);
		page3 = (LinearLayout)findViewById(R.id.emoji_ln_p3);
		page4 = (LinearLayout)findViewById(R.id.emoji_ln_p4);
		btnSms = (ImageButton)findViewById(R.id.emoji_btn_sms);
		btnEmail = (ImageButton)findViewById(R.id.emoji_btn_email);
		btnCopy = (ImageButton)findViewById(R.id.emoji_btn_copy);
        
	    // Must come after the findViewById calls, since setMainView dereferences flipper and all
	    // five page fields.
	    setMainView(editor);
	    
	    btnSms.setOnClickListener(smsClick);
	    btnEmail.setOnClickListener(emailClick);
	    btnCopy.setOnClickListener(copyClick);
    }  
  	
  	View.OnClickListener smsClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty editor only shows a toast; no intent is started.
			if(editor.getText().length() == 0){
          		Toast.makeText(EmoticonInput.this, getString(R.string.emoji_nothing_to_send), Toast.LENGTH_LONG).show();
          	}else{
          		// First targets one named activity in another package, passing the text under the
          		// extra key "SMS_NEW_BODY"; if startActivity throws, for example because that
          		// activity is not installed, the catch block falls back to the generic messaging
          		// intent.
          		try{
              		Bundle bundle = new Bundle();
              		bundle.putString("SMS_NEW_BODY", editor.getText().toString());
              		Intent intent = new Intent();
              		ComponentName cn = new ComponentName("com.drataza.magictext", "com.drataza.magictext.SMSDetails");
      			intent.setComponent(cn);
      			intent.setAction(Intent.ACTION_SENDTO);
      			intent.putExtras(bundle);
      			startActivity(intent);
          		}catch(Exception ee){
          			// Fallback: a plain VIEW intent with the MIME type vnd.android-dir/mms-sms,
          			// carrying the text under the "sms_body" extra.
          			Intent intent = new Intent(Intent.ACTION_VIEW);
      		  		intent.putExtra("sms_body", editor.getText().toString());
      		  		intent.setType("vnd.android-dir/mms-sms");
      		  		startActivity(intent);
          		}
          	}
		}
	};
  	
	View.OnClickListener emailClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(editor.getText().length() == 0){
            	Toast.makeText(EmoticonInput.this, getString(R.string.emoji_nothing_to_send), Toast.LENGTH_LONG).show();
            }else{
          		// Only the editor text is passed, as the last argument; the other arguments are
          		// null or empty.
          		Sendable.sendMultiple(EmoticonInput.this, null, null, null, "", editor.getText().toString());
            }
		}
	};
	
	View.OnClickListener copyClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
           // Copies even when the editor is empty, since Functions.copyText accepts any string.
           Functions.copyText(EmoticonInput.this,editor.getText().toString());
           Toast.makeText(EmoticonInput.this, getString(R.string.liboperation_copy_succ), Toast.LENGTH_LONG).show();
		}
	};
  	
	/**
	 * Adds the sections in the order 0 to 4, so section n becomes flipper child n, and each tab
	 * listener relies on that index. Section 0's adapter gets a fixed 32 by 32 cell size, while
	 * sections 1 to 4 pass FILL_PARENT for both.
	 */
	public void setMainView(EditText txtb){
	    ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
		ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	
	    flipper.addView(newSection(0, txtb, 32, 32), param);
	    flipper.addView(newSection(1, txtb, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT), param);
	    flipper.addView(newSection(2, txtb, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT), param);
	    flipper.addView(newSection(3, txtb, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT), param);
	    flipper.addView(newSection(4, txtb, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT), param);
	    // This is overridden at the end of the method, which finally shows child 1 and highlights
	    // page1.
	    flipper.setDisplayedChild(0);
	    // Each tab shows its own flipper child, gives itself the bg_3 background and clears the
	    // background of the other four, so at most one tab is highlighted at a time.
	    page0.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	        	flipper.setDisplayedChild(0);
	        	page0.setBackgroundResource(R.drawable.bg_3);
	        	page1.setBackgroundDrawable(null);
	        	page2.setBackgroundDrawable(null);
	        	page3.setBackgroundDrawable(null);
	        	page4.setBackgroundDrawable(null);
	      	}
	    });
	    page1.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	        	flipper.setDisplayedChild(1);
	        	page1.setBackgroundResource(R.drawable.bg_3);
	        	page0.setBackgroundDrawable(null);
	        	page2.setBackgroundDrawable(null);
	        	page3.setBackgroundDrawable(null);
	        	page4.setBackgroundDrawable(null);
	      	}
	    });
	    page2.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	        	flipper.setDisplayedChild(2);
	        	page2.setBackgroundResource(R.drawable.bg_3);
	        	page0.setBackgroundDrawable(null);
	        	page1.setBackgroundDrawable(null);
	        	page3.setBackgroundDrawable(null);
	        	page4.setBackgroundDrawable(null);
	        }
	    });
	    page3.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	        	flipper.setDisplayedChild(3);
	        	page3.setBackgroundResource(R.drawable.bg_3);
	        	page0.setBackgroundDrawable(null);
	        	page1.setBackgroundDrawable(null);
	        	page2.setBackgroundDrawable(null);
	        	page4.setBackgroundDrawable(null);
	        }
	    });
	    page4.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
	        	flipper.setDisplayedChild(4);
	        	page4.setBackgroundResource(R.drawable.bg_3);
	        	page0.setBackgroundDrawable(null);
	        	page1.setBackgroundDrawable(null);
	        	page2.setBackgroundDrawable(null);
	        	page3.setBackgroundDrawable(null);
	        }
	    });
	    // Initial state after setup: section 1 is shown and its tab is highlighted, while no other
	    // tab has a background yet.
	    flipper.setDisplayedChild(1);
	    page1.setBackgroundResource(R.drawable.bg_3);
	}
	
	/**
	 * Inflates one section layout and fills its GridView with an EmoticonAdapter built from
	 * getResource(n) and getTexts(n). Both arrays come from the same n, so grid position i pairs
	 * image i with text i. The w and h values are passed straight to the adapter.
	 */
	public View newSection(int n,  final EditText txtb, int w, int h){
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View childView = inflater.inflate(R.layout.emoji_input_section, null);
		final GridView icons = (GridView)childView.findViewById(R.id.ln_icons);
		final EmoticonAdapter adpt = new EmoticonAdapter(this, getResource(n), getTexts(n), w, h);
		icons.setAdapter(adpt);
		AdapterView.OnItemClickListener click = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Reads the inserted string from the adapter's mText at the clicked position, so
				// it depends on getTexts and getResource staying aligned by index.
				String s = adpt.mText[position];
				// The cursor is placed using the growth in length rather than s.length(), so it
				// still lands after the insertion if ObStyle changes the text. Example: "ab" with
				// the cursor at 1 and s = ":)" gives t = 2, a new length of 4 and a cursor of 1 +
				// 4 - 2 = 3.
				int p = txtb.getSelectionStart();
				int t = txtb.getText().length();
				txtb.getText().insert(p, s);
				ObStyle.setEiconTextView(txtb, txtb.getText().toString(), 3, 26, 26);
				txtb.setSelection(p + txtb.getText().length() - t);
		    }
		};
		
		icons.setOnItemClickListener(click);		
		return childView;
	}
	
	/**
	 * Page 0 copies the whole SmileyParser id array. Pages 1 to 4 copy consecutive slices of the
	 * EmojiSmileyParser ids: 143 from 0, 136 from 143, 123 from 279 and 72 from 402. Each offset
	 * is the previous offset plus the previous count, for example 143 + 136 = 279. The emoji array
	 * therefore needs at least 474 entries. Any other n returns null.
	 */
	private int[] getResource(int n){
	int[] res = null;
		if(n == 0){
	  		res = new int[SmileyParser.DEFAULT_SMILEY_RES_IDS.length];
	  		for(int i=0;i<res.length;i++){
	  			res[i] = SmileyParser.DEFAULT_SMILEY_RES_IDS[i];
	  		}
	    }
	    if(n == 1){
	    	res = new int[143];
	    	for(int i=0;i<res.length;i++){
	    		res[i] = EmojiSmileyParser.DEFAULT_SMILEY_RES_IDS[i];
	    	}
	    }
	   	if(n == 2){
	   		res = new int[136];
	   		for(int i=0;i<res.length;i++){
	   			res[i] = EmojiSmileyParser.DEFAULT_SMILEY_RES_IDS[i+143];
	   		}
	   	}
	   	if(n == 3){
	   		res = new int[123];
	   		for(int i=0;i<res.length;i++){
	   			res[i] = EmojiSmileyParser.DEFAULT_SMILEY_RES_IDS[i+279];
	   		}
	   	}
	   	if(n == 4){
	   		res = new int[72];
	   		for(int i=0;i<res.length;i++){
	   			res[i] = EmojiSmileyParser.DEFAULT_SMILEY_RES_IDS[i+402];
	   		}
	   	}
	   	return res;	   	
	}
	
	/**
	 * Mirrors getResource slice for slice, so the text at index i describes image i on every page.
	 */
	private String[] getTexts(int n){
	String[] texts = null;
		if(n == 0){
	  		// Page 0 sizes its texts from the SmileyParser id array, so the default_smiley_texts
	  		// resource must have at least that many entries.
	  		texts = new String[SmileyParser.DEFAULT_SMILEY_RES_IDS.length];
	  		for(int i=0;i<texts.length;i++){
	  			texts[i] = getResources().getStringArray(R.array.default_smiley_texts)[i];
	  		}
	    }
	    if(n == 1){
	    	texts = new String[143];
	    	for(int i=0;i<texts.length;i++){
	    		texts[i] = EmojiSmileyParser.DEFAULT_SMILEY_TEXTS[i];
	    	}
	    }
	   	if(n == 2){
	   		texts = new String[136];
	   		for(int i=0;i<texts.length;i++){
	   			texts[i] = EmojiSmileyParser.DEFAULT_SMILEY_TEXTS[i+143];
	   		}
	   	}
	   	if(n == 3){
	   		texts = new String[123];
	   		for(int i=0;i<texts.length;i++){
	   			texts[i] = EmojiSmileyParser.DEFAULT_SMILEY_TEXTS[i+279];
	   		}
	   	}
	   	if(n == 4){
	   		texts = new String[72];
	   		for(int i=0;i<texts.length;i++){
	   			texts[i] = EmojiSmileyParser.DEFAULT_SMILEY_TEXTS[i+402];
	   		}
	   	}
	   	return texts;
	  }
}
