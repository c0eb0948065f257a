/*
 * Builds each row of an e-card list from a list of maps and wires the row's actions. getView
 * inflates the row layout, then bindView fills the greeting, the category line and the favorite
 * star, and sets the click handlers. Tapping the row or its picture opens EcardViewerFull for that
 * card, the star toggles the favorite flag through EcardManager and rewrites the row's map, and
 * the copy icon copies the greeting. loadPicture shows a thumbnail from a local cache file named
 * after the card id, or downloads it through ImageLoader and writes it to that file. mData is the
 * caller's own list, so star toggles change entries the caller holds.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcardViewerAdapter extends SimpleAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * The same list object the caller passed in, not a copy; setData replaces entries in it, so
     * the caller sees each toggled favorite value.
     */
    private List<Map<String, Object>> mData;
    private int mResource;
    private int mDropDownResource;
    private String mReturn;
    /**
     * The default is always overwritten by the constructor argument.
     */
    private boolean mHideCategory = true;

    /**
     * if_return is passed unchanged to EcardViewerFull as KEY_RETURN, where only "Y" switches the
     * screen to a Done button. hideCategory set to true hides the category line on every row.
     */
    public EcardViewerAdapter(Context context, List<Map<String, Object>> data,
            int resource, String if_return, boolean hideCategory) {
        // getView is overridden below, so rows built by getView never go through this from/to
        // binding.
        super(context, data, resource, new String[] { EcardManager.EC_COL_ID },
                new int[] { R.id.simple_selection_txtv_text });
        mContext = context;
        mData = data;

        mDropDownResource = resource;
        mResource = resource;

        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mReturn = if_return;
        mHideCategory = hideCategory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent, mResource);
    }

    private View createViewFromResource(int position, View convertView,
            ViewGroup parent, int resource) {
        // A new row is inflated on every call and convertView is ignored, so the holder built here
        // always belongs to this view.
        View v = mInflater.inflate(resource, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.picture = (ImageButton) v.findViewById(R.id.ecardviewer_item_picture);
        holder.text = (TextView) v.findViewById(R.id.ecardviewer_item_text);
        holder.favorite = (ImageView) v.findViewById(R.id.ecardviewer_item_favorite);
        holder.translate = (ImageView) v.findViewById(R.id.ecardviewer_item_translate);
        holder.copy = (ImageView) v.findViewById(R.id.ecardviewer_item_copy);
        holder.category = (TextView) v.findViewById(R.id.ecardviewer_item_category);

        // The tag carries the holder so that bindView can reach the child views without looking
        // them up again.
        v.setTag(holder);

        bindView(position, v);

        return v;
    }

    private void bindView(final int p, View view) {

        final ViewHolder holder = (ViewHolder) view.getTag();

        // Each column is cast to String, so a map holding another type for these keys throws
        // ClassCastException here.
        final String _id = (String) mData.get(p).get(EcardManager.EC_COL_ID);
        final String type = (String) mData.get(p).get(EcardManager.EC_COL_TYPE);
        final String text = (String) mData.get(p).get(EcardManager.EC_COL_TEXT);
        final String thnail = GlobParams.ECARD_THNAIL_SIZE_URL
                + mData.get(p).get(EcardManager.EC_COL_THNAIL);
        final String picture = GlobParams.ECARD_FULL_SIZE_URL
                + mData.get(p).get(EcardManager.EC_COL_PIC);
        // A missing favorite value counts as not starred, and only the exact string "1" shows the
        // coloured star.
        String favorite = (String) mData.get(p).get(EcardManager.EC_COL_FAVORITE);
        if (favorite == null) {
            favorite = "0";
        }
        // The cache path depends only on the id; for id "42" it is ecardThnailDir() +
        // "ecard_thnail_42.png".
        final String localThn = GlobParams.ecardThnailDir() + "ecard_thnail_" + _id
                + ".png";

        if (favorite.equals("1")) {
            holder.favorite.setImageResource(R.drawable.ic_favorite);
        } else {
            holder.favorite.setImageResource(R.drawable.ic_favorite_grey);
        }
        holder.category.setText(mContext.getString(R.string.g_category) + ": " + type);
        if (mHideCategory) {
            holder.category.setVisibility(View.GONE);
        } else {
            holder.category.setVisibility(View.VISIBLE);
        }
        holder.text.setText(text);

        View.OnClickListener starOnClick = new View.OnClickListener() {
            public void onClick(View view) {
                // The flag is read again from mData at click time, not taken from the bound value,
                // because an earlier click may already have replaced this row's map through
                // setData.
                String fav = (String) mData.get(p)
                        .get(EcardManager.EC_COL_FAVORITE);
                if (fav == null) {
                    fav = "0";
                }
                int result;

                // A new EcardManager is opened on LibraryManager.DB_PATH() for every click.
                EcardManager manager = new EcardManager(mContext,
                        LibraryManager.DB_PATH());
                int tagImg;
                String if_favorite;

                if (fav.equals("1")) {
                    result = manager.Star(_id, false);
                    tagImg = R.drawable.ic_favorite_grey;
                    if_favorite = "0";
                } else {
                    result = manager.Star(_id, true);
                    tagImg = R.drawable.ic_favorite;
                    if_favorite = "1";
                }

                // Only a result of 1 counts as success; any other value leaves both the icon and
                // the row data unchanged.
                if (result == 1) {
                    holder.favorite.setImageResource(tagImg);

                    // A new map replaces the row so that a rebind of this position shows the
                    // toggled state. It keeps the stored file names, not the URLs built from them.
                    setData(p, _id, type, text,
                            (String) mData.get(p).get(EcardManager.EC_COL_THNAIL),
                            (String) mData.get(p).get(EcardManager.EC_COL_PIC), if_favorite);
                }
            }
        };

        View.OnClickListener viewOnClick = new View.OnClickListener() {
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // picture is the full-size URL, already prefixed with ECARD_FULL_SIZE_URL.
                bundle.putString(EcardViewerFull.KEY_IMAGE, picture);
                bundle.putString(EcardViewerFull.KEY_GREETING, text);
                bundle.putString(EcardViewerFull.KEY_ECARDID, _id);
                bundle.putString(EcardViewerFull.KEY_RETURN, mReturn);
                Intent i = new Intent(mContext, EcardViewerFull.class);
                i.putExtras(bundle);
                ((Activity) mContext).startActivityForResult(i, 1);
            }
        };

        View.OnClickListener translateOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        };

        View.OnClickListener copyOnClick = new View.OnClickListener() {
            public void onClick(View view) {
                Functions.copyText(mContext, text);
                Toast result = Toast.makeText(mContext,
                        mContext.getString(R.string.liboperation_copy_succ),
                        Toast.LENGTH_LONG);
                result.show();
            }
        };

        // The whole row and the picture button share one listener, so either tap opens the full
        // viewer.
        view.setOnClickListener(viewOnClick);
        holder.picture.setOnClickListener(viewOnClick);
        holder.favorite.setOnClickListener(starOnClick);
        holder.translate.setOnClickListener(translateOnClick);
        holder.copy.setOnClickListener(copyOnClick);

        loadPicture(thnail, holder.picture, localThn);
    }

    /**
     * Tries the local cache first: decode, scale with imageToSize to 160 and show the result. A
     * missing file, a failed decode or a failed scale each fall through to the network download
     * below.
     */
    private void loadPicture(final String url, final ImageButton v,
            final String thn) {
        File file = new File(thn);
        if (file.exists()) {
            Bitmap bmp = ImageWorker.getLocalBitmap(thn);
            if (bmp != null) {
                Bitmap b = ImageWorker.imageToSize(mContext, bmp, 160);
                // The decoded bitmap is recycled right after scaling, so only b is used from here
                // on.
                bmp.recycle();
                if (b != null) {
                    v.setImageBitmap(b);
                    return;
                }
            }
        }
        ImageLoader imageLoader = new ImageLoader();

        ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
            // A null drawable or a failed conversion is only logged, and the button keeps whatever
            // image the layout gave it.
            public void imageLoaded(Drawable imageDrawable, String url) {

                if (imageDrawable == null) {
                    Logs.log("back image drwable. - EcardViewerAdapter.loadPicture");
                } else {
                    Bitmap bmp = ImageWorker.drawableToBitmap(imageDrawable);
                    if (bmp == null) {
                        Logs.log("back image bitmap. - EcardViewerAdapter.loadPicture");
                    } else {
                        // 写入本地
                        ImageWorker.writeImageByBitmap(bmp, thn, 100, true);
                        // The unscaled bitmap has already been written to thn, so the cache holds
                        // the downloaded size and later loads scale it again.
                        Bitmap b = ImageWorker.imageToSize(mContext, bmp, 160);
                        bmp.recycle();
                        if (b != null) {
                            v.setImageBitmap(b);
                        }
                    }
                }
        }};

        imageLoader.loadDrawable(url, imageCallback);
    }

    /**
     * Builds a fresh map with only these six keys, so any other keys in the old row map are lost
     * when it is replaced.
     */
    private void setData(int p, String _id, String type, String text,
            String thnail, String pic, String favorite) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put(EcardManager.EC_COL_ID, _id);
        map.put(EcardManager.EC_COL_TYPE, type);
        map.put(EcardManager.EC_COL_TEXT, text);
        map.put(EcardManager.EC_COL_THNAIL, thnail);
        map.put(EcardManager.EC_COL_PIC, pic);
        map.put(EcardManager.EC_COL_FAVORITE, favorite);
        mData.set(p, map);
    }

    /**
     * Caches the child views of one inflated row; bindView reads it back from the row's tag.
     */
    static final class ViewHolder {
        public TextView category;
        public TextView text;
        public ImageButton picture;
        public ImageView favorite;
        public ImageView translate;
        public ImageView copy;
    }
}
