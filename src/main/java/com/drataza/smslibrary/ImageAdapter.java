/*
 * Builds the image cells for a list or grid and shows each cell's thumbnail, named by a row map,
 * through Functions.loadPicture. The cell count comes from the resource array, but each cell's
 * data comes from mUrls at the same position, so mUrls needs at least as many rows.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {
	private Context mContext;
	private int mWidth;
	private int mHeight;
	private int[] mResource;
	/**
	 * Each map holds a thumbnail file name, a favorite flag and an id under EcardManager column
	 * keys.
	 */
	public List<Map<String, Object>> mUrls;

	public ImageAdapter(Context c, int[] resource, List<Map<String, Object>> hd_pics, int width, int height) {
		mContext = c;
		mWidth = width;
		mHeight = height;
		mResource = resource;
		mUrls=hd_pics;
	}

	public int getCount() {
		return mResource.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView i;

		if (convertView == null) {
			// A size of -1 becomes WRAP_CONTENT, and it is stored back, so the swap happens only
			// once.
			if (mWidth == -1)
				mWidth = AbsListView.LayoutParams.WRAP_CONTENT;
			if (mHeight == -1)
				mHeight = AbsListView.LayoutParams.WRAP_CONTENT;
			i = new ImageView(mContext);
			i.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
			i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			i.setPadding(5, 5, 5, 5);
		} else
			i = (ImageView) convertView;
		
		// The placeholder is reset on every call so a reused view shows no earlier picture while
		// loading.
		i.setBackgroundResource(R.drawable.xml_btn_bg_4);
		i.setImageResource(R.drawable.photos_profile_tab_icon);
		String pic=(String) mUrls.get(position).get(EcardManager.EC_COL_THNAIL);
		String fav=(String) mUrls.get(position).get(EcardManager.EC_COL_FAVORITE);
		String _id=(String) mUrls.get(position).get(EcardManager.EC_COL_ID);
		// The three values are joined with semicolons, e.g. "a.jpg;Y;12", for a reader of the tag
		// to split.
		i.setTag(pic+";"+fav+";"+_id);

		String local_url = GlobParams.ecardThnailDir() + pic;
		String url = GlobParams.ECARD_THNAIL_SIZE_URL + pic;
		Functions.loadPicture(mContext, url, i, local_url, 80);

		i.setPadding(5, 5, 5, 5);
		
		return i;
		
	}
}
