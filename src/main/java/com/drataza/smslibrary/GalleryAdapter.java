/*
 * Supplies one ImageView per e-card row for a gallery. Each row is a map keyed by EcardManager
 * column names.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * GalleryAdapter.java :
 * Adapter for browsing ecard thumbnails
 */
public class GalleryAdapter extends BaseAdapter {
	private Context       mContext;
	/**
	 * One map per thumbnail, holding the thumbnail file name, the favorite flag and the id as
	 * Strings.
	 */
	public List<Map<String,Object>> mUrls;
	private int           mHeight;
	
	public GalleryAdapter(Context c, List<Map<String,Object>> urls, int height) {
		mContext   = c;
		mUrls      = urls;
		mHeight    = height;
	}

    public int getCount() {
        return mUrls.size();
	}

    public Object getItem(int position) {
        // Returns the position itself rather than the row map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds a fresh ImageView on every call. It shows a placeholder icon until
     * Functions.loadPicture sets the scaled thumbnail, from the local cache or after a download.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
	  ImageView imageView = new ImageView(mContext);
	  imageView.setBackgroundResource(R.drawable.xml_btn_bg_4);
	  imageView.setImageResource(R.drawable.photos_profile_tab_icon);
		
	  String pic = (String)mUrls.get(position).get(EcardManager.EC_COL_THNAIL); 
	  String fav = (String)mUrls.get(position).get(EcardManager.EC_COL_FAVORITE);
	  String _id = (String)mUrls.get(position).get(EcardManager.EC_COL_ID);

	  // Packs the name, the favorite flag and the id into the tag, separated by ";", for code that
	  // later handles the view.
	  imageView.setTag(pic+";"+fav+";"+_id);
	  //the loading code is in Functions class
	  String localUrl  = GlobParams.ecardThnailDir()+pic;
	  String remoteUrl = GlobParams.ECARD_THNAIL_SIZE_URL+pic;
      Functions.loadPicture(mContext,remoteUrl,imageView,localUrl,mHeight);	
	  imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      return imageView;
    }
}
