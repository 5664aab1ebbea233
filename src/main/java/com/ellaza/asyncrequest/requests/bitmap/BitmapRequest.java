/*
 * Loads a Bitmap from one of four sources recorded in the request's argument Bundle by a static
 * factory: an HTTP URI, a resource id, a file or an asset file descriptor. Optional preferred
 * width and height, also kept in the Bundle, drive a two-pass decode. A bounds-only pass reads the
 * image size, an integer sample size is derived from it, and a second pass decodes the scaled-down
 * pixels. execute checks the source keys in a fixed order and turns decode failures, a null bitmap
 * and out-of-memory into ResponseError.
 */
package com.ellaza.asyncrequest.requests.bitmap;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.ellaza.asyncrequest.Request;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.ellaza.asyncrequest.exceptions.NoSystemContextException;
import com.ellaza.asyncrequest.exceptions.RequestCanceledException;
import com.ellaza.asyncrequest.requests.http.HttpApacheClientRequest;
import com.ellaza.asyncrequest.requests.http.HttpRequest;
import com.ellaza.asyncrequest.requests.http.HttpRequestFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;

public class BitmapRequest extends Request<Bitmap> {

	/**
	 * URI sources are fetched through HTTP requests created by this shared factory.
	 */
	private static final HttpRequestFactory REQUEST_FACTORY = HttpApacheClientRequest.REQUEST_FACTORY;

	/**
	 * Bundle keys for the source. Each private constructor stores one of them, and execute checks
	 * them in the order URI, resource, file, descriptor.
	 */
	private static final String KEY_URI = "URI";
	private static final String KEY_RES_ID = "RES_ID";
	private static final String KEY_FILE = "FILE";
	private static final String KEY_FILE_DESC = "DESC";

	/**
	 * Bundle keys for the optional target size. An absent key reads back as 0, which means no
	 * limit in that dimension.
	 */
	private static final String KEY_PREFERED_WIDTH = "PREFERED_WIDTH";
	private static final String KEY_PREFERED_HEIGHT = "PREFERED_HEIGHT";

	public static BitmapRequest fromUri(Uri uri) {
		return new BitmapRequest(uri);
	}

	public static BitmapRequest fromResId(int resId) {
		return new BitmapRequest(resId);
	}

	public static BitmapRequest fromFile(File file) {
		return new BitmapRequest(file);
	}

	public static BitmapRequest fromAssetFileDescriptor(AssetFileDescriptor fileDescriptor) {
		return new BitmapRequest(fileDescriptor);
	}

	/**
	 * Stores no source, so execute throws IllegalStateException unless one of the source keys is
	 * added to the arguments first.
	 */
	public BitmapRequest() {
	}

	/**
	 * A null URI is rejected here, so execute never reads a null value under KEY_URI.
	 */
	private BitmapRequest(Uri uri) {
		if (uri == null)
			throw new IllegalArgumentException();

		getRequestArguments().putParcelable(KEY_URI, uri);
	}

	private BitmapRequest(int resId) {
		// A resource id of 0 is rejected up front.
		if (resId == 0)
			throw new IllegalArgumentException();

		getRequestArguments().putInt(KEY_RES_ID, resId);
	}

	private BitmapRequest(File file) {
		if (file == null)
			throw new IllegalArgumentException();

		getRequestArguments().putSerializable(KEY_FILE, file);
	}

	private BitmapRequest(AssetFileDescriptor fileDescriptor) {
		if (fileDescriptor == null)
			throw new IllegalArgumentException();

		getRequestArguments().putParcelable(KEY_FILE_DESC, fileDescriptor);
	}

	/**
	 * Only a value above 0 takes effect. Zero, negative values and NaN all fail the width > 0 test
	 * in execute and leave the width unconstrained.
	 */
	public void setPreferedWidth(float width) {
		getRequestArguments().putFloat(KEY_PREFERED_WIDTH, width);
	}

	public void setPreferedHeight(float height) {
		getRequestArguments().putFloat(KEY_PREFERED_HEIGHT, height);
	}

	/**
	 * Decodes on the calling thread and returns the bitmap, or throws ResponseError when the
	 * source cannot be read or decoded.
	 */
	@Override
	public Bitmap execute(@NonNull RequestContext rCtx)
			throws ResponseError, RequestCanceledException {
		try {
			Bundle args = getRequestArguments();

			float width = args.getFloat(KEY_PREFERED_WIDTH, 0);
			float height = args.getFloat(KEY_PREFERED_HEIGHT, 0);

			if (args.containsKey(KEY_URI)) {
				Uri uri = args.getParcelable(KEY_URI);

				HttpRequest httpRequest = REQUEST_FACTORY.createHttpRequest();
				httpRequest.setUri(uri);

				// The buffered wrapper makes mark and reset possible on the network stream, which
				// the two-pass decode below needs.
				BufferedInputStream inStream = new BufferedInputStream(
						httpRequest.execute(rCtx).getStream());
				try {
				Bitmap bitmap = null;

				// With no positive preferred size, the image is decoded in one pass at full size.
				if (!(width > 0) && !(height > 0)) {
					bitmap = BitmapFactory.decodeStream(inStream);
				} else {
					// The bounds pass reads from the stream, so it must be rewound before the real
					// decode. The mark limit lets reset() succeed however far that pass reads
					// past the mark.
					inStream.mark(Integer.MAX_VALUE);

					// inJustDecodeBounds makes the first pass fill only outWidth and outHeight,
					// without allocating pixels.
					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;

					BitmapFactory.decodeStream(inStream, null, bmpFactoryOptions);

					// Dividing the int dimension by the float preference gives a fractional ratio
					// that is rounded up. For example, a 1000x600 image with width 300 and no
					// height gives widthRatio ceil(3.33) = 4 and heightRatio 1.
					int heightRatio = height > 0 ? (int) Math.ceil(bmpFactoryOptions.outHeight / height) : 1;
					int widthRatio = width > 0 ? (int) Math.ceil(bmpFactoryOptions.outWidth / width) : 1;

					// The larger ratio wins so the tighter limit is met: with sample size 4, the
					// 1000x600 image decodes at about 250x150, under the width of 300. When both
					// ratios are 1, inSampleSize keeps its default.
					if (heightRatio > 1 || widthRatio > 1) {
						if (heightRatio > widthRatio) {
							bmpFactoryOptions.inSampleSize = heightRatio;
						} else {
							bmpFactoryOptions.inSampleSize = widthRatio;
						}
					}

					// Without clearing this flag, the second pass would again return only the
					// bounds and no bitmap.
					bmpFactoryOptions.inJustDecodeBounds = false;

					try {
						// A failed rewind is reported as ResponseError instead of decoding from
						// the middle of the stream.
						inStream.reset();
					} catch (IOException e) {
						throw new ResponseError(e);
					}

					bitmap = BitmapFactory.decodeStream(inStream, null, bmpFactoryOptions);

				}

				// BitmapFactory returns null for data it cannot decode, and that becomes a
				// ResponseError instead of a null result.
				if (bitmap == null) {
					throw new ResponseError("Cannot decode bitmap stream");
				}

				return bitmap;
				} finally {
					// Closing the buffered wrapper also closes the HTTP response stream, on
					// success and on failure alike. Close errors are only logged.
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else if (args.containsKey(KEY_RES_ID)) {
				// Resources come from the system context held by the request context. Without one,
				// the request fails with NoSystemContextException.
				Context sysContext = rCtx.getSystemContext();
				if (sysContext == null)
					throw new NoSystemContextException();

				int resId = args.getInt(KEY_RES_ID);
				Bitmap bitmap = null;

				if (!(width > 0) && !(height > 0)) {
					bitmap = BitmapFactory.decodeResource(sysContext.getResources(), resId);
				} else {


					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;

					// The resource is opened anew by each decode call, so no mark or reset is
					// needed between the two passes.
					BitmapFactory.decodeResource(sysContext.getResources(), resId, bmpFactoryOptions);

					int heightRatio = height > 0 ? (int) Math.ceil(bmpFactoryOptions.outHeight / height) : 1;
					int widthRatio = width > 0 ? (int) Math.ceil(bmpFactoryOptions.outWidth / width) : 1;

					if (heightRatio > 1 || widthRatio > 1) {
						if (heightRatio > widthRatio) {
							bmpFactoryOptions.inSampleSize = heightRatio;
						} else {
							bmpFactoryOptions.inSampleSize = widthRatio;
						}
					}

					bmpFactoryOptions.inJustDecodeBounds = false;

					bitmap = BitmapFactory.decodeResource(sysContext.getResources(), resId, bmpFactoryOptions);

				}

				if (bitmap == null) {
					throw new ResponseError("Cannot decode bitmap stream");
				}

				return bitmap;
			} else if (args.containsKey(KEY_FILE)) {
				// The file is read once for bounds and again for pixels, each time by absolute
				// path.
				File file = (File) args.getSerializable(KEY_FILE);
				Bitmap bitmap = null;

				if (!(width > 0) && !(height > 0)) {
					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				} else {


					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;

					BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);

					int heightRatio = height > 0 ? (int) Math.ceil(bmpFactoryOptions.outHeight / height) : 1;
					int widthRatio = width > 0 ? (int) Math.ceil(bmpFactoryOptions.outWidth / width) : 1;

					if (heightRatio > 1 || widthRatio > 1) {
						if (heightRatio > widthRatio) {
							bmpFactoryOptions.inSampleSize = heightRatio;
						} else {
							bmpFactoryOptions.inSampleSize = widthRatio;
						}
					}

					bmpFactoryOptions.inJustDecodeBounds = false;

					bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);

				}

				if (bitmap == null) {
					throw new ResponseError("Cannot decode bitmap stream");
				}

				return bitmap;
			} else if (args.containsKey(KEY_FILE_DESC)) {
				AssetFileDescriptor fileDescriptor = args.getParcelable(KEY_FILE_DESC);

				BufferedInputStream inStream = null;
				try {
					// If the descriptor's stream cannot be opened, the error is logged and
					// reported as ResponseError before any decode starts.
					inStream = new BufferedInputStream(fileDescriptor.createInputStream());
				} catch (IOException e) {
					e.printStackTrace();
					throw new ResponseError(e);
				}
				try {
				Bitmap bitmap = null;

				if (!(width > 0) && !(height > 0)) {
					bitmap = BitmapFactory.decodeStream(inStream);
				} else {
					// Same mark and reset rule as the URI branch: the mark limit covers the whole
					// bounds pass.
					inStream.mark(Integer.MAX_VALUE);

					BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
					bmpFactoryOptions.inJustDecodeBounds = true;

					BitmapFactory.decodeStream(inStream, null, bmpFactoryOptions);

					int heightRatio = height > 0 ? (int) Math.ceil(bmpFactoryOptions.outHeight / height) : 1;
					int widthRatio = width > 0 ? (int) Math.ceil(bmpFactoryOptions.outWidth / width) : 1;

					if (heightRatio > 1 || widthRatio > 1) {
						if (heightRatio > widthRatio) {
							bmpFactoryOptions.inSampleSize = heightRatio;
						} else {
							bmpFactoryOptions.inSampleSize = widthRatio;
						}
					}

					bmpFactoryOptions.inJustDecodeBounds = false;

					try {
						inStream.reset();
					} catch (IOException e) {
						throw new ResponseError(e);
					}

					bitmap = BitmapFactory.decodeStream(inStream, null, bmpFactoryOptions);

				}

				if (bitmap == null) {
					throw new ResponseError("Cannot decode bitmap stream");
				}

				return bitmap;
				} finally {
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Reached when no source key is present, as with the public no-arg constructor.
				throw new IllegalStateException();
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			throw new ResponseError(e);
		}
	}

}
