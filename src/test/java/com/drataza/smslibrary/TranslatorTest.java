/*
 * Checks that LibraryOperator, a LibraryContent row and EcardViewerFull each start Translator with
 * their text under KEY_SOURCE. Translator must then show StubServer's answer: the text prefixed
 * with the target language in brackets. translatorOf builds the started Translator by hand and
 * waits until its box holds that answer, so no assert runs before the reply. Further tests cover
 * an empty source, a rotation during a request, and Back after a plain translation. They also
 * cover how EcardViewerFull merges a returned translation into its greeting, and what comes back
 * when the server is down.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.api.translate.Language;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The translate buttons open Translator, which asks the translation server (stand-in). */
public class TranslatorTest extends AppTest {

	@Before
	public void libraryAndServer() throws Exception {
		installLibrary();
		startServer();
	}

	/** What the stand-in answers for the language that Translator picks first. */
	private static String translated(String text) {
		// The bracketed part must equal the code StubServer takes from langpair, so this holds
		// only while Language's string form is the code Translator sends.
		return "[" + Language.values()[23] + "] " + text;
	}

	private static String shown(Activity translator) {
		return ((EditText) translator.findViewById(R.id.translator_txtb_txt)).getText().toString();
	}

	/** Starts the Translator that the screen started, and waits for the translation. */
	private static Translator translatorOf(Activity from, Intent started, final String text) {
		assertEquals(text, started.getStringExtra(Translator.KEY_SOURCE));
		final Translator translator = Robolectric.buildActivity(Translator.class, new Intent(started)).setup().get();
		// The answer arrives asynchronously, so reading the box right after setup could see it
		// before the reply; waitFor polls until the exact expected text is shown.
		waitFor(() -> shown(translator).equals(translated(text)));
		return translator;
	}

	@Test
	public void translatesTheTextOfAnOpenedTextAndOfAListRow() {
		LibraryOperator operator = start(LibraryOperator.class, LibraryOperator.KEY_CONTENT, "Hello there");
		operator.findViewById(R.id.libop_btn_translate).performClick();
		translatorOf(operator, shadowOf(operator).getNextStartedActivity(), "Hello there");

		Activity content = start(LibraryContent.class, LibraryContent.KEY_GROUP, "Friendship");
		// idle lets the list fill before getChildAt(0) reads the first row. That row's text is
		// what its translate button has to pass on.
		idle();
		View row = ((ListView) content.findViewById(R.id.libcontent_list)).getChildAt(0);
		String body = ((android.widget.TextView) row.findViewById(R.id.libcontent_item_text)).getText().toString();
		row.findViewById(R.id.libcontent_item_translate).performClick();
		translatorOf(content, shadowOf(content).getNextStartedActivity(), body);
	}

	@Test
	public void noTextOnlyShowsANotice() {
		Translator translator = start(Translator.class, Translator.KEY_SOURCE, "");
		idle();
		assertEquals(translator.getString(R.string.translator_nothing), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, translator.findViewById(R.id.translator_pgrb_loading).getVisibility());
		assertEquals("", shown(translator));

		// An e-card opened with only KEY_IMAGE has no greeting, so its translate button only warns
		// and starts no activity.
		EcardViewerFull full = start(EcardViewerFull.class, EcardViewerFull.KEY_IMAGE, "cake.png");
		full.findViewById(R.id.ecard_viewer_full_btn_translate).performClick();
		assertEquals(full.getString(R.string.ecardviewer_tran_no_gretting), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(full).getNextStartedActivity());
	}

	@Test
	public void aRotationKeepsTheScreenAndANewOneForgetsTheLastRequest() {
		// KEY_NEED_RESULT "Y" is the mode EcardViewerFull uses when it starts Translator for a
		// result, as translateGreeting checks below.
		ActivityController<Translator> asked = Robolectric.buildActivity(Translator.class,
				new Intent(RuntimeEnvironment.getApplication(), Translator.class)
						.putExtra(Translator.KEY_SOURCE, "Hello").putExtra(Translator.KEY_NEED_RESULT, "Y")).setup();
		Translator before = asked.get();
		Configuration turned = new Configuration(before.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// The Translator is read again from the controller after the change, so the wait checks
		// whichever instance now shows the screen. That instance must still receive the answer to
		// the request made before the turn.
		asked.configurationChange(turned);
		assertFalse(before.isFinishing());
		final Translator rotated = asked.get();
		waitFor(() -> shown(rotated).equals(translated("Hello")));

		// Started with no extras, Translator takes its text from the box when the translate button
		// is pressed.
		final Translator plain = start(Translator.class);
		((EditText) plain.findViewById(R.id.translator_txtb_txt)).setText("Good night");
		plain.findViewById(R.id.translator_btn_translate).performClick();
		waitFor(() -> shown(plain).equals(translated("Good night")));
		// Back after this plain translation gives RESULT_CANCELED, so nothing from the earlier
		// request is handed back.
		plain.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
	}

	/** Translates the e-card's greeting, leaves Translator with Back and takes the given choice. */
	private static void translateGreeting(EcardViewerFull full, int choice) {
		full.findViewById(R.id.ecard_viewer_full_btn_translate).performClick();
		Intent started = shadowOf(full).getNextStartedActivityForResult().intent;
		assertEquals("Y", started.getStringExtra(Translator.KEY_NEED_RESULT));
		Translator translator = translatorOf(full, started, "Happy birthday!");
		translator.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The result is passed back by hand. EcardViewerFull then shows a choice dialog: item 0
		// appends the translation on a new line and item 1 replaces the greeting, as the test
		// below shows.
		shadowOf(full).receiveResult(started, shadowOf(translator).getResultCode(), shadowOf(translator).getResultIntent());
		AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(choices).clickOnItem(choice);
	}

	@Test
	public void theTranslationOfAGreetingIsAppendedOrReplacesIt() {
		EcardViewerFull full = start(EcardViewerFull.class, EcardViewerFull.KEY_IMAGE, "cake.png",
				EcardViewerFull.KEY_GREETING, "Happy birthday!");
		EditText greeting = (EditText) full.findViewById(R.id.ecard_viewer_full_text);
		translateGreeting(full, 0);
		assertEquals("Happy birthday!\n" + translated("Happy birthday!"), greeting.getText().toString());

		// The greeting is reset, so the replace choice is checked against the original text rather
		// than the appended one.
		greeting.setText("Happy birthday!");
		translateGreeting(full, 1);
		assertEquals(translated("Happy birthday!"), greeting.getText().toString());

		// with the server down a new Translator translates nothing and hands nothing back
		server.stop();
		full.findViewById(R.id.ecard_viewer_full_btn_translate).performClick();
		final Translator translator = Robolectric.buildActivity(Translator.class,
				new Intent(shadowOf(full).getNextStartedActivityForResult().intent)).setup().get();
		// The wait matches the failure string, so the box must show translator_translatefailed and
		// not stay empty. Back then returns an empty string under the "RESULT" extra.
		waitFor(() -> shown(translator).equals(translator.getString(R.string.translator_translatefailed)));
		translator.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("", shadowOf(translator).getResultIntent().getStringExtra("RESULT"));
	}
}
