package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.translate.Language;
import com.google.api.translate.Translate;

public class Translator extends Activity {
	
	public static String 			KEY_SOURCE = "SOURCE";
	public static String 			KEY_LANGUAGE = "LANGUAGE";
	public static String 			KEY_NEED_RESULT = "NEED_RESULT";
	public static String			NEED_RESULT = "";
	public static String 			SOURCE = "";
	public static String			RESULT = "";
	private static int				requests = 0;	// Translations asked for, counted on the UI thread
	
	/* Controllers */
	private TextView 	txtvTitle;
	private EditText	txtbTxt;
	private Spinner		spnLanguages;
	private Button 		btnRetry;
	private ProgressBar	pgrbLoading;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.translator);
	    RESULT = "";
	    SOURCE = "";
	    NEED_RESULT = "";
	    
	    /* Set pointers */
	    txtvTitle = (TextView) findViewById(R.id.translator_txtv_title);
	    txtbTxt = (EditText) findViewById(R.id.translator_txtb_txt);
	    spnLanguages = (Spinner) findViewById(R.id.translator_spr_languages);
	    btnRetry = (Button) findViewById(R.id.translator_btn_translate);
	    pgrbLoading = (ProgressBar) findViewById(R.id.translator_pgrb_loading);
	    
	    /* Add click listener */
	    btnRetry.setOnClickListener(retryOnClick);
	    
	    /* Create the languages adapter */
		spnLanguages.setOnItemSelectedListener(OnSpnLanguagesSelected);
		ArrayAdapter<String> langs = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, langList(this));
		spnLanguages.setAdapter(langs);
		if(GlobParams.default_lang(this).length() > 0) { // Select last selected language
			try {
				// The stored value is a spinner position written by OnSpnLanguagesSelected; if it
				// fails to parse, position 24 is used.
				spnLanguages.setSelection(Integer.parseInt(GlobParams.default_lang(this)));
			} catch (Exception e) {
				spnLanguages.setSelection(24);
				Logs.log(e.toString()+" - Main.OnCreate.setSelectedLanguage");
			}
		} else 															// Select the default language if there is no last selected language
			spnLanguages.setSelection(24);
			
	    /* Read the source text */
	    Bundle locBundle = getIntent().getExtras();
	    // Without extras, nothing is translated automatically on start.
	    if (locBundle != null) {								// We got a bundle
			if (locBundle.containsKey(KEY_SOURCE)) {
				SOURCE = locBundle.getString(KEY_SOURCE);
				txtbTxt.setText(SOURCE);
			}
			if (locBundle.containsKey(KEY_NEED_RESULT)){		// We may need the RESULT
				NEED_RESULT = locBundle.getString(KEY_NEED_RESULT);
			}
			if (locBundle.containsKey(KEY_LANGUAGE)){			// A target language may be requested
				try{
					int selectedLanguage = Integer.parseInt(locBundle.getString(KEY_LANGUAGE));
					// Only positions from 1 to count - 1 are accepted; anything else keeps the
					// earlier selection.
					if(selectedLanguage > 0 && selectedLanguage < spnLanguages.getCount())
						spnLanguages.setSelection(selectedLanguage);
				}catch(Exception e) {
					Logs.log(e.toString()+" - Main.Select Language");
				}
			}
			/* Translate the source text */
			translate(SOURCE);
	    }
	    
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// A rotation recreates this screen, which must not finish it.
		if(NEED_RESULT.equals("Y") && !isChangingConfigurations()){
			Intent mIntent = getIntent();
			setResult(RESULT_CANCELED, mIntent);
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK){
	    	if(NEED_RESULT.equals("Y")){
	    		Intent mIntent = getIntent();
				Bundle translationInteractionBundle = new Bundle();
				translationInteractionBundle.putString("RESULT", RESULT);
				mIntent.putExtras(translationInteractionBundle);
				setResult(RESULT_OK, mIntent);
	    	}
	    	finish();
	    	return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Translate the given text
	 * @param txt the text to translate
	 */
	private void translate(final String txt){
		// Empty text only shows a toast and starts no thread.
		if(txt.length() < 1){										// Don't let the user trying to translate nothing
			Toast.makeText(this, getString(R.string.translator_nothing), Toast.LENGTH_LONG).show();
		} else if(spnLanguages.getSelectedItemPosition() < 2)		// No selected language
			Toast.makeText(this, getString(R.string.translator_noselectedlang), Toast.LENGTH_LONG).show();
		else {														// Everything is ok. Translate!
			txtvTitle.setText(getString(R.string.translator_titling));
			pgrbLoading.setVisibility(View.VISIBLE);
			final int request = ++requests;
			Thread t = new Thread (new Runnable(){
				public void run() {
					String txtTranslated = "";
					int translated = 0;
					try{
						Translate.setHttpReferrer("http://www.translator.example");
						// Spinner position 1 maps to Language.values()[0] because langList puts
						// the prompt at index 0; position 5, for example, gives
						// Language.values()[4].
						txtTranslated = Translate.execute(txt, Language.AUTO_DETECT, Language.values()[spnLanguages.getSelectedItemPosition()-1]);
						translated = 1;
					} catch(Exception e) {
						Logs.log(e.toString()+" - Main.Translate");
						txtTranslated = getString(R.string.translator_translatefailed);
					}
					// The result goes back through the handler so the views are updated on the UI
					// thread, not the worker thread.
					Message msg = Message.obtain(handler, 0, request, translated, txtTranslated);
					handler.sendMessage(msg);
				}
			});
			t.start();
		}
	}
	
	/**
	 * Handle of language list selection listener
	 */
	AdapterView.OnItemSelectedListener OnSpnLanguagesSelected = new AdapterView.OnItemSelectedListener() {
		 public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			 /* Set as the last selected language */
			 GlobParams.default_lang(Translator.this, Integer.toString(spnLanguages.getSelectedItemPosition()));
			 
			 /* Get the last text to translate */
			 String txtToTranslate = SOURCE;
			 // The intent's source text takes priority. Otherwise the box is used, and that may
			 // already hold an earlier translation.
			 if(txtToTranslate.length() < 1)							// No source text. Getting the last edited text
				 txtToTranslate = txtbTxt.getText().toString();
			 translate(txtToTranslate);
		 }

		 public void onNothingSelected(AdapterView<?> parent) {
		      // Do nothing.
		 }
	};
	
	
	/**
	 * Handle of retry button on click listener
	 */
	View.OnClickListener retryOnClick = new View.OnClickListener(){
		public void onClick(View v) {
			 /* Get the last text to translate */
			 String txtToTranslate = SOURCE;
			 if(txtToTranslate.length() < 1)							// No source text. Getting the last edited text
				 txtToTranslate = txtbTxt.getText().toString();
			 translate(txtToTranslate);
		}
	};
	
	/**
	 * Handle of worker thread's messages
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.arg1 != requests)		// A newer translation was asked for; it shows and sets RESULT
				return;
			if(msg.what == 0) {
				txtbTxt.setText((String)msg.obj);
				// Set on success and cleared on failure; each Translator starts with none (onCreate).
				RESULT = msg.arg2 == 1 ? (String)msg.obj : "";
			}
			// The title and progress bar are reset for the newest request, whatever its what value.
			txtvTitle.setText(getString(R.string.translator_title));
			pgrbLoading.setVisibility(View.GONE);
		}
	};
	
	
	public static String[] langList(Context currentContext){
		// One slot longer than Language.values() so index 0 can hold the prompt text and each
		// language sits one position higher than its enum index.
		String lans[] = new String[Language.values().length + 1];
		lans[0] = currentContext.getString(R.string.translator_selectlang);
		for(int i=0; i< Language.values().length; i++)
			lans[i+1] = Language.values()[i].name();
		return lans;
	}
}
