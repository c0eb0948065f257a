/*
 * Shows one page of e-cards at a time, six per page, in a Gallery, with the picked card shown
 * large beneath it. onCreate reads the intent extras into mode flags and calls fillList(1), which
 * queries EcardManager, installs a GalleryAdapter and passes the first item view to loadFullpic.
 * loadFullpic reads the tapped view's tag, shows the image from the local e-card directory or
 * downloads it and caches it there, then stores the tag plus position on imgFullPic. The favorite,
 * send, share, insert and full-view listeners all read that shared tag and do nothing while it is
 * null.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Image gallery of a group - with full view

public class EcardViewer extends Activity{
	
	/**
	 * Intent extra keys read in onCreate; apart from KEY_GROUP, each flag is enabled only by the
	 * exact string "Y".
	 */
	public static String KEY_GROUP = "GROUP";
	public static String KEY_RETURN = "RETURN";
	public static String KEY_FAVORITE = "FAVORITE";
	public static String KEY_NEWEST = "NEWEST";
	
	// Input
	private String group = "";
	/**
	 * Mode flags holding "Y" or "N"; if_favorite is checked before if_newest in fillList, so
	 * favorites win when both are set.
	 */
	private String if_return = "N";
	private String if_favorite = "N";
	private String if_newest = "N";
	
	// Var
	private int page_num = 1;
	
	// Intents ID
    public int INT_FULLVIEW_INTENT = 1;
    
	// UI
	private LinearLayout adView;
	private TextView txtvPage;
	private ImageButton btnNext;
	private ImageButton btnPrev;
	private ImageButton btnHome;
	private ImageButton btnFavorite;
	private Gallery gallery;
	private ImageView imgFullPic;
	/**
	 * Holds progress and loadTip; it stays visible with the failure text when a download fails.
	 */
	private LinearLayout loadView;
	private ProgressBar progress;
	private TextView loadTip;
	private LinearLayout viewOptions;
	private Button btnInsert;
	private ImageButton btnSMS;
	private ImageButton btnEmail;
	private ImageButton btnShare;
	private LinearLayout viewButtons;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before the findViewById calls below, or they return null.
		this.setContentView(R.layout.ecard_viewer);
	
		adView = (LinearLayout)findViewById(R.id.ecardviewer_adview);
		btnNext = (ImageButton)findViewById(R.id.ecardviewer_btn_next_page);
		btnPrev = (ImageButton)findViewById(R.id.ecardviewer_btn_prev_page);
		btnHome = (ImageButton)findViewById(R.id.ecardviewer_btn_home);
		txtvPage = (TextView)findViewById(R.id.ecardviewer_txtv_page_num);
		imgFullPic = (ImageView)findViewById(R.id.ecardviewer_img_fullpic);
		gallery = (Gallery)findViewById(R.id.ecardviewer_gallery);
		loadView = (LinearLayout)findViewById(R.id.ecardviewer_view_load);
		progress = (ProgressBar)findViewById(R.id.ecardviewer_progressbar);
		loadTip = (TextView)findViewById(R.id.ecardviewer_txtv_loadtip);
		viewOptions = (LinearLayout)findViewById(R.id.ecardviewer_view_option);
		viewButtons = (LinearLayout)findViewById(R.id.ecardviewer_view_icons);
		btnInsert = (Button)findViewById(R.id.ecardviewer_btn_insert);
		btnSMS = (ImageButton)findViewById(R.id.ecardviewer_btn_sms);
		btnEmail = (ImageButton)findViewById(R.id.ecardviewer_btn_email);
		btnShare = (ImageButton)findViewById(R.id.ecardviewer_btn_share);
		btnFavorite = (ImageButton)findViewById(R.id.ecardviewer_btn_favorite);
		
		// Click trigers
		btnNext.setOnClickListener(nextClick);
		// Only these listeners are wired here; a view left out of this list does nothing when
		// tapped.
		btnPrev.setOnClickListener(prevClick);
		btnHome.setOnClickListener(homeClick);
		imgFullPic.setOnClickListener(fullpicOnClick);
		gallery.setOnItemClickListener(galleryOnClick);
		btnFavorite.setOnClickListener(favOnClick);
		btnInsert.setOnClickListener(insertOnClick);
		btnSMS.setOnClickListener(mmsOnClick);
		btnEmail.setOnClickListener(emailOnClick);
		btnShare.setOnClickListener(shareOnClick);
		
		// Set AD
		AdSet.adSet(this, adView);
		
		// Load Content by intent
		Bundle extras = getIntent().getExtras();  
        // Default group when no extras are given
        if (extras == null){
            extras = new Bundle(); 
            extras.putString(KEY_GROUP, "Romance");
        }
        
		// Extras that lack a group key end the activity at once, even when other keys are present.
		if (extras.containsKey(KEY_GROUP)){
			// Input
			group = extras.getString(KEY_GROUP);
			// Return
			if (extras.containsKey(KEY_RETURN))
				if (extras.getString(KEY_RETURN).equals("Y")){
					if_return = "Y";
				}
			// Return mode swaps the send, email and share icons for the single insert button.
			if (if_return.equals("Y")){
				btnInsert.setVisibility(View.VISIBLE);
				viewButtons.setVisibility(View.GONE);
			}
			else {
				btnInsert.setVisibility(View.GONE);
				viewButtons.setVisibility(View.VISIBLE);
			}
			// Favorites
			if (extras.containsKey(KEY_FAVORITE))
				if (extras.getString(KEY_FAVORITE).equals("Y"))
					if_favorite = "Y";
			// Newest
			if (extras.containsKey(KEY_NEWEST))
				if (extras.getString(KEY_NEWEST).equals("Y"))
					if_newest = "Y";
			// Init
			// No library
			if (LibraryManager.DB_PATH().equals("")){
				// With an empty database path the list is never loaded and the gallery stays
				// empty.
				Updater.noDb(EcardViewer.this);
			}
			else {
	            // Load e-card list
	            try {
	            	// A failure on the first page is only logged, leaving the activity open with
	            	// no cards.
	            	fillList(1);
	            }catch(Exception e){
	            	Logs.log(e.toString() + " - LibraryContent.fillSMS");
	            }			
			}
		}
		else 
			this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only the full-view screen opened by fullpicOnClick uses this request code; any other
	    // result code is ignored.
	    if(requestCode == INT_FULLVIEW_INTENT){
	        if(resultCode == RESULT_OK){    
				// Return Data
	    		Intent intent = this.getIntent();
				Uri uri = data.getData();
				intent.setData(uri);
				// The picked file's uri and the full view's result string are passed back through
				// this activity's own intent before it closes.
				ReturnData.returnData(this, intent, data.getExtras().getString(ReturnData.KEY_RESULT));
				this.finish();     
	        }
	    }
	}//onActivityResult
	
	@Override
	public void  onConfigurationChanged(Configuration _newConfig){
		super.onConfigurationChanged(_newConfig);
	}
	
	/**
	 * Runs on every gallery tap and after each page load, always for the item at position 0 in the
	 * latter case.
	 */
	private void loadFullpic(View view, final int position){
		
		// The tag is split on semicolons; index 0 is the image file name and index 2 is the e-card
		// id used for favorites.
		final String tap = (String)view.getTag();
		
		// Divide tap content
		String pic = tap.split(";")[0];
		String _id = tap.split(";")[2];
		
		// Reset view
		viewOptions.setVisibility(View.GONE);
		btnFavorite.setVisibility(View.GONE);
		imgFullPic.setVisibility(View.GONE);
		// The tag is cleared first, so the action buttons are inert during the reset. It is then
		// set to tap;position just before loading starts, and the appended position does not shift
		// indexes 0 and 2.
		imgFullPic.setTag(null);
		progress.setVisibility(View.VISIBLE);
		loadTip.setText(getString(R.string.ecardviewer_load));
		loadTip.setVisibility(View.VISIBLE);
		loadView.setVisibility(View.VISIBLE);
		
		// Target image
		String cloudPic = GlobParams.ECARD_FULL_SIZE_URL + pic;
		String localPic = GlobParams.ecardDir() + pic;
		
		// Favorite
		loadStar(_id);
		
		// Touch trigers
		imgFullPic.setTag(tap + ";" + position);
		
		final File file = new File(localPic);
		
		// Load from local
		if (file.exists()){
			// A cached file that fails to decode or resize falls through to a fresh download
			// instead of ending the method.
			Bitmap bm = ImageWorker.getLocalBitmap(localPic);
			if (bm != null){
				Bitmap newBm = ImageWorker.imageToSize(this, bm, 800);
				// The full-size bitmap is freed once the resized copy exists; only the copy is
				// shown.
				bm.recycle();
				if (newBm != null){
					// Show image
					loadView.setVisibility(View.GONE);
					imgFullPic.setImageBitmap(newBm);
					imgFullPic.setVisibility(View.VISIBLE);
					viewOptions.setVisibility(View.VISIBLE);
					// End
					return;
				}
			}
		}
		
		// Load from Web
		
		ImageLoader imageLoader = new ImageLoader();
		
		// The callback checks the current tag, so a slow download for an earlier pick cannot
		// replace the image now on screen. For example, after a tap on position 2 and then
		// position 4, the position-2 result is dropped.
		ImageLoader.ImageCallback imageCallback = new ImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A download that ends after another card was picked is dropped.
				if (!(tap + ";" + position).equals(imgFullPic.getTag())) return;
				// On failure the spinner stops and the failure text stays, while the image and
				// options remain hidden.
				if (imageDrawable == null){
					Logs.log("bad image drwable. - PlaceViewer.loadPictures");
					progress.setVisibility(View.GONE);
					loadTip.setText(getString(R.string.ecardviewer_load_fail));
					return;
				}
				
				// Obtain image bitmap
				Bitmap bmImg = ImageWorker.drawableToBitmap(imageDrawable);
				
				if (bmImg == null){
					progress.setVisibility(View.GONE);
					loadTip.setText(getString(R.string.ecardviewer_load_fail));
					Logs.log("bad image bitmap. - PlaceViewer.loadPictures");
					return;
				}
				
				// Save pictures
				ImageWorker.writeImageByBitmap(bmImg, localPic, 100, true);

				// Resize view pic
				Bitmap newBmImg = ImageWorker.imageToSize(EcardViewer.this, bmImg, 800);
				// Recycled only after both the save to the cache path and the resize have used it.
				bmImg.recycle();
				
				// Show image
				if (newBmImg != null){
					loadView.setVisibility(View.GONE);
					imgFullPic.setImageBitmap(newBmImg);
					imgFullPic.setVisibility(View.VISIBLE);
					viewOptions.setVisibility(View.VISIBLE);
				}
				else {
					// Alert not available
					progress.setVisibility(View.GONE);
					loadTip.setText(getString(R.string.ecardviewer_load_fail));
				}
			}
		};
		// loadFullpic returns right after this call; the view updates happen later in imageLoaded.
		imageLoader.loadDrawable(cloudPic, imageCallback);
	}
	
	/**
	 * A favorite column value of "1" shows the filled star, and any other value shows the grey
	 * one. With no row the star stays hidden from the reset in loadFullpic.
	 */
	private void loadStar(String _id){
		// Check database if the picture is a favorite
		Map<String, Object> data = new EcardManager(EcardViewer.this, LibraryManager.DB_PATH()).getSingleItem(_id);
		if (data != null){
			String star = (String)data.get(EcardManager.EC_COL_FAVORITE);
			if (star == null) star = "";
			if (star.equals("1")){
				btnFavorite.setImageResource(R.drawable.ic_favorite);
				btnFavorite.setVisibility(View.VISIBLE);
			}
			else {
				btnFavorite.setImageResource(R.drawable.ic_favorite_grey);
				btnFavorite.setVisibility(View.VISIBLE);
			}
		}
	}
	
	
	/**
	 * Available only in return mode. It hands back a file uri for the cached image and closes, and
	 * it does nothing if the file was never saved.
	 */
	View.OnClickListener insertOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (imgFullPic.getTag() != null){
				// Divide tap content
				String tap = (String)imgFullPic.getTag();				
				String pic = tap.split(";")[0];
				
				File file = new File(GlobParams.ecardDir() + pic);
				if (file.exists()){
					Intent intent = EcardViewer.this.getIntent();
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					ReturnData.returnData(EcardViewer.this, intent, "");
					EcardViewer.this.finish();
				}
			}
		}
	};
	
	/**
	 * Sends the cached image with an empty sms_body through ACTION_SEND, always typed image/png
	 * whatever the file holds.
	 */
	View.OnClickListener mmsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (imgFullPic.getTag() != null){
				// Divide tap content
				String tap = (String)imgFullPic.getTag();				
				String pic = tap.split(";")[0];
				
				File file = new File(GlobParams.ecardDir() + pic);
				if (file.exists()){
					Uri uri = Uri.fromFile(file);
					// Go to send MMS
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra("sms_body", "");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
			        intent.setType("image/png");
			        startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Wraps the cached file's uri in a single-entry attachment map and passes it to
	 * Sendable.sendMultiple with null and empty-string remaining arguments.
	 */
	View.OnClickListener emailOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (imgFullPic.getTag() != null){
				// Divide tap content
				String tap = (String)imgFullPic.getTag();				
				String pic = tap.split(";")[0];
				
				File file = new File(GlobParams.ecardDir() + pic);
				if (file.exists()){   
		            // Go to send email
		            ArrayList<Map<String, Object>> attachments = new ArrayList<Map<String, Object>>();
		            Map<String, Object> obj = new HashMap<String, Object>();
		            obj.put(Sendable.KEY_ATTACHMENT, Uri.fromFile(file));
		            attachments.add(obj);
		            Sendable.sendMultiple(EcardViewer.this, null, null, attachments, "", "");
				}
			}
		}
	};
	
	/**
	 * Like mmsOnClick but without an sms_body extra, so any ACTION_SEND handler may take it.
	 */
	View.OnClickListener shareOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (imgFullPic.getTag() != null){
				// Divide tap content
				String tap = (String)imgFullPic.getTag();				
				String pic = tap.split(";")[0];
				
				File file = new File(GlobParams.ecardDir() + pic);
				if (file.exists()){
					Uri uri = Uri.fromFile(file);
					// Share image
					final Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_STREAM, uri);
			        intent.setType("image/png");
			        startActivity(intent);
				}
			}
		}
	};

	
	/**
	 * The tapped item view must carry the semicolon tag that loadFullpic splits.
	 */
	AdapterView.OnItemClickListener galleryOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			loadFullpic(view, position);
		}
	};
	
	/**
	 * Opens EcardViewerFull with the image name, an empty greeting, the id and the return flag;
	 * its answer arrives in onActivityResult.
	 */
	View.OnClickListener fullpicOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			
			if (imgFullPic.getTag() != null){
			
				// Divide tap content
				String tap = (String)imgFullPic.getTag();				
				String pic = tap.split(";")[0];
				String _id = tap.split(";")[2];
				
				Bundle bundle = new Bundle(); 
				bundle.putString(EcardViewerFull.KEY_IMAGE, pic); 
				bundle.putString(EcardViewerFull.KEY_GREETING, ""); 
				bundle.putString(EcardViewerFull.KEY_ECARDID, _id);
				bundle.putString(EcardViewerFull.KEY_RETURN, if_return);
				Intent secondPage = new Intent(EcardViewer.this, EcardViewerFull.class);
				secondPage.putExtras(bundle);
				startActivityForResult(secondPage, INT_FULLVIEW_INTENT);
			}
		}
	};
	
	View.OnClickListener homeClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			EcardViewer.this.finish();		
		}
	};
	
	/**
	 * No upper bound is checked here; whether a further page appears depends on what the query
	 * returns.
	 */
	View.OnClickListener nextClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			fillList(page_num + 1);
		}
	};
	
	/**
	 * On page 1 this asks for page 0, which fillList ignores, so the page stays at 1.
	 */
	View.OnClickListener prevClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {	
			fillList(page_num - 1);		
		}
	};
	
	/**
	 * Each tap re-reads the row before flipping it, so the star follows the stored value rather
	 * than the icon.
	 */
	View.OnClickListener favOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (imgFullPic.getTag() != null){
				// Divide tap content
				String tap = (String)imgFullPic.getTag();				
				String _id = tap.split(";")[2];
				
				// Read current star status
				Map<String, Object> data = new EcardManager(EcardViewer.this, LibraryManager.DB_PATH()).getSingleItem(_id);
				if (data != null){
					String star = (String)data.get(EcardManager.EC_COL_FAVORITE);					
					if (star == null) star = "";
					// The current flag is flipped, then loadStar re-reads the row to redraw the
					// star. A missing value counts as not starred, as in loadStar.
					if (star.equals("1"))
						new EcardManager(EcardViewer.this, LibraryManager.DB_PATH()).Star(_id, false);
					else
						new EcardManager(EcardViewer.this, LibraryManager.DB_PATH()).Star(_id, true);
					loadStar(_id);
				}
			}
		}
	};
	
	/**
	 * The parameter shadows the field. The field changes only after rows are returned, so a failed
	 * load keeps the old page: on page 3, a failed next call leaves page_num at 3.
	 */
	private void fillList(int page_num){
    	
    	// Page numbers start at 1; zero or negative requests change nothing.
    	if (page_num < 1)
    		return;

    	List<Map<String, Object>> rows = null;
    	try {
    		if (if_favorite.equals("Y")){
    			// Six rows per page in every mode; only the favorite and group queries take the
    			// user's sort setting.
    			rows = new EcardManager(EcardViewer.this, LibraryManager.DB_PATH()).getFavorite(page_num, 6, Setting.get_sort_by(EcardViewer.this));
    		}
    		else if (if_newest.equals("Y")){
    			rows = new EcardManager(EcardViewer.this, LibraryManager.DB_PATH()).getNewest(page_num, 6);
    		}
    		else {
    			rows = new EcardManager(EcardViewer.this, LibraryManager.DB_PATH()).getList(group, page_num, 6, Setting.get_sort_by(EcardViewer.this));
    		}
    	}
    	catch(Exception e){
    		Logs.log(e.toString() + " - EcardViewer.fillList");
    		// Any query exception leaves rows null, so the current gallery and page label stay
    		// unchanged.
    		Toast.makeText(EcardViewer.this, getString(R.string.libcontent_no_sdcard), Toast.LENGTH_LONG).show();
    	}
    	
    	// The new adapter replaces the old page. Position 0's view is built without a parent only
    	// to read its tag, so the first card of each page is shown large.
    	if (rows != null){
    		// Init adapter
        	GalleryAdapter gAdapt = new GalleryAdapter(this, rows, 65);
     	    // Show gallery
        	gallery.setAdapter(gAdapt);
        	// Show full pic
        	loadFullpic(gallery.getAdapter().getView(0, null, null), 0);
        	// Record Page number
    	    this.page_num = page_num;
    	    // Title with page number
    	    String str = this.getString(R.string.libcontent_page);
    	    // The "$1" marker in the page text is replaced by the number; page 2 turns "$1" into
    	    // "2".
    	    str = str.replace("$1", page_num + "");
    	    txtvPage.setText(str);
    	}
	}
}
