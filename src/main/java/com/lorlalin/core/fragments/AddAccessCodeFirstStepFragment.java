/*
 * Shows the sign-up step where an access code is chosen from a horizontal list and then submitted.
 * The list adapter receives this fragment, and setAccessCode and the two enable methods are the
 * public hooks that set the code and switch the submit button, which starts dimmed and disabled.
 * On submit the code goes to the customer manager. A result saves the returned id and moves the
 * host sign-up activity to the existing-card screen, while an error shows an alert targeted at
 * this fragment. The back control returns the host to the first sign-up screen, and the dialog,
 * card-profile and alert callbacks have empty bodies.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ellaza.asyncrequest.ExecutionStateListener;
import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.signup.SignUpActivity;
import com.lorlalin.core.adapters.AddAccessCodesListAdapter;
import com.lorlalin.core.api.model.AccessCode;
import com.lorlalin.core.api.model.CardHolderData;
import com.lorlalin.core.api.requests.AddLoyaltyCard;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.managers.handlers.OnCustomerCardProfileVerified;
import com.lorlalin.core.utils.Utils;

public class AddAccessCodeFirstStepFragment extends BaseFragment implements View.OnClickListener, EditTextDialogFragment.Callback, OnCustomerCardProfileVerified, AlertFragment.OnClickListener {
    
    /**
     * Host cast in onAttach; it supplies the customer manager and hosts the alert dialog.
     */
    private BaseActivity mBaseActivity;
    /**
     * Code sent on submit; it stays null until setAccessCode is called.
     */
    private String accescode;
    private Context mContext;
    private Button getStarted;
	
    public static AddAccessCodeFirstStepFragment newInstance() {
        AddAccessCodeFirstStepFragment fragment = new AddAccessCodeFirstStepFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host is not a BaseActivity, rethrowing with a message that
        // names the host.
        try {
        	mBaseActivity = (BaseActivity) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement BaseActivity");
        }
    }	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = getContext();
        View view = inflater.inflate(R.layout.activity_add_access_code, container, false);
        RelativeLayout backBtn = (RelativeLayout) view.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        getStarted = (Button)view.findViewById(R.id.btn_get_started);
        // Alpha 120 out of 255 dims the button to mark it disabled; setGetStartedEnabledTrue
        // restores 255.
        getStarted.getBackground().setAlpha(120);
        getStarted.setEnabled(false);
        getStarted.setOnClickListener(this);
        
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.add_access_code_recycler_view);
        AddAccessCodesListAdapter addAccessCodesListAdapter = new AddAccessCodesListAdapter(mBaseActivity, this, true);
        recyclerView.setAdapter(addAccessCodesListAdapter);
        recyclerView.setLayoutManager(mLayoutManager);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_get_started) {
            // The progress dialog shown here is hidden first thing in the response callback, on
            // both the result path and the error path.
            Utils.showProgressDialog(mContext);
            mBaseActivity.getCustomerManager().addAccessCode(accescode, new ExecutionStateListener<AccessCode>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<AccessCode> response) {
                    Utils.hideProgressDialog(mContext);
                    // With a result, a null AccessCode skips saving the id but still advances to
                    // the existing-card screen.
                    if(response.hasResult()) {
                        AccessCode accessCode = response.getResult();
                        if(accessCode != null)
                            Utils.saveAccessCodeID(mContext, String.valueOf(accessCode.getId()));

                        ((SignUpActivity)mContext).gotoAddExistingCardtScreen();
                    } else {
                        // The alert targets this fragment, so its button press comes back to
                        // onClick(AlertFragment, ...), which does nothing.
                        AlertFragment alertFragment = AlertFragment.newInstance(response.getError().getLocalizedMessage());
                        alertFragment.setTargetFragment(AddAccessCodeFirstStepFragment.this);
                        alertFragment.show(mBaseActivity);
                    }
                }
            });
        } else if (id == R.id.back_btn) {
            ((SignUpActivity)mContext).gotoSignupFirstScreen();
        }
        
    }

    /**
     * Required by EditTextDialogFragment.Callback; no action is taken.
     */
    @Override
    public void onPositiveChosen(EditTextDialogFragment editTextDialogFragment) {
        
    }

    @Override
    public void onCancel(EditTextDialogFragment editTextDialogFragment) {
        
    }

    @Override
    public void onCustomerCardProfileVerified(CardHolderData cardHolderData, AddLoyaltyCard addLoyaltyCard) {
    }

    @Override
    public void onErrorCustomerCardProfileVerified(String errorMsg) {
    }
    

    /**
     * The value is stored as given and sent unchanged on the next submit.
     */
    public void setAccessCode(String accessCode) {
    	accescode = accessCode;
    }
    
    /**
     * Uses getStarted, so onCreateView must already have run.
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
	public void onClick(AlertFragment alertFragment, DialogInterface dialogInterface, int i) {
		
	}
}
