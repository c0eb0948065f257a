/*
 * Shows two rows, sort order and signature, built by fillList from the stored values. Tapping row
 * 0 opens a single-choice dialog and row 1 opens a text dialog; each saves through
 * GlobParams.setUserData and then calls fillList so the row shows the new value. get_sort_by and
 * get_signature are static readers that other screens can call without opening this one.
 */
package com.drataza.smslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings screen: the order of the lists and the signature appended to texts. Both are kept with
 * GlobParams.setUserData.
 */
public class Setting extends Activity {
	public static String SORT_BY_AZ = "AZ"; // oldest first
	public static String SORT_BY_ZA = "ZA"; // newest first
	public static String KEY_SORT_BY = "SORT_BY";
	public static String KEY_SIGNATURE = "SIGNATURE";

	private ListView list;

	/** Never null; an unset order means newest first. */
	public static String get_sort_by(Context context) {
		// An empty stored value falls back to SORT_BY_ZA. Every check in this class compares only
		// with SORT_BY_AZ, so any other stored value also reads as newest first.
		String sort = GlobParams.getUserData(context, "String", KEY_SORT_BY);
		if (sort.length() == 0) sort = SORT_BY_ZA;
		return sort;
	}

	/** Never null; "" when no signature was written. */
	public static String get_signature(Context context) {
		return GlobParams.getUserData(context, "String", KEY_SIGNATURE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		list = (ListView) findViewById(R.id.setting_list);
		list.setOnItemClickListener(listOnClick);
		fillList();
	}

	/**
	 * Rebuilds the whole adapter from the stored values on each call rather than updating rows in
	 * place; the row order here must match the positions tested in listOnClick.
	 */
	private void fillList() {
		List<Map<String, Object>> ls = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_recent);
		map.put("Operate", getString(R.string.setting_sort_by));
		map.put("Descr", getString(get_sort_by(this).equals(SORT_BY_AZ)
				? R.string.setting_sort_by_o_n : R.string.setting_sort_by_n_o));
		ls.add(map);

		map = new HashMap<String, Object>();
		map.put("pic", R.drawable.ic_menu_edit);
		map.put("Operate", getString(R.string.setting_signature));
		String signature = get_signature(this);
		// An empty signature shows the no-signature text instead of a blank line.
		map.put("Descr", signature.length() > 0 ? signature : getString(R.string.setting_no_signature));
		ls.add(map);

		list.setAdapter(new MySimpleAdapter(this, ls, R.layout.simple_selection_item,
				new String[] { "pic", "Operate", "Descr" }, new int[] { R.id.simple_selection_img_icon,
						R.id.simple_selection_txtv_text, R.id.simple_selection_txtv_descr }));
	}

	AdapterView.OnItemClickListener listOnClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Row 0 is the order, row 1 the signature.
			if (position == 0) chooseSort();
			else editSignature();
		}
	};

	private void chooseSort() {
		// Dialog index 0 is newest first and index 1 is oldest first, the reverse of the AZ/ZA
		// naming; the checked index and the saved value below both follow this order. For example,
		// a stored "AZ" checks index 1, and picking index 0 stores "ZA".
		String[] items = { getString(R.string.setting_sort_by_n_o), getString(R.string.setting_sort_by_o_n) };
		int checked = get_sort_by(this).equals(SORT_BY_AZ) ? 1 : 0;
		new AlertDialog.Builder(this).setTitle(getString(R.string.setting_sort_by))
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						GlobParams.setUserData(Setting.this, "String", KEY_SORT_BY, which == 1 ? SORT_BY_AZ : SORT_BY_ZA);
						fillList();
						dialog.dismiss();
					}
				}).create().show();
	}

	private void editSignature() {
		View v = LayoutInflater.from(this).inflate(R.layout.simple_text_dialog, null);
		final EditText txtb = (EditText) v.findViewById(R.id.txtb_simple_text_dialog);
		txtb.setText(get_signature(this));
		new AlertDialog.Builder(this).setTitle(getString(R.string.setting_signature)).setView(v)
				.setPositiveButton(getString(R.string.g_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Stored exactly as typed, with no trimming, so an empty box clears the
						// signature. Cancel has no listener, so cancelling saves nothing.
						GlobParams.setUserData(Setting.this, "String", KEY_SIGNATURE, txtb.getText().toString());
						fillList();
					}
				}).setNegativeButton(getString(R.string.g_cancel), null).create().show();
	}
}
