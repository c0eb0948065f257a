/*
 * Checks the Setting screen's two rows. Row 0 opens a sort list whose item 1 switches the default
 * SORT_BY_ZA to SORT_BY_AZ; row 1 opens a text dialog whose positive button stores the signature.
 * It then checks the effects on other screens: LibraryContent's first row equals the library's
 * first "Romance" text in AZ order, and LibraryOperator adds the signature after the opened text
 * on a new line.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** The order of the lists and the signature, chosen on the Setting screen and used. */
public class SettingTest extends AppTest {

	/**
	 * performItemClick goes through the list's item-click handling as a tap would. The idle before
	 * lets the rows exist for getChildAt, and the idle after lets the chosen dialog appear before
	 * the test reads it.
	 */
	private static void tapRow(Setting setting, int position) {
		idle();
		ListView list = (ListView) setting.findViewById(R.id.setting_list);
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	@Test
	public void theChosenOrderAndSignatureAreUsed() {
		installLibrary();
		Setting setting = start(Setting.class);
		assertEquals(Setting.SORT_BY_ZA, Setting.get_sort_by(setting));
		assertEquals("", Setting.get_signature(setting));

		tapRow(setting, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(Setting.SORT_BY_AZ, Setting.get_sort_by(setting));

		tapRow(setting, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.txtb_simple_text_dialog)).setText("Love, Ann");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Love, Ann", Setting.get_signature(setting));
		// the rows show what was chosen
		View row = ((ListView) setting.findViewById(R.id.setting_list)).getAdapter().getView(1, null, null);
		assertEquals("Love, Ann", ((TextView) row.findViewById(R.id.simple_selection_txtv_descr)).getText().toString());

		// the lists now begin with the oldest text
		Activity content = start(LibraryContent.class, LibraryContent.KEY_GROUP, "Romance");
		ListView rows = (ListView) content.findViewById(R.id.libcontent_list);
		String oldest = (String) library().getSmsContent("Romance", 1, 0, Setting.SORT_BY_AZ).get(0).get(LibraryManager.SMS_COL_BODY);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals(oldest, ((TextView) first.findViewById(R.id.libcontent_item_text)).getText().toString());

		// and a text opened to send carries the signature on a line of its own
		LibraryOperator operator = start(LibraryOperator.class, LibraryOperator.KEY_CONTENT, "Hi");
		assertEquals("Hi\nLove, Ann", ((TextView) operator.findViewById(R.id.libop_txtb_content)).getText().toString());
	}
}
