/*
 * Renders each SMS record from a list of maps as a list row showing its body, a category label
 * that can be hidden, and four action buttons. getView inflates a fresh row, builds a ViewHolder
 * for its child views and passes the row to bindView. bindView fills the views from the map at
 * that position and wires the click listeners. The favorite button writes through a new
 * LibraryManager; when exactly one row is updated, it replaces the map in mData so later binds
 * show the new state. Copy, translate and share act on the body text captured when the row was
 * bound.
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryContentAdapter extends
	SimpleAdapter {

    /**
     * This is the same list given to SimpleAdapter. bindView reads it by position and the favorite
     * listener replaces entries in it, so the list must support set.
     */
    private List<Map<String, Object>> mData;
    private Context mContext;
    private int mDropDownResource;
    private LayoutInflater mInflater;
    private int mResource;
    /**
     * When true, bindView sets the category label to GONE. It is set only in the constructor.
     */
    private boolean mHideCategory = false;

    public LibraryContentAdapter(Context context, List<Map<String, Object>> data,
	    int resource, boolean hideCategory) {
	super(context, data, resource,
		new String[] { LibraryManager.SMS_COL_ID },
		new int[] { R.id.simple_selection_txtv_text });

	mContext = context;
	mData = data;
	mDropDownResource = resource;
	mResource = resource;
	mInflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	mHideCategory = hideCategory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView,
	    ViewGroup parent, int resource) {
	// A new row is inflated on every call and convertView is not consulted, so each row gets its
	// own holder and listeners.
	View v = mInflater.inflate(resource, parent, false);

	ViewHolder holder = new ViewHolder();
	holder.body = (TextView) v.findViewById(R.id.libcontent_item_text);
	holder.favorite = (ImageView) v
		.findViewById(R.id.libcontent_item_favorite);
	holder.copy = (ImageView) v.findViewById(R.id.libcontent_item_copy);
	holder.translate = (ImageView) v
		.findViewById(R.id.libcontent_item_translate);
	holder.share = (ImageView) v.findViewById(R.id.libcontent_item_share);
	holder.category = (TextView) v
		.findViewById(R.id.libcontent_item_category);
	// bindView reads the holder back from this tag, so the tag must be set before bindView runs.
	v.setTag(holder);

	// bindView
	bindView(position, v);

	return v;
    }

    private void bindView(final int index, View view) {

	// loading information
	final ViewHolder holder = (ViewHolder) view.getTag();
	final String _id = (String) mData.get(index)
		.get(LibraryManager.SMS_COL_ID);
	final String type = (String) mData.get(index)
		.get(LibraryManager.SMS_COL_TYPE);
	final String body = (String) mData.get(index)
		.get(LibraryManager.SMS_COL_BODY);
	String favorite = (String) mData.get(index)
		.get(LibraryManager.SMS_COL_FAVORITE);
	// Only the string "1" shows the filled icon; any other value, including a missing one, shows
	// the grey icon.
	if (favorite == null)
	    favorite = "0"; // FAVORITE is null means 0

	// show or hide the category
	if (mHideCategory)
	    holder.category.setVisibility(View.GONE);
	else
	    holder.category.setVisibility(View.VISIBLE);

	holder.category.setText(mContext.getString(R.string.g_category) + ": "
		+ type);

	// check favorite and show it correctly
	if (favorite.equals("1"))
	    holder.favorite.setImageResource(R.drawable.ic_favorite);
	else
	    holder.favorite.setImageResource(R.drawable.ic_favorite_grey);

	// fill information
	holder.body.setText(body);
	holder.body.setTag(_id); // for future reading

	// Favorite button
	View.OnClickListener favoriteOnClick = new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {

		// Reads the value from mData at click time rather than the one captured at bind, because
		// an earlier click may have replaced this map; otherwise a second tap would repeat the
		// same toggle.
		String fav = (String) mData.get(index)
			.get(LibraryManager.SMS_COL_FAVORITE);

		if (fav == null)
		    fav = "0";

		// LibraryManager closes its database after starSms, so each click needs a new instance.
		LibraryManager lm = new LibraryManager(mContext,
			LibraryManager.DB_PATH());

		// check and update
		int i;
		int imgSrc = 0;
		String newFavorite = "0";

		if (fav.equals("1")) {
		    // non Favorite now
		    i = lm.starSms(_id, false);
		    imgSrc = R.drawable.ic_favorite_grey;
		    newFavorite = "0";
		} else {
		    // set Favorite now
		    i = lm.starSms(_id, true);
		    imgSrc = R.drawable.ic_favorite;
		    newFavorite = "1";
		}

		// show screen and update array for showing it correctly
		if (i == 1) {
		    // update succ
		    holder.favorite.setImageResource(imgSrc);

		    // The icon and the stored map change only when exactly one row was updated. For
		    // example, a row holding "0" becomes "1" after a successful star, and the next tap
		    // unstars it.
		    Map<String, Object> map = new HashMap<String, Object>();
		    map.put(LibraryManager.SMS_COL_ID, _id);
		    map.put(LibraryManager.SMS_COL_BODY, body);
		    map.put(LibraryManager.SMS_COL_TYPE, type);
		    map.put(LibraryManager.SMS_COL_FAVORITE, newFavorite);

		    mData.set(index, map);
		}
	    }
	};

	// Copy text and show message
	View.OnClickListener copyOnClick = new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		Functions.copyText(mContext, body);
		Toast.makeText(
			mContext,
			mContext.getString(R.string.liboperation_copy_succ),
			Toast.LENGTH_LONG).show();
	    }
	};

	// Translation
	View.OnClickListener translateOnClick = new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		Intent intent = new Intent(mContext, Translator.class);
		intent.putExtra(Translator.KEY_SOURCE, body);
		mContext.startActivity(intent);
	    }
	};

	// Share function
	View.OnClickListener shareOnClick = new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		try {
		    // Share to social

		    Intent sendIntent = new Intent(Intent.ACTION_SEND);
		    sendIntent.setType("text/plain");
		    sendIntent.putExtra(Intent.EXTRA_TEXT, body);
		    // createChooser lets the user pick the target app. Any exception while starting it is
		    // logged and the click does nothing else.
		    mContext.startActivity(Intent.createChooser(sendIntent,
			    mContext.getString(R.string.liboperation_share)));

		} catch (Exception ex) {
		    Logs.log(ex.toString() + " - LibraryOperation.shareOnClick");
		}
	    }
	};

	holder.favorite.setOnClickListener(favoriteOnClick);
	holder.copy.setOnClickListener(copyOnClick);
	holder.translate.setOnClickListener(translateOnClick);
	holder.share.setOnClickListener(shareOnClick);
    }

    /**
     * Holds a row's child views so bindView can reach them through the row's tag.
     */
    static final class ViewHolder {
	public TextView body;
	public ImageView copy;
	public ImageView favorite;
	public ImageView share;
	public ImageView translate;
	public TextView category;
    }
}
