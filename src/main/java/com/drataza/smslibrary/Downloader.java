/*
 * Downloads a URL to a file on the calling thread and reports every outcome to a Handler as
 * messages: known or unknown size, periodic progress, finish or failure. download_file blocks
 * until the stream ends or fails, while a java.util.Timer on its own thread acts as a watchdog,
 * reading and writing two small arrays shared with the read loop. Each failure path after the
 * output file opens closes the streams, deletes the partial file and sends WHAT_DOWNLOAD_FAILED
 * with an exception or a text. The WHAT_ codes are the message.what values a handler switches on.
 */
package com.drataza.smslibrary;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

public class Downloader {
	public static int WHAT_UPDATE_PROGRESS = 1;
	public static int WHAT_DOWNLOAD_FINISH = 0;
	public static int WHAT_DOWNLOAD_FAILED = 2;
	public static int WHAT_KNOWN_SIZE = 10;
	public static int WHAT_UNKNOWN_SIZE = 11;
	
	public void download_file(String url, String output_path, 
			   final Handler handler, long refresh_millisec) 
	{
		// downloaded[0] counts bytes written so far; downloaded[1] counts timer ticks since the
		// current read began and is reset to 0 before each read. Arrays are used so the anonymous
		// TimerTask can change them.
		final int downloaded[]={0, 0};
		
		//check if this file is exists. delete the old file.
		
		final File f = new File(output_path);

		
		//check for error.
		final boolean onDownload[]={false, true};
		
		// onDownload[0] is true while the read loop runs. A read or write error stops the timer and
		// reports the failure itself; should a tick come first, it sees onDownload[1] false, stops
		// the timer, closes the streams, deletes the file and reports it.
		// Any old file at output_path is removed before the download starts.
		if(f.exists()){
			f.delete();
		}
		
		URL _url;
	    try {
	        _url = new URL( url );  
	    } catch (MalformedURLException e) {
	    	// Each setup step that fails sends WHAT_DOWNLOAD_FAILED with the exception as obj,
	    	// then returns before a new output file is opened.
	    	Message msg = Message.obtain(handler,
					WHAT_DOWNLOAD_FAILED, e);
		    handler.sendMessage(msg);
		    Logs.log(e.toString() + " - Downloader.download_file");
		    return;
	    }
	    
	    URLConnection conn;
	    try {
	        conn = _url.openConnection();
	    } catch (IOException e) {
	    	Message msg = Message.obtain(handler,
					WHAT_DOWNLOAD_FAILED, e);
		    handler.sendMessage(msg);
		    Logs.log(e.toString() + " - Downloader.download_file");
		    return;
	    }
	    
	    try {
	        conn.connect();
	    } catch (IOException e) {
	    	Message msg = Message.obtain(handler,
					WHAT_DOWNLOAD_FAILED, e);
		    handler.sendMessage(msg);
		    Logs.log(e.toString() + " - Downloader.download_file");
		    return;
	    }
	    
	    final InputStream is;
	    try {
	        is = conn.getInputStream();        
	    } catch (IOException e) {
	    	Message msg = Message.obtain(handler,
					WHAT_DOWNLOAD_FAILED, e);
		    handler.sendMessage(msg);
		    Logs.log(e.toString() + " - Downloader.download_file");
		    return;
	    }
	    
	    if( is != null ){
	        // getContentLength gives -1 when the length is unknown. Such a size is reported as
	        // WHAT_UNKNOWN_SIZE, and a positive one as WHAT_KNOWN_SIZE with the byte count in
	        // arg1.
	        final int file_size = conn.getContentLength();
	        if( file_size <= 0) {
	        	Message msg = Message.obtain(handler,
						WHAT_UNKNOWN_SIZE, "file size is less then or equal 0");
			    handler.sendMessage(msg);
	        } else {
	        	Message msg = Message.obtain(handler,
	        			WHAT_KNOWN_SIZE, file_size, 0, "set file size.");
	        	handler.sendMessage(msg);
			    
	        }
	        final FileOutputStream fos;
	        try{
	        	fos = new FileOutputStream(output_path);
	        }catch(FileNotFoundException e){
	        	try {
					// The input stream is already open at this point, so it is closed before the
					// failure is reported.
					is.close();
				} catch (IOException e1) { /* ignore it */ }
				Message msg = Message.obtain(handler,
						WHAT_DOWNLOAD_FAILED, e);
			    handler.sendMessage(msg);
			    Logs.log(e.toString() + " - Downloader.download_file");
	        	return;
			}
	        
			final Timer timer = new Timer();
	        TimerTask task = new TimerTask(){
				@Override
				public void run() {
					//check state here...
					downloaded[1]++;
					// In the progress message, arg1 is bytes written and arg2 is ticks since the
					// current read started.
					if(onDownload[0]) {
						Message msg = Message.obtain(handler,
								WHAT_UPDATE_PROGRESS, downloaded[0], downloaded[1]);
						handler.sendMessage(msg);
					}
					if(onDownload[1]) {
						// With refresh_millisec = 500, a single read that blocks for 16 ticks
						// (about 8 s) makes the count 16 > 15 and ends the download as timed out.
						if(downloaded[1] > 15) {
							cancel();
							timer.cancel();
							try {
								is.close();
							} catch (IOException e1) {
							}
							try {
								fos.close();
							}catch(IOException e) {
							}
							if(f.exists()) f.delete();
							
							Message msg = Message.obtain(handler,
									WHAT_DOWNLOAD_FAILED, "read stream timed out.");
						    handler.sendMessage(msg);
						}
					}else {
						cancel();
						timer.cancel();
						try {
							is.close();
						} catch (IOException e1) {
						}
						try {
							fos.close();
						}catch(IOException e) {
						}
						if(f.exists()) f.delete();
						
						Message msg = Message.obtain(handler,
								WHAT_DOWNLOAD_FAILED, "read stream exception.");
					    handler.sendMessage(msg);
					}
				}
	        };
	        
	        // The first tick comes after 1000 ms, then one every refresh_millisec; the timer's
	        // thread runs the task alongside this loop.
	        timer.schedule(task, 1000, refresh_millisec);
	        
            byte buf[] = new byte[1024];
            conn.setReadTimeout(35000);
            int numread; 
            while(true){
            	onDownload[0] = true; //reset on each read operation.
            	downloaded[1] = 0;
            	try{
            		// read fills up to 1024 bytes and blocks until it gets data, end of stream
            		// (-1) or an error.
            		numread = is.read(buf);
            	}catch(Exception e) {
            		// The timer is stopped first so no further tick touches the streams that are
            		// closed below.
            		task.cancel();
            		timer.cancel();
            		// After a stall the watchdog has closed the stream and reported it already.
            		if(downloaded[1] > 15) return;
            		onDownload[0] = false;
            		onDownload[1] = false;
            		
            		try {
    					is.close();
    				} catch (IOException e1) { /* ignore it */ }
            		try {
    					fos.close();
    				} catch (IOException e1) { /* ignore it */ }
            		
            		if(f.exists()) {
	        			f.delete();
	        		}
            		
            		Message msg = Message.obtain(handler,
    						WHAT_DOWNLOAD_FAILED, e);
    			    handler.sendMessage(msg);
    			    Logs.log(e.toString() + " - Downloader.download_file");
            		return;
            	}
            	
            	if( numread == -1 ){
            		
            		//cancel current timer.
    				onDownload[0] = false; //download is complete.
    				task.cancel();
    				timer.cancel();
    				
    				// notify for complete event
    				onDownload[0] = false;
    				// arg1 carries the total byte count and obj the output path. This message is
    				// sent before the streams are closed, so a close error afterwards adds a
    				// WHAT_DOWNLOAD_FAILED message after the finish one.
    				Message msg = Message.obtain(handler,
    						WHAT_DOWNLOAD_FINISH, downloaded[0], 0, output_path);
    				handler.sendMessage(msg);
    				
    				//close all streams
                	try{
                		is.close();
                		fos.close();
                	}catch(Exception e){
                		msg = Message.obtain(handler,
        						WHAT_DOWNLOAD_FAILED, e);
        			    handler.sendMessage(msg);
        			    Logs.log(e.toString() + " - Downloader.download_file");
                	}
               		return;
                }
                
                try {
                	// Only numread bytes are written, because a read may fill the buffer only
                	// partly.
                	fos.write(buf, 0, numread);
                } catch(Exception e) {
                	// stop the timer checks and mark the download as failed.
            		task.cancel();
            		timer.cancel();
            		onDownload[0] = false;
            		onDownload[1] = false;
            		try {
    					is.close();
    				} catch (IOException e1) { /* ignore it */ }
            		try {
    					fos.close();
    				} catch (IOException e1) { /* ignore it */ }
            		
            		if(f.exists()) {
	        			f.delete();
	        		}
            		Message msg = Message.obtain(handler,
    						WHAT_DOWNLOAD_FAILED, e);
    			    handler.sendMessage(msg);
    			    Logs.log(e.toString() + " - Downloader.download_file");
            		return;
                }
                
                downloaded[0] += numread;
            }
        }else{
			// A null stream from getInputStream is reported as a failure without the output file
			// being opened.
			Message msg = Message.obtain(handler,
					WHAT_DOWNLOAD_FAILED, "there may be a bad stream");
		    handler.sendMessage(msg);
        }
	}
}
