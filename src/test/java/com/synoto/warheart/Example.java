/*
 * Drives MainActivity from system properties under Robolectric. It fills the in-memory store from
 * the listing property, builds the activity, then invokes each named method with string arguments
 * by reflection and prints any non-null result. When a call starts another activity, it runs that
 * DownloadApkActivity until it finishes and prints the installer intent it launched.
 */
package com.synoto.warheart;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.SkuDetails;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Android starts MainActivity, then the game calls its methods: -Dcalls="name arg arg;name...",
 * with the store's products in -Dlisting="id,price,currency,title,description|...". */
@RunWith(RobolectricTestRunner.class)
public class Example {
	@Test
	public void run() throws Exception {
		for (String product : System.getProperty("listing", "").split("\\|")) {
			String[] f = product.split(",");
			// Entries without exactly five fields are skipped, including the single empty entry
			// produced when listing is unset.
			if (f.length == 5) {
				IabHelper.sStore.addSkuDetails(new SkuDetails(f[0], f[1], f[2], f[3], f[4]));
			}
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (String call : System.getProperty("calls", "").split(";")) {
			// Splitting on runs of spaces gives the method name and then its arguments; for
			// example "IabPay gem1 o1" looks up IabPay(String, String).
			String[] words = call.trim().split(" +");
			// Every parameter is typed String, so only methods whose parameters are all Strings
			// can match.
			Class<?>[] types = new Class<?>[words.length - 1];
			Arrays.fill(types, String.class);
			Object answer = MainActivity.class.getMethod(words[0], types)
					.invoke(activity, (Object[]) Arrays.copyOfRange(words, 1, words.length));
			if (answer != null) {
				System.out.println(words[0] + " answers " + answer);
			}
			// peek leaves the intent queued, so launchStarted can still take it.
			if (shadowOf(activity).peekNextStartedActivity() != null) {
				Intent installer = launchStarted(activity);
				System.out.println("installer: " + (installer == null ? "none" : installer.toUri(0)));
			}
		}
	}

	/** Launches the DownloadApkActivity that from started and answers what it starts once it finishes. */
	static Intent launchStarted(Activity from) throws InterruptedException {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Activity started = Robolectric.buildActivity(DownloadApkActivity.class, intent).setup().get();
		// Polls up to 6000 times with 10 ms sleeps, about a minute. Each pass idles the main
		// looper so the download thread's runOnUiThread task can run and finish the activity.
		for (int i = 0; i < 6000 && !started.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(started.isFinishing());
		// Null when the download failed, since the activity then finishes without starting the
		// installer.
		return shadowOf(started).getNextStartedActivity();
	}
}
