/*
 * Drives EmoticonInput. Taps on the icon grids insert codes as text, with image spans over them.
 * The parser tables are checked against the drawable names, and the send buttons are checked with
 * and without text.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Resources;
import android.text.Editable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The emoticon composer. */
public class EmoticonInputTest extends AppTest {

	/**
	 * page selects a ViewFlipper child; each page holds its own grid, and the item at position in
	 * that grid is clicked.
	 */
	private static void tap(EmoticonInput input, int page, int position) {
		ViewFlipper flipper = (ViewFlipper) input.findViewById(R.id.emoji_vf_input);
		GridView icons = (GridView) flipper.getChildAt(page).findViewById(R.id.ln_icons);
		icons.performItemClick(icons.getAdapter().getView(position, null, icons), position, position);
	}

	@Test
	public void aTapInsertsTheCodeAndShowsItsPicture() {
		EmoticonInput input = start(EmoticonInput.class);
		EditText editor = (EditText) input.findViewById(R.id.emoji_txtb_content);
		// Page 0 gives the text smiley ":-)", and page 1 gives a single-character emoji.
		tap(input, 0, 0);
		tap(input, 1, 0);
		Editable text = editor.getText();
		assertEquals(":-)\uE001", text.toString());
		MyImageSpan[] spans = text.getSpans(0, text.length(), MyImageSpan.class);
		assertEquals(2, spans.length);
		// The first span covers exactly the three characters of ":-)", from 0 to 3.
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(3, text.getSpanEnd(spans[0]));
		// The cursor sits after the inserted text: the 3 characters of ":-)" plus one emoji
		// character make 4.
		assertEquals(4, editor.getSelectionStart());
		// the last emoji page ends at the 474th entry of the table
		tap(input, 4, 71);
		assertEquals(":-)\uE001\uE057", editor.getText().toString());
	}

	@Test
	public void everyEmojiTextNamesItsOwnPicture() {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		assertEquals(474, EmojiSmileyParser.DEFAULT_SMILEY_TEXTS.length);
		assertEquals(474, EmojiSmileyParser.DEFAULT_SMILEY_RES_IDS.length);
		for (int i = 0; i < 474; i++) {
			// The drawable name is "e" plus the hex code without its first digit, so a character
			// with hex "e001" must name the entry "e001".
			String code = Integer.toHexString(EmojiSmileyParser.DEFAULT_SMILEY_TEXTS[i].charAt(0));
			assertEquals("e" + code.substring(1), res.getResourceEntryName(EmojiSmileyParser.DEFAULT_SMILEY_RES_IDS[i]));
		}
		// The smiley texts resource must hold one entry for each image of SmileyParser.
		assertEquals(SmileyParser.DEFAULT_SMILEY_RES_IDS.length, res.getStringArray(R.array.default_smiley_texts).length);
	}

	@Test
	public void sendsWhatWasWrittenBySmsAndEmail() {
		EmoticonInput input = start(EmoticonInput.class);
		((EditText) input.findViewById(R.id.emoji_txtb_content)).setText("Hi :-)");
		input.findViewById(R.id.emoji_btn_sms).performClick();
		assertEquals("Hi :-)", shadowOf(input).getNextStartedActivity().getStringExtra("SMS_NEW_BODY"));

		input.findViewById(R.id.emoji_btn_email).performClick();
		// Mail is wrapped in a chooser, and the wrapped intent carries the text.
		Intent chooser = shadowOf(input).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("Hi :-)", mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void emptyTextOnlyShowsANotice() {
		EmoticonInput input = start(EmoticonInput.class);
		input.findViewById(R.id.emoji_btn_sms).performClick();
		assertEquals(input.getString(R.string.emoji_nothing_to_send), ShadowToast.getTextOfLatestToast());
		input.findViewById(R.id.emoji_btn_email).performClick();
		// Neither click started a screen, since an SMS intent from the first click would also have
		// been returned here.
		assertNull(shadowOf(input).getNextStartedActivity());
	}
}
