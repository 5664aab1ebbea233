package com.lorlalin.core.activities;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ellaza.asyncrequest.util.CommonUtils;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.fragments.DeliveryAddressesTabFragment;
import com.lorlalin.core.fragments.ProfileTabFragment;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Starts false and changes only through setHasNewAvatar.
     */
    private boolean mHasNewAvatar = false;

    /**
     * Created once per activity object, and the pager adapter always hands back these same two
     * instances.
     */
    private ProfileTabFragment mProfileTabFragment = ProfileTabFragment.newInstance();
    private DeliveryAddressesTabFragment mDeliveryAddressesTabFragment = DeliveryAddressesTabFragment.newInstance();
    private View mProfileArrow;
    private View mAddressesArrow;
    private TextView mProfileTabText;
    private TextView mAddressesArrowTabText;
    private int mRedColor;
    private int mGrayColor;
    private ViewPager mViewPager;

    /**
     * Read once in onCreate; it sets the page count, whether the tab strip shows, and how page 0
     * is filled.
     */
    private boolean mIsDeliveryOrderEnabled;
    /**
     * The requested page: 0 means the profile, and any other value means the addresses.
     */
    private int mIndex = 0;
    /**
     * Stays false unless the "phone" extra is present, and then takes that extra's boolean value.
     */
    public boolean providePhone = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarBg();

        mIsDeliveryOrderEnabled = getAppSettings().isDeliveryOrderEnabled();
        mRedColor = getResources().getColor(R.color.ti_main);
        mGrayColor = getResources().getColor(R.color.main_text_color);

        setContentView(R.layout.activity_profile);


        String headerMsg = getIntent().getStringExtra("POPUP_INFO");

        // With the "phone" extra, a signed-in customer who is not a guest gets a phone prompt
        // built from their first name, replacing any POPUP_INFO text; without such a customer the
        // POPUP_INFO text is kept.
        if (getIntent().hasExtra("phone")) {
            if (getCustomerManager().getCustomer() != null && !getCustomerManager().getCustomer().isGuest()) {
                headerMsg = String.format(getResources().getString(R.string.specify_phone), getCustomerManager().getCustomer().getFirst());
            }
            providePhone = getIntent().getBooleanExtra("phone", false);
        }

        // The header row is made visible only when there is text; otherwise it keeps whatever
        // visibility the layout gives it.
        if (CommonUtils.isNotEmpty(headerMsg)) {
            findViewById(R.id.profile_header_layout).setVisibility(View.VISIBLE);
            TextView headerText = findTextView(R.id.profile_header);
            headerText.setText(headerMsg);
        }

        mIndex = getIntent().getIntExtra("tab_index", 0);
        // DELIVERY_ADDR_REQUIRED overrides tab_index, so tab_index 0 with this flag set still
        // gives mIndex 1.
        if (getIntent().getBooleanExtra("DELIVERY_ADDR_REQUIRED", false)) {
            mIndex = 1;
        }

        mProfileArrow = findViewById(R.id.left_tab_arrow);
        mAddressesArrow = findViewById(R.id.right_tab_arrow);
        mProfileTabText = (TextView) findViewById(R.id.left_tab_text);
        mAddressesArrowTabText = (TextView) findViewById(R.id.right_tab_text);

        findViewById(R.id.left_tab).setOnClickListener(this);
        findViewById(R.id.right_tab).setOnClickListener(this);

        if (!mIsDeliveryOrderEnabled) {
            findViewById(R.id.tabs_layout).setVisibility(View.GONE);
        }

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        // Without delivery orders the pager has a single page, and mIndex picks which
                        // fragment fills it. Any value other than 0 shows the addresses and sets the
                        // matching title.
                        if (mIndex == 0 || mIsDeliveryOrderEnabled) {

                            return mProfileTabFragment;
                        } else {
                            ProfileActivity.this.setTitle(getResources().getString(R.string.title_activity_delivery_addrs));
                            return mDeliveryAddressesTabFragment;
                        }
                    case 1:
                        return mDeliveryAddressesTabFragment;
                    default:
                        throw new IllegalArgumentException();
                }
            }

            @Override
            public int getCount() {
                // Two pages when delivery orders are enabled, otherwise one.
                return mIsDeliveryOrderEnabled ? 2 : 1;
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every position other than 0 counts as the addresses tab, so the arrows and
                // colours always mark exactly one tab.
                boolean leftTab = position == 0;
                mProfileArrow.setVisibility(leftTab ? View.VISIBLE : View.GONE);
                mAddressesArrow.setVisibility(leftTab ? View.GONE : View.VISIBLE);
                mProfileTabText.setTextColor(leftTab ? mRedColor : mGrayColor);
                mAddressesArrowTabText.setTextColor(leftTab ? mGrayColor : mRedColor);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The starting-page choice runs only on a fresh start, not when the activity is recreated
        // from saved state.
        if (savedInstanceState == null) {
            // Moving to page 1 is possible only when the pager has two pages.
            if (mIsDeliveryOrderEnabled && mIndex != 0) mViewPager.setCurrentItem(1);
            Customer customer = getCustomerManager().getCustomer();
            // A missing customer or address list leaves the page chosen by the line above.
            if (customer == null) return;
            if (customer.getDeliveryAddresses() == null) return;

            // Missing customer details win over the address request: with tab_index 1 and an empty
            // email, the pager goes back to page 0.
            if (TextUtils.isEmpty(customer.getEmail()) || (TextUtils.isEmpty(customer.getPhone())
                    && getIntent().getBooleanExtra("PHONE_NUM_REQUIRED", false))) {
                mViewPager.setCurrentItem(0);
            } else if (mIsDeliveryOrderEnabled && customer.getDeliveryAddresses().isEmpty()
                    && getIntent().getBooleanExtra("DELIVERY_ADDR_REQUIRED", false)) {
                mViewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.left_tab) {
            mViewPager.setCurrentItem(0);
        } else if (id == R.id.right_tab) {
            mViewPager.setCurrentItem(1);
        }
    }

    public boolean hasNewAvatar() {
        return mHasNewAvatar;
    }

    public void setHasNewAvatar(boolean hasNewAvatar) {
        mHasNewAvatar = hasNewAvatar;
    }

    @Override
    public String getTrackableName() {
        return "Account";
    }

    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
    }
}
