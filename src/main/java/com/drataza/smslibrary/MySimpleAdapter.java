/*
 * Passes everything straight to SimpleAdapter: each map in data fills one row of resource, with
 * the value under from[i] going into the view whose id is to[i].
 */
package com.drataza.smslibrary;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SimpleAdapter for the choice rows of the dialogs: a picture id under "pic" and its words under
 * "Operate", shown in simple_selection_item.
 */
public class MySimpleAdapter extends SimpleAdapter {
	public MySimpleAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
	}
}
