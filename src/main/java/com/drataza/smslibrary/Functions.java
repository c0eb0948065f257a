/*
 * Static helpers shared by the library's screens: clipboard copy, tiled backgrounds, asset copying
 * and a cache-first picture loader. loadPicture first tries a bitmap file at a local path. If that
 * fails it downloads the picture through ImageLoader, writes it to that path and shows a copy
 * scaled to the requested height. Both paths scale, then recycle the unscaled bitmap.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Functions.java :
 * Class for common functions
 */
public class Functions {
	
	public static boolean copyText(Context context, String text) {
		  // A null argument becomes an empty string, so the clipboard always receives a value.
		  if(text==null){ text = "";}
		  ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		  boolean succ = false;
		  try{
			  clipboard.setText(text);
			  succ = true;
		  }catch(Exception e) {
		  	 Logs.log(e.toString() +" - Functions.copyText");
		  }
		  return succ;
	  }
	
	public static void setTileBackground(Context context, View view, int resource){
		Bitmap b = BitmapFactory.decodeResource(context.getResources(), resource); 
        BitmapDrawable bd = new BitmapDrawable(b);
        // Repeating on both axes tiles a small image across the whole view instead of stretching
        // it.
        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 
        bd.setDither(true);
        view.setBackgroundDrawable(bd);
	}
	

	public static void loadPicture(
	 final Context context, final String url,final ImageView v,final String localPic, final int height){
		File file = new File(localPic);
		// Cache hit: an existing file that decodes and scales is shown and the method returns
		// before any download starts. A missing file, an undecodable file or a failed scale falls
		// through to the network.
		if(file.exists()){
			Bitmap bitmap = ImageWorker.getLocalBitmap(localPic);
			if(bitmap != null){
			  Bitmap bitmap2 = ImageWorker.imageToHeight(context,bitmap, height);
			  // The source bitmap is recycled right after scaling, which relies on imageToHeight
			  // returning a separate bitmap.
			  bitmap.recycle();
			  if(bitmap2 != null){
			  	v.setImageBitmap(bitmap2);
			  	return;
			  }
			}
		}
		
		ImageLoader imageLoader = new ImageLoader();
		ImageLoader.ImageCallback callback = new ImageLoader.ImageCallback(){
			@Override
			public void imageLoaded(Drawable imageDrawable, String url) {
				if(imageDrawable != null){
				  Bitmap b = ImageWorker.drawableToBitmap(imageDrawable);
				  if(b != null){
				  	// The downloaded image is saved before scaling, so the next call for the same
				  	// localPic takes the cache branch.
				  	ImageWorker.writeImageByBitmap(b, localPic, 100, true);
				  	Bitmap b2 = ImageWorker.imageToHeight(context,b, height);
				  	b.recycle();
					if(b2 != null){
			  		  v.setImageBitmap(b2);
			  		}
				  	
				  }else{
				    Logs.log("bad image bitmap. - Functions.loadPicture");
				  }
			    }else{
			    	Logs.log("bad image drwable. - Functions.loadPicture");
			    }
	   		}
		};
		imageLoader.loadDrawable(url, callback);
	}
	
	/**
	 * Try to CopyAssets to target path
	 * @param assetPath The source file path in assets
	 * @param targetPath The target file to create.
	 */
	public static boolean CopyAssets(Context c,String assetPath, String targetPath) {
	  
	  // Three stages, each of which returns false on failure: open the asset, open the target
	  // file, then copy. A later stage closes the streams already opened.
	  boolean ok = false;
	  InputStream in = null;
	  OutputStream out = null;
	  
	  //get input stream of file in assets, if none assets dir, return.
	  try{
	    in = c.getAssets().open(assetPath);
	  }catch (IOException e1) {
	    Log.v("FileHelper.CopyAssets1",e1.toString());
	    return ok;
	  }
	    
	  //open target file, if exception, return.
	  try {
	    out = new FileOutputStream(targetPath);
	  } catch (FileNotFoundException e12) {
	    Log.v("FileHelper.CopyAssets2",e12.toString());
	    try {
	      in.close();
	    } catch (IOException e1) { /* ignore it */ }
	    return ok;
	  }
	  
	  //try to write, if exception, return.
	  try{
		  int count = 1;
		  byte[] buffer = new byte[1024];
		  // read returns -1 at the end of the stream, which stops the 1024-byte chunk loop;
		  // count's initial value is always overwritten.
		  while((count = in.read(buffer)) > 0){
	        out.write(buffer,0, count);
	      }
	      
	      out.flush();
	      out.close();
	      in.close();
	      
	      // True only after the flush and both closes have succeeded.
	      ok = true;
	      
	  }catch (Exception e2) {
	    Log.v("FileHelper.CopyAssets3",e2.toString());
	    try {
	      out.close();
	    } catch (IOException e1) { /* ignore it */ }
	    try {
	      in.close();
	    } catch (IOException e1) { /* ignore it */ }
	  }
		  
	  return ok;
	}
}
