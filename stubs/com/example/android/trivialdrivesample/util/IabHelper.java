// Stand-in for Google Play billing: the helper answers at once from a store held in memory, since
// no Play Store is reached. The store takes no payment unless a test sets sPaid.
package com.example.android.trivialdrivesample.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	/** * The store's listing and the player's owned purchases */
	public static Inventory sStore = new Inventory();
	public static boolean sPaid = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	/**
	 * Calls the listener at once with success, unlike the sample's helper, which first binds to
	 * the Play billing service and reports asynchronously.
	 */
	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(0, "Setup successful"));
	}

	public void flagEndAsync() {
	}

	public void dispose() {
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		Purchase purchase = new Purchase(sku, payload);
		if (!sPaid) {
			listener.onIabPurchaseFinished(new IabResult(1, "Not paid"), purchase);
		} else {
			sStore.addPurchase(purchase);
			listener.onIabPurchaseFinished(new IabResult(0, "Paid"), purchase);
		}
	}

	/**
	 * Always false here; the sample's helper returns true for the request code its purchase flow
	 * used.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory"), new Inventory(sStore));
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		listener.onConsumeFinished(purchase, consume(purchase));
	}

	public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
		List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase purchase : purchases) {
			results.add(consume(purchase));
		}
		listener.onConsumeMultiFinished(purchases, results);
	}

	private IabResult consume(Purchase purchase) {
		sStore.mPurchaseMap.remove(purchase.getSku());
		return new IabResult(0, "Consumed " + purchase.getSku());
	}
}
