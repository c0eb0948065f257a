/*
 * Opens LibraryOperator on one text and checks that previous and next move through the category in
 * the same order as a list built with the stored sort setting. It also checks that copy and share
 * carry the text. walk starts from the second entry so that both directions have a neighbour, and
 * it serves both sort orders.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** One text, its neighbours in the list's order, copy and share. */
public class LibraryOperatorTest extends AppTest {

	private static String text(LibraryOperator operator) {
		return ((TextView) operator.findViewById(R.id.libop_txtb_content)).getText().toString();
	}

	/**
	 * Opens the second Romance text of the list in the given order: next goes to the third, and
	 * previous twice to the first.
	 */
	private LibraryOperator walk(List<Map<String, Object>> list) {
		Map<String, Object> second = list.get(1);
		// The operator is given the text, its id and its category, with "N" for KEY_RETURN, unlike
		// the "Y" of pick mode.
		LibraryOperator operator = start(LibraryOperator.class, LibraryOperator.KEY_CONTENT, (String) second.get(LibraryManager.SMS_COL_BODY),
				LibraryOperator.KEY_DATA_ID, (String) second.get(LibraryManager.SMS_COL_ID),
				LibraryOperator.KEY_TYPE, "Romance", LibraryOperator.KEY_RETURN, "N");
		operator.findViewById(R.id.libop_textv_next).performClick();
		assertEquals(list.get(2).get(LibraryManager.SMS_COL_BODY), text(operator));
		operator.findViewById(R.id.libop_textv_pre).performClick();
		// Two steps back go from the third text to the second and then to the first.
		operator.findViewById(R.id.libop_textv_pre).performClick();
		assertEquals(list.get(0).get(LibraryManager.SMS_COL_BODY), text(operator));
		return operator;
	}

	@Test
	public void previousAndNextFollowTheListOrder() {
		installLibrary();
		// The list is built in SORT_BY_ZA order, which the operator must follow when no sort is
		// stored.
		List<Map<String, Object>> newestFirst = library().getSmsContent("Romance", 1, 0, Setting.SORT_BY_ZA);
		LibraryOperator operator = walk(newestFirst);
		// before the first text there is none: the text stays
		operator.findViewById(R.id.libop_textv_pre).performClick();
		assertEquals(newestFirst.get(0).get(LibraryManager.SMS_COL_BODY), text(operator));
	}

	@Test
	public void oldestFirstTurnsTheDirectionsAround() {
		installLibrary();
		Context app = RuntimeEnvironment.getApplication();
		// The sort setting is stored where the operator reads it, and the list is built from that
		// same stored value, so walk passes only if the operator follows it.
		GlobParams.setUserData(app, "String", Setting.KEY_SORT_BY, Setting.SORT_BY_AZ);
		walk(library().getSmsContent("Romance", 1, 0, Setting.get_sort_by(app)));
	}

	@Test
	public void copiesAndSharesTheText() {
		installLibrary();
		LibraryOperator operator = start(LibraryOperator.class, LibraryOperator.KEY_CONTENT, "Hello there");
		operator.findViewById(R.id.libop_btn_copy).performClick();
		// The android.text ClipboardManager, read as plain text.
		ClipboardManager clipboard = (ClipboardManager) operator.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello there", clipboard.getText().toString());

		operator.findViewById(R.id.libop_btn_share).performClick();
		Intent chooser = shadowOf(operator).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("Hello there", share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
