/*
 * Connects the game engine player to Google Play in-app billing and reports every outcome back as
 * a named message to one receiver game object through sendMessage. initIabHelper sets up
 * IabHelper, and IabPay refuses to buy until that setup has reported success. setSkuIdList
 * collects product ids and starts an inventory query whose listener caches details in mSkuInfo,
 * sends them as JSON-like text, consumes owned items and reports purchases still owned. A purchase
 * launched by IabPay returns through onActivityResult to the helper, whose listener reports
 * success and consumes the item only if its SKU is in mPayList.
 */
package com.synoto.warheart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.WindowManager;

import com.android.vending.billing.IInAppBillingService;
import com.example.android.trivialdrivesample.util.IabHelper;
import com.example.android.trivialdrivesample.util.IabResult;
import com.example.android.trivialdrivesample.util.Inventory;
import com.example.android.trivialdrivesample.util.Purchase;
import com.example.android.trivialdrivesample.util.SkuDetails;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.apache.http.util.EncodingUtils;

public class MainActivity extends UnityPlayerActivity {
	// 购买RequestCode
	static final int PURCHASE_REQUEST_CODE = 1254125580;

	/**
	 * Folder that writeFile creates if absent and writes into.
	 */
	private String applicationDir = "";

	/**
	 * Passed to IabHelper in initIabHelper.
	 */
	private String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAh5gPFATtlP4DpInT764CUuoldfqwMQfeF3bUmp8mf00IWZVQTqOcTmYCcQ4ERMCeF733ocYEm+0NkQCf5SihY72Zv+VIckYnuxDO7gm81und5bYlV/av5+Nn+bGAY9BpOzeyvGfcxtn1zL2ElpmqURTnLDq9pduvUu7oSYoizjn4JiPinwCs9547J6r/bGWaqWJs7ystmA8NH8eOoe/Iw4+6YacIs8Gt5AljIgLSkM+z4xEJ9gVx3n469povi7+KMVdkSr0nR3PmwJQlzftTC0u72AthWDt7FVMz8X89KcGKAtECj59Ya+qRW0wy9QvNHrNdoVKAf+SN3tLcGK8siwIDAQAB";
	/**
	 * Receiver object for every sendMessage call; each funcName sent must match a method on it.
	 */
	private String sdkUnityGameObject = "GooglePlaySDKReceiver";

	/**
	 * Stays null until initIabHelper runs, so getSkuDetails and the inventory path depend on that
	 * call coming first.
	 */
	private IabHelper mHelper = null;

	/**
	 * Set only in the setup callback, so it stays false until setup finishes, and IabPay then only
	 * logs.
	 */
	private Boolean isIabKO = false;

	/** * 存储商品信息 */
	private Hashtable<String, SkuDetails> mSkuInfo = null;
	/** * 存储商品listId */
	private ArrayList<String> mIdList = null;
	/** * 存储点击支付的商品 */
	private ArrayList<String> mPayList = null;

	/**
	 * Assigned when the billing service connects and cleared on disconnect; binding starts in
	 * onCreate and ends in onDestroy.
	 */
	IInAppBillingService mService;

	ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent serviceIntent = new Intent(
				"com.android.vending.billing.InAppBillingService.BIND");
		// Setting the package limits the bind to the Play Store app's billing service.
		serviceIntent.setPackage("com.android.vending");
		bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The collections are created here, so setSkuIdList and IabPay assume onCreate has already
		// run.
		mSkuInfo = new Hashtable<String, SkuDetails>();
		mIdList = new ArrayList<String>();
		mPayList = new ArrayList<String>();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
		}
		mHelper = null;
		if (mServiceConn != null) {
			unbindService(mServiceConn);
		}
	}

	public void initIabHelper() {
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		// Setup is asynchronous; the receiver gets "1" on success and "0" on failure via
		// initIabCallBack.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					isIabKO = false;
					sendMessage("initIabCallBack", "0");
				} else {
					isIabKO = true;
					sendMessage("initIabCallBack", "1");
				}
			}
		});
	}

	public Boolean isIabInitKO() {
		return isIabKO;
	}

	/**
	 * 执行Google支付
	 * 
	 * @param sku
	 */
	public void IabPay(String sku, String ourOrderId) {
		if (!isIabInitKO()) {
			System.out.println("hasn't init IapKO");
		} else {
			// The SKU is recorded before launching so mPurchaseFinishedListener can match the
			// returned purchase; flagEndAsync clears the helper's in-progress flag so an
			// unfinished earlier operation does not block the launch.
			mPayList.add(sku);
			mHelper.flagEndAsync();
			// ourOrderId goes in as the developer payload and comes back after "}" in the
			// paySuccessful message.
			mHelper.launchPurchaseFlow(this, sku, PURCHASE_REQUEST_CODE,
					mPurchaseFinishedListener,ourOrderId);
		}
	}

	public void setSkuIdList(String IdStr) {
		if (IdStr != null) {
			System.out.println(IdStr);
			// Splits on a literal pipe, e.g. "gem_10|gem_50" gives two ids; ids are appended, not
			// replaced, so repeated calls accumulate them and each call starts a new query.
			String[] _idList = IdStr.split("\\|");
			int len = _idList.length;
			for (int i = 0; i < len; i++) {
				System.out.println(_idList[i]);
				mIdList.add(_idList[i]);
			}
			getSkuDetails();
		}
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// The payload is not checked; every purchase is accepted
		return true;
	}

	private void consumePurchase(Purchase purchase) {
		mHelper.consumeAsync(purchase, mConsumeFinishedListener);
		// Removes only the first matching entry from mPayList.
		mPayList.remove(purchase.getSku());
	}

	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			System.out.println("mGotInventoryListener getSkuDetail");
			// Failure is only logged; the receiver gets no message.
			if (result.isFailure()) {
				System.out.println("get sku detail failure !"
						+ result.getResponse());
				System.out.println("get sku detail failure ! Msg:"
						+ result.getMessage());
			} else {

				// Owned purchases of the listed SKUs are gathered here and consumed in one batch
				// after the details are sent.
				ArrayList<Purchase> consumeList = new ArrayList<Purchase>();

				StringBuffer _skuInfoBuffer = new StringBuffer();
				// For id "a" the text becomes {, a newline,
				// "a":{"productId":"a","price":...,"description":"...",}, and a closing }; every
				// entry and its last field end in a comma, so the receiver must accept this exact
				// shape.
				_skuInfoBuffer.append("{\r\n");
				for (int i = 0; i < mIdList.size(); i++) {
					Purchase gasPurchase = inventory.getPurchase(mIdList.get(i));
					if (gasPurchase != null
							&& verifyDeveloperPayload(gasPurchase)) {
						consumeList.add(gasPurchase);
					}
					System.out.println("mIdList:" + mIdList.get(i));
					SkuDetails _info = inventory.getSkuDetails(mIdList.get(i));

					// An id with no details adds no entry to the text or to mSkuInfo.
					if (_info == null) {
						System.out.println("getSkuDetail _info is null");
						continue;
					} else {
						if (mSkuInfo != null) {
							mSkuInfo.put(mIdList.get(i), _info);
						} else {
							continue;
						}

						// json数据处理
						_skuInfoBuffer.append("\"" + mIdList.get(i) + "\"");
						_skuInfoBuffer.append(":{");
						_skuInfoBuffer.append("\"productId\":").append("\"")
								.append(_info.getSku()).append("\",");
						_skuInfoBuffer.append("\"price\":").append("\"")
								.append(_info.getPrice()).append("\",");
						_skuInfoBuffer.append("\"price_currency_code\":")
								.append("\"").append(_info.getPriceCurrencyCode())
								.append("\",");
						_skuInfoBuffer.append("\"title\":").append("\"")
								.append(_info.getTitle()).append("\",");
						_skuInfoBuffer.append("\"description\":").append("\"")
								.append(_info.getDescription()).append("\",");
						_skuInfoBuffer.append("},");
					}
				}
				_skuInfoBuffer.append("\r\n}");
				// 获取商品信息
				sendMessage("getSkuDetailSuccess",
						_skuInfoBuffer.toString());
				mHelper.flagEndAsync();
				// The batch consume is asynchronous, so the inventory below can still list the
				// items being consumed.
				mHelper.consumeAsync(consumeList,
						mMultiConsumeFinishedListener);

				// Walks every cached SKU, including ones cached by earlier queries, and for each
				// still owned sends its JSON, signature, "}" and payload joined together.
				Iterator<String> it = mSkuInfo.keySet().iterator();
				while (it.hasNext()) {
					String key = it.next();

					if(inventory.hasPurchase(key))
					{
						String _json = inventory.getPurchase(key).getOriginalJson();
						String _signature = inventory.getPurchase(key).getSignature();
						String _payLoad = inventory.getPurchase(key).getDeveloperPayload();

						System.out.println("QueryInventoryFinishedListener : " + _json
								+ "   sign:" + _signature+"payLoad:"+_payLoad);

						String payBackStr = _json + _signature  + "}" +_payLoad;
						sendMessage("checkUnSuccessfulOrder", payBackStr);
					}

				}
			}
		}
	};

	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				System.out.println("onConsumeFinished success");
			} else {
				System.out.println("onConsumeFinished failure");
			}
		}
	};

	IabHelper.OnConsumeMultiFinishedListener mMultiConsumeFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
										   List<IabResult> results) {
			System.out.println("List Purchase Consume success!");
		}
	};

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// A failure with a null purchase sends nothing to the receiver.
			if (result.isFailure()) {
				if (purchase != null) {
					sendMessage("payFail",purchase.getSku());
				}
			}
			else
			{
				// Only purchases whose SKU was recorded by IabPay are reported and consumed;
				// others are ignored.
				for(int i=0;i<mPayList.size();i++)
				{
					if(purchase.getSku().equals(mPayList.get(i))){
						String _json = purchase.getOriginalJson();
						String _signature = purchase.getSignature();
						System.out.println(_json);
						//读取支付成功返回的json
						String payBackStr = _json + _signature +
								 "}"+purchase.getDeveloperPayload();
						sendMessage("paySuccessful", payBackStr);
						mHelper.flagEndAsync();
						mHelper.consumeAsync(purchase,
								mConsumeFinishedListener);
						mPayList.remove(purchase.getSku());
					}
				}
			}
		}
	};


	private void savePayment(String orderJson) {
	}

	/**
	 * 获取商品数据
	 */
	public void getSkuDetails() {
		System.out.println("get sku detail");
		// The query runs on the UI thread, and any exception from it is only logged.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mHelper.queryInventoryAsync(mGotInventoryListener);
				} catch (Exception e) {
					System.out.println("queryInventoryAsync" + e.toString());
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult:" + requestCode + " , "
				+ resultCode + "," + data);
		// Only results for PURCHASE_REQUEST_CODE with RESULT_OK reach the helper, so a cancelled
		// flow never reaches mPurchaseFinishedListener.
		if (requestCode == PURCHASE_REQUEST_CODE) {
			// Pass on the activity result to the helper for handling
			if (resultCode == RESULT_OK) {
				try {
					if (!mHelper.handleActivityResult(requestCode, resultCode,
							data)) {
						// not handled by the helper, so pass it on
						super.onActivityResult(requestCode, resultCode, data);
					}
				} catch (IllegalStateException e) {
					// A helper in the wrong state is logged and the result is dropped.
					Log.d("onActivityResult", "GP IllegalStateException :" + e);
				}
			}
		}
	}

	public void sendMessage(String funcName, String value) {
		System.out.println("functionName:" + funcName + " Value:" + value);
		// Delivers value to method funcName on the receiver object.
		UnityPlayer.UnitySendMessage(sdkUnityGameObject, funcName, value);
	}

	/**
	 * Creates the folder and file if missing and overwrites the file with the string's bytes in
	 * the platform default charset; errors are printed, not rethrown.
	 */
	private void writeFile(String fileName, String writestr) throws IOException {
		try {
			File folder = new File(applicationDir);
			if (!folder.exists()) {
				folder.mkdirs();
			}
			File file = new File(folder, fileName);
			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fout = new FileOutputStream(file);
			byte[] bytes = writestr.getBytes();
			fout.write(bytes);
			fout.close();
		}

		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String readFile(String fileName) throws IOException {
		String res = "";
		try {
			// Reads from the app's private files, sized by available(), decoded as UTF-8; on any
			// error it returns an empty result.
			FileInputStream fin = openFileInput(fileName);
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public void StartDownloadApkActivity(String url){
		// Passes the url to DownloadApkActivity as the "url" extra.
		Intent intent = new Intent(this,DownloadApkActivity.class);
		intent.putExtra("url",url);
		this.startActivity(intent);
	}
}
