/*
 * Provides an image span whose picture comes from a drawable or bitmap passed in, a content URI,
 * or a resource id. Constructors only store the source and alignment, except the bitmap ones,
 * which wrap the bitmap and set its bounds at once. getDrawable checks the sources in a fixed
 * order: stored drawable first, then URI, then resource id. The URI and resource branches load a
 * new drawable on every call and size it from its intrinsic size, using mWidth or mHeight in its
 * place where set. Load failures are logged rather than thrown.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.style.DynamicDrawableSpan;

import java.io.InputStream;

public class MyImageSpan extends DynamicDrawableSpan {
	private Drawable mDrawable;
	private Context mContext;
	private int mResourceId;
	private Uri mContentUri;
	private String mSource;
	/**
	 * -1 means "use the intrinsic size". Only the five-argument resource constructor changes
	 * these, and only for positive values, so URI images always keep their intrinsic size.
	 */
	private int mWidth = -1;
	private int mHeight = -1;

	public MyImageSpan(Drawable b, int verticalAlignment) {
		super(verticalAlignment);
		mDrawable = b;
	}

	public MyImageSpan(Drawable b, String source, int verticalAlignment) {
		super(verticalAlignment);
		mDrawable = b;
		mSource = source;
	}

	public MyImageSpan(Drawable b, String source, int verticalAlignment, int maxSize) {
		this(b, source, verticalAlignment);
	}

	public MyImageSpan(Drawable b) {
		this(b, ALIGN_BOTTOM);
	}

	public MyImageSpan(Drawable b, String source) {
		this(b, source, ALIGN_BOTTOM);
	}

	@Deprecated
	public MyImageSpan(Bitmap b) {
		// A null context makes the next constructor build the BitmapDrawable without resources.
		this(null, b, ALIGN_BOTTOM);
	}

	@Deprecated
	public MyImageSpan(Bitmap b, int verticalAlignment) {
		this(null, b, verticalAlignment);
	}

	public MyImageSpan(Context context, Bitmap b, int verticalAlignment) {
		super(verticalAlignment);
		mContext = context;
		mDrawable = (context != null) 
		        ? new BitmapDrawable(context.getResources(), b)
                : new BitmapDrawable(b);
		// A negative intrinsic size is clamped to 0 so the bounds never end up negative.
		int width = mDrawable.getIntrinsicWidth();
        int height = mDrawable.getIntrinsicHeight();
        mDrawable.setBounds(0, 0, width > 0 ? width : 0, 
            height > 0 ? height : 0);
	}

    public MyImageSpan(Context context, Bitmap b) {
        this(context, b, ALIGN_BOTTOM);
    }

	public MyImageSpan(Context context, Uri uri, int verticalAlignment) {
		super(verticalAlignment);
		mContext = context;
		mContentUri = uri;
		// getSource returns this string for URI spans, and the caller's string for the Drawable
		// constructors that take one.
		mSource = uri.toString();
	}

	public MyImageSpan(Context context, Uri uri) {
		this(context, uri, ALIGN_BOTTOM);
	}

	public MyImageSpan(Context context, int resourceId, int verticalAlignment) {
		super(verticalAlignment);
		mContext = context;
		mResourceId = resourceId;
	}

	public MyImageSpan(Context context, int resourceId) {
		this(context, resourceId, ALIGN_BOTTOM);
	}
	
	public MyImageSpan(Context context, int resourceId, int w, int h) {
		this(context, resourceId, ALIGN_BOTTOM, w, h);
	}
	
	public MyImageSpan(Context context, int resourceId, int verticalAlignment, int w, int h) {
        super(verticalAlignment);
        mContext = context;
        mResourceId = resourceId;
        if (w > 0) mWidth = w;
        if (h > 0) mHeight = h;
    }

	/**
	 * A span built with a null Drawable and no URI falls through to the resource branch with id 0.
	 * That lookup throws, so null is returned.
	 */
	public Drawable getDrawable() {
		Drawable drawable = null;
		if (mDrawable != null) {
			drawable = mDrawable;
		} else if (mContentUri != null) {
			try {
				InputStream is = mContext.getContentResolver().openInputStream(mContentUri);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				drawable = new BitmapDrawable(mContext.getResources(), bitmap);
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				// Width and height are overridden separately, so the aspect ratio is not kept; a
				// 64x64 image with mWidth 32 gets bounds (0,0,32,64).
				if (mWidth != -1) w = mWidth;
				if (mHeight != -1) h = mHeight;
				drawable.setBounds(0, 0, w, h);
				is.close();
			} catch (Exception e) {
				Logs.log(e.toString() + " - MyImageSpan.getDrawable.mContentUri");
			}
		} else {
			try {
				drawable = mContext.getResources().getDrawable(mResourceId);
				int w = drawable.getIntrinsicWidth();
				int h = drawable.getIntrinsicHeight();
				if (mWidth != -1) w = mWidth;
				if (mHeight != -1) h = mHeight;
				drawable.setBounds(0, 0, w, h);
			} catch (Exception e) {
				Logs.log(e.toString() + " - MyImageSpan.getDrawablem.mResourceId");
			}
		}
		return drawable;
	}

	public String getSource() {
		return mSource;
	}
}
