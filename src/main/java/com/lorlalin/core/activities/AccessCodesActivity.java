/*
 * Lists the customer's access codes and lets the user add more. Every onResume fetches the codes
 * through the customer manager and caches them there. It then either shows the placeholder or
 * binds an AccessCodesListAdapter to the recycler view. The add row opens AddAccessCodeActivity
 * for a result. A successful add there, or a removal reported by the adapter callback, sets
 * RESULT_OK on this screen, so the caller can tell the codes changed. The views and layout manager
 * are looked up in init() and setActionBarBg() during onCreate and reused by the async response
 * handler.
 */
package com.lorlalin.core.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.AccessCodesListAdapter;
import com.lorlalin.core.api.model.AccessCode;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class AccessCodesActivity extends BaseActivity {

    private LinearLayoutManager mLayoutManager;
    public final static int REQUEST_CODE_ACCESS_CODE_CHANGED = 333;
    private ArrayList<AccessCode> accessCodeArrayList;
    private RecyclerView accessCodeRecyclerView;
    private LinearLayout noAccessCodesLayout;
    private ActionBar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_access_codes);
        // actionBar must be assigned before setActionBarBg runs, because that method dereferences
        // the field.
        actionBar = getSupportActionBar();
        init();
        setActionBarBg();


    }

    private void init() {
        noAccessCodesLayout = (LinearLayout) findViewById(R.id.no_access_codes_layout);
        TextView noAccessCode = (TextView) findViewById(R.id.no_access_codes);
        // getCompoundDrawables returns left, top, right and bottom, so index 1 tints the top
        // drawable; the layout must give this view a top drawable or this line throws.
        noAccessCode.getCompoundDrawables()[1].setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.left_side_icon_color), PorterDuff.Mode.SRC_IN));

        RelativeLayout addAccessCodeLayout = (RelativeLayout) findViewById(R.id.add_access_code_layout);

        // Created once here and reused on every resume; it is attached to the recycler view only
        // when a non-empty list arrives.
        mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        RecyclerView accessCodeRecyclerView = (RecyclerView) findViewById(R.id.access_code_recycler_view);
        this.accessCodeRecyclerView = accessCodeRecyclerView;

        addAccessCodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AccessCodesActivity.this,AddAccessCodeActivity.class);
                // The list is refetched in onResume when the user comes back, so a newly added
                // code shows up without extra handling here.
                startActivityForResult(intent,AddAccessCodeActivity.REQUEST_CODE_ADD_ACCESS_CODE);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from the add screen, so the list is fetched
        // again after each navigation back.
        Utils.showProgressDialog(AccessCodesActivity.this);
        getCustomerManager().getAccessCodes(new ExecutionStateListener<AccessCode[]>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<AccessCode[]> response) {
                // The dialog is hidden before the result check; when the response has no result
                // nothing else happens, and any list already on screen stays as it was.
                Utils.hideProgressDialog(AccessCodesActivity.this);
                if (response.hasResult()) {
                    AccessCode[] accessCodes = response.getResult();
                    // Keeps the manager's copy of the codes in step with what this screen shows.
                    getCustomerManager().setAccessCodes(Arrays.asList(accessCodes));

                    // A resizable copy handed to the adapter; the list from Arrays.asList alone is
                    // fixed-size.
                    accessCodeArrayList = new ArrayList<>(Arrays.asList(accessCodes));

                    // When the response is empty, the placeholder is shown and any previous adapter
                    // is detached.
                    if(accessCodeArrayList.size() < 1){
                        noAccessCodesLayout.setVisibility(View.VISIBLE);
                        accessCodeRecyclerView.setAdapter(null);
                    }
                    else {
                        noAccessCodesLayout.setVisibility(View.GONE);
                        AccessCodesListAdapter busStopsAdapter = new AccessCodesListAdapter(AccessCodesActivity.this, accessCodeArrayList, new AccessCodesListAdapter.AccessCodesAdapterCallback() {
                            @Override
                            public void onRemoveAccessCode() {
                                // A removal only sets RESULT_OK here; the list is not fetched
                                // again until the next resume.
                                setResult(RESULT_OK);
                            }
                        });
                        accessCodeRecyclerView.setAdapter(busStopsAdapter);
                        accessCodeRecyclerView.setLayoutManager(mLayoutManager);
                    }

                    // Runs after every successful load, whether the list is empty or not.
                    Utils.saveAccessCodeID(AccessCodesActivity.this, "access_code_id");

                }
            }
        });

    }

    /**
     * Only shows the placeholder; the recycler view and its adapter are left untouched.
     */
    public void setEmptyListVisible() {
        noAccessCodesLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public String getTrackableName() {
        return null;
    }

    private void setActionBarBg() {
        // Tints the navigation background with the primary color, then installs a custom title bar
        // whose back button finishes the activity.
        Drawable dr = getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x);
        dr.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.mgn_primary), PorterDuff.Mode.SRC_IN));
        ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        View customView = getLayoutInflater().inflate(R.layout.action_bar_title_custom, null);
        actionBar.setCustomView(customView, lp);
        actionBar.setDisplayShowCustomEnabled(true);

        customView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        android.widget.TextView mTitleView = (android.widget.TextView) customView.findViewById(R.id.title_custom_ab);
        mTitleView.setText(getString(R.string.label_mi_access_codes));
        getSupportActionBar().setBackgroundDrawable(dr);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add screen is passed on; cancelling there leaves this screen's
        // result unchanged.
        if (requestCode == AddAccessCodeActivity.REQUEST_CODE_ADD_ACCESS_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
        }

    }
}
