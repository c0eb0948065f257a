/*
 * Drives About through Robolectric and reads the intents that its buttons start: the version line,
 * mail, SMS and the Facebook page. Mail gets the error log attached only once Logs has written it.
 * The last test checks the ad banner in LibraryOperator against the stored ad setting and reads
 * the flag back with its one-argument form.
 */
package com.drataza.smslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;

/** The About screen and the ad banner. */
public class AboutTest extends AppTest {

	/**
	 * The mail button starts a chooser, and the mail itself is the chooser's EXTRA_INTENT;
	 * getNextStartedActivity also takes that chooser off the queue of started screens.
	 */
	private static Intent mailOf(About about) {
		about.findViewById(R.id.about_btn_contact_email).performClick();
		return shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void showsTheVersionAndReachesTheMaker() {
		About about = start(About.class);
		// The expected text is the title, a colon and a space, then the version string.
		assertEquals(about.getString(R.string.about_version_title) + ": " + about.getString(R.string.app_version),
				((TextView) about.findViewById(R.id.about_txtv_version)).getText().toString());

		Intent mail = mailOf(about);
		assertEquals(about.getString(R.string.app_dev_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// Nothing has logged in this test and the log folder is a fresh temporary one, so no
		// stream is attached.
		assertTrue(mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM) == null);

		about.findViewById(R.id.about_btn_contact_sms).performClick();
		Intent sms = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + about.getString(R.string.app_dev_tel), sms.getData().toString());

		about.findViewById(R.id.about_btn_facebook).performClick();
		Intent page = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals(about.getString(R.string.app_dev_fb), page.getData().toString());
	}

	@Test
	public void theErrorLogGoesWithTheMailWhenThereIsOne() {
		// Writes the log file under the temporary folder that AppTest set for this test.
		Logs.log("something failed");
		assertTrue(new File(Logs.LOG_FILE).exists());
		ArrayList<Uri> streams = mailOf(start(About.class)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(1, streams.size());
		assertEquals(Uri.fromFile(new File(Logs.LOG_FILE)), streams.get(0));
	}

	@Test
	public void aBannerIsAddedUnlessAdsWereTurnedOff() {
		LinearLayout adView = (LinearLayout) start(LibraryOperator.class).findViewById(R.id.libop_adview);
		assertEquals(1, adView.getChildCount());
		assertTrue(adView.getChildAt(0) instanceof AdView);

		// Turning ads off must leave the next screen's ad container with no children.
		GlobParams.adSet(RuntimeEnvironment.getApplication(), false);
		adView = (LinearLayout) start(LibraryOperator.class).findViewById(R.id.libop_adview);
		assertEquals(0, adView.getChildCount());
		assertFalse(GlobParams.adSet(RuntimeEnvironment.getApplication()));
	}
}
