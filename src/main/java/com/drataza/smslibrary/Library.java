/*
 * Shows message categories in an expandable list built from string-array resources. Tapping a
 * child opens LibraryContent for that category, and the favorite and recent buttons open it in
 * those modes. When started with RETURN "Y", a category is opened for a result, and its text is
 * passed on to this activity's caller through ReturnData before finishing. The picked text thus
 * crosses both screens.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Library extends Activity 
{ 
	/**
	 * Request code that onActivityResult checks to know the reply came from LibraryContent.
	 */
	private int INT_LIBCONTENT_INTENT = 1;
	
    private ExpandableListView list;
    private MyExpandableListAdapter adpt;
    private LinearLayout titleBar;
    private FrameLayout btnFavorite;
    private FrameLayout btnRecent;
    public static String KEY_RETURN = "RETURN";
    /**
     * "Y" when this activity's caller expects a text back; any other value means browse-only.
     */
    private String if_return = "N";
    
    public void onCreate(Bundle icicle) 
    {        
        super.onCreate(icicle);
        setContentView(R.layout.library);
        
        titleBar=(LinearLayout)findViewById(R.id.titlebar);
        
        list = (ExpandableListView)findViewById(R.id.library_list);
        list.setOnChildClickListener(listChildOnClick);
        
        btnFavorite=(FrameLayout)findViewById(R.id.library_btn_favorite);
        btnRecent=(FrameLayout)findViewById(R.id.library_btn_recent);
        
        btnFavorite.setOnClickListener(favoriteOnClick);
        btnRecent.setOnClickListener(recentOnClick);
        
        Bundle bundle = this.getIntent().getExtras();
		// Without extras the screen acts as browse-only.
		if (bundle==null)
		{
			bundle=new Bundle();
			bundle.putString(KEY_RETURN,"N");
		}
		
		// Only an exact "Y" turns on return mode; a missing key or a null value leaves it off.
		if (bundle.containsKey(KEY_RETURN) && bundle.getString(KEY_RETURN)!=null && bundle.getString(KEY_RETURN).equals("Y"))
		{
			if_return="Y";
		}

        createListView();        
    }
    
    private void createListView()
    {
    	String groups[] = getResources().getStringArray(R.array.groups);
        String children0[] = getResources().getStringArray(R.array.gruop_romance);
        String children1[] = getResources().getStringArray(R.array.gruop_friend);
        String children2[] = getResources().getStringArray(R.array.gruop_greeting);
        String children3[] = getResources().getStringArray(R.array.group_humor);
        String children4[] = getResources().getStringArray(R.array.group_motivation);
        String children5[] = getResources().getStringArray(R.array.group_occation);
        String children6[] = getResources().getStringArray(R.array.group_festival);
        String children7[] = getResources().getStringArray(R.array.group_chinese);
        // The order of these arrays must follow the order of R.array.groups, since both are handed
        // to the adapter together.
        String children[][] = {children0,children1,children2,children3,children4,children5,children6,children7};   
        
        adpt = new MyExpandableListAdapter(this, groups, children);
        list.setAdapter(adpt);
    }
    
    ExpandableListView.OnChildClickListener listChildOnClick = new ExpandableListView.OnChildClickListener()
	{
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
    	{
    		// The child view's label itself is sent as the category name, so the label text must
    		// match what LibraryContent and its database expect.
    		TextView txtv=(TextView)v;
    		String group=txtv.getText().toString();
    		
    		Bundle bundle = new Bundle();
        	bundle.putString(LibraryContent.KEY_GROUP, group);
        	// LibraryContent reads this under its own KEY_RETURN, "RETURN", so both constants must
        	// hold the same string.
        	bundle.putString(EcardViewer.KEY_RETURN, if_return);
        	
        	Intent intent = new Intent(Library.this, LibraryContent.class);
        	intent.putExtras(bundle);
        	// Only in return mode is the reply awaited, so a chosen text can flow back through
        	// onActivityResult.
        	if (if_return.equals("Y"))
        	{
        		startActivityForResult(intent, INT_LIBCONTENT_INTENT);
        	}
        	else
        	{
        		startActivity(intent);
        	}

			// Returning false leaves the click unmarked as handled.
			return false;
			
		}
	};
	
	View.OnClickListener favoriteOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Bundle bundle = new Bundle();
        	bundle.putString(LibraryContent.KEY_FAVORITE,"Y");
        	bundle.putString(LibraryContent.KEY_GROUP, "Favorite");
        	
        	Intent intent = new Intent(Library.this,LibraryContent.class);
        	intent.putExtras(bundle);
        	// Favorites open with startActivity and no RETURN flag, so that screen runs
        	// browse-only.
        	startActivity(intent);
		}
	};
	
	View.OnClickListener recentOnClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Bundle bundle = new Bundle();
        	bundle.putString(LibraryContent.KEY_NEWEST,"Y");
        	bundle.putString(LibraryContent.KEY_GROUP, "Newest");
        	
        	Intent intent = new Intent(Library.this,LibraryContent.class);
        	intent.putExtras(bundle);
        	// Newest opens the same way as Favorite, with startActivity and no RETURN flag.
        	startActivity(intent);
		}
	};
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        if (requestCode==INT_LIBCONTENT_INTENT)
        {
			// A cancel leaves this screen open. On RESULT_OK the text goes back to this activity's
			// own caller, and the activity closes.
			if (resultCode==RESULT_OK)
			{
				String result=data.getExtras().getString(ReturnData.KEY_RESULT);
				ReturnData.returnData(this,this.getIntent(),result);
				finish();
			}
        }
    }
    
}
