/*
 * Builds each quick-text row itself instead of using SimpleAdapter's binding: getView inflates a
 * row and bindView fills it from the row map in mData. Each row gets three listeners: the edit
 * icon opens an editor dialog, a tap returns or forwards the body, and a long press offers delete
 * or highlight. Every change goes to the database through LibraryManager first, and mData is
 * changed only when the call reports 1. After a delete the handler message makes QuickText reload
 * the page from the database.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuickTextAdapter extends SimpleAdapter {
	private List<Map<String, Object>> mData;
	private Context mContext;
	private int mResource;
	private int mDropDownResource;
	private LayoutInflater mInflater;
	/**
	 * "Y" makes a tap return the body to the calling activity and finish it. Any other value opens
	 * LibraryOperator with the body.
	 */
	private String mReturn = "N";
	/**
	 * Receives message 1 after a successful delete.
	 */
	private Handler mHandler;
	public QuickTextAdapter(Context context, List<Map<String, Object>> data,
			int resource, String if_return, Handler handler) {
		super(context, data, resource, new String[] { LibraryManager.SMS_COL_ID }, new int[] { R.id.simple_selection_txtv_text });
		mContext = context;
		mData = data;
		mDropDownResource = resource;
		mResource = resource;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mReturn = if_return;
		mHandler = handler;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createViewFromResource(position, convertView, parent, mResource);
	}

	private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
		// A fresh row is inflated on every call and convertView is not reused, so each row's
		// listeners capture only its own position; they read its text and highlight from mData.
		View v = mInflater.inflate(resource, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.body = (TextView) v.findViewById(R.id.qt_item_txtv_text);
		holder.write = (ImageView) v.findViewById(R.id.qt_item_img_edit);
		v.setTag(holder);
		bindView(position, v);
		return v;
	}

	private void bindView(int position, final View view) {
		final int p = position;
		// Rows alternate backgrounds: even positions (0, 2, ...) get bg2 and odd positions get
		// bg1.
		if (position % 2 == 0) {
			view.setBackgroundResource(R.drawable.xml_listview_bg2);
		} else {
			view.setBackgroundResource(R.drawable.xml_listview_bg1);
		}
		final ViewHolder holder = (ViewHolder) view.getTag();
		final String _id = (String) mData.get(position).get(LibraryManager.QT_COL_ID);
		final String body = (String) mData.get(position).get(LibraryManager.QT_COL_BODY);
		final String highlight = (String) mData.get(position).get(LibraryManager.QT_COL_HIGHLIGHT);
		// Only the exact string "1" paints the body yellow; null or any other value clears the
		// background.
		if (highlight == null) holder.body.setBackgroundDrawable(null);
		else if (highlight.equals("1")) holder.body.setBackgroundColor(Color.YELLOW);
		else holder.body.setBackgroundDrawable(null);
		String textTag = "";
		// The tag has the form "id;highlight", with a missing or empty highlight written as 0: id
		// "7" with no highlight gives "7;0", and with "1" it gives "7;1".
		if (highlight == null) textTag = _id + ";0";
		else if (highlight.length() == 0) textTag = _id + ";0";
		else textTag = _id + ";" + highlight;
		holder.body.setText(body);
		holder.body.setTag(textTag);

		View.OnClickListener editOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				final AlertDialog dialog = new AlertDialog.Builder(
						mContext).create();
				// The highlight and body are read from mData when the click happens, not from the
				// bind-time locals, so an earlier edit or highlight toggle is what the editor
				// shows.
				View v = getEditor(p, _id, (String) mData.get(p).get(LibraryManager.QT_COL_HIGHLIGHT),
						(String) mData.get(p).get(LibraryManager.QT_COL_BODY), holder.body, dialog);
				dialog.setView(v);
				dialog.show();
			}
		};
		View.OnClickListener viewOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String body = (String) mData.get(p).get(LibraryManager.QT_COL_BODY);
				// The casts require mContext to be an Activity; QuickText passes itself.
				if (mReturn.equals("Y")) {
					ReturnData.returnData(((Activity) mContext), (((Activity) mContext).getIntent()), body);
					((Activity) mContext).finish();
				} else {
					Bundle bundle = new Bundle();
					bundle.putString(LibraryOperator.KEY_CONTENT, body);
					Intent intent = new Intent(mContext, LibraryOperator.class);
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			}
		};
		
		View.OnLongClickListener viewOnLongClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				// The order of these two entries sets the indexes matched below: 0 is delete and 1
				// is highlight.
				List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pic", R.drawable.ic_delete);
				map.put("Operate", mContext.getString(R.string.quicktext_delete));
				ls.add(map);
				
				map = new HashMap<String, Object>();
				map.put("pic", R.drawable.ic_highlight);
				map.put("Operate", mContext.getString(R.string.quicktext_highlight));
				ls.add(map);
				
				String[] s = {"pic", "Operate"};
				int[] id = {R.id.simple_selection_img_icon, R.id.simple_selection_txtv_text};
				MySimpleAdapter adpt = new MySimpleAdapter
				(mContext, ls, R.layout.simple_selection_item, s, id);
				DialogInterface.OnClickListener listOnClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Delete opens its own confirmation dialog; this selection dialog is
						// dismissed at the end either way.
						if (arg1 == 0) delete(p, _id, view);
						if (arg1 == 1) {
							TextView tv = (TextView) view.findViewById(R.id.qt_item_txtv_text);
							LibraryManager manager = new LibraryManager(mContext, LibraryManager.DB_PATH());
							int result = 0;
							int set_back = 0;
							// Toggles the highlight: a stored "1" is cleared, and anything else is
							// set. The view and mData change only when the database call returns
							// 1.
							if ("1".equals(mData.get(p).get(LibraryManager.QT_COL_HIGHLIGHT))) {
								result = manager.highlightQuickText(_id, false);
								set_back = 0;
							}
							else {
								result = manager.highlightQuickText(_id, true);
								set_back = 1;
							}
							if (result == 1) {
								if (set_back == 1) tv.setBackgroundColor(Color.YELLOW);
								else tv.setBackgroundDrawable(null);
								// The body is kept, and the highlight becomes "0" or "1" as a
								// string, matching what bindView compares against.
								setData(p, _id, (String) mData.get(p).get(LibraryManager.QT_COL_BODY), set_back + "");
							}
						}
						arg0.dismiss();
					}
				};
				String title = mContext.getString(R.string.main_list_quicktext);
				AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(
						title).setSingleChoiceItems(adpt, 0, listOnClick).create();
				dialog.show();
				// Returning true consumes the long press, so the row's tap listener does not also
				// run.
				return true;
			}
		};

		holder.write.setOnClickListener(editOnClick);
		view.setOnClickListener(viewOnClick);
		view.setOnLongClickListener(viewOnLongClick);
	}

	/**
	 * Asks for confirmation first. On success the row leaves mData and the list view, and QuickText
	 * reloads the page from the database.
	 */
	private void delete(final int p, final String _id, final View view) {
		AlertDialog dialog = new AlertDialog.Builder(mContext).create();
		dialog.setTitle(mContext.getString(R.string.quicktext_title));
		dialog.setMessage(mContext.getString(R.string.quicktext_delete_msg));
		DialogInterface.OnClickListener okClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				LibraryManager manager = new LibraryManager(mContext, LibraryManager.DB_PATH());
				int result = manager.delQuickText(_id);
				if (result == 1) {
					// Removing shifts every later row down by one. notifyDataSetChanged rebinds
					// the visible rows so their captured positions match again, before QuickText
					// reloads the page.
					mData.remove(p);
					notifyDataSetChanged();
					// This 1 must equal QuickText's HANDLER_REMOVE_VIEW for the reload to happen.
					mHandler.sendEmptyMessage(1);
					Toast.makeText(mContext,
			                mContext.getString(R.string.quicktext_delete_succ),
			                Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext,
			                mContext.getString(R.string.quicktext_delete_fail),
			                Toast.LENGTH_LONG).show();
				}
			}
		};
		DialogInterface.OnClickListener noClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
			}
		};
		dialog.setButton(mContext.getString(R.string.g_sure), okClick);
		dialog.setButton2(mContext.getString(R.string.g_no), noClick);
		dialog.show();
	}

	/**
	 * Builds the editor view, prefilled with the body. OK saves through editQuickText; on a result
	 * of 1 it updates mData, keeping the highlight hg it was given, and the row's text view. The
	 * dialog closes whether the save succeeded or failed.
	 */
	private View getEditor(final int p, final String _id, final String hg,
			final String body, final TextView txtv, final DialogInterface dialog) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.quick_text_editor, null);
		final EditText edit = (EditText) v.findViewById(R.id.qt_editor_text);
		Button okbtn = (Button) v.findViewById(R.id.qt_editor_btn_ok);
		Button cancelbtn = (Button) v.findViewById(R.id.qt_editor_btn_cancel);
		edit.setText(body);
		View.OnClickListener cancelClick = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		};
		View.OnClickListener okClick = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String body = edit.getText().toString();
				LibraryManager manager = new LibraryManager(mContext, LibraryManager.DB_PATH());
				int result = manager.editQuickText(_id, body);
				if (result == 1) {
					setData(p, _id, body, hg);
					txtv.setText(body);
					Toast.makeText(mContext,
			                mContext.getString(R.string.quicktext_edit_succ),
			                Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext,
			                mContext.getString(R.string.quicktext_edit_fail),
			                Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		};
		okbtn.setOnClickListener(okClick);
		cancelbtn.setOnClickListener(cancelClick);
		return v;
	}

	/**
	 * Replaces the row's map with a new one that holds only the three quick-text keys. A position
	 * at or past the end is ignored; e.g. with 5 rows, p 5 changes nothing.
	 */
	private void setData(int p, String _id, String body, String highlight) {
		if (p < mData.size()) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(LibraryManager.QT_COL_ID, _id);
			map.put(LibraryManager.QT_COL_BODY, body);
			map.put(LibraryManager.QT_COL_HIGHLIGHT, highlight);
			mData.set(p, map);
		}
	}

	/**
	 * Holds the row's body and edit views, stored as the row tag so bindView can reach them after
	 * inflation.
	 */
	static final class ViewHolder {
		public TextView body;
		public ImageView write;
	}
}
