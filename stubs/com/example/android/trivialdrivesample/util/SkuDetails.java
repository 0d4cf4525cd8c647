// Stand-in for Google Play billing: a product as the store lists it.
package com.example.android.trivialdrivesample.util;

public class SkuDetails {
	private String mSku;
	private String mPrice;
	private String mPriceCurrencyCode;
	private String mTitle;
	private String mDescription;

	/**
	 * Takes the fields directly; the sample's class parses them from store JSON.
	 */
	public SkuDetails(String sku, String price, String priceCurrencyCode, String title, String description) {
		mSku = sku;
		mPrice = price;
		mPriceCurrencyCode = priceCurrencyCode;
		mTitle = title;
		mDescription = description;
	}

	public String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}

	public String getPriceCurrencyCode() {
		return mPriceCurrencyCode;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDescription() {
		return mDescription;
	}
}
