// Stand-in for Google Play billing: the store's record of a purchase. The stand-in store holds no
// signing key, so a purchase carries no signature.
package com.example.android.trivialdrivesample.util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Purchase {
	private String mSku;
	private String mDeveloperPayload;
	private String mOriginalJson;

	public Purchase(String sku, String developerPayload) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		Map<String, String> record = new HashMap<String, String>();
		record.put("productId", sku);
		record.put("developerPayload", developerPayload);
		mOriginalJson = new JSONObject(record).toString();
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return "";
	}
}
