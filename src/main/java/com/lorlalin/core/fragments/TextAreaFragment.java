/*
 * Shows a titled edit field with a maximum length and a counter of characters left, and reports
 * each edit to a callback. newInstance stores the initial text, maximum length and title in the
 * arguments. onCreateView inflates the layout and sets the title, then onViewCreated calls init.
 * init applies the length limit, fills in the text with the cursor at the end and attaches a
 * watcher. The watcher refreshes the counter on each change and passes the full text to a Callback
 * found through Utils.getCallback.
 */
package com.lorlalin.core.fragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.ui.widgets.ActionEditText;
import com.lorlalin.core.utils.Utils;

/**
 * Titled text area with a limited length and a remaining-characters counter
 *
 */
public class TextAreaFragment extends BaseFragment<BaseActivity> implements Consts {
	
	/**
	 * Called after each edit with the whole current text.
	 */
	public static interface Callback {
	     void onTextChanged(TextAreaFragment fragment, String text);
	}

	private ActionEditText mTextAreaView; 
    private TextView mCharacterCountView;
    private TextView mCharacterCountLabelView;
    private TextView title;
    private int mCharactersCount;
    
    private String mTitleMessage;
    
    private static final String KEY_TEXT = "TEXT";
    private static final String KEY_MAX_TEXT_LEN = "MAX_TEXT_LEN";
   
    /**
     * Instantiate text area fragment
     * @param text initial text
     * @param maxTextLength maximum number of characters
     * @param title Text to show in label
     */
    public static TextAreaFragment newInstance (String text,  int maxTextLength, String title) {
    	TextAreaFragment fragment = new TextAreaFragment();
    	Bundle args = new Bundle();
    	args.putString(KEY_TEXT, text);
    	args.putInt(KEY_MAX_TEXT_LEN, maxTextLength);
    	// The title uses a literal key, unlike the text and length, which use constants.
    	args.putString("title", title);
    	fragment.setArguments(args);
    	return fragment;
    }
    
    public String getText () {
    	// Returns null until onCreateView has found the edit view.
    	if (mTextAreaView == null)
    		return null;
    	return mTextAreaView.getText().toString(); 
    }
    
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_area, null);
        mTextAreaView = (ActionEditText) view.findViewById(R.id.txt_text_area);
        mCharacterCountView = (TextView) view.findViewById(R.id.value_count_characters);
        mCharacterCountLabelView = (TextView) view.findViewById(R.id.label_count_characters);
        title = (TextView)view.findViewById(R.id.option_title);
        title.setText(getArguments().getString("title"));
        
        return view;
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        init();
    }
    
    public void init() {
    	Bundle args = getArguments();
    	mCharactersCount = args.getInt(KEY_MAX_TEXT_LEN);
    	InputFilter[] filterArray = new InputFilter[1];
        // The LengthFilter also applies to setText, so initial text longer than the maximum is cut
        // to that length.
        filterArray[0] = new InputFilter.LengthFilter(mCharactersCount);
    	mTextAreaView.setFilters(filterArray);
        // Set before the watcher is attached, so the initial text does not reach the callback.
        mTextAreaView.setText(args.getString(KEY_TEXT));
        mTextAreaView.setFocusable(true);
        mTextAreaView.setFocusableInTouchMode(true);
        // Puts the cursor after the last character.
        mTextAreaView.setSelection(mTextAreaView.getText().length());
        mTextAreaView.addTextChangedListener(new TextWatcher () {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateCountLabel();
            }

            @Override
            public void afterTextChanged(Editable s) {
                Callback callback = Utils.getCallback(TextAreaFragment.this, Callback.class);
                if (callback != null) {
                    callback.onTextChanged(TextAreaFragment.this, mTextAreaView.getText().toString());
                }
            }
            
        });
        
        // The watcher only fires on edits, so the counter is filled in once here for the initial
        // text.
        updateCountLabel();
    }
    
    protected void updateCountLabel() {
        String characterString = getResources().getString(R.string.label_count_character);
        String charactersString = getResources().getString(R.string.label_count_characters);

        // With a maximum of 140 and 139 characters typed this gives 1, which picks the singular
        // label; 0 also picks it.
        int charactersLeft = mCharactersCount - mTextAreaView.length();

        if (charactersLeft <= 1) {
            mCharacterCountLabelView.setText(characterString);
        } else {
            mCharacterCountLabelView.setText(charactersString);
        }

        // Shows the number followed by a space, ahead of the label view.
        mCharacterCountView.setText(charactersLeft + " ");
    }
}
