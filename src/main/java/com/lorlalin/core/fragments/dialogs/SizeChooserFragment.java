/*
 * Dialog fragment that lists a menu item's prices and reports the one tapped, or a cancellation.
 * The item travels as a Parcelable in the fragment arguments, and both the list and the click
 * handler read it from there. Results go to the target fragment if it implements Callback, else to
 * the hosting activity if that does, else to no one. The dialog is dismissed after a choice and
 * after a cancel.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorlalin.core.R;
import com.lorlalin.core.adapters.MenuItemSizeChooserAdapter;
import com.lorlalin.core.api.model.MenuItem;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.app.Consts;

public class SizeChooserFragment extends BaseDialogFragment implements View.OnClickListener, Consts, AdapterView.OnItemClickListener, DialogInterface.OnCancelListener {
    private static final String KEY_MENU_ITEM = "MENU_ITEM";

    public interface Callback {
        public void onSizeChosen(SizeChooserFragment f, Price pPice, int pPosition);
        public void onCancel(SizeChooserFragment f);
    }

    public static SizeChooserFragment newInstance(MenuItem pMenuItem) {
        SizeChooserFragment f = new SizeChooserFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_MENU_ITEM, pMenuItem);
        f.setArguments(b);
        return f;
    }

    public MenuItem getMenuItem() {
        return getArguments().getParcelable(KEY_MENU_ITEM);
    }

    /**
     * Request code is 0; returns this so it can chain, as in newInstance(item).setTarget(this).
     */
    public SizeChooserFragment setTarget(Fragment pFragment) {
        setTargetFragment(pFragment, 0);
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        MenuItem pMenuItem = getArguments().getParcelable(KEY_MENU_ITEM);
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_price_chooser, null);
        ImageView close = (ImageView) view.findViewById(R.id.choose_price_dialog_close_iv);
        close.setOnClickListener(this);
        ListView listView = (ListView) view.findViewById(R.id.choose_price_dialog_lv);
        // The adapter gets the same price list that onItemClick indexes, so a row position maps
        // directly to getPrices().get(position).
        listView.setAdapter(new MenuItemSizeChooserAdapter(getBaseActivity(), pMenuItem.getPrices()));
        listView.setOnItemClickListener(this);
        // Requested before setContentView, which the framework requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setContentView(view);
        // Back press or outside touch reaches onCancel and is reported like the close icon.
        dialog.setOnCancelListener(this);
        return dialog;
    }

    @Override
    public void onClick(View view) {
        // The close icon is the only view that uses this listener, so every click here means
        // cancel.
        cancel();
    }

    @Override
    public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pId) {
        // Price at the tapped position; position 0 is the first price in the item's list.
        Price price = getMenuItem().getPrices().get(pPosition);
        Fragment fragment = getTargetFragment();
        // The target fragment takes priority. The activity is asked only when the target is
        // missing or does not implement Callback.
        if (fragment instanceof Callback) {
            ((Callback) fragment).onSizeChosen(this, price, pPosition);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                ((Callback) activity).onSizeChosen(this, price, pPosition);
            }
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        // Lets the base class handle the cancel first, then notifies the Callback.
        super.onCancel(pDialog);
        cancel();
    }

    /**
     * Same lookup order as onItemClick: onCancel goes to the target fragment, or else to the
     * activity, and the dialog is dismissed either way.
     */
    private void cancel() {
        Fragment fragment = getTargetFragment();
        if (fragment instanceof Callback) {
            ((Callback) fragment).onCancel(this);
        } else {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                ((Callback) activity).onCancel(this);
            }
        }
        dismiss();
    }
}
