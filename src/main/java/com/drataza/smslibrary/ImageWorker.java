package com.drataza.smslibrary;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageWorker {
	/**
	 * Draws the drawable at its intrinsic size into a new bitmap, using RGB_565 when opaque and
	 * ARGB_8888 otherwise; any exception, e.g. a drawable with no intrinsic size, returns null.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;
		try {
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			if (drawable.getOpacity() != PixelFormat.OPAQUE) {
				config = Bitmap.Config.ARGB_8888;
			} else {
				config = Bitmap.Config.RGB_565;
			}
			bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(), config);
			Canvas canvas = new Canvas(bitmap);
			// draw() paints into the drawable's current bounds, so they must be set to the
			// bitmap's size first.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			drawable.draw(canvas);

		} catch (Exception e) {
			Logs.log(e.toString() + " - ImageWorker.drawableToBitmap");
			return null;
		}
		return bitmap;
	}

	/**
	 * Deletes any existing file at dir and writes the bitmap there as PNG whatever cover is. It
	 * returns false at the first step that fails, and also when only the final close fails.
	 */
	public static boolean writeImageByBitmap(Bitmap image, String dir,
			int quality, boolean cover) {
		boolean r = true;
		File f = new File(dir);

		if (f.exists()) {
			f.delete();
		}
		try {
			f.createNewFile();
		} catch (IOException e) {
			Logs.log(e.toString() + " - ImageWorker.p1");
			return false;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Logs.log(e.toString() + " - ImageWorker.p2");
			return false;
		}
		// PNG is lossless, so Android ignores the quality value here.
		image.compress(Bitmap.CompressFormat.PNG, quality, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			Logs.log(e.toString() + " - ImageWorker.p3");
			try {
				fOut.close();
			} catch (IOException e1) { /* ignore it */ }
			return false;
		}
		try {
			fOut.close();
		} catch (IOException e) {
			Logs.log(e.toString() + " - ImageWorker.p4");
			r = false;
		}
		return r;
	}
	
	public static Bitmap getLocalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			File imageFile = new File(url);
			// A missing file returns null without logging; decode errors are logged and also give
			// null.
			if (imageFile.exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// Gives the decoder a 16 KB scratch buffer.
				opt.inTempStorage = new byte[16 * 1024];
				bitmap = BitmapFactory.decodeFile(url, opt);
			}
		} catch (Exception e) {
			Logs.log(e.toString() + " - ImageWorker.getLocalBitmap");
		}
		return bitmap;
	}

	/**
	 * Fits the image inside a maxW by maxW box keeping its aspect ratio: 1600x1200 with maxW 800
	 * gives 800x600, and 600x1200 gives 400x800. Smaller images keep their size.
	 */
	public static Bitmap imageToQuality(Context context, String origin_url,
			int maxW) {
		Bitmap result = null;
		if (origin_url == null || maxW == 0)
			return result;

		if (origin_url.startsWith("content://")) {
			Uri contentUri = Uri.parse(origin_url);
			origin_url = ImageWorker.getRealPathFromURI(context, contentUri);
			// A content URI with no file path ends the call with null.
			if (origin_url == null) return result;
		}
		origin_url = origin_url.replace("file://", "");

		File imageFile = new File(origin_url);
		if (imageFile.exists()) {

			result = ImageWorker.getLocalBitmap(origin_url);
			if (result != null) {
				double w = result.getWidth();
				double h = result.getHeight();
				double per = 0;
				if (w > maxW) {
					per = maxW / w;
					h = h * per;
					w = maxW;
				}
				if (h > maxW) {
					per = maxW / h;
					w = w * per;
					h = maxW;
				}
				result = Bitmap.createScaledBitmap(result, (int) w, (int) h,
						true);
			}
		}

		return result;
	}

	public static Bitmap imageToHeight(Context context, Bitmap image, int height) {
		Bitmap result = null;
		if (height == 0 || image == null)
			return result;

		double w = image.getWidth();
		double h = image.getHeight();
		double per = 0;

		// Scales either way to the given height keeping the aspect ratio, e.g. 400x300 to height
		// 150 gives 200x150.
		per = height / h;
		w = w * per;
		h = height;

		result = Bitmap.createScaledBitmap(image, (int) w, (int) h, true);

		return result;
	}

	/**
	 * Applies the same box fit as imageToQuality to a bitmap already in memory.
	 */
	public static Bitmap imageToSize(Context context, Bitmap image, int maxSize) {
		Bitmap result = null;
		if (maxSize == 0 || image == null)
			return result;

		double w = image.getWidth();
		double h = image.getHeight();
		double per = 0;
		if (w > maxSize) {
			per = maxSize / w;
			h = h * per;
			w = maxSize;
		}
		if (h > maxSize) {
			per = maxSize / h;
			w = w * per;
			h = maxSize;
		}
		result = Bitmap.createScaledBitmap(image, (int) w, (int) h, true);

		return result;
	}

	/**
	 * Stretches to exactly w by h, so the aspect ratio is not kept.
	 */
	public static Bitmap imageToCertainResolution(Context context,
			String origin_url, int w, int h) {
		Bitmap result = null;
		if (origin_url == null || w == 0 || h == 0)
			return result;

		if (origin_url.startsWith("content://")) {
			Uri contentUri = Uri.parse(origin_url);
			origin_url = ImageWorker.getRealPathFromURI(context, contentUri);
			if (origin_url == null) return result;
		}
		origin_url = origin_url.replace("file://", "");

		File imageFile = new File(origin_url);
		if (imageFile.exists()) {

			result = ImageWorker.getLocalBitmap(origin_url);
			if (result != null) {
				result = Bitmap.createScaledBitmap(result, w, h, true);
			}
		}

		return result;
	}

	public static Bitmap imageToCertainResolution(Context context,
			Bitmap origin_img, int w, int h) {
		Bitmap result = null;
		if (w == 0 || h == 0 || origin_img == null)
			return result;

		result = Bitmap.createScaledBitmap(origin_img, w, h, true);

		return result;
	}

	/**
	 * The view must already be laid out, because a width or height of 0 makes createBitmap throw.
	 * RGB_565 stores no alpha channel.
	 */
	public static Bitmap drawBitmapByView(View v) {
		Bitmap image = Bitmap.createBitmap(v.getWidth(), v.getHeight(),
				Bitmap.Config.RGB_565);
		Canvas cv = new Canvas(image);
		v.draw(cv);
		return image;
	}

	/**
	 * Reads the MediaStore DATA column from the first row. It gives null if the query throws,
	 * returns no cursor or returns no rows.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String result = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contentUri, proj, null,
					null, null);
		} catch (Exception e) {
			Logs.log(e.toString() + " - ImageWorker.getRealPathFromURI");
			return result;
		}
		if (cursor != null && cursor.moveToFirst()) {
			result = cursor.getString(0);
		}
		if (cursor != null) cursor.close();
		return result;
	}

}
