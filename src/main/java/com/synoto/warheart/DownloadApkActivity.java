/*
 * Shows a horizontal progress bar and downloads the APK at the intent's "url" extra on a
 * background thread into the app's external files folder. Back on the UI thread it hands the file
 * to the package installer and finishes. A non-200 status or any exception gives null, and then
 * the activity only finishes.
 */
package com.synoto.warheart;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadApkActivity extends Activity {
	private ProgressBar mProgressBar = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mProgressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);
		setContentView(mProgressBar);
		final String url = getIntent().getStringExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The download blocks on network I/O, so it runs off the UI thread and passes its
				// result back through runOnUiThread.
				final File apk = download(url);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (apk != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apk),
									"application/vnd.android.package-archive");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						}
						// This runs whether or not the download worked, so a failure just closes
						// the screen.
						finish();
					}
				});
			}
		}).start();
	}

	/**
	 * 下载apk到应用的外部文件夹
	 */
	private File download(String url) {
		System.out.println("download apk:" + url);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("download apk failure ! code:"
						+ conn.getResponseCode());
				return null;
			}
			int length = conn.getContentLength();
			// getContentLength gives -1 when the server sends no length; the bar then keeps its
			// default max and is never advanced.
			if (length > 0) {
				mProgressBar.setMax(length);
			}
			// Every download writes over the same update.apk.
			File apk = new File(getExternalFilesDir(null), "update.apk");
			InputStream in = conn.getInputStream();
			FileOutputStream fout = new FileOutputStream(apk);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				fout.write(buffer, 0, n);
				if (length > 0) {
					mProgressBar.incrementProgressBy(n);
				}
			}
			fout.close();
			in.close();
			return apk;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
