/*
 * Shows one input field per access-code character position and assembles the code as the user
 * types. The number of fields comes from the access code length in the app settings. Bound fields
 * are collected in editTextList, and watchers are attached to all of them only once, when the last
 * position is first bound. Each watcher forces upper case, moves focus forward after one
 * character, and tracks filled fields in accessCodeList and charCount. When every field is filled,
 * it hands the joined code to the host and enables the get-started action; otherwise it disables
 * that action. isFragment chooses whether the host is AddAccessCodeActivity or
 * AddAccessCodeFirstStepFragment.
 */
package com.lorlalin.core.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.AddAccessCodeActivity;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.fragments.AddAccessCodeFirstStepFragment;
import com.lorlalin.core.fragments.BaseFragment;
import com.lorlalin.core.ui.widgets.EditText;

import java.util.ArrayList;
import java.util.List;

public class AddAccessCodesListAdapter extends RecyclerView.Adapter<AddAccessCodesListAdapter.ViewHolder> {
    private BaseActivity mBaseActivity;
    private BaseFragment mBaseFragment;
    /**
     * Chooses the target of callbacks. When true they go to mBaseFragment cast to
     * AddAccessCodeFirstStepFragment, otherwise to mBaseActivity cast to AddAccessCodeActivity.
     */
    private boolean isFragment;

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        private EditText accesCodeText;

        public ViewHolder(View v) {
            super(v);
            accesCodeText = (EditText) v.findViewById(R.id.access_code_item_text);
        }
    }

    /**
     * Holds one entry per field, with "" meaning the field is empty, and its size stays fixed at
     * the item count.
     */
    private ArrayList<String> accessCodeList;
    /**
     * Counts the non-empty entries in accessCodeList, so it runs from 0 up to
     * accessCodeList.size().
     */
    private int charCount;
    /**
     * Prevents a second round of watchers when the last position is rebound, which would otherwise
     * process every edit twice.
     */
    private boolean watchersAttached;

    public AddAccessCodesListAdapter(BaseActivity baseActivity, BaseFragment baseFragment, boolean isFragment) {
        mBaseActivity = baseActivity;
        mBaseFragment = baseFragment;
        this.isFragment = isFragment;
        charCount = 0;
        accessCodeList = new ArrayList<>();
        // getItemCount reads mBaseActivity, so that field must be assigned before this loop. For
        // example, a length of 5 seeds five "" entries.
        for (int i = 0; i < getItemCount(); i++)
            accessCodeList.add("");
    }

    /**
     * Filled in bind order. The watcher at index i treats this entry as position i, so it relies
     * on positions first being bound as 0..n-1.
     */
    List<EditText> editTextList = new ArrayList<>();

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent,
                                         int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_access_code, parent, false);
        return new ViewHolder(v);
    }

    private void allEditTextsAreSetupped() {
        for (int j = 0; j < editTextList.size(); j++) {
            // This final copy is the i that afterTextChanged reads. The other two callbacks have
            // their own i parameters that shadow it and go unused.
            final int i = j;
            final EditText e = editTextList.get(i);
            // setFilters replaces any existing filters with AllCaps alone.
            e.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            e.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Focus advances only when the field holds exactly one character and is not
                    // the last field.
                    if (e.getText().toString().length() == 1 && i + 1 < getItemCount()) {
                        editTextList.get(i + 1).requestFocus();
                    }

                    // charCount goes up when an empty field is filled and down when a filled field
                    // is cleared, so it counts filled fields. A cleared field is emptied in
                    // accessCodeList.
                    if (!editable.toString().equals("")) {
                        if (accessCodeList.get(i).equals("")) charCount++;
                        accessCodeList.set(i, editable.toString());
                    } else {
                        if (!accessCodeList.get(i).equals("")) charCount--;
                        accessCodeList.set(i, "");
                    }

                    // Once every field is filled, all entries are concatenated and passed to the
                    // host, e.g. "A","B","C","D","E" gives "ABCDE". The cast depends on isFragment.
                    if (charCount == accessCodeList.size()) {
                        if (!isFragment) {
                            ((AddAccessCodeActivity) mBaseActivity).setAccescode(TextUtils.join("", accessCodeList));
                        } else {
                            ((AddAccessCodeFirstStepFragment) mBaseFragment).setAccessCode(TextUtils.join("", accessCodeList));
                        }
                    }

                    // charCount never exceeds the size, so the two branches cover every case: the
                    // action is enabled only when all fields are filled.
                    if (charCount == accessCodeList.size()) {

                        if (isFragment) {
                            ((AddAccessCodeFirstStepFragment) mBaseFragment).setGetStartedEnabledTrue();
                        } else {
                            ((AddAccessCodeActivity) mBaseActivity).setGetStartedEnabledTrue();
                        }
                    } else if (charCount < accessCodeList.size()) {
                        if (isFragment) {
                            ((AddAccessCodeFirstStepFragment) mBaseFragment).setGetStartedEnabledFalse();
                        } else {
                            ((AddAccessCodeActivity) mBaseActivity).setGetStartedEnabledFalse();
                        }
                    }
                }
            });
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only the first getItemCount() bound holders are collected, and holders bound after that
        // are not added.
        if (editTextList.size() < getItemCount()) {
            editTextList.add(holder.accesCodeText);
        }

        // Watchers are attached only once every field has been collected, which happens when the
        // last position is bound.
        if (position == getItemCount() - 1 && !watchersAttached) {
            watchersAttached = true;
            allEditTextsAreSetupped();
        }

        if (getItemCount() > 0) {
            // Every field except the last gets a Next IME action, and the last gets Done.
            if (position < accessCodeList.size() - 1) {
                holder.accesCodeText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                holder.accesCodeText.setNextFocusRightId(holder.accesCodeText.getId());
            } else if (position == accessCodeList.size() - 1) {
                holder.accesCodeText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            }

        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // Both branches read the same setting. For example, a length of 6 gives six fields.
        if (!isFragment) {
            return mBaseActivity.getTacitApp().getSettings().getAccessCodeLength();
        } else {
            return mBaseActivity.getTacitApp().getSettings().getAccessCodeLength();
        }
    }
}
