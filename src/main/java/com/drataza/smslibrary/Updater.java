/*
 * Checks a remote service for newer versions of the SMS library and the ecard library, downloads
 * the listed update files, and merges their contents into the local database while a dialog shows
 * progress. update starts a worker thread that, for each library in turn, calls getUpdateList,
 * downloads each listed file, then applies each one through updateSms or updateEcard. The worker
 * posts numbered messages to a Handler that belongs to the calling thread, and that Handler
 * updates the dialog and shows toasts. The SMS library is handled before the ecard library, and
 * message 101 comes last to close the dialog and signal the caller's handler. When no database
 * path is set, noDb offers to fetch the whole database, which downloadDb does on its own thread
 * under a progress bar.
 */
package com.drataza.smslibrary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Updater {
	
	/**
	 * Must be called on a thread with a Looper, such as the main thread, because the no-argument
	 * Handler constructors below bind to the current thread's looper.
	 */
	public static void update(final Context context, final Handler hdl){		
		// An empty database path means there is no database, so only the download prompt is shown
		// and hdl is never signalled.
		if(LibraryManager.DB_PATH().length() == 0){
			noDb(context);
		}else{
			final ProgressDialog p = new ProgressDialog(context);
			p.setTitle(context.getString(R.string.updater_title));
			p.setMessage(context.getString(R.string.updater_check_smslibrary));
			// The dialog cannot be cancelled, so it stays up until message 101 dismisses it.
			p.setCancelable(false);
			p.show();
		
			/*
			 * message.what:
			 * 1 - sms library is up to date
			 * 2 - ecard library is up to date
			 * 3 - error check sms library
			 * 4 - error check ecard library
			 * 5 - downloading sms library
			 * 6 - downloading ecard library
			 * 7 - update process, sms
			 * 8 - update process, ecard
			 * 9 - update finished, sms
			 * 10 - update finished, ecard
			 * 100 - checking ecard library
			 * 101 - all done
			 */
			final Handler handler = new Handler(){
				// Codes 5 to 8 carry arg1 as the current file and arg2 as the file count, so the
				// second of three files reads "2/3".
				public void handleMessage(Message msg){
					if(msg.what == 1)Toast.makeText(context, context.getString(R.string.updater_uptodate_smslibrary), Toast.LENGTH_LONG).show();
					else if(msg.what	== 2)Toast.makeText(context, context.getString(R.string.updater_uptodate_ecard), Toast.LENGTH_LONG).show();
					else if(msg.what	== 3)Toast.makeText(context, context.getString(R.string.updater_check_smslibrary_fail), Toast.LENGTH_LONG).show();
					else if(msg.what	== 4)Toast.makeText(context, context.getString(R.string.updater_check_ecard_fail), Toast.LENGTH_LONG).show();
					else if(msg.what	== 100)p.setMessage(context.getString(R.string.updater_check_ecard));
					else if(msg.what	== 5)p.setMessage(context.getString(R.string.updater_download_sms)+" "+msg.arg1+"/"+msg.arg2);
					else if(msg.what	== 6)p.setMessage(context.getString(R.string.updater_download_ecard)+" "+msg.arg1+"/"+msg.arg2);
					else if(msg.what	== 7)p.setMessage(context.getString(R.string.updater_update_sms)+" "+msg.arg1+"/"+msg.arg2);
					else if(msg.what	== 8)p.setMessage(context.getString(R.string.updater_update_ecard)+" "+msg.arg1+"/"+msg.arg2);
					else if(msg.what	== 9){
						String message = context.getString(R.string.updater_update_sms_finish).replace("$1", msg.arg1+"");
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
					else if(msg.what	== 10){
						String message = context.getString(R.string.updater_update_ecard_finish).replace("$1", msg.arg1+"");
						Toast.makeText(context, message, Toast.LENGTH_LONG).show();
					}
					else if(msg.what	== 101){
						// hdl may be null, and it gets what 0 only after both libraries have been
						// handled.
						if(hdl != null)hdl.sendEmptyMessage(0);
						p.dismiss();
					}
				}
			};
			
			// This handler ignores every message, so downloads in the update loops show no
			// byte-level progress.
			final Handler downloadHandler = new Handler() {
				public void handleMessage(Message msg) {}
			};
				
			new Thread(new Runnable() {
				public void run() {
					/* *
					 * At first I check sms library updates
					 * */
					
					String[] smsList = getUpdateList(context, 1); //1 - smslibrary
					
					// getUpdateList gives null on failure, a one-element array when up to date, or
					// the split reply. In the split reply element 0 is not a file name, so the
					// loops start at 1.
					if(smsList == null)handler.sendEmptyMessage(3);
					else if(smsList.length == 1)handler.sendEmptyMessage(1);
					else if(smsList.length > 1){
						for(int i = 1; i < smsList.length; i++){
							//Downloading...
							Message m = Message.obtain(handler, 5, i, smsList.length-1);
							handler.sendMessage(m);
							// Names with a directory part are not downloaded, so a listed name
							// cannot place a file outside smsUpdateFileDir.
							if(isPlainFileName(smsList[i])){
								new Downloader().download_file(GlobParams.UPDATES_SMS_URL+smsList[i], 
										GlobParams.smsUpdateFileDir()+smsList[i], downloadHandler, 200);
							}
						}
						// updateSms checks the name again and skips any file not found on disk, so
						// a failed download only costs that file.
						int addedSmsItems = 0;
						for(int i = 1; i < smsList.length; i++){
							//Updating
							Message m = Message.obtain(handler, 7, i, smsList.length-1);
							handler.sendMessage(m);
							// Files are applied in list order, and each sets the stored version.
							// If a higher version is applied first, any later lower one is
							// rejected by the version check.
							addedSmsItems += updateSms(context, smsList[i]);
						}
						// arg1 holds the total records added, which message 9 puts in place of
						// "$1" in its text.
						Message m2 = Message.obtain(handler, 9, addedSmsItems, 0);
						handler.sendMessage(m2);
					}else{//empty list
						handler.sendEmptyMessage(3);
					}
					
					/* *
					 * Second one I check ecard library updates
					 * */
					
					handler.sendEmptyMessage(100);
					// The ecard check runs whatever the SMS phase returned.
					String[] ecardList = getUpdateList(context, 2); //2 - ecard library
					
					if(ecardList == null)handler.sendEmptyMessage(4);
					else if(ecardList.length == 1)handler.sendEmptyMessage(2);
					else if(ecardList.length > 1){
						for(int i = 1; i < ecardList.length; i++){
							//Downloading...
							Message m = Message.obtain(handler, 6, i, ecardList.length-1);
							handler.sendMessage(m);
							if(isPlainFileName(ecardList[i])){
								new Downloader().download_file(GlobParams.UPDATES_ECARD_URL+ecardList[i], 
										GlobParams.ecardUpdateFileDir()+ecardList[i], downloadHandler, 200);
							}
						}
						int added = 0;
						for(int i = 1; i < ecardList.length; i++){
							//Updating
							Message m = Message.obtain(handler, 8, i, ecardList.length-1);
							handler.sendMessage(m);
							added += updateEcard(context, ecardList[i]);
						}
						Message m2 = Message.obtain(handler, 10, added, 0);
						handler.sendMessage(m2);
					}else{//empty list
						handler.sendEmptyMessage(4);
					}
					
					// Sent after both phases whatever their results, so the dialog closes and hdl
					// is notified.
					handler.sendEmptyMessage(101);//last action
				}
			}).start();
		}
	}
		
	
	/* 1 - smslibrary
	 * 2 - ecard library */
	public static String[] getUpdateList(Context context, int type){
		//Your library
		String versionstr = "0";
		// type picks which stored version is sent to the server; any other value fails at once.
		if(type == 1){
			int version = new LibraryManager(context, LibraryManager.DB_PATH()).getSmsVersion();
			versionstr = version+"";
		}else if(type == 2){
			int version = new EcardManager(context, LibraryManager.DB_PATH()).getVersion();
			versionstr = version+"";
		}else{
			Logs.log("Bad type. - Updater.getUpdateList");
			return null;
		}
		// A stored version of 0 is taken as unknown and aborts the check, so a library at version
		// 0 never gets an update list.
		if(versionstr.equals("0")){
			Logs.log("Can't not get the library version. - Updater.getUpdateList");
			return null;
		}else{
			List<NameValuePair> params = new ArrayList<NameValuePair>(); //Params to post
			// The POST carries the key, the library type and the current version.
			params.add(new BasicNameValuePair("IDENTITY", GlobParams.KEY_POSTER_WEB));	
			params.add(new BasicNameValuePair("TYPE", type+""));
			params.add(new BasicNameValuePair("VERSION", versionstr));
			Poster poster = new Poster(); //Post and get results
			String result = poster.post(Poster.API_CHECKUPDATE, params);
			//Get result code
			int resultCode = -2;
			try{
				// The first field of the reply must parse as an int. A missing or non-numeric
				// field, or a null reply, lands in the catch and returns null.
				resultCode = Integer.parseInt(Poster.getPostResult(result, 0));
			}catch(Exception s_exp){
				Logs.log(s_exp.toString()+" "+result+" - Updater.getUpdateList.getResultCode");
				return null;
			}
			//Check result
			if(resultCode == 101){
				/*You have actual version*/
				Logs.log(result+" - Updater.getUpdateList.getResultCode.checkResult");
				// A single empty entry tells update there is nothing to download.
				String[] actualLibrary = {""};
				return actualLibrary;
			}else if(resultCode != 100){
				Logs.log(result+" - Updater.getUpdateList.getResultCode.checkResult");
				return null;
			}else{
				//List of updates
				String[] updateList = result.split(";");
				// A reply that splits into fewer than two parts lists no files and is reported as
				// a failure. A reply splitting into three parts yields two file entries.
				if(updateList.length < 2)updateList = null;
				return updateList;
			}
		}
	}

	/**
	 * Returns how many records were inserted, and 0 whenever the name, file, version or text is
	 * rejected.
	 */
	public static int updateSms(Context context, String fileName){
		int added = 0;
		if(LibraryManager.DB_PATH().length() == 0){
			noDb(context);
		}else{
			String fileNameSpt = "[.]+";
			String contentSpt = "[§]+";
			
			/* Checking fileName */
			if(fileName == null){
				Logs.log("Bad file name - Updater.update.1");
			}else if(fileName.length() == 0){
				Logs.log("Bad file name - Updater.update.2");
			}else if(!isPlainFileName(fileName)){
				Logs.log("Bad file name - Updater.update.3");
			}else if(!(new File(GlobParams.smsUpdateFileDir()+fileName)).exists()){
				Logs.log("File "+GlobParams.smsUpdateFileDir()+fileName+"not exists - Updater.update");
			}else if(fileName.split(fileNameSpt).length != 3){
				Logs.log("File name: "+fileName+", parts: "+fileName.split(fileNameSpt).length+". - Updateer");
			}else{
				/* Get file data */
				String type =  fileName.split(fileNameSpt)[0].trim().replace("_", "'").replace("-", " ");
				int version = 0;
				try{
					version = Integer.parseInt(fileName.split(fileNameSpt)[1]);
				}catch(Exception ver_exp){
					Logs.log(ver_exp.toString()+" - Updater.update.badVersion");
					return added;
				}
				
				/* Checking version */
				if(new LibraryManager(context, LibraryManager.DB_PATH()).getSmsVersion() >= version){
					// A file at or below the stored version is ignored, so applying it twice does
					// not duplicate records.
					Logs.log("Sms version is older then now have.");
				}else{
					/* Read file lines */
					String txt = mReadFileText(GlobParams.smsUpdateFileDir()+fileName);
					// mReadFileText returns null on any read error, so a half-read file is never
					// applied.
					if(txt == null){
						Logs.log("Null text. - Updateer");
					}else if(txt.length() == 0){
						Logs.log("No text line. - Updateer");	
					}else{
						/* Update */
						String[] sms = txt.split(contentSpt);
						Logs.log(sms.length+"");
			        	// Text before the first § is dropped, and each later chunk becomes one
			        	// trimmed record. "head§a§§b" gives records "a" and "b", since runs of §
			        	// count as one separator.
			        	for(int i = 1; i < sms.length; i++){
			        		// A failing insert is logged and skipped, and the remaining records
			        		// still go in.
			        		try{
			        			new LibraryManager(context, LibraryManager.DB_PATH()).newSmsRecord(type, sms[i].trim());
			        			added++;
			        		}catch(Exception insert_exp){
			        			Logs.log(insert_exp.toString()+" - Updater.Update.insert_to_library");
			        		}
			        	}
			        	
			        	/*Update version number*/
			        	if(added > 0){
			        		// The version only advances when at least one record went in, so a
			        		// file that added nothing is tried again on the next update.
			        		new LibraryManager(context, LibraryManager.DB_PATH()).setSmsVersion(version);
			        	}
			        }
				}
			}
		}
		return added;
	}
	
	/**
	 * Uses the same name and version rules as updateSms, but reads the file line by line. Each
	 * line must hold exactly two §-separated fields, and only inserts that newRecord reports as
	 * true are counted.
	 */
	public static int updateEcard(Context context, String fileName){
		int added = 0;
		
		if(LibraryManager.DB_PATH().length() == 0){
			noDb(context);
		}else{
			String fileNameSpt = "[.]+";
			String contentSpt = "[§]+";
			
			/* Checking fileName */
			if(fileName == null){
				Logs.log("Bad file name - Updater.updateEcard.1");
			}else if(fileName.length() == 0){
				Logs.log("Bad file name - Updater.updateEcard.2");
			}else if(!isPlainFileName(fileName)){
				Logs.log("Bad file name - Updater.updateEcard.3");
			}else if(!(new File(GlobParams.ecardUpdateFileDir()+fileName)).exists()){
				Logs.log("File "+GlobParams.ecardUpdateFileDir()+fileName+" not exists - Updater.updateEcard");
			}else if(fileName.split(fileNameSpt).length != 3){
				Logs.log("File name: "+fileName+", parts: "+fileName.split(fileNameSpt).length+". - Updateer.updateEcard");
			}else{
				/* Get file data */
				String type =  fileName.split(fileNameSpt)[0].trim().replace("_", "'").replace("-", " ");
				int version = 0;
				try{
					version = Integer.parseInt(fileName.split(fileNameSpt)[1]);
				}catch(Exception ver_exp){
					Logs.log(ver_exp.toString()+" - Updater.update.badVersion");
					return added;
				}
				
				/* Checking version */
				if(new EcardManager(context, LibraryManager.DB_PATH()).getVersion() >= version){
					Logs.log("Ecard version is older then now have.");
				}else{
					/* Read file lines */
					try{
				        BufferedReader input =  new BufferedReader(new FileReader(GlobParams.ecardUpdateFileDir()+fileName));
				        try {
				            String line = null;
				            while (( line = input.readLine()) != null){
				            	String[] el = line.split(contentSpt);
				            	// "x§y" is accepted, while a line with no § or with three fields
				            	// is logged and skipped. Blank lines are skipped the same way.
				            	if(el.length != 2){
				            		Logs.log("Bad line: "+line+" - Update.updateEcard.readLine");
				            	}else{
				            		// The second field goes as the second argument, and the first
				            		// field fills both the third and fourth.
				            		boolean insert = new EcardManager(context, LibraryManager.DB_PATH()).newRecord(type,
					            			el[1], el[0], el[0]);
				            		if(insert){
				            			added++;
				            		}
				            	}
				            }
				        }finally {
				            // Closing in finally releases the file even when reading or inserting
				            // throws.
				            input.close();
				        }
				    }catch(Exception e1){
				    	// Records inserted before the error still count in the returned number.
				    	Logs.log(e1.toString()+" - Update.updateEcard.readLine.1");
				    	// The version stays, so the next update reads the file again.
				    	return added;
				    }
			        
			        /*Update version number*/
			        if(added > 0){
			        	// The version is saved only after the whole file was read and at least one
			        	// record was inserted.
			        	new EcardManager(context, LibraryManager.DB_PATH()).setVersion(version);
			        }
				}
			}
		}
		return added;
	}
	
	/**
	 * Checks that the name is a single file name without any directory part. */
	private static boolean isPlainFileName(String fileName){
		if(fileName == null || fileName.length() == 0)return false;
		if(fileName.equals(".") || fileName.equals(".."))return false;
		// Both separator characters are rejected whatever the platform, so "a\b.1.txt" fails even
		// where "\" is not a separator.
		if(fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0)return false;
		// getName returns the last path component, which equals the whole name only when no
		// directory part is present.
		return new File(fileName).getName().equals(fileName);
	}
	
	/**
	  * Function to read text from *.txt
	  * @param filePath need to read
	 */ 
	public static String mReadFileText (String filePath){
		// Returns null on a read error, so that no part of a file is taken for the whole.
		StringBuilder text = new StringBuilder();
		try{
	        // FileReader decodes with the platform default charset.
	        BufferedReader input =  new BufferedReader(new FileReader (filePath));
	        try {
	            String line = null;
			    while (( line = input.readLine()) != null){
			    	text.append(line);
			        // Every line, the last included, ends with the system line separator, so the
			        // text always ends with one.
			        text.append(System.getProperty("line.separator"));
			    }
			}finally {
			    input.close();
			}
		}catch(Exception e1){
			Logs.log(e1.toString()+" - Updater.mReadFileText.1");
			return null;
		}
		return text.toString();
	}
	
	/**
	 * Function if no database. */
	public static void noDb(final Context context){
		// Choosing yes starts the full database download.
		OnClickListener yes = new OnClickListener() {
			public void onClick(DialogInterface clicked, int which) {
				downloadDb(context);	
			}
		};
		OnClickListener no = new OnClickListener() {
			public void onClick(DialogInterface clicked, int which) {
				clicked.dismiss();
			}
		};
		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle(R.string.library_title);
		dialog.setMessage(context.getString(R.string.libcontent_no_db));
		// setButton and setButton2 fill the positive and negative buttons.
		dialog.setButton(context.getString(R.string.g_sure), yes);
		dialog.setButton2(context.getString(R.string.g_no), no);
		dialog.show();
	}
	
	
	/**
	 * Function to download database.
	 * @param context to show the progress dialog.
	 */
	private static void downloadDb(final Context context){
        final String dir = LibraryManager.DB_DIR();
        // An empty directory means there is no storage to write to, so only a toast is shown.
        if(dir.length() == 0){
        	Toast.makeText(context, 
        		context.getString(R.string.libcontent_no_sdcard), Toast.LENGTH_LONG).show();
        }else{
        	//Order to download data.
        	final AlertDialog dialog = new AlertDialog.Builder(context).create();
        	View view = LayoutInflater.from(context).inflate(R.layout.simple_progressbar, null);
        	final ProgressBar progressbar = (ProgressBar) view.findViewById(R.id.simple_progress_bar);
        	final TextView progress = (TextView) view.findViewById(R.id.simple_progress_txtv_done);
        	final TextView total = (TextView) view.findViewById(R.id.simple_progress_txtv_total);
            // Created on the thread calling downloadDb, so the Downloader thread's messages update
            // these views on that thread.
            final Handler handler = new Handler() {
            	public void handleMessage(Message msg) {
            		super.handleMessage(msg);
                	// With a known size the bar's maximum is set, so later progress values in arg1
                	// fill it proportionally.
                	if(msg.what == Downloader.WHAT_KNOWN_SIZE){
                		//Set total size
                		total.setText(msg.arg1+"");
                		progressbar.setMax(msg.arg1);
                	}else if(msg.what == Downloader.WHAT_UNKNOWN_SIZE){
                		total.setText(context.getString(R.string.download_unkown_size));
                	}else if(msg.what == Downloader.WHAT_UPDATE_PROGRESS){
                		//Update progress
                		progress.setText(msg.arg1+"");
                		progressbar.setProgress(msg.arg1);
                	}else{
    			        // Only failure or finish closes the dialog, since it is not cancellable.
    			        if(msg.what == Downloader.WHAT_DOWNLOAD_FAILED){
    			        	Toast.makeText(context, context.getString(R.string.download_failed), 
    			        			Toast.LENGTH_LONG).show();
    			        	dialog.dismiss();
    			        }
    			        if(msg.what == Downloader.WHAT_DOWNLOAD_FINISH){
    			        	Toast.makeText(context, context.getString(R.string.download_lib_succ), 
    			        			Toast.LENGTH_LONG).show();
    			        	dialog.dismiss();
    			        }
            		}
            	}
            };
            dialog.setCancelable(false);
    		dialog.setView(view);
    		dialog.show();
            	
    		new Thread(new Runnable() {
            	public void run() {
            		Downloader downloader = new Downloader();
            		// The database is saved as DB_NAME inside the directory from DB_DIR.
            		downloader.download_file(GlobParams.ONLINE_DATABASE_URL, 
            				dir+LibraryManager.DB_NAME, handler, 500);
            	}
            }).start();
        }
	}
}
