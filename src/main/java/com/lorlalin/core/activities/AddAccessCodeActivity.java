/*
 * Full-screen form for entering a new access code and submitting it through the customer manager.
 * The code text lives in accescode. The Get Started button stays dimmed and disabled until
 * setGetStartedEnabledTrue is called. Both are changed through public methods that code holding
 * this activity can call; the AddAccessCodesListAdapter receives this activity in init(). Pressing
 * the button sends the code. Success stores the new code's id, sets RESULT_OK and finishes, while
 * an error shows an alert and keeps the screen open.
 */
package com.lorlalin.core.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.adapters.AddAccessCodesListAdapter;
import com.lorlalin.core.api.model.AccessCode;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.utils.Utils;

public class AddAccessCodeActivity extends BaseActivity implements View.OnClickListener, AlertFragment.OnClickListener {

    public static final int REQUEST_CODE_ADD_ACCESS_CODE = 444;
    private Button getStarted;
    private String accescode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this runs ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_access_code);
        // Lets the layout extend under the status bar, and keeps insets stable when the bars show
        // or hide.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        init();
    }

    private void init() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();

        // Starts empty and is changed only through setAccescode.
        accescode = "";

        getStarted = (Button) findViewById(R.id.btn_get_started);

        // Alpha 120 of 255 shows the button at roughly 47% opacity as its disabled look;
        // setGetStartedEnabledTrue restores 255.
        getStarted.getBackground().setAlpha(120);
        getStarted.setEnabled(false);

        getStarted.setOnClickListener(this);

        RelativeLayout mBackButton = (RelativeLayout) findViewById(R.id.back_btn);

        mBackButton.setVisibility(View.VISIBLE);

        mBackButton.setOnClickListener(this);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);


        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.add_access_code_recycler_view);
        AddAccessCodesListAdapter addAccessCodesListAdapter = new AddAccessCodesListAdapter(this, null, false);
        recyclerView.setAdapter(addAccessCodesListAdapter);
        recyclerView.setLayoutManager(mLayoutManager);


    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.btn_get_started) {
            // Sends whatever accescode holds at the moment of the click.
            Utils.showProgressDialog(this);
            getCustomerManager().addAccessCode(accescode, new ExecutionStateListener<AccessCode>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<AccessCode> response) {
                    Utils.hideProgressDialog(AddAccessCodeActivity.this);

                    if (response.hasResult()) {
                        AccessCode accessCode = response.getResult();
                        // A result with a null body still finishes the screen, but without
                        // RESULT_OK, so the caller sees no change.
                        if (accessCode != null) {
                            Utils.saveAccessCodeID(AddAccessCodeActivity.this, String.valueOf(accessCode.getId()));
                            setResult(RESULT_OK);
                        }
                        finish();
                    } else {
                        // On failure the screen stays open so the code can be submitted again; the
                        // alert's button only writes a log line.
                        AlertFragment alertFragment = AlertFragment.newInstance(response.getError().getLocalizedMessage());
                        alertFragment.show(AddAccessCodeActivity.this);
                    }
                }
            });
        }
    }

    @Override
    public String getTrackableName() {
        return null;
    }

    public void setAccescode(String code) {
        accescode = code;
    }

    /**
     * Paired with setGetStartedEnabledFalse; the alpha change keeps the button's look in step with
     * its enabled state.
     */
    public void setGetStartedEnabledTrue() {
        getStarted.getBackground().setAlpha(255);
        getStarted.setEnabled(true);
    }

    public void setGetStartedEnabledFalse() {
        getStarted.getBackground().setAlpha(120);
        getStarted.setEnabled(false);
    }

    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        Log.e("positive","positive");
    }
}
