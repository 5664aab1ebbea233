/*
 * Runs a sign-up flow whose pages sit in a ViewPager and are switched only from code. In onCreate
 * the activity looks up its views, picks the temp photo file and starts a SignUpPresenter; the
 * fillViewPager callback then builds the pages. With the "orderCount" extra set true, there is a
 * single loyalty-card editing page; otherwise the pages are sign-up and access code, plus two
 * loyalty-card pages when a rewards program exists. Fragments and dialogs call back through the
 * listener interfaces implemented here, and sign-up goes through the customer manager, with an
 * optional avatar upload of a captured or picked photo that has been copied into mFileTemp and
 * cropped. In the edit flow a card refresh chains onUserCardsChanged to a balance request and then
 * to onUserBalanceChanged, which opens the cards screen.
 */
package com.lorlalin.core.activities.signup;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ellaza.asyncrequest.errors.ResponseError;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.adapters.PagerAdapter;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.api.model.CustomerCard;
import com.lorlalin.core.api.model.LoyaltyProgram;
import com.lorlalin.core.api.model.PaymentCardBalance;
import com.lorlalin.core.api.model.PaymentCardProgram;
import com.lorlalin.core.api.model.UpdateLoyaltyCardRequest;
import com.lorlalin.core.api.requests.AddLoyaltyCard;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.AddAccessCodeFirstStepFragment;
import com.lorlalin.core.fragments.CreateLoyaltyCardFirstStepFragment;
import com.lorlalin.core.fragments.FillLoyaltyCardFieldsFragment;
import com.lorlalin.core.fragments.FragmentsInteraction;
import com.lorlalin.core.fragments.SignupFragment;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragmentV2;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.managers.handlers.OnCustomerCardProfileVerified;
import com.lorlalin.core.new_arch.my_cards.MyCardsActivity;
import com.lorlalin.core.ui.FixedSpeedScroller;
import com.lorlalin.core.ui.listeners.OnUserCardsChangedListener;
import com.lorlalin.core.utils.RequestStateHandler;
import com.lorlalin.core.utils.Utils;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends BaseActivity implements View.OnClickListener, AlertFragment.OnClickListener,
        OnUserCardsChangedListener, EditTextDialogFragmentV2.EditTextDialogFragment2Listener, EditTextDialogFragment.Callback,
        SignupFragment.SignupFragmentListener, CreateLoyaltyCardFirstStepFragment.CreateLoyaltyCardFirstStepFragmentListener,
        OnCustomerCardProfileVerified, SignUpContract.View, FragmentsInteraction {
    /**
     * Intent extra key: onCreate sets mCreateLoyaltyCard from its mere presence, while init reads
     * a CustomerCard parcelable under the same literal in the edit flow.
     */
    public static String LOYALTY_CARD = "loyalty_card";
    /**
     * Pages in pager order; in the normal flow index 0 is sign-up, 1 access code, 2 loyalty first
     * step and 3 the loyalty fields page, and the goto methods and getThirdFragment rely on these
     * indexes; the edit flow holds one page.
     */
    private ArrayList<Fragment> mFragments;
    private ViewPager mPager;
    private TextView mTitleTv;
    private RelativeLayout mBackButton;
    private ImageView mCloseIcon;
    /**
     * Assigned only in the edit flow and null otherwise, which is why onPositiveChosen and onError
     * check it before use.
     */
    private FillLoyaltyCardFieldsFragment mAddLoyaltyCardFragment;
    /**
     * Assigned only when init receives a non-null rewards program; onPositiveChosen for the older
     * dialog returns early while it is null.
     */
    private CreateLoyaltyCardFirstStepFragment mLoyaltyCardFirstStep;
    private PagerAdapter mPagerAdapter;
    private boolean mCreateLoyaltyCard = false;
    /**
     * Read from the "orderCount" boolean extra; selects the single-page edit flow in init and the
     * card refresh after alerts and after loyalty sign-up.
     */
    private boolean signupWithLoyalty = false;
    /**
     * Set by onError when it shows an alert, so that dismissing that alert in onClick only clears
     * the flag instead of finishing or reloading cards.
     */
    private boolean fromErrorScreen = false;
    /**
     * Shared with the fragments: a new empty Customer in the normal flow, the manager's current
     * customer in the edit flow; getCustomer returns it.
     */
    private Customer mCustomerData;
    private RelativeLayout mTitleLayout;
    /**
     * One file reused by camera capture, the gallery copy, the crop screen and the avatar upload,
     * so a new pick overwrites the previous photo.
     */
    private File mFileTemp;
    /**
     * Load options for the upload: memory and disk caching are off so the current contents of the
     * reused temp file are read, without scaling, decoded as RGB_565.
     */
    private DisplayImageOptions mFileOptions;
    /**
     * Becomes true once the crop screen returns a path; both sign-up success handlers then upload
     * the avatar before setting the result.
     */
    private boolean mNewAvatarExists;
    /**
     * Stored by gotoCreateLoyaltyFirstScreen and sent by onAddCustomerCard; it is null until then,
     * and that method replaces null with "".
     */
    private String mEmail;
    private Button mNextBtn;
    /**
     * From the "card_number" extra; only the edit-flow FillLoyaltyCardFieldsFragment receives it.
     */
    private String mCardNumber;
    private SignUpPresenter mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        mBackButton = (RelativeLayout) findViewById(R.id.back_btn);

        // The presenter receives the header string, the client's loyalty program setting, both
        // managers and this activity as its View.
        mPresenter = new SignUpPresenter(getString(R.string.header), getAppSettings().getClientAppLoyaltyProgram(), getCustomerManager(), getRestaurantManager(), this);

        mFileOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mCloseIcon = (ImageView) findViewById(R.id.close_btn);
        mPager = (ViewPager) findViewById(R.id.pager);
        mTitleLayout = (RelativeLayout) findViewById(R.id.title);
        // The value is read as a boolean; a missing extra leaves signupWithLoyalty false.
        if (getIntent().hasExtra("orderCount")) {
            signupWithLoyalty = getIntent().getBooleanExtra("orderCount", false);
        }
        if (getIntent().hasExtra(LOYALTY_CARD)) {
            mCreateLoyaltyCard = true;
        }
        if (getIntent().hasExtra("card_number")) {
            mCardNumber = getIntent().getStringExtra("card_number");
        }

        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
            getSupportActionBar().setElevation(0);
        }

        // When external storage is mounted the photo goes to its root directory, otherwise to the
        // app's internal files directory; takePicture repeats the same check to choose the capture
        // Uri.
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
        }
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // Runs last so that every view the View callbacks touch, such as mPager and mTitleLayout
        // used by init, is already assigned.
        mPresenter.start();
    }

    /**
     * Page 0 shows its own content, so the title bar is hidden here.
     */
    public void gotoSignupFirstScreen() {
        Utils.hideKeyboard(this);
        mPager.setCurrentItem(0);
        mTitleLayout.setVisibility(View.GONE);
    }

    /**
     * Keeps the email for onAddCustomerCard; the back button calls this with "", which overwrites
     * any earlier value.
     */
    @Override
    public void gotoCreateLoyaltyFirstScreen(String email) {
        Utils.hideKeyboard(this);
        mPager.setCurrentItem(2);
        mEmail = email;
    }

    @Override
    public void gotoCreateAdAccessCodeFirstScreen() {
        Utils.hideKeyboard(this);
        mPager.setCurrentItem(1);
        mCloseIcon.setVisibility(View.GONE);
    }

    public void gotoAddExistingCardtScreen() {
        Utils.hideKeyboard(this);
        mPager.setCurrentItem(2);
        mCloseIcon.setVisibility(View.GONE);
    }

    public String getEmail() {
        return mEmail;
    }

    /**
     * Index 3 exists only in the normal flow with a rewards program.
     */
    public void gotoCreateLoyaltySecondScreen() {
        Utils.hideKeyboard(this);
        mPager.setCurrentItem(3);
    }

    /**
     * Builds the page list and adapter; it must run after onCreate has found the views, because it
     * sets their visibility and listeners.
     */
    private void init(PaymentCardProgram rewards) {
        boolean isFromCardScreen = getIntent().getBooleanExtra("isFromCardScreen", false);
        if (isFromCardScreen) {
            mTitleLayout.setBackgroundColor(getResources().getColor(R.color.mgn_primary));
        }
        mBackButton.setOnClickListener(this);
        mCloseIcon.setOnClickListener(this);
        mFragments = new ArrayList<>();
        mCustomerData = new Customer();
        // Edit flow: one loyalty-card page with the "edit" title, a cancel label that finishes the
        // activity and no back button.
        if (signupWithLoyalty) {
            mFragments = new ArrayList<>();
            mCustomerData = getCustomerManager().getCustomer();
            CustomerCard loyaltyCard = getIntent().getParcelableExtra("loyalty_card");

            mCustomerData.setFirst(getCustomerManager().getCustomer().getFirst());

            // The current customer is passed again, along with the rewards program, the stored
            // card number and the parcelled loyalty card.
            mAddLoyaltyCardFragment = FillLoyaltyCardFieldsFragment.newInstance(getCustomerManager().getCustomer(), rewards, true, true, mCardNumber, loyaltyCard);
            mFragments.add(mAddLoyaltyCardFragment);

            mTitleLayout.setVisibility(View.VISIBLE);
            mTitleTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(getResources().getString(R.string.edit_my_loyalty_card));
            mCloseIcon.setVisibility(View.GONE);
            findViewById(R.id.cancel_tv).setVisibility(View.VISIBLE);

            findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });

            // Unlike the normal flow, no fixed-speed scroller or touch blocking is installed,
            // since there is only one page.
            mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mFragments);
            mPager.setAdapter(mPagerAdapter);
            mBackButton.setVisibility(View.GONE);
            mPager.setCurrentItem(0);
        } else {
            // The sign-up page gets the email and password extras and the shared mCustomerData, so
            // its input lands in the object that getCustomer returns.
            mFragments.add(SignupFragment.newInstance(getIntent().getStringExtra("CUSTOMER_EMAIL"), getIntent().getStringExtra("CUSTOMER_PASS"), mCustomerData));
            mFragments.add(AddAccessCodeFirstStepFragment.newInstance());
            // Without rewards only two pages exist, so the moves to pages 2 and 3 and
            // getThirdFragment have no page to reach.
            if (rewards != null) {
                LoyaltyProgram program = Utils.toLoyaltyProgram(rewards);
                mLoyaltyCardFirstStep = CreateLoyaltyCardFirstStepFragment.newInstance(program);
                mFragments.add(mLoyaltyCardFirstStep);
                mFragments.add(FillLoyaltyCardFieldsFragment.newInstance(mCustomerData, rewards, getIntent().getBooleanExtra("isFromCardScreen", false)));
            }

            mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mFragments);
            // The scroller is applied before the adapter is set, so setCurrentItem calls animate
            // at its speed.
            FixedSpeedScroller scroller = new FixedSpeedScroller(this);
            scroller.applyTo(mPager);
            mPager.setAdapter(mPagerAdapter);
            // paging is driven by code only, so swipes are swallowed
            mPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            // Replaces the listener set a few steps earlier; the icon still finishes the activity,
            // as the close_btn branch of onClick does.
            mCloseIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            mCloseIcon.setVisibility(View.GONE);
            mPager.setCurrentItem(0);
        }

    }

    /**
     * Back depends on the current page: 0 finishes, 1 returns to the sign-up page, 2 calls
     * gotoCreateLoyaltyFirstScreen with an empty email, and any other page is ignored.
     */
    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        if (itemId == R.id.back_btn) {
            if (mPager.getCurrentItem() == 0) {
                finish();
            } else if (mPager.getCurrentItem() == 1) {
                gotoSignupFirstScreen();
            } else if (mPager.getCurrentItem() == 2) {
                gotoCreateLoyaltyFirstScreen("");
            }
        } else if (itemId == R.id.close_btn) {
            finish();
        }
    }

    /**
     * "PICTURE" alerts offer a source: item 0 opens the camera, item 1 the gallery. Any other
     * alert is passed to the base class and then handled by flow: in the edit flow, closing a
     * non-error alert reloads the cards; in the normal flow it finishes; an "ERROR_ALERT" tag or
     * the error flag only clears the flag.
     */
    @Override
    public void onClick(final AlertFragment alertFragment, DialogInterface dialogInterface, int i) {
        if ("PICTURE".equals(alertFragment.getTag())) {
            switch (i) {
                case 0:
                    takePicture();
                    break;
                case 1:
                    openGallery();
                    break;
            }
        } else {
            super.onClick(alertFragment, dialogInterface, i);
            if (signupWithLoyalty && !alertFragment.getTag().equals("ERROR_ALERT") && !fromErrorScreen) {
                // The reload starts the onUserCardsChanged, balance and onUserBalanceChanged
                // chain, which hides this progress dialog and opens the cards screen.
                showProgressDialog();
                getCustomerManager().getCustomerCards(this, getCustomerManager().getCustomer());
            } else if (!alertFragment.getTag().equals("ERROR_ALERT") && !fromErrorScreen) {
                finish();
            } else {
                fromErrorScreen = false;
            }
        }
    }

    /**
     * The camera app writes the photo to the Uri in EXTRA_OUTPUT, and onActivityResult goes
     * straight to cropping. If no camera app exists, the exception is only logged and nothing else
     * happens.
     */
    private void takePicture() {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            final String state = Environment.getExternalStorageState();
            final Uri mImageCaptureUri;
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(mFileTemp);
            } else {
                // When storage is not mounted, the app object supplies a content Uri for the temp
                // photo instead of a file Uri.
                mImageCaptureUri = mTacitApp.getTempPhotoContentUri();
            }

            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);

            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void openGallery() {
        final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * Results that are not OK return before super is called. The gallery result is copied into
     * mFileTemp so the crop screen can work on a file path; both streams are closed in finally
     * blocks, and any failure shows a toast and skips cropping.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_GALLERY:
                try {
                    final InputStream inputStream = getContentResolver().openInputStream(data.getData());
                    try {
                        final FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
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
                    Toast.makeText(this, R.string.msg_cannot_retrieve_photo, Toast.LENGTH_LONG).show();
                }
                break;
            case REQUEST_CODE_TAKE_PICTURE:
                startCropImage();
                break;
            case REQUEST_CODE_CROP_IMAGE:
                // A null path means no crop was saved; it returns before super and leaves
                // mNewAvatarExists unchanged.
                final String path = data.getStringExtra("image-path");
                if (path == null) {
                    return;
                }
                mNewAvatarExists = true;
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; closing the streams is left to the caller.
     */
    private void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * The crop screen gets the temp file path, a 1:1 aspect ratio and a 300 by 300 output size;
     * the later upload reads mFileTemp again, not a returned bitmap.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", mFileTemp.getPath());
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("mOutputX", 300);
        intent.putExtra("mOutputY", 300);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Compresses to JPEG at quality 70 and Base64-encodes with the DEFAULT flags, which wrap the
     * output into lines.
     */
    public String encodeToBase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }


    @Override
    public void signUp(Customer customerData, String existingCardNumber) {
        // An app named "bonapp" (compared in lower case) or the access-codes setting switches to
        // the loyalty sign-up path, which sends the given card number.
        if (getTacitApp().getName().toLowerCase().equals("bonapp") || getTacitApp().getSettings().getUseAccessCodes()) {
            signupWithLoyality(customerData, existingCardNumber);
        } else {
            getCustomerManager().signUp(customerData, new RequestStateHandler<Customer>(this) {
                @Override
                protected void onSuccess(Customer result) {
                    // With a cropped avatar, the activity sets RESULT_OK and finishes only after
                    // the upload succeeds; an upload failure goes to the handler's error path
                    // instead.
                    if (mNewAvatarExists) {
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(mFileTemp).toString(), mFileOptions);
                        getCustomerManager().uploadAvatar(getCustomerManager().getCustomer(), "JPG", encodeToBase64(bitmap), new RequestStateHandler<Boolean>(SignUpActivity.this) {
                            @Override
                            protected void onSuccess(Boolean result) {
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        setResult(RESULT_OK);
                        // A non-empty processing message keeps the activity open behind an alert;
                        // a null or empty message finishes at once.
                        if (result.getProcessingMessage() != null) {
                            if (!result.getProcessingMessage().isEmpty()) {
                                // The alert is shown on this screen, and its dismissal in onClick
                                // closes it.
                                if (mCreateLoyaltyCard) {
                                    AlertFragment.newInstance("", result.getProcessingMessage()).show(SignUpActivity.this);
                                } else {

                                    AlertFragment.newInstance("", result.getProcessingMessage()).show(SignUpActivity.this);
                                }
                            } else {
                                finish();
                            }
                        } else {
                            finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Only the argument is sent, not the mCardNumber field.
     */
    private void signupWithLoyality(Customer customerData, String cardNumber) {
        // Follows signUp's success pattern, but in the edit flow a card refresh is requested after
        // success instead of plain finishing.
        getCustomerManager().signUpWithLoyality(customerData, cardNumber, new RequestStateHandler<Customer>(this) {
            @Override
            protected void onSuccess(Customer result) {
                if (mNewAvatarExists) {
                    Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Uri.fromFile(mFileTemp).toString(), mFileOptions);
                    getCustomerManager().uploadAvatar(getCustomerManager().getCustomer(), "JPG", encodeToBase64(bitmap), new RequestStateHandler<Boolean>(SignUpActivity.this) {
                        @Override
                        protected void onSuccess(Boolean result) {
                            setResult(RESULT_OK);
                            if (signupWithLoyalty) {
                                getCustomerManager().getCustomerCards(SignUpActivity.this, getCustomerManager().getCustomer());
                            }else {finish();}
                        }
                    });
                } else {
                    setResult(RESULT_OK);
                    if (result.getProcessingMessage() != null) {
                        if (!result.getProcessingMessage().isEmpty()) {
                            // The activity stays open here; closing this alert reaches onClick,
                            // which in the edit flow reloads the cards.
                            AlertFragment.newInstance("", result.getProcessingMessage()).show(SignUpActivity.this);
                        } else {
                            if (signupWithLoyalty) {
                                getCustomerManager().getCustomerCards(SignUpActivity.this, getCustomerManager().getCustomer());
                            }
                            finish();
                        }
                    } else {
                        if (signupWithLoyalty) {
                            getCustomerManager().getCustomerCards(SignUpActivity.this, getCustomerManager().getCustomer());
                        }
                        finish();
                    }
                    setResult(RESULT_OK);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home item closes the screen; other items go to the base class.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTrackableName() {
        return "SignUp";
    }

    /*
    adding card to user
     */

    @Override
    public void onUserCardsChanged(Customer customer) {
        // The sample restaurant from Utils is used for the balance request, and the result comes
        // back in onUserBalanceChanged.
        getCustomerManager().getCustomerCardsBalance(Utils.getSampleRestaurant(this), this, 0);
    }

    /**
     * Only the edit flow hides the progress and opens MyCardsActivity; both flows then finish.
     */
    @Override
    public void onUserBalanceChanged(PaymentCardBalance balance) {
        if (signupWithLoyalty) {
            hideProgressDialog();
            Intent intent = new Intent(this, MyCardsActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void showProgressDialog() {
        Utils.showProgressDialog(this);
    }

    @Override
    public void hideProgressDialog() {
        Utils.hideProgressDialog(this);
    }

    @Override
    public void onError(ResponseError error) {
        // The edit page is refreshed after a failure; a null error shows no alert and leaves
        // fromErrorScreen unchanged.
        hideProgressDialog();
        if (mAddLoyaltyCardFragment != null) {
            mAddLoyaltyCardFragment.update();
        }
        if (error != null) {
            fromErrorScreen = true;
            AlertFragment.newInstance(error.getLocalizedMessage()).show(this);
        }
    }

    /**
     * Reached after updateCard succeeds; it assumes the edit-flow fragment exists, then moves to
     * the payment cards screen and closes this one.
     */
    @Override
    public void onUserCardUpdated(CustomerCard paymentCard, PaymentCardBalance newBalance) {
        mAddLoyaltyCardFragment.update();
        ActivityNav.gotoPaymentCardsActivity(this);
        finish();
    }

    @Override
    public void onUserCardRemoved(CustomerCard removedPaymentCard, PaymentCardBalance newBalance, List<CustomerCard> cardsList) {

    }

    @Override
    public void onUserCardsAdded(Customer customer, CustomerCard addedCard) {

    }

    /**
     * A positive answer in the newer dialog triggers the edit page's click action.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragmentV2 editTextDialogFragment) {
        if (mAddLoyaltyCardFragment == null) {
            return;
        }
        mAddLoyaltyCardFragment.click();
    }

    @Override
    public void onCancel(EditTextDialogFragmentV2 editTextDialogFragment) {

    }

    @Override
    public void updateBalance(double balance) {

    }

    @Override
    public void scanCreditCard() {

    }

    @Override
    public CustomerServiceManager provideCustomerManager() {
        return mTacitApp.getCustomerManager();
    }

    /**
     * A positive answer in the older dialog triggers the loyalty first-step page's click action.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        if (mLoyaltyCardFirstStep == null) {
            return;
        }
        mLoyaltyCardFirstStep.click();
    }

    @Override
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {

    }

    /**
     * Casts index 3 directly, so it needs the four-page normal flow; with fewer pages get throws
     * instead of returning null.
     */
    public FillLoyaltyCardFieldsFragment getThirdFragment() {
        return (FillLoyaltyCardFieldsFragment) mFragments.get(3);
    }

    /**
     * The manager's context is set to this activity before the update; the result comes back in
     * onUserCardUpdated or onError.
     */
    public void updateCard(UpdateLoyaltyCardRequest updateLoyaltyCardRequest) {
        showProgressDialog();
        getCustomerManager().setContext(this);
        getCustomerManager().updateLoyaltyCard(updateLoyaltyCardRequest, this);
    }

    @Override
    public void onAddCustomerCard(String loyaltyCardNumber) {
        // An empty string is sent when no email was stored by gotoCreateLoyaltyFirstScreen.
        String email = getEmail() != null ? getEmail() : "";
        AddLoyaltyCard addLoyaltyCardRequest = new AddLoyaltyCard(loyaltyCardNumber, email);
        showProgressDialog();
        // The verification result arrives in onCustomerCardProfileVerified or
        // onErrorCustomerCardProfileVerified, both of which hide this progress dialog.
        getCustomerManager().verifyCustomerProfile(addLoyaltyCardRequest, this);
    }

    @Override
    public void onBackBtnCreateLoyaltyClicked() {
        // Leaving the loyalty first step returns to the access-code page when access codes are
        // enabled, otherwise to the sign-up page.
        if (getTacitApp().getSettings().getUseAccessCodes()) {
            gotoCreateAdAccessCodeFirstScreen();
        } else {
            gotoSignupFirstScreen();
        }
    }

    @Override
    public void onCreateDigitalClicked() {
        gotoCreateLoyaltySecondScreen();
    }

    @Override
    public void onCustomerCardProfileVerified(CardHolderData verified_data, AddLoyaltyCard addCardRequest) {
        hideProgressDialog();

        // The fields page receives the verified holder data and the card number from the request
        // before the pager moves to it.
        if (getThirdFragment() != null) {
            getThirdFragment().setEmail(verified_data, addCardRequest.getCardNumber());
            gotoCreateLoyaltySecondScreen();
        }
    }

    @Override
    public void onErrorCustomerCardProfileVerified(String error) {
        hideProgressDialog();
        // The "ERROR_ALERT" tag makes onClick only clear the flag on dismissal, so the user stays
        // on the current page.
        AlertFragment.newInstance(error).show(this, "ERROR_ALERT");
    }

    @Override
    public void showErrorReceiveCardInformation() {
        Toast.makeText(this, R.string.msg_cannot_load_data_from_server, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void fillViewPager(PaymentCardProgram rewards) {
        // Called by the presenter with the rewards program, which may be null; it builds the pages
        // through init.
        init(rewards);
    }

    @Override
    public Customer getCustomer() {
        return mCustomerData;
    }
}
