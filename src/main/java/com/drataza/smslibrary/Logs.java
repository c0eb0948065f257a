/*
 * Appends timestamped lines to a log file on external storage, creating its directory first if
 * needed. Write errors are caught, and any stream opened is closed.
 */
package com.drataza.smslibrary;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class Logs {
	public static String LOG_FILE = "/sdcard/smslibrary/error.log";
	public static String LOG_DIRECTORY = "/sdcard/smslibrary/";
	
	public static void log(String s) {
		File dir = new File(LOG_DIRECTORY);
		// If the directory neither exists nor can be created, the message is dropped.
		if (dir.exists() || dir.mkdirs()) {
			
			FileOutputStream fOut = null;
			try {
				s = TimeFormatter.getStringDate() + " - " + s + "\n";
				// True opens the file in append mode, so earlier entries are kept.
				fOut = new FileOutputStream(LOG_FILE, true);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				osw.write(s);
				osw.close();
				fOut.close();
			} catch (Exception e) {
				try {
					if (fOut != null) fOut.close();
				} catch (Exception e1) { }
			}
			
		}
	}

}
