/*
 * Shows a share-with-friends screen, optionally for a restaurant passed in the intent extra
 * "restaurant". Promo data comes from saved state or else is requested from the customer manager,
 * and the screen finishes if that request is cancelled or fails. updateUI runs right away and
 * again when the request succeeds. It places a promo fragment when a code and a discount are
 * present, or a plain share fragment otherwise.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CustomerPromoData;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.managers.CustomerServiceManager;
import com.lorlalin.core.utils.RequestStateHandler;

public class ShareWithFriendsActivity extends BaseActivity {

    @Override
    public String getTrackableName() {
        return "ShareWithFriends";
    }

    private static final String KEY_PROMO_DATA = "PROMO_DATA";

    private Restaurant mRestaurant;
    private CustomerPromoData mPromoData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Without the extra the restaurant is null, and the promo fragment later gets an empty
        // name.
        mRestaurant = intent.hasExtra("restaurant") ? (Restaurant) intent.getParcelableExtra("restaurant") : null;

        setContentView(R.layout.activity_share_with_friends);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The background image depends on the app name, compared without regard to case.
        if (getTacitApp().getName().equalsIgnoreCase("tap2eat"))
        {
            ((ImageView)findViewById(R.id.bg_img)).setImageResource(R.drawable.share_with_friends_bg);
        }
        else
        {
            ((ImageView)findViewById(R.id.bg_img)).setImageResource(R.drawable.sign_in_bg);
        }
        ActionBar actionBar = getSupportActionBar();
        // The home button stays clickable without the up arrow; onOptionsItemSelected closes the
        // screen when it is pressed.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(true);
        }

        // Saved promo data avoids a second request after recreation; null saved data falls through
        // to a new request.
        if (savedInstanceState != null) {
            mPromoData = savedInstanceState.getParcelable(KEY_PROMO_DATA);
        }

        if (mPromoData == null) {
            CustomerServiceManager customerManager = getCustomerManager();
            customerManager.shareWithFriends(customerManager.getCustomer(), mRestaurant, new RequestStateHandler<CustomerPromoData>(this) {

                @Override
                protected void onSuccess(CustomerPromoData promoData) {
                    mPromoData = promoData;
                    updateUI();
                }

                @Override
                public boolean finishOnCancel() {
                    return true;
                }

                @Override
                public boolean finishOnError() {
                    return true;
                }
            });
        }

        // Shows restored data at once; while a request is pending mPromoData is null and this does
        // nothing.
        updateUI();
    }

    private void updateUI() {
        if (mPromoData != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The promo fragment needs both a non-empty code and a non-null discount.
            if (!TextUtils.isEmpty(mPromoData.getPromoCode()) && mPromoData.getPromoOfferDiscount() != null)
                transaction.replace(R.id.content_frame, getFragmentFactory().newShareWithFriendsPromoFragment(mPromoData, mRestaurant == null ? "" : mRestaurant.getName()));
            else
                transaction.replace(R.id.content_frame, getFragmentFactory().newShareWithFriendsFragment());
            // The success callback can arrive after state has been saved, when a plain commit
            // would throw; this commit accepts losing the transaction in that case.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // May store null when no data has arrived yet, which makes onCreate request again.
        outState.putParcelable(KEY_PROMO_DATA, mPromoData);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
