/*
 * Turns asset names into image locations. In kiosk mode the result is a file URI into the cache
 * manager's picture store; otherwise it is a URL made by prefixing the configured images base URL.
 * Size variants are named by inserting a suffix such as @2X, _T@2X, _D@2X or _L@2X, optionally
 * with _locale, before the first dot of the name. Each getter checks kiosk mode to choose between
 * makeLocalPath and makeImageUrl. decodeBitmapFromResource uses calculateInSampleSize to load a
 * resource scaled down by a power of two.
 */
package com.lorlalin.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.managers.CacheManager;

public class ImageUtils {

	/**
	 * Only the asset's name is used. A null or empty name yields null through either path builder.
	 */
	public static String getImageFullPath(Context context, DigitalAsset da) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, da.getName());
		}
		return getImageFullPath(context, da.getName());
	}

	public static String getImageFullPath(Context context, String imageLink) {

		if (TextUtils.isEmpty(imageLink)) { return null; }

		if (isKioskMode(context)) {
			return makeLocalPath(context, imageLink);
		}

		return makeImageUrl(context, imageLink);
	}

	/**
	 * Marks the name's first .png with _bw, or its first .jpg when the name contains .jpg. For
	 * example, logo.png gives logo_bw.png, and a name with neither comes back unchanged. No base
	 * URL or local path is added.
	 */
	public static String getBrandNotSelectedImagePath(Context context, String imageLink) {

		if (TextUtils.isEmpty(imageLink)) { return null; }

		String suffixedImageLink = imageLink.replaceFirst("\\.png", "_bw.png");
		if (imageLink != null && imageLink.contains(".jpg")) {
			suffixedImageLink = imageLink.replaceFirst("\\.jpg", "_bw.jpg");
		}
		return suffixedImageLink;
	}


	/**
	 * Same rule with _c, so logo.jpg gives logo_c.jpg.
	 */
	public static String getBrandSelectedImagePath(String imageLink) {

		if (TextUtils.isEmpty(imageLink)) { return null; }

		String suffixedImageLink = imageLink.replaceFirst("\\.png", "_c.png");
		if (imageLink != null && imageLink.contains(".jpg")) {
			suffixedImageLink = imageLink.replaceFirst("\\.jpg", "_c.jpg");
		}
		return suffixedImageLink;
	}

	public static String getImageL2XFullPath(Context context, DigitalAsset da) {

		return getImageL2XFullPath(context, da.getName());
	}

	public static String getImageL2XFullPath(Context context, String imageLink) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, imageLink, "_L@2X");
		}

		return makeImageUrl(context, imageLink, "_L@2X");
	}

	private static boolean isKioskMode(Context context) {
		return TacitApp.getInstance(context).getSettings().isKioskMode();
	}

	public static String getImage2XFullPath(Context context, DigitalAsset da) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, da, "@2X");
		}

		return makeImageUrl(context, da, "@2X");
	}


	public static String getImageT2XFullPath(Context context, DigitalAsset da) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, da, "_T@2X");
		}

		return makeImageUrl(context, da, "_T@2X");
	}

	public static String getImageT2XFullPath(Context context, String imageLink) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, imageLink, "_T@2X");
		}

		return makeImageUrl(context, imageLink, "_T@2X");
	}


	public static String getImage2XFullPath(Context context, String imageLink) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, imageLink, "@2X");
		}

		return makeImageUrl(context, imageLink, "@2X");
	}

	/**
	 * The locale affects only the remote URL; in kiosk mode the local file name carries no locale.
	 */
	public static String getImage2XFullPath(Context context, String imageLink, String locale) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, imageLink, "@2X");
		}

		return makeImageUrl(context, imageLink, "@2X", locale);
	}

	public static String getImageD2XFullPath(Context context, DigitalAsset da) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, da, "_D@2X");
		}

		return makeImageUrl(context, da, "_D@2X");
	}

	public static String getImageD2XFullPath(Context context, String imageLink) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, imageLink, "_D@2X");
		}

		return makeImageUrl(context, imageLink, "_D@2X");
	}

	public static String makeImageUrl(Context context, String imageLink) {
		Settings settings = TacitApp.getInstance(context).getSettings();
		// Plain concatenation with no separator, so the base URL must end with a slash. The custom
		// setup in DbgUtils appends one before storing its URLs.
		imageLink = settings.getImagesBaseUrl() + imageLink;
		return imageLink;
	}

	private static String makeImageUrl(Context context, DigitalAsset da, String prefix) {
		if (isKioskMode(context)) {
			return makeLocalPath(context, da, prefix);
		}

		return makeImageUrl(context, da.getName(), prefix);
	}

	public static String makeImageUrl(Context context, String imageLink, String prefix) {
		if (TextUtils.isEmpty(imageLink)) { return null; }

		final int extensionStart = imageLink.indexOf(".");
		if (extensionStart != -1) {
			Settings settings = TacitApp.getInstance(context).getSettings();
			imageLink = settings.getImagesBaseUrl()
					+ imageLink.substring(0, extensionStart)
					+ prefix
					+ imageLink.substring(extensionStart);

			return imageLink;
		} else {
			return null;
		}
	}

	private static String makeLocalPath(Context context, DigitalAsset da, String prefix) {

		return makeLocalPath(context, da.getName(), prefix);
	}

	/**
	 * Same insertion as makeImageUrl, but the result names a file in the cache manager's picture
	 * store and is returned as a file URI string. A name with no dot gives null.
	 */
	private static String makeLocalPath(Context context, String imageLink, String prefix) {
		if (TextUtils.isEmpty(imageLink)) { return null; }

		final int extensionStart = imageLink.indexOf(".");
		if (extensionStart != -1) {
			Settings settings = TacitApp.getInstance(context).getSettings();
			CacheManager cacheManager = TacitApp.getInstance(context).getCacheManager();
			imageLink = imageLink.substring(0, extensionStart)
					+ prefix
					+ imageLink.substring(extensionStart);
			return Uri.fromFile(cacheManager.getPicFile(imageLink)).toString();
		} else {
			return null;
		}
	}

	public static String makeLocalPath(Context context, String imageLink) {
		if (TextUtils.isEmpty(imageLink)) { return null; }

		CacheManager cacheManager = TacitApp.getInstance(context).getCacheManager();
		return Uri.fromFile(cacheManager.getPicFile(imageLink)).toString();
	}

	private static String makeImageUrl(Context context, String imageLink, String prefix, String locale) {
		if (TextUtils.isEmpty(imageLink)) { return null; }

		final int extensionStart = imageLink.indexOf(".");
		if (extensionStart != -1) {
			Settings settings = TacitApp.getInstance(context).getSettings();
			imageLink = settings.getImagesBaseUrl()
					+ imageLink.substring(0, extensionStart)
					+ "_"
					+ locale
					+ prefix
					+ imageLink.substring(extensionStart);

			return imageLink;
		} else {
			return null;
		}
	}

	/**
	 * Decodes twice. The first pass, with inJustDecodeBounds, only fills outWidth and outHeight
	 * without allocating pixels, which calculateInSampleSize needs. The second pass decodes at the
	 * chosen reduction.
	 */
	public static Bitmap decodeBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	/**
	 * Doubles the factor only while both half-dimensions divided by it stay above the request.
	 * Example: 2000x1500 with a 500x500 request has halves 1000 and 750. Both exceed 500, so the
	 * factor becomes 2. Then 1000/2 = 500 is not above 500, so 2 is returned and the image decodes
	 * at 1000x750. An image no larger than requested gives 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((height > reqHeight) || (width > reqWidth)) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}
}
