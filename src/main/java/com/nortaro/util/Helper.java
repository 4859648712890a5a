package com.nortaro.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Store links, and the promoted apps' images for the exit dialog.
 */
public class Helper {
	private static final String NO_MARKET = "Could not open Android market, please install the market app.";

	/**
	 * Opens this app's page in the market app, else on the store's web site.
	 */
	public static void gotoApp(Activity activity) {
		String id = activity.getPackageName();
		if (!startView(activity, "market://details?id=" + id) && !startView(activity, "https://play.google.com/store/apps/details?id=" + id))
			Toast.makeText(activity, NO_MARKET, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens a promoted app's link.
	 */
	public static void gotoApp(Activity activity, String link) {
		if (!startView(activity, link))
			Toast.makeText(activity, NO_MARKET, Toast.LENGTH_SHORT).show();
	}

	private static boolean startView(Activity activity, String link) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	/**
	 * The image at url, from cacheDir when it was fetched before, else downloaded into cacheDir
	 * first. Null when it can't be had.
	 */
	public static Bitmap getBitmapFromUrl(File cacheDir, String url) {
		try {
			File file = new File(cacheDir, Integer.toHexString(url.hashCode()));
			if (!file.exists()) {
				// Downloaded beside it first, so a broken download leaves no cached file.
				File part = File.createTempFile("img", null, cacheDir);
				URLConnection conn = new URL(url).openConnection();
				conn.setConnectTimeout(2000);
				conn.setReadTimeout(1500);
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(part);
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
				out.close();
				in.close();
				part.renameTo(file);
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
