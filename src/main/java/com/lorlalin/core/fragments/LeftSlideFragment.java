/*
 * Builds and drives the app's left navigation drawer. onCreateView inflates the menu, hides rows
 * that app settings turn off, tints the icons and wires row clicks to onClick. updateMenu redraws
 * the profile header and row visibility for guest, nameless and named customers, and it runs again
 * on each resume and after logout. The avatar flow chains three activity results through one temp
 * file: the picture dialog starts the camera or gallery, both lead to the cropper, and the cropped
 * file is shown, decoded and uploaded as a Base64 JPEG. Logout may first need an order-clear
 * confirmation and, when a restaurant is locked, the matching numeric restaurant ID.
 */
package com.lorlalin.core.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.picasso.OkHttp3Downloader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BaseRestaurantActivity;
import com.lorlalin.core.activities.ProfileActivity;
import com.lorlalin.core.activities.SignInActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.OpenProviderAuth;
import com.lorlalin.core.api.model.RestaurantEntry;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.app.AppPreferences;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;
import com.lorlalin.core.fragments.controllers.ShareWithFriendsController;
import com.lorlalin.core.fragments.controllers.TableNumController;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.QuestionAlertFragment;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.SocialHubManager;
import com.lorlalin.core.ui.picasso.transormations.CropCircleTransformation;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;
import com.zendesk.sdk.feedback.impl.BaseZendeskFeedbackConfiguration;
import com.zendesk.sdk.feedback.ui.ContactZendeskActivity;
import com.zendesk.sdk.model.request.CustomField;
import com.zendesk.sdk.network.impl.ZendeskConfig;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on its own views and is the callback target of the question and list alert
 * dialogs it shows.
 */
public class LeftSlideFragment extends BaseFragment<BaseActivity> implements
        Consts, View.OnClickListener, QuestionAlertFragment.Callback, AlertFragment.OnClickListener {
    public static final String TAG = LeftSlideFragment.class.getSimpleName();

    /**
     * Callbacks the host activity must provide; onAttach casts the context to this type.
     * onSelectLeftMenu is called only for the access-codes row, onLoyaltySelect only for the
     * loyalty row, and onLogout just before the server logout request.
     */
    public interface LeftSlideFragmentListener {
        void onSelectLeftMenu(View v);
        void onLoyaltySelect();
        void onLogout();
    }
    /**
     * Set in onAttach from the host activity; onClick and logout call it without a null check.
     */
    private LeftSlideFragmentListener mListener;

    private TextView mGuest;
    private View mRootView;
    private RelativeLayout mSearch;
    private RelativeLayout mOrderHistory;
    private RelativeLayout mPayment;
    private RelativeLayout mShareWithMyFriends;
    private RelativeLayout mPreferences;
    private RelativeLayout mFeedback;
    private RelativeLayout mAccessCode;
    private LinearLayout mLogout;
    private ViewGroup mManageFeaturesGroup;
    /**
     * Shown or hidden once in onCreateView from a settings flag; updateMenu never changes it.
     */
    private View mPoweredByMaegan;
    private RelativeLayout mLoyalty;

    private TextView mUser;
    private TextView mPhone;
    private TextView mEmail;
    /**
     * Header shown for customers who have a name; guests and nameless customers get the
     * profile_layout header instead, which is looked up by id each time.
     */
    private LinearLayout mRegisteredProfileView;
    private ImageView mProfileImage;
    private ImageView mProfileImageRegistered;
    /**
     * One scratch file shared by the camera, gallery copy, cropper and upload steps; each new pick
     * overwrites it, and unbindAvatar deletes it on logout.
     */
    private File mFileTemp;
    /**
     * Result code for SignInActivity; onActivityResult uses it to offer restaurant locking after a
     * successful sign-in.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1001;
    /**
     * Icon that opens the picture dialog; its click listener is attached only in updateMenu's
     * non-guest branch.
     */
    private ImageView editCamerIcon;

    private Context mContext;
    /**
     * onClick closes this drawer before acting on any row; a null value just skips that step.
     */
    private DrawerLayout drawerLayout;
    private TextView myAccount;
    private RelativeLayout mDelivery;
    /**
     * Built on first use with a downloader over the customer manager's HTTP client, so avatar
     * requests go through that client; onDestroy shuts it down.
     */
    private Picasso mAvatarPicasso;

    /**
     * No arguments are passed; everything the fragment needs comes from the host activity at view
     * creation.
     */
    public static LeftSlideFragment newInstance() {
        LeftSlideFragment fragment = new LeftSlideFragment();
        return fragment;
    }

    /**
     * onCreateView replaces any drawer set here with the one it finds in the activity layout.
     */
    public void setDrawerLayout(DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cached here, not in onAttach; it is read only when choosing the temp file location
        // below.
        mContext = getContext();
        // Overwrites any drawer from setDrawerLayout; if the activity has no drawer_layout the
        // field becomes null.
        drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // Inflated without a parent, so the root element's layout params are not resolved against
        // the container.
        mRootView = inflater.inflate(R.layout.left_slide, null);

        String state = Environment.getExternalStorageState();

        // The temp photo goes in the external cache dir when external storage is mounted, else in
        // the internal files dir; takePicture repeats the same mounted check when it picks the
        // camera's output Uri.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(mContext.getExternalCacheDir(),
                    "temp_photo.jpg");
        } else {
            mFileTemp = new File(getActivity().getFilesDir(), "temp_photo.jpg");
        }

        RelativeLayout userProfile = (RelativeLayout) mRootView.findViewById(R.id.left_menu_user_profile);
        RelativeLayout dietaryFilter = (RelativeLayout) mRootView.findViewById(R.id.left_menu_dietary_filter);


        // The row still gets a click listener below; it is only hidden from view when dietary
        // filters are off.
        if (!getBaseActivity().getTacitApp().getSettings().getShowDietaryFilters()) {
            dietaryFilter.setVisibility(View.GONE);
        }


        mRegisteredProfileView = (LinearLayout) mRootView.findViewById(R.id.profile_image_registered_root);
        editCamerIcon = (ImageView) mRootView.findViewById(R.id.edit_profile_icon);

        mSearch = (RelativeLayout) mRootView.findViewById(R.id.left_slide_header);
        mPoweredByMaegan = mRootView.findViewById(R.id.powered_by_maegan);
        mAccessCode = (RelativeLayout) mRootView.findViewById(R.id.left_menu_access_codes);
        ImageView afvLogo = (ImageView) mRootView.findViewById(R.id.afv_footer);
        // Only when access codes are enabled do the row and footer logo become visible and the row
        // gets a click listener; otherwise both keep whatever state the layout gives them.
        if(getBaseActivity().getTacitApp().getSettings().getUseAccessCodes()) {
            mAccessCode.setVisibility(View.VISIBLE);
            afvLogo.setVisibility(View.VISIBLE);
            mAccessCode.setOnClickListener(this);
        }

        if (!getBaseActivity().getTacitApp().getSettings().getPoweredByMaegan()) {
            mPoweredByMaegan.setVisibility(View.GONE);
        } else {
            mPoweredByMaegan.setVisibility(View.VISIBLE);
        }
        mOrderHistory = (RelativeLayout) mRootView.findViewById(R.id.left_menu_history);
        mDelivery = (RelativeLayout) mRootView.findViewById(R.id.left_menu_delivery);
        //hide Delivery Address option on LeftMenu if it is disabled in the app settings
        if (getBaseActivity().getAppSettings().getDisplayDeliveryAddresses()) {
            mDelivery.setVisibility(View.VISIBLE);
            mDelivery.setOnClickListener(this);
        } else {
            mDelivery.setVisibility(View.GONE);
        }

        mShareWithMyFriends = (RelativeLayout) mRootView.findViewById(R.id.left_menu_share_with_friends);
        //hide "Share with my friends" option on LeftMenu if it is disabled in the app settings
        if (!getBaseActivity().getAppSettings().isShareWithFriendsEnabled()) {
            mShareWithMyFriends.setVisibility(View.GONE);
        } else {
            mShareWithMyFriends.setVisibility(View.VISIBLE);
        }
        mPayment = (RelativeLayout) mRootView.findViewById(R.id.left_menu_payment);
        mLoyalty = (RelativeLayout) mRootView.findViewById(R.id.left_menu_loyalty_payment);
        mPreferences = (RelativeLayout) mRootView.findViewById(R.id.left_menu_preferences);
        mFeedback = (RelativeLayout) mRootView.findViewById(R.id.left_menu_feedback_filter);
        mLogout = (LinearLayout) mRootView.findViewById(R.id.left_menu_logout);
        myAccount = (TextView) mRootView.findViewById(R.id.myAccountTextView);
        mGuest = (TextView) mRootView.findViewById(R.id.left_slide_guest);
        mUser = (TextView) mRootView.findViewById(R.id.name);
        mEmail = (TextView) mRootView.findViewById(R.id.email);
        mPhone = (TextView) mRootView.findViewById(R.id.phone);

        ImageView emailIcon = (ImageView) mRootView.findViewById(R.id.email_icon);
        ImageView phoneIcon = (ImageView) mRootView.findViewById(R.id.phone_icon);

        // Fixes the scroll view's height to the display height from Utils, rather than leaving it
        // to the layout file.
        ScrollView mScroollView = (ScrollView) mRootView.findViewById(R.id.scrolled);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScroollView.getLayoutParams();
        layoutParams.height = Utils.getDisplayHeight(getBaseActivity());
        mScroollView.setLayoutParams(layoutParams);

        mProfileImage = (ImageView) mRootView.findViewById(R.id.profile_image);
        mProfileImageRegistered = (ImageView) mRootView.findViewById(R.id.profile_image_registered);
        final EditText searchEditText = (EditText) mRootView.findViewById(R.id.search_edittext);

        // Delivery and access codes got their listeners above only when enabled; these rows are
        // always wired, whether or not they end up visible.
        mSearch.setOnClickListener(this);
        mOrderHistory.setOnClickListener(this);
        mShareWithMyFriends.setOnClickListener(this);
        mPayment.setOnClickListener(this);
        mPreferences.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mLogout.setOnClickListener(this);
        mLoyalty.setOnClickListener(this);


        ImageView badgeFeedback = (ImageView) mRootView.findViewById(R.id.feedback_image);
        ImageView badgeLoyalityback = (ImageView) mRootView.findViewById(R.id.loyality_image);
        ImageView badgeFilters = (ImageView) mRootView.findViewById(R.id.filter_image);
        ImageView badgeHistory = (ImageView) mRootView.findViewById(R.id.history_image);
        ImageView badgePreferences = (ImageView) mRootView.findViewById(R.id.preferences_image);
        ImageView badgeLogout = (ImageView) mRootView.findViewById(R.id.logout_image);
        ImageView shareFriends = (ImageView) mRootView.findViewById(R.id.share_with_friends_image);
        ImageView deliveryIcon = (ImageView) mRootView.findViewById(R.id.delivery_image);
        ImageView acceddCodeIcon = (ImageView) mRootView.findViewById(R.id.access_codes_image);

        ImageView  manageFeatures = (ImageView) mRootView.findViewById(R.id.manage_feature_image);
        ImageView badgepoweredMaeganImage = (ImageView) mRootView.findViewById(R.id.poweredMaeganImage);

        // SRC_IN keeps each drawable's alpha shape and replaces its colour. All icons use
        // left_side_icon_color except the footer image, which uses main_text_color.
        badgeFeedback.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        manageFeatures.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        badgeLoyalityback.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        badgeHistory.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        badgePreferences.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        badgeLogout.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        badgeFilters.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        shareFriends.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        deliveryIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        acceddCodeIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        emailIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        phoneIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));
        badgepoweredMaeganImage.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.main_text_color), PorterDuff.Mode.SRC_IN));


        userProfile.setOnClickListener(this);
        dietaryFilter.setOnClickListener(this);
        searchEditText.setOnClickListener(this);

        mManageFeaturesGroup = (ViewGroup) mRootView.findViewById(R.id.left_menu_manage_features);
        mManageFeaturesGroup.setOnClickListener(this);

        // First fill of the header and rows now that the views exist; onResume repeats it.
        updateMenu();
        mProfileImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.add_btn));

        return mRootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity itself must implement the listener; a failed cast is rethrown with
            // a message that names the context.
            mListener = (LeftSlideFragmentListener) context;
        } catch (ClassCastException cce) {
            throw new ClassCastException(context.toString()
                    + " must implement LeftSlideFragmentListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes header and rows on each return to the screen, for example after SignInActivity
        // or ProfileActivity finishes.
        updateMenu();
    }

    @Override
    public void onDestroy() {
        // Stops the custom Picasso instance; clearing the field lets updateMenu build a new one if
        // it runs again.
        if (mAvatarPicasso != null) {
            mAvatarPicasso.shutdown();
            mAvatarPicasso = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        // Handles only the list dialog tagged PICTURE from showPictureDialog. which is the item
        // index: 0 takes a photo, 1 opens the gallery, and any other index does nothing.
        final String tag = fragment.getTag();
        if ("PICTURE".equals(tag)) {
            switch (which) {
              case 0: {
                  takePicture();
                  break;
              }
              case 1: {
                  openGallery();
                  break;
              }
            }
        }
    }

    /**
     * Passes an output target so the camera writes the full image there rather than only returning
     * data; the result arrives as REQUEST_CODE_TAKE_PICTURE and goes straight to cropping. With no
     * camera app the exception is only logged, and the avatar stays as it is.
     */
    private void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                // Without mounted external storage, a content Uri from the app object is used
                // instead of a file Uri.
                mImageCaptureUri = getBaseActivity().getTacitApp().getTempPhotoContentUri();
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets a picker app return one image; onActivityResult copies the returned content Uri into
     * mFileTemp before cropping.
     */
    private void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Hands the temp file path to the cropper with a 1:1 aspect and a 300 by 300 output;
     * onActivityResult handles the result under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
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
     * Copies until read returns -1 and writes only the bytes read on each pass, so 2500 bytes go
     * out as 1024, 1024 and 452. Neither stream is closed here; the caller closes both.
     */
    private void copyStream(InputStream input, OutputStream output)
            throws IOException {

        final int len = 1024;
        byte[] buffer = new byte[len];
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera, gallery or crop screen leaves the avatar and temp file as they are,
        // and the sign-in check below is skipped too.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The picked content is copied into mFileTemp because startCropImage gives the cropper
            // a file path, not a content Uri. The nested finally blocks close the output before
            // the input even if copying throws. Any failure to open or copy, including a missing
            // Uri, shows a toast and skips cropping.
            case REQUEST_CODE_GALLERY: {
                try {
                    InputStream inputStream = getActivity().getContentResolver()
                            .openInputStream(data.getData());
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(
                                mFileTemp);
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

                    Toast.makeText(getActivity(),
                            R.string.msg_cannot_retrieve_photo, Toast.LENGTH_LONG).show();
                }

                break;
            }
            // The camera already wrote to the output Uri, so cropping starts on mFileTemp without
            // a copy.
            case REQUEST_CODE_TAKE_PICTURE: {
                startCropImage();
                break;
            }
            case REQUEST_CODE_CROP_IMAGE: {
                // Only the extra's presence is checked; the image is read back from mFileTemp, and
                // a null path ends handling without touching the avatar.
                final String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                // Shows the cropped file before the upload, with the profile drawable as
                // placeholder.
                Picasso.with(getContext()).load(Uri.fromFile(mFileTemp)).fit().centerInside().placeholder(R.drawable.profile).into(mProfileImageRegistered);

                // Options for a one-off decode. With no memory or disk cache, a re-cropped file
                // with the same Uri is decoded afresh. There is no scaling, and RGB_565 uses 2
                // bytes per pixel, so a 300 by 300 crop takes 180,000 bytes instead of 360,000.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .showImageOnLoading(R.drawable.profile_inactive)
                        .showImageForEmptyUri(R.drawable.profile_inactive)
                        .showImageOnFail(R.drawable.profile_inactive)
                        .resetViewBeforeLoading(true)
                        .cacheInMemory(false)
                        .cacheOnDisk(false)
                        .imageScaleType(ImageScaleType.NONE)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .build();

                // loadImageSync decodes on the calling thread, which here is the main thread. A
                // null bitmap ends the case with no upload; a decoded one is uploaded and the
                // method returns, skipping the sign-in check.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(mFileTemp).toString(), options);
                if (bitmap != null) {
                    sendBitmap(bitmap);
                    return;
                }
                break;
            }
        }
        // Reached for codes the switch does not handle and for crops that gave no bitmap. After a
        // successful sign-in, a customer with restaurant entries is offered restaurant locking.
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == Activity.RESULT_OK) {
            BaseActivity baseActivity = getBaseActivity();
            Customer customer = baseActivity.getCustomerManager().getCustomer();
            if (!customer.getRestaurantEntries().isEmpty()) {
                AppPreferences appPreferences = baseActivity.getAppPreferences();
                // An ID of 0 means no restaurant is locked; locking starts only if none is locked
                // and preferences allow it.
                if (appPreferences.getLockedRestaurantId() == 0 && appPreferences.canLockRestaurant()) {
                    TableNumController tableNumController = createDataController(TableNumController.class);
                    tableNumController.lockRestaurant(new RestaurantLockAction());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Uploads the current customer's avatar as a Base64 JPEG string. The success callback is
     * empty, so the preview set in onActivityResult stays until updateMenu next loads the avatar
     * URL.
     */
    public void sendBitmap(Bitmap bitmap) {
        final BaseActivity activity = getBaseActivity();
        final CustomerServiceManager customerManager = activity.getCustomerManager();
        customerManager.uploadAvatar(customerManager.getCustomer(), "JPEG", encodeToBase64(bitmap), new RequestStateHandler<Boolean>(activity) {
            @Override
            protected void onSuccess(Boolean result) {
            }
        });
    }

    /*
    * encode bitmap to base64 string
    */

    public String encodeToBase64(Bitmap image) {
        // Compresses at JPEG quality 70, then Base64-encodes with DEFAULT flags, which break lines
        // every 76 characters; a 30,000-byte JPEG becomes 40,000 characters plus line breaks.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        byte[] b = baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }


    @Override
    public void onClick(View v) {
        // Read once before dispatch; the profile branch checks isLoading because the customer may
        // not be fully loaded yet.
        CustomerServiceManager customerManager = getBaseActivity().getCustomerManager();
        Customer customer = customerManager.getCustomer();

        // Every click closes the drawer first, including clicks that then only open a dialog.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }

        // Dispatch goes by view id, so the search header and the search edit text share one
        // branch.
        int id = v.getId();
        if (id == R.id.left_menu_delivery) {
            BaseActivity baseActivity = getBaseActivity();
            ActivityNav.gotoDeliveryAddressesFragment(baseActivity);
        } else if (id == R.id.left_menu_user_profile) {
            // While loading, the guest flag is not trusted, so the choice waits for
            // getLoadedCustomer. Guests get SignInActivity for a result so the lock check in
            // onActivityResult can run; registered customers get ProfileActivity with no result.
            if (customer.isLoading()) {
                customerManager.getLoadedCustomer(new RequestStateHandler<Customer>(getActivity()) {
                    @Override
                    protected void onSuccess(Customer result) {
                        if (result.isGuest()) {
                            ActivityNav.applyAnimAndStartActivityForResult(LeftSlideFragment.this, new Intent(LeftSlideFragment.this.getActivity(), SignInActivity.class),
                                    REQUEST_CODE_SIGN_IN, ActivityNav.AnimType.SlideFromBottomToTop);
                        } else {
                            ActivityNav.applyAnimAndStartActivity(LeftSlideFragment.this, new Intent(LeftSlideFragment.this.getActivity(), ProfileActivity.class),
                                    ActivityNav.AnimType.SlideFromBottomToTop);
                        }
                    }
                });
            } else {
                if (customer.isGuest()) {
                    ActivityNav.applyAnimAndStartActivityForResult(this, new Intent(getActivity(), SignInActivity.class),
                            REQUEST_CODE_SIGN_IN, ActivityNav.AnimType.SlideFromBottomToTop);
                } else {
                    ActivityNav.applyAnimAndStartActivity(this, new Intent(getActivity(), ProfileActivity.class),
                            ActivityNav.AnimType.SlideFromBottomToTop);
                }
            }


        } else if (id == R.id.left_menu_dietary_filter) {
            // Started from this fragment for a result under the dietary profile code.
            ActivityNav.gotoDietaryFilters(this, REQUEST_CODE_DIETARY_PROFILE);
        } else if (id == R.id.left_menu_preferences) {
            ActivityNav.gotoMyPreferences(getBaseActivity());
        } else if (id == R.id.left_menu_history) {
            BaseActivity baseActivity = getBaseActivity();
            // With sign-up-with-loyalty on, transaction history replaces order history. Otherwise
            // order history gets the current restaurant when the host is a restaurant activity,
            // and null when it is not.
            if (getBaseActivity().getTacitApp().getSettings().getSignUpWithLoyalty()) {

                ActivityNav.gotoOrderTransactionHistory(baseActivity);
            } else {
                ActivityNav.gotoOrderHistory(baseActivity, (baseActivity instanceof BaseRestaurantActivity)
                        ? ((BaseRestaurantActivity) baseActivity).getRestaurant() : null);
            }

        } else if (id == R.id.left_menu_share_with_friends) {
            BaseActivity baseActivity = getBaseActivity();
            // The share controller is created on the activity, unlike the table-number controller
            // in onActivityResult, which the fragment creates.
            baseActivity.createDataController(ShareWithFriendsController.class).gotoShareWithFriends();
        } else if (id == R.id.left_menu_payment) {
            ActivityNav.gotoPayment((getBaseActivity()));

        } else if (id == R.id.left_menu_feedback_filter) {
            // Feedback needs a registered customer; guests are sent to sign in. Registered
            // customers reach either the Zendesk contact screen or an email chooser addressed to
            // the restaurant manager's support addresses.
            if (!getBaseActivity().getCustomerManager().getCustomer().isGuest()) {
                if (getBaseActivity().getTacitApp().getSettings().getZendeskEnabled()) {
                    // ZendeskConfig.INSTANCE is shared, so the subject configuration and custom
                    // fields are set just before the contact screen starts and apply to it.
                    ZendeskConfig.INSTANCE.setContactConfiguration(new FeedbackConfiguration(getContext(),getBaseActivity().getTacitApp().getName()));
                    ZendeskConfig.INSTANCE.setCustomFields(getZendeskMandatoryFields());

                    Intent intent = new Intent(getContext(), ContactZendeskActivity.class);
                    startActivity(intent);

                } else {
                    List<String> emailes = getBaseActivity().getRestaurantManager().getSupportEmailes();
                    startActivity(Utils.createEmailChooserIntentSupport(
                            getString(R.string.title_select_email_app),
                            getString(R.string.feedback_email),
                            Utils.formatWithAppName(getBaseActivity(), getString(R.string.label_mi_feedback)),
                            "", emailes));
                }
            } else {
                ActivityNav.applyAnimAndStartActivityForResult(LeftSlideFragment.this, new Intent(getActivity(), SignInActivity.class),
                          REQUEST_CODE_SIGN_IN, ActivityNav.AnimType.SlideFromRightToLeft);
            }
        } else if (id == R.id.left_menu_manage_features) {
            ActivityNav.gotoFeatures(getBaseActivity());
        } else if (id == R.id.left_menu_logout) {
            // An order with items would be cleared by logout, so a question dialog asks first. Its
            // positive answer reaches onPositiveChosen, which calls logout; cancel does nothing.
            if (getBaseActivity().getOrderManager().hasAddedOrderItems()) {
                String msg = String.format(getString(R.string.msg_if_logout_order_cleared),
                        getBaseActivity().getOrderManager().getRestaurantName());
                // Shown with a null tag; the answer comes back through the target fragment, not
                // the tag.
                QuestionAlertFragment.newInstance(msg,
                        getString(R.string.ok), getString(R.string.cancel)).setTargetFragment(this).show(getActivity()
                        .getSupportFragmentManager(), null);
            } else {
                logout();
            }
        } else if (id == R.id.left_slide_header || id == R.id.search_edittext) {
            BaseActivity baseActivity = getBaseActivity();
            // The search activity class comes from the app object rather than being fixed here.
            Intent intent = new Intent(baseActivity, baseActivity.getTacitApp().getSearchRestaurantsActivityClass());
            startActivity(intent);
        } else if (id == R.id.left_menu_loyalty_payment) {
            mListener.onLoyaltySelect();
        } else if (id == R.id.edit_profile_icon) {
            // Reached only after updateMenu has attached this listener for a non-guest customer.
            showPictureDialog();
        } else if (id==R.id.left_menu_access_codes) {
            mListener.onSelectLeftMenu(v);
        }
    }

    private void showPictureDialog() {
        // Items come from the choser_dialog array, and the PICTURE tag is what the AlertFragment
        // onClick checks before it maps the index.
        String[] data = getResources().getStringArray(R.array.choser_dialog);
        AlertFragment
                .newInstance()
                .setItemsArray(data)
                .setTargetFragment(this)
                .show(getActivity().getSupportFragmentManager(),"PICTURE");
    }

    /**
     * Returns early with no activity or once detached, and it dereferences the views directly, so
     * it needs onCreateView to have run. It handles three states (guest, registered without first
     * and last name, registered with a name) and then applies the restaurant lock and settings on
     * top.
     */
    public void updateMenu() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity == null || isDetached()) {
            return;
        }
        Customer customer = baseActivity.getCustomerManager().getCustomer();
        if (!customer.isGuest()) {

            // Only when both first and last are null is a registered customer shown like a guest:
            // sign-in text, and no logout, history, delivery row or edit icon.
            if (customer.getFirst() == null && customer.getLast() == null) {
                //hide my account layout if customer has no name
                myAccount.setVisibility(View.GONE);
                mGuest.setText(getString(R.string.btn_sign_in));
                mLogout.setVisibility(View.GONE);
                mOrderHistory.setVisibility(View.GONE);
                mRootView.findViewById(R.id.profile_layout).setVisibility(View.VISIBLE);
                mRegisteredProfileView.setVisibility(View.GONE);

                //hide Delivery Address option from Left Menu if customer has no name
                mDelivery.setVisibility(View.GONE);
                editCamerIcon.setVisibility(View.GONE);

            } else {
                mGuest.setVisibility(View.GONE);
                // Joins the names with a space and trims the result, so a missing part leaves no
                // stray space: first "Ann" and last null give "Ann " and then "Ann".
                mUser.setText(((customer.getFirst() == null ? "" : customer.getFirst()) + " "
                        + (customer.getLast() == null ? "" : customer.getLast())).trim());
                mEmail.setText(customer.getEmail());
                mPhone.setText(customer.getPhone());

                myAccount.setVisibility(View.VISIBLE);
                mLogout.setVisibility(View.VISIBLE);
                mOrderHistory.setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.profile_layout).setVisibility(View.GONE);
                mRegisteredProfileView.setVisibility(View.VISIBLE);

                //display Delivery Address option from Left Menu if customer is registered
                if (getBaseActivity().getAppSettings().getDisplayDeliveryAddresses()) {
                    mDelivery.setVisibility(View.VISIBLE);
                }
                editCamerIcon.setVisibility(View.VISIBLE);


            }
            // Wired for every non-guest customer, although the icon is hidden for nameless ones.
            editCamerIcon.setOnClickListener(this);

            // The avatar loads only once the customer has finished loading; isEmpty is called
            // directly, so getAvatarUrl must return non-null here. An empty URL falls back to the
            // bundled profile drawable, and both paths are cropped to a circle.
            if(!customer.isLoading()) {
                String avatarUrl = customer.getAvatarUrl();
                if (!avatarUrl.isEmpty()) {
                    // Built once and reused on later calls until onDestroy shuts it down.
                    if (mAvatarPicasso == null) {
                        mAvatarPicasso = new Picasso.Builder(getContext())
                                .downloader(new OkHttp3Downloader(getBaseActivity().getCustomerManager().getHttpClient()))
                                .build();
                    }
                    mAvatarPicasso.load(avatarUrl).placeholder(R.drawable.profile).fit().centerInside()
                            .transform(new CropCircleTransformation()).into(mProfileImageRegistered);
                } else {
                    Picasso.with(getContext()).load(R.drawable.profile).fit().centerInside()
                            .transform(new CropCircleTransformation()).into(mProfileImageRegistered);
                }
            }
        } else {
            // The guest header uses mProfileImage, not the registered image view, and hides every
            // account-only row.
            mDelivery.setVisibility(View.GONE);
            mRootView.findViewById(R.id.profile_layout).setVisibility(View.VISIBLE);
            mGuest.setText(getString(R.string.btn_sign_in));
            mGuest.setVisibility(View.VISIBLE);
            mRegisteredProfileView.setVisibility(View.GONE);
            Picasso.with(getContext()).load(R.drawable.profile).transform(new CropCircleTransformation()).into(mProfileImage);

            mLogout.setVisibility(View.GONE);
            mOrderHistory.setVisibility(View.GONE);
            myAccount.setVisibility(View.GONE);
            editCamerIcon.setVisibility(View.GONE);
        }

        // A non-zero locked ID hides search, preferences and order history, whatever the customer
        // branch above set; 0 shows search and preferences.
        if (baseActivity.getAppPreferences().getLockedRestaurantId() == 0) {
            mSearch.setVisibility(View.VISIBLE);
            mPreferences.setVisibility(View.VISIBLE);
        } else {
            mSearch.setVisibility(View.GONE);
            mPreferences.setVisibility(View.GONE);
            mOrderHistory.setVisibility(View.GONE);
        }

        // Manage features shows only for a loaded, registered customer with at least one
        // restaurant entry; loading or guest customers give null and hide it.
        List<RestaurantEntry> entries = (!customer.isLoading() && !customer.isGuest()
                ? customer.getRestaurantEntries() : null);
        mManageFeaturesGroup.setVisibility(entries != null && entries.size() > 0
                 ? View.VISIBLE : View.GONE);
        // Either flag hides the loyalty row, and no code here makes it visible again, so once
        // hidden it stays hidden for the life of the view.
        if(getBaseActivity().getAppSettings().isHideHistoryInDrawer())
            mLoyalty.setVisibility(View.GONE);


        if(!getBaseActivity().getAppSettings().getClientAppLoyaltyProgram()){
            mLoyalty.setVisibility(View.GONE);
        }



    }

    /**
     * With a locked restaurant, logging out first asks for the restaurant ID; LogOutAction clears
     * the lock on a match and calls logout again, which then takes the plain branch. Without a
     * lock, the listener is told first and local state is reset only when the server request
     * succeeds.
     */
    private void logout() {
        final BaseActivity baseActivity = getBaseActivity();
        if (baseActivity.getAppPreferences().getLockedRestaurantId() != 0) {
            EditTextDialogFragment
                    .newInstance(getString(R.string.msg_unlock_restaurant), null,
                                 getString(R.string.label_id),
                                 getString(R.string.ok), getString(R.string.no_thanks), false)
                    .setAction(new LogOutAction())
                    .setTargetFragment(this)
                    .show(baseActivity);
        } else {
            final CustomerServiceManager customerManager = baseActivity.getCustomerManager();
            final OpenProviderAuth oAuth = customerManager.getCustomer().getOAuth();
            // The provider is read before the request so the success callback can clear that
            // social session; only the two provider strings compared here map to a type, and any
            // other provider gives null.
            final SocialHubManager.SocialType socialType = oAuth == null
                    ? null
                    : "Facebook".equals(oAuth.getProvider())
                    ? SocialHubManager.SocialType.Facebook
                    : "Twitter".equals(oAuth.getProvider())
                    ? SocialHubManager.SocialType.Twitter
                    : null;

            mListener.onLogout();
            customerManager.logout(new RequestStateHandler<Customer>(getActivity()) {
                @Override
                protected void onSuccess(Customer result) {
                    BaseActivity baseActivity = LeftSlideFragment.this.getBaseActivity();
                    if (baseActivity != null) {
                        // The card-request flag is reset whenever an activity is present; the rest
                        // of the cleanup also needs the fragment to still be attached.
                        baseActivity.getAppPreferences().setCardIsRequested(false);
                    }
                    if(!LeftSlideFragment.this.isDetached() && baseActivity != null) {
                        AppPreferences appPreferences = baseActivity.getAppPreferences();
                        if (appPreferences.getLockedRestaurantId() != 0) {
                            appPreferences.setLockedRestaurantId(0);
                        }
                        baseActivity.getOrderManager().clearOrderCache();
                        if (socialType != null) {
                            baseActivity.getSocialHubManager().clearSocialSession(socialType);
                        }
                        //reset avatar and refresh menu state
                        LeftSlideFragment.this.unbindAvatar();
                        LeftSlideFragment.this.updateMenu();
                    }
                }
            });
        }
    }

    /**
     * Resets only the registered-profile image and deletes the temp photo, so a later avatar flow
     * starts with no leftover file; it does nothing if the view was never created.
     */
    private void unbindAvatar() {
        if (mProfileImageRegistered != null) {
            mProfileImageRegistered.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile));
            if (mFileTemp != null) {
                mFileTemp.delete();
            }
        }
    }

    @Override
    public void onPositiveChosen(QuestionAlertFragment fragment) {
        // Positive answer to the order-clear warning; the order cache itself is cleared in
        // logout's success callback, and a locked restaurant still brings up the ID prompt first.
        logout();
    }

    /**
     * Cancel keeps the customer logged in and the order as it is.
     */
    @Override
    public void onCancel(QuestionAlertFragment fragment) {
    }

    /**
     * Stores the chosen restaurant ID as the locked one, then defers to the base table-number
     * handling. It is static and has no fields, so it holds no reference to the fragment.
     */
    public static class RestaurantLockAction extends BaseActivity.TableNumReceivedAction {
        @Override
        public void onAction(BaseActivity activity, Fragment targetFragment, TableNumController fragment, int rId, String tNum, String sNum) {
            AppPreferences appPreferences = activity.getAppPreferences();
            appPreferences.setLockedRestaurantId(rId);
            super.onAction(activity, targetFragment, fragment, rId, tNum, sNum);
        }
    }

    /**
     * Handles the unlock prompt. On the positive button, input that parses to the locked ID clears
     * the lock and reruns logout on the target fragment. Empty, non-numeric or mismatched input
     * shows an invalid-ID alert. With lock 42, "42" and "042" both match, while "4x" fails to
     * parse.
     */
    public static final class LogOutAction extends BaseFragmentAction<BaseActivity, EditTextDialogFragment> {
        @Override
        public void onAction(BaseActivity activity, Fragment targetFragment, EditTextDialogFragment fragment, Bundle args) {
            int which = AlertFragment.ClickAction.getButtonId(args);
            // Any other button closes the prompt without logging out.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                String id = fragment.getText();
                if (!TextUtils.isEmpty(id)) {
                    try {
                        AppPreferences appPreferences = activity.getAppPreferences();
                        // Values outside int range, such as 3000000000, throw
                        // NumberFormatException and are treated as an invalid ID.
                        int rId = Integer.parseInt(id);
                        if (rId == appPreferences.getLockedRestaurantId()) {
                            // The lock is cleared before logout runs again, so that second call
                            // takes the branch that actually logs out.
                            appPreferences.setLockedRestaurantId(0);
			                ((LeftSlideFragment) targetFragment).logout();
                        } else {
                            AlertFragment
                                    .newInstance(activity.getString(R.string.msg_invalid_id))
                                    .setAction(new InvalidIdAction())
                                    .setTargetFragment(targetFragment)
                                    .show(activity);
                        }
                    } catch (NumberFormatException nfe) {
                        AlertFragment
                                .newInstance(activity.getString(R.string.msg_invalid_id))
                                .setAction(new InvalidIdAction())
                                .setTargetFragment(targetFragment)
                                .show(activity);
                    }
                } else {
                    AlertFragment
                            .newInstance(activity.getString(R.string.msg_invalid_id))
                            .setAction(new InvalidIdAction())
                            .setTargetFragment(targetFragment)
                            .show(activity);
                }
            }
        }
    }

    /**
     * Any button on the invalid-ID alert calls logout on the target fragment. With the lock still
     * set, this reopens the ID prompt, so the user retries until the ID matches or they leave with
     * the prompt's other button.
     */
    public static final class InvalidIdAction extends AlertFragment.ClickAction<BaseActivity> {
        @Override
        public void onClick(BaseActivity activity, AlertFragment fragment, int which) {
            ((LeftSlideFragment) fragment.getTargetFragment()).logout();
        }
    }

    /**
     * Builds three Zendesk custom fields keyed by ids from settings: the app version from Utils,
     * the device type, and the OS release string such as "8.1.0".
     */
    private List<CustomField> getZendeskMandatoryFields() {
        List<CustomField> customFields = new ArrayList<>();
        Settings settings = TacitApp.getInstance(getContext()).getSettings();
        customFields.add(new CustomField(Long.valueOf(settings.getAppVersionID()), Utils.getAppVersion(getContext())));
        customFields.add(new CustomField(Long.valueOf(settings.getDeviceTypeID()), Utils.getDeviceType()));
        customFields.add(new CustomField(Long.valueOf(settings.getDeviceOsVersionID()), Build.VERSION.RELEASE));

        return customFields;
    }

    /**
     * Configuration parameters for zendesk support client activity
     */
    private class FeedbackConfiguration extends BaseZendeskFeedbackConfiguration {

        String appName;
        /**
         * Marked transient, so Java serialization of the configuration skips the context.
         */
        public final transient Context mContext;

        public FeedbackConfiguration(Context context, String appName) {
            mContext = context;
            this.appName = appName;
        }

        @Override
        public String getRequestSubject() {
            // The subject is the app name plus " ticket"; an app named Menu gives "Menu ticket".
            return appName + " ticket";
        }
    }

}
