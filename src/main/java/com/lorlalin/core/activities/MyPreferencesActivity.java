/*
 * Shows a settings screen of switches and a radius seek bar, loads their start values from
 * AppPreferences and the current customer, and writes them back in saveSettings when the user
 * leaves through the home item, the check item or the custom back view. The radius switch enables
 * and dims the seek bar, and the seek bar holds the radius as an offset from
 * MIN_SEARCH_RESTAURANT_RADIUS. The SMS and email switches share onCheckedChanged, which either
 * sends both flags to the server through updateCustomer, whose reply arrives in onResponseReceive,
 * or sends a guest to SignInActivity.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.AppPreferences;

public class MyPreferencesActivity extends BaseActivity implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ResponseListener<Customer> {

    private static final String TAG = MyPreferencesActivity.class.getSimpleName();
    private SwitchCompat mMyLocation;
    private SwitchCompat mCustomerSurveys;
    private SwitchCompat mSearchInRadius;
    /**
     * Label shown as "<n> km", kept in step with the seek bar by its change listener.
     */
    private TextView mSearchRadiusValue;
    private SwitchCompat mReceiveSms;
    private SwitchCompat mReceiveEmail;
    /**
     * Progress 0 stands for MIN_SEARCH_RESTAURANT_RADIUS km, so progress p means p plus that
     * minimum.
     */
    private SeekBar mSeekBar;
    private ViewGroup mSeekBarLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_preferences);

        final int colorOn = getResources().getColor(R.color.mgn_primary);
        final int colorOff = getResources().getColor(R.color.mgn_primary_dark);
        final int colorDisabled = getResources().getColor(R.color.mgn_primary_dark);

        StateListDrawable thumbStates = new StateListDrawable();
        thumbStates.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(colorOn));
        thumbStates.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(colorDisabled));
        thumbStates.addState(new int[]{}, new ColorDrawable(colorOff));


        mMyLocation = (SwitchCompat) findViewById(R.id.checkbox_my_location);
        // Tapping anywhere on the row flips the switch, so the row and the switch share one state.
        findViewById(R.id.layout_my_location).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMyLocation.setChecked(!mMyLocation.isChecked());
            }
        });

        mCustomerSurveys = (SwitchCompat) findViewById(R.id.checkbox_customer_surveys);
        findViewById(R.id.layout_customer_surveys).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCustomerSurveys.setChecked(!mCustomerSurveys.isChecked());
            }
        });

        mSearchInRadius = (SwitchCompat) findViewById(R.id.checkbox_radius_enabled);
        mReceiveSms = (SwitchCompat) findViewById(R.id.checkbox_my_sms);
        mReceiveEmail = (SwitchCompat) findViewById(R.id.checkbox_my_email);

        // This listener runs when the stored value is applied below, so mSeekBar and
        // mSeekBarLayout must be assigned before that call; CompoundButton only calls it when the
        // checked state actually changes, so an unchanged state leaves the seek bar as the layout
        // set it.
        mSearchInRadius.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mSeekBar.setEnabled(isChecked);
                // Half opacity marks the radius controls as off while the switch is unchecked.
                mSeekBarLayout.setAlpha(isChecked ? 1 : 0.5f);
            }
        });


        findViewById(R.id.layout_search_radius).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSearchInRadius.setChecked(!mSearchInRadius.isChecked());
            }
        });

        mSearchRadiusValue = (TextView) findViewById(R.id.lbl_search_radius_value);


        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mSeekBarLayout = (ViewGroup) findViewById(R.id.layout_seek_bar);


        AppPreferences appPrefs = getAppPreferences();
        mMyLocation.setChecked(appPrefs.isUseLocToFindRestaurantsOn());
        mCustomerSurveys.setChecked(appPrefs.isCustomerSurveysOn());
        mSearchInRadius.setChecked(appPrefs.isFindRestaurantsInRadiusEnabled());
        mSearchRadiusValue.setText(String.format("%d km", appPrefs.getFindRestaurantsRadius()));

        // Subtracts the minimum so the stored radius maps back onto the bar's zero-based range;
        // the change listener and saveSettings add it again.
        mSeekBar.setProgress(appPrefs.getFindRestaurantsRadius() - MIN_SEARCH_RESTAURANT_RADIUS);

        // The customer's own flag wins when there is a customer and the flag is non-null;
        // otherwise the locally stored preference is used.
        mReceiveSms.setChecked(getCustomerManager().getCustomer() != null ? (getCustomerManager().getCustomer().getReceiveTexts() != null ? getCustomerManager().getCustomer().getReceiveTexts() : appPrefs.isSmsReceivingOn()) : appPrefs.isSmsReceivingOn());
        mReceiveEmail.setChecked(getCustomerManager().getCustomer() != null ? (getCustomerManager().getCustomer().getReceiveEmails() != null ? getCustomerManager().getCustomer().getReceiveEmails() : appPrefs.isEmailReceivingOn())  : appPrefs.isEmailReceivingOn());

        // Listeners are attached only after the start values are set, so loading them does not
        // fire onCheckedChanged or send a customer update.
        mReceiveSms.setOnCheckedChangeListener(this);
        mReceiveEmail.setOnCheckedChangeListener(this);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress p is shown as p plus the minimum, the same value saveSettings stores.
                mSearchRadiusValue.setText(String.format("%d km", progress + MIN_SEARCH_RESTAURANT_RADIUS));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * The up arrow and the check item both save and close; every other item goes to the base
     * class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == android.R.id.home) {
            saveSettings();
            finish();
            return true;
        } else if (itemId == R.id.button_check) {
            saveSettings();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Copies every switch into AppPreferences; it reads the views, so it must run before finish
     * while they still hold the user's choices.
     */
    private void saveSettings() {
        AppPreferences appPrefs = getAppPreferences();
        appPrefs.setUseLocToFindRestaurantsOn(mMyLocation.isChecked());
        appPrefs.setCustomerSurveysOn(mCustomerSurveys.isChecked());
        appPrefs.setRecieveEmail(mReceiveEmail.isChecked());
        appPrefs.setRecieveSms(mReceiveSms.isChecked());
        boolean radiusEnabled = mSearchInRadius.isChecked();
        // The radius is written only while radius search is on, so turning it off keeps the last
        // stored radius for the next time it is enabled.
        if (radiusEnabled) {
            appPrefs.setFindRestaurantsRadius(mSeekBar.getProgress() + MIN_SEARCH_RESTAURANT_RADIUS);
        }
        appPrefs.setFindRestaurantsInRadiusEnabled(radiusEnabled);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the tinted background is applied again each time the screen
        // returns.
        setActionBarBg();
    }

    @Override
    public String getTrackableName() {
        return "MyPreferences";
    }

    private void setActionBarBg() {
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        // SRC_IN keeps the drawable's shape and alpha but replaces its colours with the primary
        // colour.
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        getSupportActionBar().setBackgroundDrawable(dr);
    }

    /**
     * Replaces the standard title and home button with the preferences_title custom view, which
     * has its own back control and title text.
     */
    protected void setActionBarStyle() {
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            final View customView = getLayoutInflater().inflate(R.layout.preferences_title,
                    null);
            actionBar.setCustomView(customView, lp);
            actionBar.setDisplayShowCustomEnabled(true);

            customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves when there is no customer or the customer is not a guest; a guest's
                    // changes are dropped on this path.
                    if(getCustomerManager().getCustomer() == null || !getCustomerManager().getCustomer().isGuest()){
                        saveSettings();
                    }
                    finish();
                }
            });
            TextView mTitleView = (TextView) customView.findViewById(R.id.title_custom_ab);
            mTitleView.setText(getTitle());
            // The default title is cleared because the custom view now shows it.
            super.setTitle("");
        }
    }

    /**
     * Shared by the SMS and email switches; buttonView tells which one changed.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Without a customer nothing is sent; the switch state is only stored locally by
        // saveSettings.
        if(getCustomerManager().getCustomer() == null){
            return;
        }
        if(!getCustomerManager().getCustomer().isGuest()){
            // Both flags are sent together whatever switch changed, so the server always gets the
            // full pair.
            getCustomerManager().getCustomer().setReceiveEmails(mReceiveEmail.isChecked());
            getCustomerManager().getCustomer().setReceiveTexts(mReceiveSms.isChecked());
            getCustomerManager().updateCustomer(getCustomerManager().getCustomer(), this);
        }else if(isChecked){
            buttonView.setChecked(false);
            Intent intent = new Intent(this, SignInActivity.class);
            startActivity(intent);
        }

    }

    @Override
    public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
        if(response.hasResult()){
            Log.d(TAG, "onResponseReceive: " + response.getResult().getId());
        }
    }
}
