/*
 * Shows an alert telling the user the app version is too old, and sends them to the app store when
 * the positive button is pressed. The plain form uses a fixed message. The other fills a format
 * string with the restaurant name, a readable menu type and the minimum version taken from
 * Utils.getMinAppVer. Both attach a fresh ObsoleteAppVerAction, so the click is handled by that
 * action rather than by this controller.
 */
package com.lorlalin.core.fragments.controllers;

import android.content.DialogInterface;
import android.os.Bundle;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.AppVer;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.ActivityNav;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.utils.Utils;

public class AppVerController extends DataControllerFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void showObsoleteAppVerAlert() {
        AlertFragment.newInstance(getString(R.string.msg_old_app_version))
                .setPositiveButtonText(R.string.dialog_updatee_btn)
                .setTargetFragment(this)
                .setAction(new ObsoleteAppVerAction())
                .show(getActivity());
    }


    public void showObsoleteAppVerAlert(Restaurant rest, int menuType) {
        AppVer serverAppVer = Utils.getMinAppVer(rest, menuType);
        String menuTypeName = Utils.formatMenuType(getActivity(), menuType);
        String msg = String.format(getString(R.string.msg_old_app_version_for_flow),
                rest.getName(), menuTypeName, serverAppVer.format());
        AlertFragment.newInstance(msg)
                .setPositiveButtonText(R.string.dialog_updatee_btn)
                .setTargetFragment(this)
                .setAction(new ObsoleteAppVerAction())
                .show(getActivity());
    }
    
    /**
     * Only the positive button acts; the negative button and any other value fall through with
     * nothing done.
     */
    public static class ObsoleteAppVerAction extends AlertFragment.ClickAction<BaseActivity> {

        @Override
        public void onClick(BaseActivity activity, AlertFragment fragment, int btnAction) {
            switch (btnAction) {
                case DialogInterface.BUTTON_POSITIVE:
                    ActivityNav.gotoAppStore(activity);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        }
    }
}
