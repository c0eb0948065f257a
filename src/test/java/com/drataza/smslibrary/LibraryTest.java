/*
 * Drives the library screens from the category list down to one text. The tests cover paging
 * through a category, starring texts into favorites, the newest list across categories, and the
 * return mode in which a picked text travels back through each screen's result. Screens started by
 * a tap are built with follow, or from the recorded request when a result is expected, and idle
 * lays out lists before their rows are read.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** Categories, pages, favorites, newest, and the pick for another app. */
public class LibraryTest extends AppTest {

	/** Opens the first category of the first group, as a tap on it does. */
	private static void tapFirstCategory(Library library) {
		ExpandableListView list = (ExpandableListView) library.findViewById(R.id.library_list);
		// Children exist only once the group is open and the looper has run the layout.
		list.expandGroup(0);
		idle();
		// Position 0 is the group row, so position 1 is the first category under it.
		View child = list.getChildAt(1);
		assertEquals("Romance", ((TextView) child).getText().toString());
		list.performItemClick(child, 1, list.getItemIdAtPosition(1));
	}

	private static ListView rows(Activity content) {
		// Runs the looper first so the list has its adapter and laid-out rows before it is read.
		idle();
		return (ListView) content.findViewById(R.id.libcontent_list);
	}

	private static String page(Activity content) {
		return ((TextView) content.findViewById(R.id.libcontent_txtv_page_num)).getText().toString();
	}

	private static String pageLabel(Activity content, int n) {
		// The page label resource holds $1 where the number goes; for page 2 it is replaced with
		// "2".
		return content.getString(R.string.libcontent_page).replace("$1", "" + n);
	}

	private static String body(ListView rows, int position) {
		// Builds a fresh row from the adapter, so rows that are not on screen can be read too.
		View row = rows.getAdapter().getView(position, null, rows);
		return ((TextView) row.findViewById(R.id.libcontent_item_text)).getText().toString();
	}

	@Test
	public void browsesACategoryPageByPage() {
		installLibrary();
		// Adds 31 Romance texts. With 5 rows on the second page, Romance ends with 35 texts, 30 on
		// page 1 and 5 on page 2, so the bundled library holds 4 of its own.
		for (int i = 1; i <= 31; i++) library().newSmsRecord("Romance", "More romance " + i);

		Library library = start(Library.class);
		tapFirstCategory(library);
		Activity content = follow(library);
		assertEquals("Romance", ((TextView) content.findViewById(R.id.libcontent_textv_title)).getText().toString());
		assertEquals(30, rows(content).getAdapter().getCount());
		assertEquals("More romance 31", body(rows(content), 0)); // newest first by default
		assertEquals(pageLabel(content, 1), page(content));

		content.findViewById(R.id.libcontent_btn_next_page).performClick();
		assertEquals(5, rows(content).getAdapter().getCount());
		assertEquals(pageLabel(content, 2), page(content));

		// past the last page and before the first nothing changes
		content.findViewById(R.id.libcontent_btn_next_page).performClick();
		assertEquals(pageLabel(content, 2), page(content));
		content.findViewById(R.id.libcontent_btn_prev_page).performClick();
		content.findViewById(R.id.libcontent_btn_prev_page).performClick();
		assertEquals(pageLabel(content, 1), page(content));
		// Back on page 1, the full 30 rows are loaded again.
		assertEquals(30, rows(content).getAdapter().getCount());
	}

	@Test
	public void starredTextsAreListedInFavorites() {
		installLibrary();
		Activity content = start(LibraryContent.class, LibraryContent.KEY_GROUP, "Friendship");
		ListView list = rows(content);
		String starred = body(list, 0);
		// getChildAt takes the laid-out row, whose star is wired to the list; a row from getView
		// would not be attached to it.
		View row = list.getChildAt(0);
		View star = row.findViewById(R.id.libcontent_item_favorite);
		star.performClick();

		Library library = start(Library.class);
		library.findViewById(R.id.library_btn_favorite).performClick();
		Activity favorites = follow(library);
		assertEquals(1, rows(favorites).getAdapter().getCount());
		assertEquals(starred, body(rows(favorites), 0));
		// the favorites show the category of each text
		View favRow = rows(favorites).getAdapter().getView(0, null, rows(favorites));
		assertEquals(View.VISIBLE, favRow.findViewById(R.id.libcontent_item_category).getVisibility());

		// a second tap on the same star unstars it
		star.performClick();
		// No favorites left gives null rather than an empty list.
		assertNull(library().getSmsFavorite(1, 0, Setting.get_sort_by(content)));
		library.findViewById(R.id.library_btn_favorite).performClick();
		// With nothing to show, the favorites screen sets no adapter at all.
		assertNull(rows(follow(library)).getAdapter());
	}

	@Test
	public void previousAndNextStepThroughTheFavoritesOfEveryCategory() {
		installLibrary();
		library().newSmsRecord("Jokes", "A starred joke");
		for (String type : new String[] { "Romance", "Friendship", "Jokes" }) {
			// Stars the newest text of each category, the joke just added among them, so the
			// favorites span three categories.
			library().starSms((String) library().getSmsContent(type, 1, 0, Setting.SORT_BY_ZA).get(0).get(LibraryManager.SMS_COL_ID), true);
		}
		Library library = start(Library.class);
		library.findViewById(R.id.library_btn_favorite).performClick();
		Activity favorites = follow(library);
		ListView list = rows(favorites);
		assertEquals(3, list.getAdapter().getCount());
		// The middle row, so that next and previous both have a row to reach.
		list.performItemClick(list.getChildAt(1), 1, 1);
		Activity operator = follow(favorites);
		TextView text = (TextView) operator.findViewById(R.id.libop_txtb_content);
		operator.findViewById(R.id.libop_textv_next).performClick();
		// Next and previous follow the favorites list across categories, not the category of the
		// current text.
		assertEquals(body(list, 2), text.getText().toString());
		operator.findViewById(R.id.libop_textv_pre).performClick();
		operator.findViewById(R.id.libop_textv_pre).performClick();
		assertEquals(body(list, 0), text.getText().toString());
	}

	@Test
	public void newestListsTheLatestTextsOfAllCategories() {
		installLibrary();
		library().newSmsRecord("Jokes", "A brand new joke");
		Library library = start(Library.class);
		library.findViewById(R.id.library_btn_recent).performClick();
		Activity newest = follow(library);
		ListView list = rows(newest);
		assertEquals(8, list.getAdapter().getCount());
		// The text added last heads the list.
		assertEquals("A brand new joke", body(list, 0));
		View first = list.getAdapter().getView(0, null, list);
		// endsWith allows a prefix before the category name in the label.
		assertTrue(((TextView) first.findViewById(R.id.libcontent_item_category)).getText().toString().endsWith("Jokes"));
	}

	@Test
	public void aPickedTextGoesBackThroughEveryScreen() {
		installLibrary();
		// "Y" puts the library in pick mode: each screen is opened for a result, and the operator
		// shows Insert.
		Library library = start(Library.class, Library.KEY_RETURN, "Y");
		tapFirstCategory(library);
		Intent toContent = shadowOf(library).getNextStartedActivityForResult().intent;
		// Built from the recorded request, since Robolectric does not launch the screen itself.
		Activity content = org.robolectric.Robolectric.buildActivity(LibraryContent.class, toContent).setup().get();
		ListView list = rows(content);
		String text = body(list, 0);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent toOperator = shadowOf(content).getNextStartedActivityForResult().intent;
		LibraryOperator operator = org.robolectric.Robolectric.buildActivity(LibraryOperator.class, toOperator).setup().get();
		View insert = operator.findViewById(R.id.libop_btn_insert);
		assertEquals(View.VISIBLE, insert.getVisibility());
		insert.performClick();
		assertTrue(operator.isFinishing());

		// Each result is handed to its caller in turn, operator to content and then content to
		// library, which then finishes with the text; receiveResult needs the request intent to
		// find the request code.
		shadowOf(content).receiveResult(toOperator, shadowOf(operator).getResultCode(), shadowOf(operator).getResultIntent());
		assertTrue(content.isFinishing());
		shadowOf(library).receiveResult(toContent, shadowOf(content).getResultCode(), shadowOf(content).getResultIntent());
		assertTrue(library.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(library).getResultCode());
		assertEquals(text, shadowOf(library).getResultIntent().getStringExtra(ReturnData.KEY_RESULT));
	}
}
