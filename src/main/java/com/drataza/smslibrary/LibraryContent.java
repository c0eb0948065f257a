/*
 * Lists messages, one page at a time, for a category, the favorites or the newest entries, from
 * LibraryManager's database. Mode flags come from intent extras in onCreate. fillList loads a page
 * and stores page_num only after the load works, so the prev and next buttons step from the last
 * page shown. Tapping a message opens LibraryOperator for a result, and a returned text is passed
 * to this activity's caller through ReturnData.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Map;

public class LibraryContent extends Activity
{
	/**
	 * Extras keys shared with Library, which starts this activity.
	 */
	public static String KEY_GROUP="GROUP";
	public static String KEY_RETURN="RETURN";
	public static String KEY_FAVORITE="FAVORITE";
	public static String KEY_NEWEST="NEWEST";

	private ListView listView;
	private ImageButton btnHome;
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private TextView txtvPage;
	private TextView txtvTitle;
	private LinearLayout adView;
	private String group="";
	/**
	 * These flags hold "N" unless the extras carry an exact "Y".
	 */
	private String if_return="N";
	private String if_favorite="N";
	private String if_newest="N";
	
	private int INT_OP_INTENT = 0;
	
	/**
	 * The page now shown, counting from 1; only fillList changes it.
	 */
	private int page_num=1;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.library_content);
		
		adView=(LinearLayout)findViewById(R.id.libcontent_adview);
		txtvTitle=(TextView)findViewById(R.id.libcontent_textv_title);
		listView=(ListView)findViewById(R.id.libcontent_list);
		btnHome=(ImageButton)findViewById(R.id.libcontent_btn_home);
		btnNext=(ImageButton)findViewById(R.id.libcontent_btn_next_page);
		btnPrev=(ImageButton)findViewById(R.id.libcontent_btn_prev_page);
		txtvPage=(TextView)findViewById(R.id.libcontent_txtv_page_num);
		
		btnNext.setOnClickListener(nextClick);
		btnPrev.setOnClickListener(prevClick);
		btnHome.setOnClickListener(homeClick);
		
		AdSet.adSet(this,adView);
		
		Bundle bundle = this.getIntent().getExtras();
		
		if (bundle==null)
		{
			// Without extras the screen falls back to the "Romance" category.
			bundle=new Bundle();
			bundle.putString(KEY_GROUP, "Romance");
		}
		
		if (bundle.containsKey(KEY_GROUP))
		{
			group=bundle.getString(KEY_GROUP);
			txtvTitle.setText(group);
			
			if (bundle.containsKey(KEY_RETURN) && bundle.getString(KEY_RETURN).equals("Y"))
			{
				if_return="Y";
			}
			
			if (bundle.containsKey(KEY_FAVORITE) && bundle.getString(KEY_FAVORITE).equals("Y"))
			{
				if_favorite="Y";
			}
			
			if (bundle.containsKey(KEY_NEWEST) && bundle.getString(KEY_NEWEST).equals("Y"))
			{
				if_newest="Y";
			}
	        
	        listView.setOnItemClickListener(listItemOnClick);
	        
	        // An empty database path means no database is there; Updater.noDb handles that and the
	        // list stays empty.
	        if (LibraryManager.DB_PATH().equals(""))
			{
				Updater.noDb(this);
			}
			else
			{
				try
		        {
					// Errors while loading the first page are logged so the screen still opens.
					fillList(1);
		        }
	 	    	catch(Exception e)
				{
					Logs.log(e.toString()+" - LibraryContent.fillSMS");
				}
			}
			
		}
		else
		{
			// Reached only when extras exist but lack KEY_GROUP, since a null bundle gets a
			// default group.
			finish();
		}
	}
	
	AdapterView.OnItemClickListener listItemOnClick=new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			TextView txtview = (TextView)v.findViewById(R.id.libcontent_item_text);
			String txt=txtview.getText().toString();
			if (txt==null) txt="";
			// The row id comes from the text view's tag, so the list adapter must set it for each
			// item.
			String _id=(String)txtview.getTag();
			
			Bundle bundle = new Bundle();
			bundle.putString(LibraryOperator.KEY_CONTENT, txt);
			bundle.putString(LibraryOperator.KEY_RETURN,if_return);
			bundle.putString(LibraryOperator.KEY_FAVORITE,if_favorite);
			bundle.putString(LibraryOperator.KEY_DATA_ID,_id);
			// "Newest" and "Favorite" are no real categories, so no type is passed for them.
			if (!group.equals("Newest") && !group.equals("Favorite"))
			{
				bundle.putString(LibraryOperator.KEY_TYPE, group);
			}
			
			Intent intent = new Intent(LibraryContent.this,LibraryOperator.class);
			intent.putExtras(bundle);
			// Always awaited, even in browse-only mode; onActivityResult acts only on RESULT_OK.
			startActivityForResult(intent,INT_OP_INTENT);
			
		}
	};
	
	View.OnClickListener homeClick=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			finish();
		}
	};
	
	View.OnClickListener nextClick=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// If the manager returns null for the next page, fillList returns early and page_num
			// stays put.
			fillList(page_num+1);
		}
	};
	
	View.OnClickListener prevClick=new View.OnClickListener()
	{
		public void onClick(View v)
		{
			// fillList ignores page 0, so pressing prev on page 1 does nothing.
			fillList(page_num-1);
		}
	};
	
	private void fillList(int page)
	{
		if (page>=1)
		{
			List<Map<String, Object>> items =null;
			// Category labels are shown only in the favorite and newest lists.
			boolean hideCategory = true;
			try
			{
				if (if_favorite.equals("Y"))
				{
					items=new LibraryManager(this, LibraryManager.DB_PATH()).getSmsFavorite(page, 0, Setting.get_sort_by(this));
					hideCategory = false;
				}
				else if(if_newest.equals("Y"))
				{
					items=new LibraryManager(this, LibraryManager.DB_PATH()).getSmsNewest(page, 0);
					hideCategory = false;
				}
				else
				{
					items=new LibraryManager(this, LibraryManager.DB_PATH()).getSmsContent(group, page, 0, Setting.get_sort_by(this));
				}
				
				// Null means nothing to show; the old adapter and page number stay.
				if (items==null)
				{
					return;
				}
			}
			catch(Exception e)
			{
				Logs.log(e.toString()+" - LibraryContent.fillList");
		        // Any loading error is reported with the no-SD-card message.
		        Toast.makeText(this, getString(R.string.libcontent_no_sdcard), Toast.LENGTH_LONG).show();
				return;
			}
			
			LibraryContentAdapter adpt = new LibraryContentAdapter(this, items, R.layout.library_content_item, hideCategory);
			listView.setAdapter(adpt);
			
			page_num=page;
			// The "$1" placeholder gets the page number, e.g. 3 for the third page.
			txtvPage.setText(getString(R.string.libcontent_page).replace("$1",""+page));
		}
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (requestCode==INT_OP_INTENT)
        {
			if (resultCode==RESULT_OK)
			{
				// RESULT_OK without KEY_RESULT tells this activity's caller the pick was cancelled
				// and closes the screen.
				if (!data.getExtras().containsKey(ReturnData.KEY_RESULT))
				{
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				
				String result=data.getExtras().getString(ReturnData.KEY_RESULT);
				// A null result is passed on as an empty string.
				if (result==null) result="";
				ReturnData.returnData(this, this.getIntent(), result);
				finish();
			}
        }
        
    }
	
}
