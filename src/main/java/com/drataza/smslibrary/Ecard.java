/*
 * Shows the ecard home screen: an expandable list of ecard categories, a gallery of the newest
 * ecards ending in a "more" tile, and Favorite and Recent buttons, each opening EcardViewer or
 * EcardViewerFull. When started with RETURN set to "Y", category clicks open EcardViewer for a
 * result. A RESULT_OK reply is then passed on through ReturnData before this activity finishes, so
 * a caller can pick an ecard through it.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Ecard extends Activity {
	public static String KEY_RETURN = "RETURN";
	
	/**
	 * The request code that onActivityResult matches.
	 */
	private int INT_VIEWER_INTENT = 1;
	private FrameLayout btnFavorite, btnRecent;
	private Gallery gallery;
	private ExpandableListView list;
	private MyExpandableListAdapter adpt; 
	/**
	 * Either "Y" or "N"; it is set once in onCreate and read by listChildOnClick when a category
	 * is clicked.
	 */
	private String if_return = "N";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ecard);
		
		Bundle bundle = this.getIntent().getExtras();
		// Missing extras are replaced by a bundle holding "N", so the check below always finds a
		// value; only an exact "Y" switches to return mode.
		if(bundle == null) { bundle = new Bundle(); bundle.putString(KEY_RETURN, "N"); }
		
		if(bundle.containsKey(KEY_RETURN) && (bundle.getString(KEY_RETURN) != null)) {
			if(bundle.getString(KEY_RETURN).equals("Y")) {
				if_return = "Y";
			}
		}
		
		gallery = (Gallery)findViewById(R.id.gallery);
		list = (ExpandableListView)findViewById(R.id.ecard_list);
		list.setOnChildClickListener(listChildOnClick);
		
		btnFavorite = (FrameLayout)findViewById(R.id.ecard_btn_favorite);
		btnRecent = (FrameLayout)findViewById(R.id.ecard_btn_recent);
		btnFavorite.setOnClickListener(favoriteOnClick);
		btnRecent.setOnClickListener(recentOnClick);
		gallery.setOnItemClickListener(galleryOnClick);
		createListView();
		fillGallery(1);
	}
	
	
	private void createListView(){
		// Set up our adapter
		String[] groups = getResources().getStringArray(R.array.ecards);
		// Row i of children belongs to group i, so R.array.ecards must list its groups in the same
		// order as these four arrays.
		String[][] children = { 
				getResources().getStringArray(R.array.ecard_romance), 
				getResources().getStringArray(R.array.ecard_occation), 
				getResources().getStringArray(R.array.ecard_festival),
				getResources().getStringArray(R.array.ecard_casual)
		};
		adpt = new MyExpandableListAdapter(this, groups, children);
		list.setAdapter(adpt);
	}
	
	private void fillGallery(int page) {
		// Pages start at 1; lower values leave the gallery untouched.
		if(page < 1) return;
		
		// This local list shadows the ExpandableListView field of the same name.
		List<Map<String,Object>> list = null;
		
		// Any exception while opening or reading leaves list null, shows the no-SD-card toast and
		// returns before a gallery adapter is set.
		try {
			EcardManager man = new EcardManager(this, LibraryManager.DB_PATH());
			list = man.getNewest(page, 5);
		} catch(Exception e) { 
			Logs.log(e.toString() + " - Main.fillGallery");
			Toast.makeText(this, getString(R.string.libcontent_no_sdcard), Toast.LENGTH_LONG).show();
		}
		
		if(list == null) return;

		// Trailing "more" tile: the gallery's last item, which galleryOnClick treats as "open
		// Newest".
		Map<String, Object> map = new HashMap<String,Object>();
		map.put(EcardManager.EC_COL_ID, "0");
		map.put(EcardManager.EC_COL_TYPE, "Newest");
		map.put(EcardManager.EC_COL_TEXT, "");
		map.put(EcardManager.EC_COL_THNAIL, "more.png");
		map.put(EcardManager.EC_COL_PIC, "more.png");
		map.put(EcardManager.EC_COL_FAVORITE, "N");
		list.add(map);
		
		GalleryAdapter adpt = new GalleryAdapter(this, list, 90);
		gallery.setAdapter(adpt);
	}
	
	View.OnClickListener favoriteOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(EcardViewer.KEY_FAVORITE, "Y");
			bundle.putString(EcardViewer.KEY_GROUP, "Favorite");

			Intent intent = new Intent(Ecard.this, EcardViewer.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	View.OnClickListener recentOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(EcardViewer.KEY_NEWEST, "Y");
			bundle.putString(EcardViewer.KEY_GROUP, "Newest");

			Intent intent = new Intent(Ecard.this, EcardViewer.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};
	
	AdapterView.OnItemClickListener galleryOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// fillGallery always appends the more tile last, so the final position opens the
			// Newest listing, the same as the Recent button.
			if(position == parent.getCount() - 1) {
				Bundle bundle = new Bundle();
				bundle.putString(EcardViewer.KEY_NEWEST, "Y");
				bundle.putString(EcardViewer.KEY_GROUP, "Newest");

				Intent intent = new Intent(Ecard.this, EcardViewer.class);
				intent.putExtras(bundle);
				startActivity(intent);				
				
			} else {
				String tap = (String)view.getTag();
				if(tap == null) return;
				
				// Tag format is "pic;fav;_id" (GalleryAdapter); only pic is used.
				String pic = tap.split(";")[0];
				
				Intent intent = new Intent(Ecard.this, EcardViewerFull.class);
				Bundle bundle = new Bundle();
				bundle.putString(EcardViewerFull.KEY_IMAGE, pic);
				bundle.putString(EcardViewerFull.KEY_GREETING, "");
				bundle.putString(EcardViewer.KEY_RETURN, "N");

				intent.putExtras(bundle);
				startActivity(intent);
				
			}
		}
	};
	
	ExpandableListView.OnChildClickListener listChildOnClick = new ExpandableListView.OnChildClickListener() { 
		@Override
		public boolean onChildClick(ExpandableListView parent, View view,
				int groupPosition, int childPosition, long id) {
			
			TextView v = (TextView) view;
			// The displayed text of the clicked child row becomes KEY_GROUP for EcardViewer.
			String group = v.getText().toString();
				
			Bundle bundle = new Bundle();
			bundle.putString(EcardViewer.KEY_GROUP, group);
			bundle.putString(EcardViewer.KEY_RETURN, if_return);

			Intent intent = new Intent(Ecard.this, EcardViewer.class);
			intent.putExtras(bundle);
			if(if_return.equals("Y")) {
				startActivityForResult(intent, INT_VIEWER_INTENT); 
			} else {
				startActivity(intent);			
			}

			// Returning false leaves the click unconsumed, so the list's default child-click
			// handling still runs.
			return false;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == INT_VIEWER_INTENT) { 
			// Other result codes are ignored and the screen stays open. On RESULT_OK, the reply's
			// data URI is copied onto this activity's launch intent, and the reply must carry
			// extras holding ReturnData.KEY_RESULT.
			if(resultCode == Activity.RESULT_OK) {
				Intent it = getIntent();
				it.setData(data.getData());
				ReturnData.returnData(Ecard.this, it, data.getExtras().getString(ReturnData.KEY_RESULT));
				finish();
			}
		}
	}
}
