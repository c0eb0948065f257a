/*
 * Feeds a grid with one fixed-size ImageView per entry of pictures, and returns the entry of texts
 * at the same position as that cell's item.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * One picture per grid cell; mText holds the code that each picture stands for, at the same
 * position.
 */
public class EmoticonAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mPictures;
	/**
	 * Public and read by getItem; it must have an entry for every picture, since getCount counts
	 * mPictures alone.
	 */
	public String[] mText;
	private int mWidth;
	private int mHeight;

	public EmoticonAdapter(Context context, int[] pictures, String[] texts, int w, int h) {
		mContext = context;
		mPictures = pictures;
		mText = texts;
		mWidth = w;
		mHeight = h;
	}

	public int getCount() {
		return mPictures.length;
	}

	public Object getItem(int position) {
		return mText[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(mContext);
			imageView.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			imageView = (ImageView) convertView;
		}
		// Set on every call, recycled views included, so a reused cell never keeps the picture
		// from its old position.
		imageView.setImageResource(mPictures[position]);
		return imageView;
	}
}
