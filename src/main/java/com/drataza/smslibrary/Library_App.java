/*
 * Stores the Application instance statically in onCreate, then initialises both smiley parsers;
 * getApplication returns null before that.
 */
package com.drataza.smslibrary;

import android.app.Application;

public class Library_App extends Application {

	private static Library_App sApp = null;

	@Override
	public void onCreate() {
		super.onCreate();
		sApp = this;
		SmileyParser.init(this);
		EmojiSmileyParser.init(this);
	}

	public static synchronized Library_App getApplication() {
		return sApp;
	}
}
