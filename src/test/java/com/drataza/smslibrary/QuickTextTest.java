/*
 * Drives the QuickText screen against the installed library. Texts are added through
 * QuickTextNewer, with its result fed back by hand; they are edited in a dialog, and highlighted
 * or deleted, after a confirmation, from a row's long-press menu. A tap on a row either opens
 * LibraryOperator or, when KEY_RETURN is "Y", finishes with the text as the result. The list
 * helper idles before reading the ListView, so rows reflect the latest adapter state. saved reads
 * the stored quick texts straight from the library, so screen and storage are checked separately.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Quick texts added, edited, deleted, highlighted, opened or handed back. */
public class QuickTextTest extends AppTest {

	private static ListView list(Activity quickText) {
		idle();
		return (ListView) quickText.findViewById(R.id.qt_list);
	}

	private static View row(Activity quickText, int position) {
		return list(quickText).getChildAt(position);
	}

	/**
	 * The list is read as getQuickText returns it; once the last text is deleted the test expects
	 * null here, not an empty list.
	 */
	private static List<Map<String, Object>> saved() {
		return library().getQuickText(1, 0);
	}

	@Test
	public void addsATextButNotAnEmptyOne() {
		installLibrary();
		QuickText quickText = start(QuickText.class);
		quickText.findViewById(R.id.qt_btn_write).performClick();
		// QuickText starts the editor for a result, and Robolectric does not run that activity by
		// itself. The test builds QuickTextNewer from the recorded intent, then hands its result
		// code and intent back through receiveResult.
		Intent toNewer = shadowOf(quickText).getNextStartedActivityForResult().intent;
		QuickTextNewer newer = Robolectric.buildActivity(QuickTextNewer.class, toNewer).setup().get();

		// An OK with an empty body shows the no-content notice and leaves the editor open, so no
		// empty text is ever saved.
		newer.findViewById(R.id.qt_newer_btn_ok).performClick();
		assertEquals(newer.getString(R.string.quicktext_newer_no_content), ShadowToast.getTextOfLatestToast());
		assertFalse(newer.isFinishing());

		((EditText) newer.findViewById(R.id.qt_newer_textb_body)).setText("On my way!");
		newer.findViewById(R.id.qt_newer_btn_ok).performClick();
		assertTrue(newer.isFinishing());
		shadowOf(quickText).receiveResult(toNewer, shadowOf(newer).getResultCode(), shadowOf(newer).getResultIntent());
		assertEquals(1, list(quickText).getAdapter().getCount());
		assertEquals("On my way!", ((TextView) row(quickText, 0).findViewById(R.id.qt_item_txtv_text)).getText().toString());
	}

	@Test
	public void editsDeletesAfterAskingAndHighlights() {
		installLibrary();
		library().addQuickText("Call me");
		library().addQuickText("Running late");
		QuickText quickText = start(QuickText.class);

		// Rows keep the order the texts were added in: row 0 is "Call me" and row 1 "Running
		// late", matching saved().get(0) and get(1).
		row(quickText, 0).findViewById(R.id.qt_item_img_edit).performClick();
		AlertDialog editor = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) editor.findViewById(R.id.qt_editor_text)).setText("Call me later");
		editor.findViewById(R.id.qt_editor_btn_ok).performClick();
		assertEquals("Call me later", saved().get(0).get(LibraryManager.QT_COL_BODY));
		assertEquals("Call me later", ((TextView) row(quickText, 0).findViewById(R.id.qt_item_txtv_text)).getText().toString());
		// the edited row keeps its new text through a highlight, and a long press is no tap
		assertTrue(row(quickText, 0).performLongClick());
		// Item 1 of the long-press menu toggles the highlight and item 0 deletes, as the asserts
		// further down show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		row(quickText, 0).performClick();
		assertEquals("Call me later", shadowOf(quickText).getNextStartedActivity().getStringExtra(LibraryOperator.KEY_CONTENT));

		row(quickText, 1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The highlight is stored as the string "1" or "0", and a second toggle on the same row
		// turns it back to "0".
		assertEquals("1", saved().get(1).get(LibraryManager.QT_COL_HIGHLIGHT));
		row(quickText, 1).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("0", saved().get(1).get(LibraryManager.QT_COL_HIGHLIGHT));

		row(quickText, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(2, saved().size()); // nothing goes before the answer
		// Only the positive button of the confirmation deletes. The idle that follows lets the
		// adapter refresh before its count and rows are read.
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, saved().size());
		assertEquals(1, list(quickText).getAdapter().getCount());
		assertEquals("Running late", ((TextView) row(quickText, 0).findViewById(R.id.qt_item_txtv_text)).getText().toString());

		// the last text leaves the screen too
		row(quickText, 0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(saved());
		// A child count of 0 checks that no row stays drawn after the adapter empties.
		assertEquals(0, list(quickText).getChildCount());
	}

	@Test
	public void aTapOpensTheTextOrHandsItBack() {
		installLibrary();
		library().addQuickText("See you soon");
		QuickText quickText = start(QuickText.class);
		row(quickText, 0).performClick();
		Intent opened = shadowOf(quickText).getNextStartedActivity();
		assertEquals(LibraryOperator.class.getName(), opened.getComponent().getClassName());
		assertEquals("See you soon", opened.getStringExtra(LibraryOperator.KEY_CONTENT));

		// With KEY_RETURN set to "Y" the screen acts as a picker. A tap finishes with RESULT_OK
		// and puts the text under ReturnData.KEY_RESULT instead of opening LibraryOperator.
		QuickText picker = start(QuickText.class, QuickText.KEY_RETURN, "Y");
		row(picker, 0).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals("See you soon", shadowOf(picker).getResultIntent().getStringExtra(ReturnData.KEY_RESULT));
	}
}
