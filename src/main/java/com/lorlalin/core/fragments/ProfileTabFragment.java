/*
 * Lets the customer edit first name, last name, email and phone, and saves them through the
 * activity's customer manager. onCreateView fills the fields from the current customer and chooses
 * the temporary avatar file. The save button runs isValidValues and then saveProfile, whose
 * success handler uploads the avatar when ProfileActivity reports a new one and otherwise finishes
 * the activity with RESULT_OK. Picture capture starts from a dialog choice between camera and
 * gallery and then passes through the crop screen. Each step returns through onActivityResult by
 * request code, and all of them share mFileTemp as the working image file.
 */
package com.lorlalin.core.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.ChangePasswordActivity;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.utils.PhoneNumberFilter;
import com.lorlalin.core.utils.PhoneNumberTextWatcher;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fragment that provides capability
 * for changing customer's profile data.
 *
 */
public class ProfileTabFragment extends BaseFragment<BaseActivity> implements View.OnClickListener,
        AlertFragment.OnClickListener {

    /**
     * These request codes tell onActivityResult which of the three started activities is
     * returning.
     */
    private static final int REQUEST_CODE_GALLERY = 1;
    private static final int REQUEST_CODE_TAKE_PICTURE = 2;
    private static final int REQUEST_CODE_CROP_IMAGE = 3;

    /**
     * The tag of the picture-source dialog and the button indices it reports to
     * onClick(AlertFragment, ...).
     */
    private static final String TAG_GET_PICTURE = "PICTURE";
    private static final int ID_CAMERA = 0;
    private static final int ID_GALLERY = 1;

    private EditText mPhoneEditText;
    private EditText mEmailEditText;
    private EditText mLastNameEditText;
    private EditText mFirstNameEditText;
    /**
     * The phone field's hint colours, captured before any red highlighting, so that saveProfile
     * can restore the normal hint.
     */
    private ColorStateList mDefHintColors;

    /**
     * File for storing temporary avatar.
     */
    private File mFileTemp;

    /**
     * Options for loading the avatar from {@link #mFileTemp}.
     */
    private DisplayImageOptions mFileOptions;

    /**
     * Returns new instance of {@link ProfileTabFragment} class.
     * @return Initialized {@link ProfileTabFragment}.
     */
    public static ProfileTabFragment newInstance() {
        return new ProfileTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The avatar is decoded from the temp file with no memory or disk cache, so a new crop
        // written to the same path is read afresh. ARGB_8888 with no scaling keeps full pixels for
        // the JPEG upload.
        mFileOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The temp file lives on external storage when it is mounted and in app-private files
        // otherwise. takePicture repeats the same mounted check to choose the URI the camera
        // writes to.
        String state = Environment.getExternalStorageState();
	    if (Environment.MEDIA_MOUNTED.equals(state)) {
		    mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
	    } else {
		    mFileTemp = new File(getActivity().getFilesDir(), "temp_photo.jpg");
	    }

		// The customer is read before inflation, and the required-info notice shows only while
		// some mandatory field is still missing.
		Customer customer = getBaseActivity().getCustomerManager().getCustomer();

        final View view = inflater.inflate(R.layout.fragment_profile_tab, container, false);
        view.findViewById(R.id.saveButton).setOnClickListener(this);

        view.findViewById(R.id.fill_required_info_tv).setVisibility(
                customer.isAllMandatoryFieldsEntered() ? View.GONE : View.VISIBLE);

        mFirstNameEditText = (EditText) view.findViewById(R.id.profile_first_name);
        mLastNameEditText = (EditText) view.findViewById(R.id.profile_last_name);
        mEmailEditText = (EditText) view.findViewById(R.id.profile_email);
        mPhoneEditText = (EditText) view.findViewById(R.id.profile_phone);
        mDefHintColors = mPhoneEditText.getHintTextColors();
        TextView changePasswordTextView = (TextView) view.findViewById(R.id.profile_change_password_text);
        ImageView lock = (ImageView) view.findViewById(R.id.lock_btn);

        changePasswordTextView.setOnClickListener(this);

        mFirstNameEditText.setText(customer.getFirst());
        mLastNameEditText.setText(customer.getLast());
        mEmailEditText.setText(customer.getEmail());
        mPhoneEditText.setText(Utils.formatPhoneNumber(customer.getPhone()));

        // The watcher formats input as it is typed, and the filters add a custom phone filter and
        // a 12-character cap. This matches the exact length that isValidValues requires for a
        // non-empty phone.
        mPhoneEditText.addTextChangedListener(new PhoneNumberTextWatcher());
        mPhoneEditText.setFilters(new InputFilter[]{new PhoneNumberFilter(), new InputFilter.LengthFilter(12) });

        // Only when the fragment is hosted by ProfileActivity with providePhone set and the phone
        // field is empty does it focus and highlight the phone field on open.
        if (getBaseActivity() instanceof ProfileActivity
                && ((ProfileActivity) getBaseActivity()).providePhone
                && TextUtils.isEmpty(mPhoneEditText.getText())) {
            // Set focus to phone number and highlight it in red
            mPhoneEditText.requestFocus();
            mPhoneEditText.setHintTextColor(getResources().getColor(R.color.error_color));
        }
            
        // A customer with an OAuth user id gets no password controls. The save button then
        // receives full-width layout params with the button_height dimension and a 5 dp margin on
        // each side.
        if (customer.getOAuth() != null && customer.getOAuth().getUserId() != null) {
	        int margin = Utils.dpToPx(getActivity(), 5.0f);

            lock.setVisibility(View.GONE);
           	changePasswordTextView.setVisibility(View.GONE);

	        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
			        LinearLayout.LayoutParams.MATCH_PARENT,
			        (int) getResources().getDimension(R.dimen.button_height));
	        lp.setMargins(margin, margin, margin, margin);

	        view.findViewById(R.id.saveButton).setLayoutParams(lp);
        }

        return view;
    }

    /**
     * Only phone emptiness is checked again here: an empty phone gets a red hint and stops the
     * save, while a non-empty one restores the default hint. The four fields are then copied onto
     * the manager's customer before the update request is sent.
     */
    private void saveProfile() {
        final Customer currentCustomer = getBaseActivity().getCustomerManager().getCustomer();
        final String phoneNum = mPhoneEditText.getText().toString();

        boolean err = false;
        if (TextUtils.isEmpty(phoneNum)) {
            mPhoneEditText.requestFocus();
            mPhoneEditText.setHintTextColor(getResources().getColor(R.color.error_color));
            err = true;
        } else {
            mPhoneEditText.setHintTextColor(mDefHintColors);
        }
        if (err) return;

        currentCustomer.setFirst(mFirstNameEditText.getText().toString());
        currentCustomer.setLast(mLastNameEditText.getText().toString());
        currentCustomer.setEmail(mEmailEditText.getText().toString());
        currentCustomer.setPhone(phoneNum);

        getBaseActivity().getCustomerManager().updateCustomer(currentCustomer,
                new RequestStateHandler<Customer>(getActivity()) {
                    @Override
                    protected void onSuccess(Customer result) {

                            // On success, a new avatar is decoded synchronously from mFileTemp and
                            // uploaded. sendBitmap finishes the activity itself, hence the early
                            // return. If decoding gives null or runs out of memory, the upload is
                            // skipped and the activity finishes with RESULT_OK straight away.
                            if (((ProfileActivity) getBaseActivity()).hasNewAvatar()) {
                                try {
                                    Bitmap bmp = ImageLoader.getInstance().
                                            loadImageSync(Uri.fromFile(mFileTemp).toString(), mFileOptions);

                                    if (bmp != null) {
                                        sendBitmap(bmp);
                                        return;
                                    }
                                } catch (OutOfMemoryError e) {
                                    System.gc();
                                }
                            }

                        FragmentActivity activity = ProfileTabFragment.this.getActivity();
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
        );
    }

    /**
     * Uploads avatar from given {@code bitmap}.
     * @param bitmap  {@link Bitmap} to upload.
     */
    public void sendBitmap(Bitmap bitmap) {
        // This is reached only after the profile update succeeds. The avatar is sent as a Base64
        // JPEG string, and the activity finishes only when the upload succeeds.
        final BaseActivity activity = getBaseActivity();
        CustomerServiceManager customerManager = activity.getCustomerManager();
        customerManager.uploadAvatar(customerManager.getCustomer(),
                "JPEG", encodeToBase64(bitmap),
                new RequestStateHandler<Boolean>(activity) {

                    @Override
                    protected void onSuccess(Boolean result) {
                        activity.setResult(Activity.RESULT_OK);
                        activity.finish();
                    }
                }
        );
    }

    /**
     * Encodes given {@link Bitmap} as BASE64 string.
     * @param image  {@link Bitmap} to encode.
     * @return Encoded string.
     */
    public String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // The image is compressed as JPEG at quality 70. Base64.DEFAULT also inserts line breaks
        // into the encoded output.
        image.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();

        return Base64.encodeToString(byteArray, Base64.DEFAULT);
    }

    /**
     * Starts the camera; the result comes back with {@link #REQUEST_CODE_TAKE_PICTURE}.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {

            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            // When storage is mounted, the camera writes straight into mFileTemp, which the crop
            // step then reads. Otherwise the application object supplies a content URI for the
            // output.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                mImageCaptureUri = getBaseActivity().getTacitApp()
                        .getTempPhotoContentUri();
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);

            // If no camera app can handle the intent, the exception is only logged and nothing
            // else happens.
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the gallery; the result comes back with {@link #REQUEST_CODE_GALLERY}.
     */
    private void openGallery() {
        // The picked image arrives as a content URI in onActivityResult, which copies it into
        // mFileTemp before cropping.
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Starts cropping {@link #mFileTemp}; the result comes back with {@link #REQUEST_CODE_CROP_IMAGE}.
     */
    private void startCropImage() {
        // The crop screen is given mFileTemp's path, scaling on, a 1:1 aspect ratio and an output
        // size of 300 by 300.
        Intent intent = new Intent(getActivity(), CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("mOutputX", 300);
        intent.putExtra("mOutputY", 300);

        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Copies in 1 KB chunks until read returns -1. Neither stream is closed here; the caller
     * closes both.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result returns at once, so super is not called for it either.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                // The nested finally blocks close the file stream and then the input stream even
                // when copying fails. Any failure, including a missing result intent, shows a
                // toast and skips cropping.
                try {

                    InputStream inputStream = getActivity().getContentResolver().
                            openInputStream(data.getData());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
                        try {
                            copyStream(inputStream, fileOutputStream);
                        } finally {
                            fileOutputStream.close();
                        }
                    } finally {
                        inputStream.close();
                    }

                    startCropImage();

                } catch (Exception e) {

                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.msg_cannot_retrieve_photo, Toast.LENGTH_LONG).show();
                }

                break;

            case REQUEST_CODE_TAKE_PICTURE:
                // Cropping starts at once on mFileTemp.
                startCropImage();
                break;

            case REQUEST_CODE_CROP_IMAGE:

                // A crop result without an image-path returns without calling super. Otherwise
                // nothing more happens here; the cropped image is read back from mFileTemp when
                // saveProfile succeeds and the activity reports a new avatar.
                String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Saving runs only after isValidValues passes. The password link opens
        // ChangePasswordActivity without waiting for a result.
        int id = view.getId();
        if (id == R.id.saveButton) {
            if (isValidValues()) {
                saveProfile();
            }
        } else if (id == R.id.profile_change_password_text) {
            startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
        }
    }

    private boolean isValidValues() {

        // Any empty field or an email rejected by Utils.checkEmailIsValid makes the check fail,
        // and in that case all four hints turn red at the end.
        boolean isValid = true;

        if (mFirstNameEditText.getText().toString().equalsIgnoreCase("")
                || mEmailEditText.getText().toString().equalsIgnoreCase("")
                || mLastNameEditText.getText().toString().equalsIgnoreCase("")
                || mPhoneEditText.getText().toString().equalsIgnoreCase("")) {
            isValid = false;
        }

        if(!Utils.checkEmailIsValid(mEmailEditText.getText().toString())){
            isValid = false;
        }

        // A non-empty phone that is not exactly 12 characters is handled first and alone: the
        // field is cleared so its red hint shows, and the other hints keep their colours. For
        // example, a 7-character entry such as "555-123" is wiped and false is returned.
        if(mPhoneEditText.getText().toString().length()!=12 && !mPhoneEditText.getText().toString().isEmpty()){
            isValid = false;
            mPhoneEditText.setText("");
            mPhoneEditText.setHintTextColor(getResources().getColor(R.color.error_color));
            return isValid;
        }

        if (!isValid) {
            mLastNameEditText.setHintTextColor(getResources().getColor(R.color.error_color));
            mFirstNameEditText.setHintTextColor(getResources().getColor(R.color.error_color));
            mEmailEditText.setHintTextColor(getResources().getColor(R.color.error_color));
            mPhoneEditText.setHintTextColor(getResources().getColor(R.color.error_color));
        }

        return isValid;
    }

    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        // Only the picture-source dialog is handled here. Button 0 starts the camera, button 1
        // opens the gallery, and any other button does nothing.
        if (TAG_GET_PICTURE.equals(fragment.getTag())) {

            switch (which) {

                case ID_CAMERA:
                    takePicture();
                    break;

                case ID_GALLERY:
                    openGallery();
                    break;
            }
        }
    }
}
