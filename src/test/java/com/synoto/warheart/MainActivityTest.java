/*
 * Tests MainActivity under Robolectric against the stubbed billing helper and Unity player. The
 * Unity stub logs each message under the tag Unity, so game() reads back from the log what the
 * activity sent to the game. Before building the activity, each test resets the static store and
 * payment switch, which are shared across tests. The tests cover service binding and the
 * keep-screen-on flag, billing setup, product queries, purchases and consumption, and an APK
 * served by a local HTTP server being handed to the installer.
 */
package com.synoto.warheart;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;

	@Before
	public void setUp() {
		// A fresh Inventory, so listings and purchases added by one test don't reach the next.
		IabHelper.sStore = new Inventory();
		IabHelper.sPaid = false;
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
	}

	/** What reached the game, "method: value" each. */
	private List<String> game() {
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			// The stub logs "GameObject.method: message"; stripping the receiver's name leaves,
			// for example, "initIabCallBack: 1".
			sent.add(item.msg.replaceFirst("^GooglePlaySDKReceiver\\.", ""));
		}
		return sent;
	}

	@Test
	public void startBindsBillingKeepsScreenOnAndDestroyUnbinds() {
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent bind = app.getNextStartedService();
		assertEquals("com.android.vending.billing.InAppBillingService.BIND", bind.getAction());
		assertEquals("com.android.vending", bind.getPackage());
		// The only bound connection must be the activity's own mServiceConn, and destroy must
		// unbind that same one.
		assertEquals(List.of(mActivity.mServiceConn), app.getBoundServiceConnections());
		assertNotEquals(0, mActivity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mController.destroy();
		assertEquals(List.of(mActivity.mServiceConn), app.getUnboundServiceConnections());
	}

	@Test
	public void initIabHelperTellsTheGame() {
		// isIabInitKO reads false until initIabHelper has run.
		assertFalse(mActivity.isIabInitKO());
		mActivity.initIabHelper();
		assertTrue(mActivity.isIabInitKO());
		assertEquals(List.of("initIabCallBack: 1"), game());
	}

	@Test
	public void setSkuIdListSendsListedDetailsAndConsumesOwnedPurchases() {
		IabHelper.sStore.addSkuDetails(new SkuDetails("a", "0.99", "USD", "Gem", "A gem"));
		IabHelper.sStore.addSkuDetails(new SkuDetails("b", "4.99", "EUR", "Sack", "Gems"));
		Purchase owned = new Purchase("b", "order7");
		IabHelper.sStore.addPurchase(owned);
		mActivity.initIabHelper();
		// c has no listing, so only a and b appear in the details. b is owned, so it is reported
		// as an unfinished order: its JSON, its empty stub signature, a "}" and the payload
		// order7. It is then consumed and leaves the store.
		mActivity.setSkuIdList("a|b|c");
		assertEquals(List.of("initIabCallBack: 1",
				"getSkuDetailSuccess: {\r\n"
						+ "\"a\":{\"productId\":\"a\",\"price\":\"0.99\",\"price_currency_code\":\"USD\",\"title\":\"Gem\",\"description\":\"A gem\",},"
						+ "\"b\":{\"productId\":\"b\",\"price\":\"4.99\",\"price_currency_code\":\"EUR\",\"title\":\"Sack\",\"description\":\"Gems\",},"
						+ "\r\n}",
				"checkUnSuccessfulOrder: " + owned.getOriginalJson() + owned.getSignature() + "}order7"), game());
		assertFalse(IabHelper.sStore.hasPurchase("b"));
	}

	@Test
	public void iabPayBuysOnlyOnceSetUpAndPaid() {
		// Before setup, IabPay sends nothing even though payment is allowed. After setup, an
		// unpaid attempt sends payFail with the sku, and a paid one sends paySuccessful and is
		// consumed, so gem1 is no longer owned.
		IabHelper.sPaid = true;
		mActivity.IabPay("gem1", "o1");
		assertEquals(List.of(), game());
		mActivity.initIabHelper();
		IabHelper.sPaid = false;
		mActivity.IabPay("gem1", "o2");
		IabHelper.sPaid = true;
		mActivity.IabPay("gem1", "o3");
		Purchase paid = new Purchase("gem1", "o3");
		assertEquals(List.of("initIabCallBack: 1", "payFail: gem1",
				"paySuccessful: " + paid.getOriginalJson() + paid.getSignature() + "}o3"), game());
		assertFalse(IabHelper.sStore.hasPurchase("gem1"));
	}

	@Test
	public void startDownloadApkActivityHandsTheServedApkToTheInstaller() throws Exception {
		byte[] apk = "apk bytes".getBytes();
		// Port 0 lets the system choose a free port, read back when building base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals("/game.apk");
			// For HttpServer, a length of -1 means no body is sent with the 404.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
			exchange.getResponseBody().write(found ? apk : new byte[0]);
			exchange.close();
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			mActivity.StartDownloadApkActivity(base + "/game.apk");
			Intent installer = Example.launchStarted(mActivity);
			assertEquals(Intent.ACTION_VIEW, installer.getAction());
			assertEquals("application/vnd.android.package-archive", installer.getType());
			// The installer's file URI points at the downloaded file, whose bytes must match the
			// served ones.
			assertArrayEquals(apk, Files.readAllBytes(new File(installer.getData().getPath()).toPath()));
			mActivity.StartDownloadApkActivity(base + "/missing.apk");
			// The 404 makes download return null, so no installer is started.
			assertNull(Example.launchStarted(mActivity));
		} finally {
			// Stopped in finally so the port is freed even when an assertion fails.
			server.stop(0);
		}
	}
}
