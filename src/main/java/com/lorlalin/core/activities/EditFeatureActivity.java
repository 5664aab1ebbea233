/*
 * Screen for creating or editing a restaurant feature: title, description, price, date range and
 * schedule, a photo, and an optional tweet. onCreate fills fields from the intent and then from
 * saved state. Photo, frequency and POS price are chosen in other activities, and their results
 * come back through onActivityResult, which feeds the photo through a shared temp file into a crop
 * step. Saving validates the fields, then creates or updates the feature. A local photo is
 * uploaded only after that request succeeds, and saved() returns the feature and finishes. Request
 * listeners are detached in onPause and re-attached in onResume.
 */
package com.lorlalin.core.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.ellaza.asyncrequest.AsyncResult;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilityScheduleInfo;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.FeatureInfo;
import com.lorlalin.core.api.model.PosMenuItem;
import com.lorlalin.core.api.model.PriceInfo;
import com.lorlalin.core.api.model.UploadResult;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class EditFeatureActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Intent keys. A missing restaurant id reads as 0. A null feature means a new one is created.
	 * A non-empty POS menu list switches the price field to POS selection.
	 */
	public static final String EXTRA_RESTAURANT_ID = "RESTAURANT_ID";
	public static final String EXTRA_FEATURE_INFO = "FEATURE_INFO";
	public static final String EXTRA_POS_MENU = "POS_MENU";

	/**
	 * Runs when the "rotate camera" alert is confirmed; only the positive button does anything. It
	 * offers a chooser with gallery pick as the main intent and camera capture as an extra option.
	 * It reads the static mFileTemp, so onCreate must already have set it.
	 */
	@SuppressLint("ParcelCreator")
	public static final class FeatureAction extends AlertFragment.ClickAction<EditFeatureActivity>
	{
		@Override
		public void onClick(EditFeatureActivity activity, AlertFragment dialog, int which)
		{
			switch (which)
			{
				case DialogInterface.BUTTON_POSITIVE:
				{
					final Intent galleryIntent = new Intent();
					galleryIntent.setType("image/*");
					galleryIntent.setAction(Intent.ACTION_PICK);

					final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes straight into the temp file. onActivityResult then skips
					// the copy step, because the returned URI is absent or points at that same
					// file.
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileTemp));
					cameraIntent.putExtra("return-data", true);

					final String title = activity.getString(R.string.msg_choose_picture);
					final Intent chooserIntent = Intent.createChooser(galleryIntent, title);
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] {cameraIntent});
					activity.startActivityForResult(chooserIntent, REQUEST_CODE_SELECT_PICTURE);
				} break;
			}
		}
	}

	/**
	 * Picture and crop codes share one switch in onActivityResult with the frequency and price
	 * codes below, so all four values must stay distinct.
	 */
	private static final int REQUEST_CODE_SELECT_PICTURE = 1;
	private static final int REQUEST_CODE_CROP_PHOTO = 2;

	/**
	 * These keys serve two purposes: they are the extras exchanged with FrequencyActivity, and
	 * they are the keys in the saved-instance bundle.
	 */
	private static final String KEY_EFFECTIVE_DATE = "EFFECTIVE_DATE";
	private static final String KEY_EXPIRY_DATE = "EXPIRY_DATE";
	private static final String KEY_AVAILABILIRY_SCHEDULE_INFO = "AVAILABILIRY_SCHEDULE_INFO";
	private static final String KEY_PHOTO_URL = "PHOTO_URL";
	private static final String KEY_CROPPED_PHOTO_URL = "CROPPED_PHOTO_URL";
	private static final String KEY_POS_MENU_ITEM = "POS_MENU_ITEM";

	private static final int REQUEST_CODE_FREQUENCY = 1001;
	private static final int REQUEST_CODE_PRICE = 1002;
	
	public String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own instance. The pattern is
	 * two-digit day, two-digit month and four-digit year, separated by dots.
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>()
	{
		@Override
		protected SimpleDateFormat initialValue()
		{
			return new SimpleDateFormat("dd.MM.yyyy", Locale.US);
		}
	};

	private EditText mTitleTxt;
	private EditText mDescriptionTxt;
	private EditText mPriceTxt;
	/**
	 * An EditText used as a button: a touch-up opens FrequencyActivity instead of allowing text
	 * entry.
	 */
	private EditText mFrequencyBtn;
	private EditText mTwitterTxt;
	private ImageView mImgView;
	/**
	 * mPhotoUri is the feature's existing image or the last chosen one. mCroppedPhotoUri is set
	 * only after a successful crop, and takes precedence wherever a photo is shown or uploaded.
	 */
	private Uri mPhotoUri;
	private Uri mCroppedPhotoUri;
	private DisplayImageOptions mOptions;

	private int mRestaurantId;
	private FeatureInfo mFeatureInfo;
	private PriceInfo mPriceInfo;
	private ArrayList<PosMenuItem> mPosMenuHierarchy;
	private Date mEffectiveDate;
	private Date mExpiryDate;
	private ImageButton mEditBtn;
	private AvailabilityScheduleInfo mAvailabilitySchedule;

	/**
	 * POS item chosen in PosMenuActivity; it stays null until one is picked.
	 */
	private PosMenuItem mPosMenuItem;
	
	/**
	 * Pending requests. They are non-null only while a request is in flight, and each one is
	 * cleared in its listener's onPostProcessing.
	 */
	private AsyncResult<FeatureInfo> mEditFeatureAsyncResult;
	private AsyncResult<UploadResult> mUploadAsyncResult;
	
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mOptions = getDefaultImageOptions();

		// The temp file goes to external storage when it is mounted, and to app-private storage
		// otherwise.
		final String state = Environment.getExternalStorageState();	
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			mFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
		}
		else
		{
			mFileTemp = new File(getFilesDir(), TEMP_PHOTO_FILE_NAME);
		}

		final Intent intent = getIntent();
		mRestaurantId = intent.getIntExtra(EXTRA_RESTAURANT_ID, 0);
		mFeatureInfo = intent.getParcelableExtra(EXTRA_FEATURE_INFO);

		mPosMenuHierarchy = intent.getParcelableArrayListExtra(EXTRA_POS_MENU);
		if (mFeatureInfo != null)
		{
			mEffectiveDate = mFeatureInfo.getEffectiveDate();
			mExpiryDate = mFeatureInfo.getExpiryDate();
			mPriceInfo = mFeatureInfo.getPriceInfo();
			mAvailabilitySchedule = mFeatureInfo.getAvailabilitySchedule();

			String imgUrl = "";
			if (mFeatureInfo.getDigitalAsset() != null)
			{
				imgUrl = ImageUtils.getImageD2XFullPath(this, mFeatureInfo.getDigitalAsset());
			}
			// An empty URL becomes null, so the placeholder image is shown instead of a failed
			// load.
			mPhotoUri = TextUtils.isEmpty(imgUrl) ? null : Uri.parse(imgUrl);
		}

		// This runs after the intent block, so restored values override the ones taken from the
		// feature.
		if (savedInstanceState != null)
		{
			mEffectiveDate = (Date) savedInstanceState.getSerializable(KEY_EFFECTIVE_DATE);
			mExpiryDate = (Date) savedInstanceState.getSerializable(KEY_EXPIRY_DATE);
			mAvailabilitySchedule = savedInstanceState.getParcelable(KEY_AVAILABILIRY_SCHEDULE_INFO);
			mPhotoUri = savedInstanceState.getParcelable(KEY_PHOTO_URL);
			mCroppedPhotoUri = savedInstanceState.getParcelable(KEY_CROPPED_PHOTO_URL);
			mPosMenuItem = savedInstanceState.getParcelable(KEY_POS_MENU_ITEM);
		}
		setContentView(R.layout.activity_edit_feature);

		mTitleTxt = findEditText(R.id.title);
		mDescriptionTxt = findEditText(R.id.description);
		mPriceTxt = findEditText(R.id.price);
		mEditBtn = (ImageButton) findViewById(R.id.edit);
		mFrequencyBtn = findEditText(R.id.frequency);
		mFrequencyBtn.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent)
			{
				// Only the touch-up starts FrequencyActivity. Returning true consumes the event,
				// so the field does not act on it as a normal text touch.
				if (motionEvent.getAction() == MotionEvent.ACTION_UP)
				{
					startActivityForResult(new Intent(EditFeatureActivity.this, FrequencyActivity.class)
					.putExtra(KEY_EFFECTIVE_DATE, mEffectiveDate)
					.putExtra(KEY_EXPIRY_DATE, mExpiryDate)
					.putExtra(KEY_AVAILABILIRY_SCHEDULE_INFO, mAvailabilitySchedule),
					REQUEST_CODE_FREQUENCY);
					return true;
				}
				return false;
			}
		});
		setFrequencyText();

		// The cropped image wins over the original whenever both exist.
		Uri photoUri = mCroppedPhotoUri == null ? mPhotoUri : mCroppedPhotoUri;
		mImgView = (ImageView) findViewById(R.id.feature_image);
		// With no photo, resizing waits for the first layout pass, because resizeImgView needs the
		// view's measured width.
		if (photoUri == null)
		{
			mImgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					mImgView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					resizeImgView();
				}
			});
		}
		else
		{
			setPhoto(photoUri);
		}
		mTwitterTxt = findEditText(R.id.twitter_message);
		if (!Utils.isTwitterInstalled(this))
		{
			mTwitterTxt.setVisibility(View.GONE);
		}

		final Button retakePhotoBtn = (Button) findViewById(R.id.retake_photo);
		retakePhotoBtn.setOnClickListener(this);

		final Button saveBtn = (Button) findViewById(R.id.save);
		saveBtn.setOnClickListener(this);

		// Prefill only on a fresh start; on recreation the edit fields keep what the user typed.
		// For example, a price of 4.5 shows as "4.50".
		if (savedInstanceState == null && mFeatureInfo != null)
		{
			mTitleTxt.setText(mFeatureInfo.getName());
			mDescriptionTxt.setText(mFeatureInfo.getDescription());
			if(mPriceInfo != null)
			{
				mPriceTxt.setText(String.format(Locale.US, "%.2f", mPriceInfo.getPrice()));
			}
		}

		// POS mode. A null key listener makes the price field read-only, so the price can only
		// come from a picked POS item via REQUEST_CODE_PRICE.
		if (mPosMenuHierarchy != null && !mPosMenuHierarchy.isEmpty())
		{
			mPriceTxt.setKeyListener(null);
			mEditBtn.setVisibility(View.VISIBLE);
			mEditBtn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					startActivityForResult(new Intent(EditFeatureActivity.this, PosMenuActivity.class)
					.putParcelableArrayListExtra("POS_MENU_ITEMS", mPosMenuHierarchy),
					REQUEST_CODE_PRICE);
				}
			});
		}
		else
		{
			mEditBtn.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putSerializable(KEY_EFFECTIVE_DATE, mEffectiveDate);
		outState.putSerializable(KEY_EXPIRY_DATE, mExpiryDate);
		outState.putParcelable(KEY_AVAILABILIRY_SCHEDULE_INFO, mAvailabilitySchedule);
		outState.putParcelable(KEY_PHOTO_URL, mPhotoUri);
		outState.putParcelable(KEY_CROPPED_PHOTO_URL, mCroppedPhotoUri);
		outState.putParcelable(KEY_POS_MENU_ITEM, mPosMenuItem);
	}
	
	/**
	 * Detaching in onPause stops responses from being handled while the activity is paused.
	 * onResume re-attaches to any request still pending.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		if (mEditFeatureAsyncResult != null)
		{
			mEditFeatureAsyncResult.removeListener(mEditFeatureListener);
		}
		if (mUploadAsyncResult != null)
		{
			mUploadAsyncResult.removeListener(mUploadListener);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if (mEditFeatureAsyncResult != null)
		{
			mEditFeatureAsyncResult.addListener(mEditFeatureListener);
		}
		if (mUploadAsyncResult != null)
		{
			mUploadAsyncResult.addListener(mUploadListener);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case REQUEST_CODE_SELECT_PICTURE:
			{
				// The while loop runs at most once, acting as an if with an early break. It copies
				// the picked content into the temp file only for gallery picks, whose URI path
				// differs from the temp file. Cropping then always reads the temp file. Any
				// exception is printed, and the crop step is skipped.
				if (resultCode == RESULT_OK)
				{
					try
					{
						while (data != null && data.getData() != null && !data.getData().getPath().equals(mFileTemp.getAbsolutePath()))
						{
							final InputStream inputStream = getContentResolver().openInputStream(data.getData());
							try
							{
								final FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
								try
								{
									copyStream(inputStream, fileOutputStream);
								}
								finally
								{
									fileOutputStream.close();
								}
							}
							finally
							{
								inputStream.close();
							}
							break;
						}
						cropPhoto();
					}
					catch (final Exception error)
					{
						error.printStackTrace();
					}
				}
			} break;
			case REQUEST_CODE_CROP_PHOTO:
			{
				// The crop result must carry an "image-path" extra. The temp file, whose path was
				// handed to the crop activity, then becomes the cropped photo. If the file is
				// missing, the original photo is shown again and a toast is displayed.
				if (data != null && resultCode == RESULT_OK)
				{
					String path = data.getStringExtra("image-path");
					if (path == null)
					{
						return;
					}
					if (mFileTemp.exists())
					{
						mCroppedPhotoUri = Uri.fromFile(mFileTemp);
						setPhoto(mCroppedPhotoUri);
					}
					else
					{
						setPhoto(mPhotoUri);
						Toast.makeText(getApplicationContext(), getString(R.string.msg_cannot_crop), Toast.LENGTH_SHORT).show();
					}
				}
			} break;
			case REQUEST_CODE_FREQUENCY:
			{
				if (data != null && resultCode == RESULT_OK)
				{
					mAvailabilitySchedule = data.getParcelableExtra(KEY_AVAILABILIRY_SCHEDULE_INFO);
					mEffectiveDate = (Date) data.getSerializableExtra(KEY_EFFECTIVE_DATE);
					mExpiryDate = (Date) data.getSerializableExtra(KEY_EXPIRY_DATE);
					setFrequencyText();
				}
			} break;
			// The POS item's price replaces the typed price and clears any error. For an existing
			// feature it is also copied into mPriceInfo. For a new feature mPriceInfo is null, and
			// createOrUpdateFeature applies the item's POS id and level instead.
			case REQUEST_CODE_PRICE:
			{
				if (data != null && resultCode == RESULT_OK)
				{
					mPosMenuItem = data.getParcelableExtra("SELECTED_ITEM");

					mPriceTxt.setError(null);
					mPriceTxt.setText(String.format(Locale.US, "%.2f", mPosMenuItem.getPrice()));

					if (mPriceInfo != null)
					{
						mPriceInfo.setPOSId(mPosMenuItem.getPOSId());
						mPriceInfo.setPOSPriceLevel(mPosMenuItem.getPOSPriceLevel());
						mPriceInfo.setPrice(mPosMenuItem.getPrice());
					}
				}
			} break;
		}
	}

	/**
	 * Copies in 1 KB chunks until read returns -1. The caller owns both streams and closes them.
	 */
	private void copyStream(final InputStream inputStream, final OutputStream outputStream) throws IOException
	{
		final byte[] buffer = new byte[1024];
		int read;
		while ((read = inputStream.read(buffer)) != -1)
		{
			outputStream.write(buffer, 0, read);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onClick(View v)
	{
		final int id = v.getId();
		// Photo capture needs mounted external storage, because the camera target lives there.
		// Otherwise only a toast is shown.
		if (id == R.id.feature_image || id == R.id.retake_photo)
		{
			final String state = Environment.getExternalStorageState();
			if (!Environment.MEDIA_MOUNTED.equals(state))
			{
				Toast.makeText(this, getString(R.string.msg_external_storage_error), Toast.LENGTH_SHORT).show();
			}
			else
			{
				AlertFragment alert = AlertFragment.newInstance("Rotate camera to landscape mode for better view.");
				alert.setPositiveButtonText(getResources().getString(R.string.ok));
				alert.setAction(new FeatureAction()).show(getSupportFragmentManager());
			}
		}
		else if (id == R.id.save)
		{
			createOrUpdateFeature();
		}
	}
	
	@Override
	public void setActionBarStyle()
	{
		super.setActionBarStyle();
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
        getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Validates the fields in the order title, description, price. Every failing field gets the
	 * highlight hint colour, and only the first failing one gets focus. Price must parse and lie
	 * in [0, 10000): "9999.99" passes, while "10000", "-1" and "abc" fail. An empty price also
	 * fails, since parsing "" throws NumberFormatException.
	 */
	private void createOrUpdateFeature()
	{
		Utils.hideKeyboard(this);
		String name = mTitleTxt.getText().toString();
		String desc = mDescriptionTxt.getText().toString();
		String price = mPriceTxt.getText().toString();
		
		EditText requestedFocus = null;
		
		if (TextUtils.isEmpty(name))
		{
			requestedFocus = mTitleTxt;
			mTitleTxt.setHintTextColor(getResources().getColor(R.color.mgn_primary));
		}
		
		if(TextUtils.isEmpty(desc))
		{
			requestedFocus = requestedFocus == null ? mDescriptionTxt : requestedFocus;
			mDescriptionTxt.setHint(getString(R.string.hint_empty_description));
			mDescriptionTxt.setHintTextColor(getResources().getColor(R.color.mgn_primary));
		}
		
		if (TextUtils.isEmpty(price))
		{
			requestedFocus = requestedFocus == null ? mPriceTxt : requestedFocus;
			mPriceTxt.setHintTextColor(getResources().getColor(R.color.mgn_primary));
		}

		float fPrice = 0;

		try
		{
			fPrice = Float.parseFloat(price);
			if(fPrice < 0 || fPrice >= 10000 )
			{
				requestedFocus = requestedFocus == null ? mPriceTxt : requestedFocus;
				mPriceTxt.setHintTextColor(getResources().getColor(R.color.mgn_primary));
			}
		}
		catch (NumberFormatException error)
		{
			requestedFocus = requestedFocus == null ? mPriceTxt : requestedFocus;
			mPriceTxt.setHintTextColor(getResources().getColor(R.color.mgn_primary));
		}
		
		if (requestedFocus != null)
		{
			requestedFocus.requestFocus();
			return;
		}
		
		// A new feature gets a fresh PriceInfo with an empty "Size", carrying the POS ids if an
		// item was picked. An update writes the price into the feature's existing mPriceInfo.
		if (mFeatureInfo == null)
		{
			PriceInfo priceInfo;
			try
			{
				priceInfo = new PriceInfo(new JSONObject().put("Size", ""));
			}
			catch (JSONException error)
			{
				error.printStackTrace();
				throw new RuntimeException();
			}
			priceInfo.setPrice(fPrice);
			if(mPosMenuItem != null)
			{
				priceInfo.setPOSId(mPosMenuItem.getPOSId());
				priceInfo.setPOSPriceLevel(mPosMenuItem.getPOSPriceLevel());
			}
			mEditFeatureAsyncResult = getFeatureManager()
					.createFeature(mRestaurantId, name, desc, priceInfo, mEffectiveDate, mExpiryDate, mAvailabilitySchedule, mEditFeatureListener);
		}
		else
		{
			mPriceInfo.setPrice(fPrice);
			mEditFeatureAsyncResult = getFeatureManager()
					.updateFeature(mRestaurantId, (int) mFeatureInfo.getId(), name, desc, mPriceInfo, mEffectiveDate, mExpiryDate, mAvailabilitySchedule, mEditFeatureListener);
		}
	}

	/**
	 * Shows the effective date alone, or "start - end" when both dates are set. An expiry date
	 * without an effective date is not shown, and with no dates the "today" text appears.
	 */
	private void setFrequencyText()
	{
		String text = "";
		if (mEffectiveDate != null)
		{
			text += DATE_FORMAT.get().format(mEffectiveDate);
			if (mExpiryDate != null)
			{
				text += " - " + DATE_FORMAT.get().format(mExpiryDate);
			}
		}
		if(TextUtils.isEmpty(text))
		{
			text = getString(R.string.msg_today);
		}
		mFrequencyBtn.setText(text);
	}

	/**
	 * Evicts the URI from the memory and disk caches first, because the temp file is reused under
	 * the same URI. Otherwise a previous crop could be shown instead of the new one. Loading shows
	 * a progress dialog. A failure falls back to the placeholder via setPhoto(null), and a success
	 * resizes after the next layout.
	 */
	private void setPhoto(Uri photoUri)
	{
		if (photoUri == null)
		{
			mImgView.setImageResource(R.drawable.no_photo);
		}
		else
		{
			MemoryCacheUtils.removeFromCache(photoUri.toString(), ImageLoader.getInstance().getMemoryCache());
			DiskCacheUtils.removeFromCache(photoUri.toString(), ImageLoader.getInstance().getDiscCache());
			ImageLoader.getInstance().displayImage(photoUri.toString(), mImgView, mOptions,
				new ImageLoadingListener()
				{
					@Override
					public void onLoadingStarted(String imageUri, View view)
					{
						if (isFinishing())
						{
							return;
						}
						Utils.showProgressDialog(EditFeatureActivity.this);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason)
					{
						if (isFinishing())
						{
							return;
						}
						Utils.hideProgressDialog(EditFeatureActivity.this);
						setPhoto(null);
						Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.msg_cannot_load_from_server), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
					{
						if (isFinishing())
						{
							return;
						}
						Utils.hideProgressDialog(EditFeatureActivity.this);
						mImgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
						{
							@Override
							public void onGlobalLayout()
							{
								mImgView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								resizeImgView();
							}
						});
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view)
					{
						if (isFinishing())
						{
							return;
						}
						Utils.hideProgressDialog(EditFeatureActivity.this);
					}
				});
		}
		resizeImgView();
	}

	/**
	 * Keeps the bitmap's aspect ratio at the view's current width. For example, width 600 with a
	 * 1200x800 bitmap gives a height of 600*800/1200 = 400. Drawables that are not bitmaps are
	 * left untouched.
	 */
	private void resizeImgView()
	{
		if(mImgView.getDrawable() instanceof BitmapDrawable)
		{
			final BitmapDrawable bmpDrawable = (BitmapDrawable) mImgView.getDrawable();
			if (bmpDrawable != null)
			{
				final Bitmap bmp = bmpDrawable.getBitmap();
				final ViewGroup.LayoutParams lp = mImgView.getLayoutParams();
				final float width = mImgView.getWidth();
				lp.height = (int) (width * bmp.getHeight() / bmp.getWidth());
				mImgView.setLayoutParams(lp);
			}
		}
	}

	/**
	 * Crops the temp file with a 3:2 aspect ratio; the extras also pass 500 for both output
	 * dimensions.
	 */
	protected void cropPhoto()
	{
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", mFileTemp.getPath());
		intent.putExtra("scale", true);
		intent.putExtra("aspectX", 3);
		intent.putExtra("aspectY", 2);
		intent.putExtra("mOutputX", 500);
		intent.putExtra("mOutputY", 500);
		startActivityForResult(intent, REQUEST_CODE_CROP_PHOTO);
	}

	/**
	 * Resolves a file path from "content" or "file" URIs. Any other scheme, or an unresolved path,
	 * returns false without starting an upload, and the caller then shows an error.
	 */
	private boolean uploadPhoto(Uri photoUri, int featureId)
	{
		String photoPath = null;
		if ("content".equalsIgnoreCase(photoUri.getScheme()))
		{
			photoPath = Utils.getFilePathFromContentUri(photoUri, getContentResolver());
		}
		else if ("file".equalsIgnoreCase(photoUri.getScheme()))
		{
			photoPath = photoUri.getPath();
		}
		if (photoPath != null)
        {
			mUploadAsyncResult = getFeatureManager().uploadAsset(this, mRestaurantId, featureId, new File(photoPath), mUploadListener);
			return true;
        }
		return false;
	}
	
	/**
	 * Sends the optional tweet, then returns the saved feature to the caller and closes.
	 */
	private void saved()
	{
		String twitterMsg = mTwitterTxt.getText().toString();
		if (!TextUtils.isEmpty(twitterMsg))
		{
			Utils.sendTwitterMsg(this, twitterMsg);
		}
		setResult(RESULT_OK, new Intent().putExtra(EXTRA_FEATURE_INFO, mFeatureInfo));
		finish();
	}

	private final ResponseListener<FeatureInfo> mEditFeatureListener = new RequestStateHandler<FeatureInfo>(this)
	{
		@Override
		protected void onSuccess(FeatureInfo result)
		{
			// An id of 0 counts as failure. A photo already on the server (http or https) is not
			// uploaded again. A local photo is uploaded, and saved() runs later from
			// mUploadListener. With no photo, the feature is saved immediately.
			if (result.getId() != 0)
			{
				Uri photoUri = mCroppedPhotoUri == null ? mPhotoUri : mCroppedPhotoUri;
				mFeatureInfo = result;
				mPriceInfo = mFeatureInfo.getPriceInfo();
				if (photoUri != null)
				{
					if ("http".equalsIgnoreCase(photoUri.getScheme()) || "https".equalsIgnoreCase(photoUri.getScheme()))
					{
						saved();
					}
					else if (!uploadPhoto(photoUri, (int) mFeatureInfo.getId()))
					{
						showErrorAlert();
					}
				}
				else
				{
					saved();
				}
			}
			else
			{
				showErrorAlert();
			}
		}
		@Override
		protected void onPostProcessing(Response<FeatureInfo> response)
		{
			mEditFeatureAsyncResult = null;
		}
	};
	
	private final ResponseListener<UploadResult> mUploadListener = new RequestStateHandler<UploadResult>(this)
	{
		@Override
		protected void onSuccess(UploadResult result)
		{
			// On a non-zero upload id, the cropped local copy is deleted through the content
			// resolver or the file system, depending on its scheme. The returned asset is then
			// attached to the feature before finishing.
			if (result.getId() != 0)
			{
				if (mCroppedPhotoUri != null)
				{
					if ("content".equalsIgnoreCase(mCroppedPhotoUri.getScheme()))
					{
						getContentResolver().delete(mCroppedPhotoUri, null, null);
					}
					else if ("file".equalsIgnoreCase(mCroppedPhotoUri.getScheme()))
					{
						File file = new File(mCroppedPhotoUri.getPath());
						file.delete();
					}
				}
				DigitalAsset asset = result.getDigitalAsset();
				mFeatureInfo.updateAsset(asset);
				saved();
			}
			else
			{
				showErrorAlert();
			}
		}
		@Override
		protected void onPostProcessing(Response<UploadResult> response)
		{
			mUploadAsyncResult = null;
		}
	};

	@Override
	public String getTrackableName()
	{
		return "EditFeature";
	}
	
	/**
	 * Static so the static FeatureAction can pass it to the camera intent. onCreate reassigns it
	 * on every creation.
	 */
	private static File mFileTemp;
}
