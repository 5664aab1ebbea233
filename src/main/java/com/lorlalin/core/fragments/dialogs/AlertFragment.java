/*
 * Builds a configurable alert dialog, and keeps its whole setup in the fragment's arguments
 * Bundle. A static factory creates the fragment and its Bundle, and chained setters add keys to
 * that Bundle. onCreateDialogBuilder then reads the keys back to configure a
 * CustomAlertDialog.Builder, so the setup is re-read whenever the framework rebuilds the dialog.
 * Button presses and list-row taps both go through onClick. It hands the result to a fragment
 * action if one is set, otherwise to a target fragment or host activity that implements
 * OnClickListener, then dismisses the dialog. ClickAction packs the pressed button or row into a
 * Bundle for the action path.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.fragments.actions.BaseFragmentAction;

import java.util.ArrayList;

public class AlertFragment extends BaseDialogFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Each configuration value is stored under one of these keys in the arguments Bundle and read
     * back in onCreateDialogBuilder. The *_ID, *_BACKGROUND and *_COLOR keys hold ints such as
     * resource ids; the others hold literal strings, lists or flags.
     */
    protected static final String KEY_TITLE = "TITLE";
    protected static final String KEY_MSG = "MSG";

    protected static final String KEY_TITLE_ID = "TITLE_ID";
    protected static final String KEY_MSG_ID = "MSG_ID";

    protected static final String KEY_POSITIVE_BTN_LBL = "POSITIVE_BTN_LBL";
    protected static final String KEY_NEGATIVE_BTN_LBL = "NEGATIVE_BTN_LBL";
    protected static final String KEY_NEUTRAL_BTN_LBL = "NEUTRAL_BTN_LBL";

    protected static final String KEY_POSITIVE_BTN_ID = "POSITIVE_BTN_ID";
    protected static final String KEY_NEGATIVE_BTN_ID = "NEGATIVE_BTN_ID";
    protected static final String KEY_NEUTRAL_BTN_ID = "NEUTRAL_BTN_ID";

    protected static final String KEY_ITEMS_ARRAY = "ITEMS_ARRAY";
    protected static final String KEY_STRING_ITEMS = "STRING_ITEMS";
    protected static final String KEY_PARCELABLE_ITEMS = "PARCELABLE_ITEMS";

    protected static final String KEY_VIEW_ID = "VIEW_ID";
    protected static final String KEY_DISPLAY_CLOSE_ICON = "DISPLAY_CLOSE_ICON";
    protected static final String KEY_HEADER_COLOR_RED = "HEADER_COLOR_RED";

    protected static final String KEY_POSITIVE_BTN_BACKGROUND = "POSITIVE_BTN_BACKGROUND";
    protected static final String KEY_POSITIVE_BTN_BACKGROUND_NOT_CHANGE = "KEY_POSITIVE_BTN_BACKGROUND_NOT_CHANGE";
    protected static final String KEY_NEGATIVE_BTN_BACKGROUND = "NEGATIVE_BTN_BACKGROUND";
    protected static final String KEY_NEUTRAL_BTN_BACKGROUND = "NEUTRAL_BTN_BACKGROUND";

    protected static final String KEY_NEUTRAL_BTN_TEXT_COLOR = "KEY_NEUTRAL_BTN_TEXT_COLOR";
    protected static final String KEY_POSITIVE_BTN_TEXT_COLOR = "KEY_POSITIVE_BTN_TEXT_COLOR";
    protected static final String KEY_VERTICAL_BUTTONS = "VERTICAL_BUTTONS";

    protected static final String KEY_ACCENT_COLOR = "ACCENT_COLOR";
    /**
     * Set in onCreateDialog and held so that onItemClick can pass the dialog to onClick; null
     * before the dialog is created.
     */
    private Dialog mDialog;

    /**
     * Always installs a fresh Bundle, dropping any earlier arguments. A null title or message
     * leaves its key absent, so setTitle or setMessage is never called for it.
     */
    protected static void init(AlertFragment fragment, String title, String msg) {
        Bundle args = new Bundle();
        if (title != null) {
            args.putString(KEY_TITLE, title);
        }
        if (msg != null) {
            args.putString(KEY_MSG, msg);
        }
        fragment.setArguments(args);
    }

    /**
     * Resource-id twin of the String form, where 0 means none: newInstance(0, R.string.x) stores
     * only KEY_MSG_ID. The ids are resolved with getString only when the dialog is built.
     */
    protected static void init(AlertFragment fragment, int titleResId, int msgResId) {
        Bundle args = new Bundle();
        if (titleResId != 0) {
            args.putInt(KEY_TITLE_ID, titleResId);
        }
        if (msgResId != 0) {
            args.putInt(KEY_MSG_ID, msgResId);
        }
        fragment.setArguments(args);
    }

    /**
     * Title id 0 is skipped by init, so this dialog has the generic message and no title.
     */
    public static AlertFragment newSomethingWrongInstance() {
        return newInstance(0, R.string.msg_something_went_wrong);
    }

    public static AlertFragment newInstance() {
        // The cast selects the String overload. Both values are null, so the Bundle stays empty
        // and the built dialog falls back to a lone OK button.
        return newInstance(null, (String) null);
    }

    public static AlertFragment newInstance(String msg) {
        return newInstance(null, msg);
    }

    public static AlertFragment newInstance(String title, String msg) {
        AlertFragment fragment = new AlertFragment();
        init(fragment, title, msg);
        return fragment;
    }

    public static AlertFragment newInstance(int titleResId, int msgResId) {
        AlertFragment fragment = new AlertFragment();
        init(fragment, titleResId, msgResId);
        return fragment;
    }

    /**
     * This and the setters below write into the Bundle made by a newInstance factory, and each
     * returns this for chaining. The layout is inflated with no parent when the dialog is built,
     * unless a list of items is also set, which replaces it as the dialog's view.
     */
    public AlertFragment setViewId(int resource) {
        getArguments().putInt(KEY_VIEW_ID, resource);
        return this;
    }

    /**
     * Shows the items as a tappable list; a tap reports the item's position to onClick as which.
     */
    public AlertFragment setItemsArray(CharSequence[] items) {
        getArguments().putCharSequenceArray(KEY_ITEMS_ARRAY, items);
        return this;
    }

    public AlertFragment setStringItems(ArrayList<String> items) {
        getArguments().putStringArrayList(KEY_STRING_ITEMS, items);
        return this;
    }

    public AlertFragment setParcelableItems(ArrayList<? extends Parcelable> items) {
        getArguments().putParcelableArrayList(KEY_PARCELABLE_ITEMS, items);
        return this;
    }

    public AlertFragment setPositiveButtonText(int textId) {
        getArguments().putInt(KEY_POSITIVE_BTN_ID, textId);
        return this;
    }

    public AlertFragment setAccentColor(int color) {
        getArguments().putInt(KEY_ACCENT_COLOR, color);
        return this;
    }

    public AlertFragment setNegativeButtonText(int textId) {
        getArguments().putInt(KEY_NEGATIVE_BTN_ID, textId);
        return this;
    }

    public AlertFragment setNeutralButtonText(int textId) {
        getArguments().putInt(KEY_NEUTRAL_BTN_ID, textId);
        return this;
    }

    public AlertFragment setPositiveButtonBackground(int backgroundId) {
        getArguments().putInt(KEY_POSITIVE_BTN_BACKGROUND, backgroundId);
        return this;
    }

    /**
     * Stores val, but onCreateDialogBuilder only checks that the flag key exists. So this overload
     * selects the unchanged-background path whether val is true or false.
     */
    public AlertFragment setPositiveButtonBackground(int backgroundId, boolean val) {
        getArguments().putInt(KEY_POSITIVE_BTN_BACKGROUND, backgroundId);
        getArguments().putBoolean(KEY_POSITIVE_BTN_BACKGROUND_NOT_CHANGE, val);
        return this;
    }

    public AlertFragment setNegativeButtonBackground(int backgroundId) {
        getArguments().putInt(KEY_NEGATIVE_BTN_BACKGROUND, backgroundId);
        return this;
    }

    public AlertFragment setNeutralButtonBackground(int backgroundId) {
        getArguments().putInt(KEY_NEUTRAL_BTN_BACKGROUND, backgroundId);
        return this;
    }

    public AlertFragment setNeutralButtonTextColor(int colorId) {
        getArguments().putInt(KEY_NEUTRAL_BTN_TEXT_COLOR, colorId);
        return this;
    }

    public AlertFragment setPositiveButtonTextColor(int colorId) {
        getArguments().putInt(KEY_POSITIVE_BTN_TEXT_COLOR, colorId);
        return this;
    }

    /**
     * String labels are applied after the resource-id labels, so when both are set for one button
     * the string label wins.
     */
    public AlertFragment setPositiveButtonText(String text) {
        getArguments().putString(KEY_POSITIVE_BTN_LBL, text);
        return this;
    }

    public AlertFragment setNegativeButtonText(String text) {
        getArguments().putString(KEY_NEGATIVE_BTN_LBL, text);
        return this;
    }

    public AlertFragment setNeutralButtonText(String text) {
        getArguments().putString(KEY_NEUTRAL_BTN_LBL, text);
        return this;
    }

    public AlertFragment setDisplayCloseIcon(boolean displayCloseIcon) {
        getArguments().putBoolean(KEY_DISPLAY_CLOSE_ICON, displayCloseIcon);
        return this;
    }

    public AlertFragment setVerticalButtons(boolean verticalButtons) {
        getArguments().putBoolean(KEY_VERTICAL_BUTTONS, verticalButtons);
        return this;
    }

    public AlertFragment setHeaderColorRed(boolean redColor) {
        getArguments().putBoolean(KEY_HEADER_COLOR_RED, redColor);
        return this;
    }

    protected String getMsg() {
        return getArguments().getString(KEY_MSG);
    }

    @Override
    public AlertFragment setTargetFragment(Fragment fragment) {
        // Narrows the base method's return type so the call can sit in a setter chain.
        return (AlertFragment) super.setTargetFragment(fragment);
    }

    /**
     * Applies each key to a new builder in a fixed order, where later calls override earlier ones
     * for the same part. setPositiveBtn, setNegativeBtn and setNeutralBtn record whether anything
     * configured each button, and the defaults at the end depend on them.
     */
    public CustomAlertDialog.Builder onCreateDialogBuilder(Bundle savedInstanceState) {
        Bundle args = getArguments();
        CustomAlertDialog.Builder builder = new CustomAlertDialog.Builder(getActivity());
        // The close icon shows unless explicitly disabled. The red header and vertical buttons
        // default to off.
        builder.setDisplayCloseIcon(args.getBoolean(KEY_DISPLAY_CLOSE_ICON, true));
        builder.setHeaderColor(args.getBoolean(KEY_HEADER_COLOR_RED, false));
        builder.setVerticalButtons(args.getBoolean(KEY_VERTICAL_BUTTONS));
        // 0 when unset; the background setter and the fallback OK button both receive or test this
        // value.
        int accentColor = args.getInt(KEY_ACCENT_COLOR);

        if (args.containsKey(KEY_TITLE)) {
            builder.setTitle(args.getString(KEY_TITLE));
        }
        // Checked after the literal title, so a title resource id wins when both are present; the
        // message follows the same rule.
        if (args.containsKey(KEY_TITLE_ID)) {
            builder.setTitle(getString(args.getInt(KEY_TITLE_ID)));
        }
        if (args.containsKey(KEY_MSG)) {
            builder.setMessage(args.getString(KEY_MSG));
        }
        if (args.containsKey(KEY_MSG_ID)) {
            builder.setMessage(getString(args.getInt(KEY_MSG_ID)));
        }

        boolean setPositiveBtn = false, setNegativeBtn = false, setNeutralBtn = false;
        // The flags start false and are set only by the blocks below that configure a button, or
        // by a list being shown.
        if (args.containsKey(KEY_VIEW_ID)) {
            View view = getActivity().getLayoutInflater().inflate(args.getInt(KEY_VIEW_ID), null);
            builder.setView(view);
        }
        // Each list source replaces any view set before it. With several set, the parcelable list
        // wins, then the string list, then the array, then the custom layout. Setting
        // setPositiveBtn here suppresses the fallback OK button, even though no positive button is
        // added.
        if (args.containsKey(KEY_ITEMS_ARRAY)) {
            ListView listView = new ListView(getActivity());
            listView.setOnItemClickListener(this);
            listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    android.R.id.text1, args.getCharSequenceArray(KEY_ITEMS_ARRAY)));
            builder.setView(listView);
            setPositiveBtn = true;
        }
        if (args.containsKey(KEY_STRING_ITEMS)) {
            ListView listView = new ListView(getActivity());
            listView.setOnItemClickListener(this);
            listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    android.R.id.text1, args.getStringArrayList(KEY_STRING_ITEMS)));
            builder.setView(listView);
            setPositiveBtn = true;
        }
        if (args.containsKey(KEY_PARCELABLE_ITEMS)) {
            ListView listView = new ListView(getActivity());
            listView.setOnItemClickListener(this);
            // Parcelable items are displayed through their toString().
            listView.setAdapter(new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1,
                    android.R.id.text1, args.getParcelableArrayList(KEY_PARCELABLE_ITEMS)));
            builder.setView(listView);
            setPositiveBtn = true;
        }
        if (args.containsKey(KEY_POSITIVE_BTN_ID)) {
            builder.setPositiveButton(args.getInt(KEY_POSITIVE_BTN_ID), this);
            setPositiveBtn = true;
        }
        if (args.containsKey(KEY_NEGATIVE_BTN_ID)) {
            builder.setNegativeButton(args.getInt(KEY_NEGATIVE_BTN_ID), this);
            setNegativeBtn = true;
        }
        if (args.containsKey(KEY_NEUTRAL_BTN_ID)) {
            builder.setNeutralButton(args.getInt(KEY_NEUTRAL_BTN_ID), this);
            setNeutralBtn = true;
        }
        // A background alone counts as configuring the button and suppresses the OK fallback.
        // Without the not-change key, the accent color is passed along with the background, and it
        // is 0 if no accent was set.
        if (args.containsKey(KEY_POSITIVE_BTN_BACKGROUND)) {
            if (args.containsKey(KEY_POSITIVE_BTN_BACKGROUND_NOT_CHANGE)) {
                builder.setPositiveButtonBackgroundWithoutChanges(args.getInt(KEY_POSITIVE_BTN_BACKGROUND));
            } else {
                builder.setPositiveButtonBackground(args.getInt(KEY_POSITIVE_BTN_BACKGROUND), accentColor);
            }
            setPositiveBtn = true;
        }

        if (args.containsKey(KEY_NEGATIVE_BTN_BACKGROUND)) {
            builder.setNegativeButtonBackground(args.getInt(KEY_NEGATIVE_BTN_BACKGROUND));
            setNegativeBtn = true;
        }

        if (args.containsKey(KEY_NEUTRAL_BTN_BACKGROUND)) {
            builder.setNeutralButtonBackground(args.getInt(KEY_NEUTRAL_BTN_BACKGROUND));
            setNeutralBtn = true;
        }

        // Text colors do not mark a button as set, so they alone do not suppress the fallback.
        if (args.containsKey(KEY_NEUTRAL_BTN_TEXT_COLOR)) {
            builder.setNeutralButtonTextColor(args.getInt(KEY_NEUTRAL_BTN_TEXT_COLOR));
        }
        if (args.containsKey(KEY_POSITIVE_BTN_TEXT_COLOR)) {
            builder.setPositiveButtonTextColor(args.getInt(KEY_POSITIVE_BTN_TEXT_COLOR));
        }
        if (args.getString(KEY_POSITIVE_BTN_LBL) != null) {
            builder.setPositiveButton(args.getString(KEY_POSITIVE_BTN_LBL), this);
            setPositiveBtn = true;
        }
        if (args.getString(KEY_NEGATIVE_BTN_LBL) != null) {
            builder.setNegativeButton(args.getString(KEY_NEGATIVE_BTN_LBL), this);
            setNegativeBtn = true;
        }
        if (args.getString(KEY_NEUTRAL_BTN_LBL) != null) {
            builder.setNeutralButton(args.getString(KEY_NEUTRAL_BTN_LBL), this);
            setNeutralBtn = true;
        }
        // A negative button is registered even when none was configured, with a null label.
        if (!setNegativeBtn) {
            builder.setNegativeButton(null, this);
        }
        // no buttons configured at all: fall back to a single OK button
        if (!setPositiveBtn && !setNegativeBtn && !setNeutralBtn) {
            builder.setPositiveButton(R.string.ok, this);
            // An accent of 0 means unset, so the OK button then keeps its default color.
            if (accentColor != 0) {
                builder.setPositiveColor(accentColor);
            }
        }
        return builder;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The created dialog is kept for onItemClick. The animation style is written into the
        // window attributes after create(), once the dialog has its window.
        mDialog = onCreateDialogBuilder(savedInstanceState).create();
        mDialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialoganimation;
        return mDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {


        // Each click reaches at most one receiver. A fragment action from getAction() comes first,
        // then the target fragment, then the host activity, each only if it implements
        // OnClickListener; with none of these the click is dropped. For buttons, which is a
        // DialogInterface constant such as BUTTON_POSITIVE (-1). For list taps, it is a row
        // position of 0 or more.
        BaseFragmentAction<?, ?> fAction = getAction();
        if (fAction != null) {
            fAction.performAction(getBaseActivity(), getTargetFragment(), this, ClickAction.createArgs(which));
        } else {
            Fragment fragment = getTargetFragment();
            if ((fragment instanceof OnClickListener)) {
                ((OnClickListener) fragment).onClick(this, dialog, which);
            } else {
                FragmentActivity activity = getActivity();
                if ((activity instanceof OnClickListener)) {
                    ((OnClickListener) activity).onClick(this, dialog, which);
                }
            }
        }

        // Every click closes the dialog, list taps included, whichever receiver handled it.
        dialog.dismiss();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reuses the button path, passing the stored dialog and the row position as which; tapping
        // the third row reports 2.
        onClick(mDialog, position);
    }

    /**
     * Implemented by a target fragment or host activity to receive clicks when no fragment action
     * is set.
     */
    public interface OnClickListener {

        void onClick(AlertFragment fragment, DialogInterface dialog, int which);
    }

    /**
     * Action-based click receiver: onClick builds its args with createArgs, and onAction reads
     * which back from that Bundle for the subclass.
     */
    public static abstract class ClickAction<A extends BaseActivity> extends BaseFragmentAction<A, AlertFragment> {
        public static final String ACTION_KEY_WHICH = "WHICH";

        @Override
        public final void onAction(A activity, Fragment targetFragment, AlertFragment fragment, Bundle args) {
            int which = getButtonId(args);
            onClick(activity, fragment, which);
        }

        public abstract void onClick(A activity, AlertFragment fragment, int buttonId);

        /**
         * Returns 0 if args lacks the key.
         */
        public static int getButtonId(Bundle args) {
            return args.getInt(ACTION_KEY_WHICH);
        }

        public static Bundle createArgs(int buttonId) {
            Bundle args = new Bundle();
            args.putInt(ACTION_KEY_WHICH, buttonId);
            return args;
        }
    }
}
