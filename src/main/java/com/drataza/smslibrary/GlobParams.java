/*
 * Holds the app-wide constants, together with helpers for resolving storage directories and for
 * reading and writing string settings in SharedPreferences. Each directory helper appends a
 * subfolder to mainDir, creates it when missing and returns "" if it cannot be created or is not
 * both readable and writable. The flag and setting accessors all go through setUserData and
 * getUserData, which use a preferences file named after the package. Unset keys read as "", so
 * every getter has a fixed default.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

/**
 * GlobParams.java :
 * Global parameters
 */
public class GlobParams {
	
	public static String KEY_POSTER_WEB   = "YOUR_POSTER_KEY";
	public static String ONLINE_DATABASE_URL  = "http://host.example/smslibrary/library.lib";
	public static String UPDATES_SMS_URL  = "http://host.example/smslibrary/updates/sms/";
	public static String UPDATES_ECARD_URL= "http://host.example/smslibrary/updates/ecards/";
	public static String ECARD_FULL_SIZE_URL = "http://www.host.example/smslibrary/fullpic/";
	public static String ECARD_THNAIL_SIZE_URL = "http://www.host.example/smslibrary/thnpic/";
	public static String AD_UNIT_ID_ANDROID = "YOUR_AD_UNIT_ID";
	public static String AD_UNIT_ID_AMAZON = "YOUR_AD_UNIT_ID";
	public static String TRANSLATE_DEFAULT_LANG = "default_language";
	public static String YES_VALUE = "Y";
	public static String NO_VALUE  = "N";
	public static String AD_ON_OR_NOT  = "AD_ON_OR_NOT";
	public static String SHORTCUT_CREATED  = "SHORTCUT_CREATE";
	public static String KEY_MARKET = "KEY_MARKET";
	public static String MARKET_ANDROID= "MARKET_ANDROID";
	public static String MARKET_AMAZON = "MARKET_AMAZON";
	public static String MARKET_CM_MM  = "CHINA_MOBILE_MM";
	
	/**
	 * return the app main data directory, in sdcard when mounted, otherwise in the cache directory
	 */
	public static String mainDir(){
	  // Uses a smslibrary folder at the root of external storage when it is mounted, and the app
	  // cache directory otherwise.
	  String dir;
	  if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
		dir = Environment.getExternalStorageDirectory().getPath()+"/"+"smslibrary"+"/";
	  }else{
		dir = Library_App.getApplication().getCacheDir()+"/";
	  }
	  File file = new File(dir);
	  if(file.exists()){
	    // The same check appears in every directory helper: an existing folder must be readable
	    // and writable, and a missing one must be created by mkdirs and then pass that check, or
	    // the result is "".
	    if (!file.canRead() || !file.canWrite()){ dir = "";}
	  }else{
		if(file.mkdirs()){
		  if (!file.canRead() || !file.canWrite()){ dir = "";}
		}else{
		  dir = "";
		}
	  }
	  return dir;
	}
	
	/**
	 * return the ecard thnails directory
	 */
	public static String ecardThnailDir(){
	  // If mainDir returned "", this becomes the relative path ".thnails/".
	  String dir = mainDir() + ".thnails/";
	  File file = new File(dir);
	  if(file.exists()){
	    if (!file.canRead() || !file.canWrite()){ dir = "";}
	  }else{
		if(file.mkdirs()){
		  if (!file.canRead() || !file.canWrite()){ dir = "";}
		}else{
		  dir = "";
		}
	  }	  
	  return dir;
	}
	
	/**
	 * return the ecard full size pictures directory
	 */
	public static String ecardDir(){
	  String dir = mainDir() + ".ecards/";
	  File file = new File(dir);
	  if(file.exists()){
	    if (!file.canRead() || !file.canWrite()){ dir = "";}
	  }else{
		if(file.mkdirs()){
		  if (!file.canRead() || !file.canWrite()){ dir = "";}
		}else{
		  dir = "";
		}
	  }	
	  return dir;
	}
	
	/**
	 * return the SmsUpdateFileDir
	 */
	public static String smsUpdateFileDir(){
	  String dir = mainDir() + "updates/sms/";
	  File file = new File(dir);
	  if(file.exists()){
	    if (!file.canRead() || !file.canWrite()){ dir = "";}
	  }else{
		if(file.mkdirs()){
		  if (!file.canRead() || !file.canWrite()){ dir = "";}
		}else{
		  dir = "";
		}
	  }	
	  return dir;
	}
	
	/**
	 * return the ECardUpdateFileDir
	 */
	public static String ecardUpdateFileDir(){
	  String dir = mainDir() + "updates/ecard/";
	  File file = new File(dir);
	  if(file.exists()){
	    if (!file.canRead() || !file.canWrite()){ dir = "";}
	  }else{
		if(file.mkdirs()){
		  if (!file.canRead() || !file.canWrite()){ dir = "";}
		}else{
		  dir = "";
		}
	  }	
	  return dir;
	}
	
	/**
     * SetAd
     * @param b true for Ad is on, false for Ad is off.
     */
	public static void adSet(Context context,boolean b){
		if(b){
			setUserData(context,"String",GlobParams.AD_ON_OR_NOT,GlobParams.YES_VALUE);
		}else{
			setUserData(context,"String",GlobParams.AD_ON_OR_NOT,GlobParams.NO_VALUE);
		}
	}
	
	/**
     * AdSet
     */
	public static boolean adSet(Context context){
		// Ads count as on unless the stored value is exactly "N", so an unset key ("") means on.
		String userData = getUserData(context,"String",GlobParams.AD_ON_OR_NOT);
		if(userData.equals(GlobParams.NO_VALUE)){
			return false;
		}else{
		    return true;
		}
	}
	
	/**
     * Shortcut
     * @param b true when the shortcut is created, false otherwise.
     */
	public static void shortcut(Context context,boolean b){
		if(b){
			setUserData(context,"String",GlobParams.SHORTCUT_CREATED,GlobParams.YES_VALUE);
		}else{
			setUserData(context,"String",GlobParams.SHORTCUT_CREATED,GlobParams.NO_VALUE);
		}
	}
	
	/**
     * isShortcut
     */
	public static boolean shortcut(Context context){
		String userData = getUserData(context,"String",GlobParams.SHORTCUT_CREATED);
		// Unlike adSet, the default is false: only a stored "Y" means the shortcut exists.
		if(userData.equals(GlobParams.YES_VALUE)){
		    return true;
		}else{
		    return false;
		}
	}
	
	/**
     * return default language of translation
	 * @param context
	 * @return en-us,zh-cn etc.
	 */
	public static String default_lang(Context context){
		return getUserData(context,"String",GlobParams.TRANSLATE_DEFAULT_LANG);
	}
	
	/**
     * set default language of translation
	 * @param context
	 * @param lang en-us,zh-cn etc.
	 */
	public static boolean default_lang(Context context,String lang){
		boolean succ = false;
		try{
		  setUserData(context,"String",GlobParams.TRANSLATE_DEFAULT_LANG,lang);
		  // Reports false only if setUserData throws.
		  succ = true;
		}catch(Exception ee){
		}
		return succ;
	}
	
	/**
     * get publish market
	 * @param context
	 * 
	 */
	public static String publish_market(Context context){
		String u = getUserData(context,"String",GlobParams.KEY_MARKET);
		String s = null;
		// Only exact matches of the two market names are returned as such; any other value,
		// including an unset key, maps to MARKET_CM_MM.
		if(u.equals(GlobParams.MARKET_AMAZON) ){
			s = GlobParams.MARKET_AMAZON;
		}else if(u.equals(GlobParams.MARKET_ANDROID)){
			s = GlobParams.MARKET_ANDROID;
		}else{
			s = GlobParams.MARKET_CM_MM;
		}
		return s;
	}
	
	/**
     * set publish market
	 * @param context
	 * 
	 */
	public static boolean publish_market(Context context,String g){
		boolean succ = false;
		try{
		  setUserData(context,"String",GlobParams.KEY_MARKET,g);
		  succ = true;
		}catch(Exception ee){
		}
		return succ;
	}
  	
    /**
	 * Function to set data into the Preference
	 * @param strType if "Boolean", the value is "true" or "false"
	 */
	public static void setUserData(Context context,String strType, String key, String value) {  	
    	// The preferences file name is the package name, and mode 0 is Context.MODE_PRIVATE.
    	String PREFS_NAME =  context.getPackageName();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
    	SharedPreferences.Editor editor = settings.edit();
		// Every caller in this class passes the literal "String", which takes the putString
		// branch.
		if(strType=="String"){
			editor.putString(key, value);	
		}else if(strType=="Boolean"){
			boolean blnValue = false;
			if (value=="true") {
				blnValue = true;
			}
			editor.putBoolean(key, blnValue);				
		}else{
				editor.putString(key, value);	
		}
		// commit writes synchronously and returns a success flag, which is not read here.
		editor.commit();
    }
    
    /**
	 * Function to load data from the Preference
	 * @param strType if "Boolean", return "true" or "false",
	 *                otherwise return the stored string or ""
	 */
	public static String getUserData(Context context,String strType, String key) {
		String rtnData = "";
		String PREFS_NAME = context.getPackageName();
		SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
		if(strType=="Boolean"){
			boolean dataValue = settings.getBoolean(key, false);
			if (dataValue) rtnData = "true";
			else rtnData = "false";
		}else{
			// Returns "" rather than null for a missing key, so callers such as adSet can call
			// equals on the result directly.
			rtnData = settings.getString(key, "");
		}
		return rtnData;
    }
}
