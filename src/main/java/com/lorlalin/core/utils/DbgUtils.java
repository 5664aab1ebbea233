/*
 * Debug tooling that reports the app's build and backend environment and lets a tester switch or
 * define that environment. addDebugMsg lays a badge naming the current environment config over a
 * layout, and tapping it calls showConfigInfo. showConfigInfo collects version, signing-key hash,
 * release status, URLs and customer state into an HTML message for the nested AlertFragment, whose
 * spinner switches environment. For the Custom environment its edit button chains two URL prompts,
 * CustomApiUrlClickAction then CustomImagesUrlClickAction, passing the API URL between them as a
 * parameter. Every path that changes the configuration ends in swapEnvConfig, which saves it,
 * clears user data and restarts the app process.
 */
package com.lorlalin.core.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.SplashActivity;
import com.lorlalin.core.api.model.Customer;
import com.lorlalin.core.app.Settings;
import com.lorlalin.core.app.Settings.EnvConfigPath;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.fragments.dialogs.CustomAlertDialog;
import com.lorlalin.core.fragments.dialogs.EditTextDialogFragment;
import com.lorlalin.core.managers.CacheManager;
import com.lorlalin.core.managers.CustomerServiceManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public final class DbgUtils {

    public static void waitamoment(){

    }

    /**
     * Expected SHA-1 of the release signing certificate, as hex. It is compared by exact string
     * match with getSignatureHash output, so it must keep the uppercase form bytesToHex produces.
     */
    private static final String RELEASE_HASH = "5577DFA8C1D392834EC645DA1CE37C2FC626717A";

    /**
     * Looks up this app's own package with its signatures and checks the first one against
     * RELEASE_HASH. A NameNotFoundException is rethrown as a RuntimeException, since the package
     * queried is the running app itself.
     */
    public static boolean isRelease(Context context) {
        try {
            return isRelease(context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }


    private static boolean isRelease(PackageInfo pInfo) {
        return RELEASE_HASH.equals(getSignatureHash(pInfo));
    }

    /**
     * Hashes the encoded bytes of only the first signing certificate with SHA-1 and returns the
     * digest as uppercase hex, two characters per byte. pInfo must have been fetched with
     * GET_SIGNATURES, or signatures is not filled in.
     */
    public static String getSignatureHash(PackageInfo pInfo) {
        try {
            final Signature curSig = pInfo.signatures[0];
            MessageDigest md = MessageDigest.getInstance("SHA1");
            md.update(curSig.toByteArray());

            return bytesToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the HTML and shows the dialog at once, even while the customer is still loading. In
     * that case it asks the customer manager for a loaded customer, and when the response arrives
     * it replaces the dialog by calling itself again, so the customer lines are rebuilt.
     */
    private static void showConfigInfo(final FragmentActivity activity) {
        StringBuilder sb = new StringBuilder();
        PackageInfo pInfo;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        String curKeyHash = getSignatureHash(pInfo);


        TacitApp tacitApp = TacitApp.getInstance(activity);

        // The bold and line-break tags are there because the dialog renders this message through
        // Html.fromHtml.
        sb.append("<b>app version code:</b> ").append(pInfo.versionCode).append("<br />");
        sb.append("<b>app version name:</b> ").append(pInfo.versionName).append("<br /><br />");
        sb.append("<b>sig. hash:</b> ").append(curKeyHash).append("<br />");
        sb.append("<b>release:</b> ").append(isRelease(pInfo)).append("<br /><br />");

        Settings settings = tacitApp.getSettings();


        sb.append("<b>base url:</b> ").append(settings.getBaseUrl()).append("<br />");
        sb.append("<b>api version:</b> ").append(settings.getApiVersion()).append("<br />");
        sb.append("<b>images url:</b> ").append(settings.getImagesBaseUrl()).append("<br /><br />");

        CustomerServiceManager customerManager = tacitApp.getCustomerManager();
        Customer customer = customerManager.getCustomer();

        sb.append("<b>customer id:</b> ").append(customer.getId()).append("<br />");
        sb.append("<b>customer loaded:</b> ").append(!customer.isLoading()).append("<br />");

        final AlertFragment alertFragment = AlertFragment.newInstance(sb.toString());
        alertFragment.show(activity);

        if (customer.isLoading()) {
            // reload
            customerManager.getLoadedCustomer(new ResponseListener<Customer>() {
                @Override
                public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<Customer> response) {
                    // The activity is read from the fragment at response time, not captured
                    // earlier, since the first one may have been destroyed meanwhile. A null
                    // result means the fragment is no longer attached.
                    FragmentActivity activity = alertFragment.getActivity();
                    if (activity == null) {
                        // looks like fragment is dismissed
                        return;
                    }

                    // dismissAllowingStateLoss avoids the IllegalStateException that a plain
                    // dismiss throws once the activity has saved its state.
                    alertFragment.dismissAllowingStateLoss();
                    showConfigInfo(activity);
                }
            });
        }
    }

    /**
     * Config dialog built on the dialog_config layout. onCreateDialog wires the layout's spinner,
     * edit button and info text on top of the base dialog's content view.
     */
    public static final class AlertFragment extends com.lorlalin.core.fragments.dialogs.AlertFragment {

        /**
         * The layout set here must contain the config_chooser, btn_edit and config_info views that
         * onCreateDialog looks up.
         */
        public static AlertFragment newInstance(String msg) {
            AlertFragment fragment = new AlertFragment();
            init(fragment, null, msg);
            fragment.setViewId(R.layout.dialog_config);

            return fragment;
        }


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The cast requires the base class to return a CustomAlertDialog; its content view is
            // what the lookups below search.
            CustomAlertDialog dialog = (CustomAlertDialog) super.onCreateDialog(savedInstanceState);

            View view = dialog.getContentView();

            final TacitApp tacitApp = getBaseActivity().getTacitApp();

            final List<Settings.EnvConfigPath> values = tacitApp.getSettings().getAvailableEnvConfigs();

            // strValues is filled in the same order as values, so a spinner position indexes
            // straight back into values in onItemSelected. The current config is matched by its
            // string form.
            List<String> strValues = new ArrayList<String>(values.size());
            for (EnvConfigPath ecp : values) {
                strValues.add(ecp.toString());
            }

            final EnvConfigPath ecp = tacitApp.getSettings().getEnvConfigPath();
            int sel = strValues.indexOf(ecp.toString());
            Spinner configChooser = view.findViewById(R.id.config_chooser);
            configChooser.setAdapter(
                    new ArrayAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, strValues));
            configChooser.setSelection(sel, false);

            configChooser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // A chosen entry is applied at once: swapEnvConfig saves it, clears user data
                    // and restarts the app.
                    EnvConfigPath ecp = values.get(position);

                    FragmentActivity activity = getActivity();
                    swapEnvConfig(activity, ecp, tacitApp.getCacheManager());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            View editBtn = view.findViewById(R.id.btn_edit);
            // Only the Custom config can be edited. For any other config the edit button is
            // removed from the layout.
            if(ecp ==  Settings.EnvConfigPath.Custom) {
                editBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Starts the two-step prompt: this dialog asks for the API URL, and its
                        // CustomApiUrlClickAction then opens the images-URL prompt. The config
                        // dialog is dismissed so that only the prompt remains.
                        EditTextDialogFragment.newInstance("Custom api url (e.g. https://domain.com:1234)", "", "base api url", "OK", null, false)
                                .setDisplayCloseIcon(true)
                                .setAction(new CustomApiUrlClickAction()).show(getActivity());
                        dismiss();

                    }
                });
            } else {
                editBtn.setVisibility(View.GONE);
            }
            TextView configInfo = view.findViewById(R.id.config_info);
            configInfo.setText(Html.fromHtml(getMsg()));
            return dialog;
        }
    }

    // custom

    public static final class CustomApiUrlClickAction
            extends com.lorlalin.core.fragments.dialogs.AlertFragment.ClickAction<BaseActivity> {
        /**
         * Acts on the positive button of the API-URL prompt; other buttons do nothing. The text
         * must parse with a non-empty scheme and host, or an error alert is shown and nothing goes
         * further. A valid URL gets a trailing slash and is handed to the images-URL prompt as the
         * KEY_BASE_API_URL parameter, without being stored yet.
         */
        @Override
        public void onClick(BaseActivity activity, com.lorlalin.core.fragments.dialogs.AlertFragment fragment,
                int which) {

            if (which == AlertDialog.BUTTON_POSITIVE) {

                final EditTextDialogFragment textDialogFragment = (EditTextDialogFragment)fragment;
                String baseApiUrl  = textDialogFragment.getText();

                Uri uri = Uri.parse(baseApiUrl);
                if(TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
                    // alert wrong url and return.
                    com.lorlalin.core.fragments.dialogs.AlertFragment
                            .newInstance("Base Api Url is empty or invalid").show(activity);
                    return;
                }

                if (!baseApiUrl.endsWith("/")) {
                    baseApiUrl = baseApiUrl + "/";
                }

                String defUrl = String.format("%s://%s/RestoLinkxManager/restaurants/",
                        uri.getScheme(), uri.getHost());

                EditTextDialogFragment.newInstance("Custom images url", defUrl, "base images url", "OK",
                        null, false).setDisplayCloseIcon(true).setAction(
                        new CustomImagesUrlClickAction().setParam(KEY_BASE_API_URL, baseApiUrl)).show(activity);

            } else {
                // ignore
            }
        }
    }

    /**
     * Parameter key under which the first prompt passes the API URL on to
     * CustomImagesUrlClickAction.
     */
    private static final String KEY_BASE_API_URL = "BASE_API_URL";


    public static final class CustomImagesUrlClickAction
            extends com.lorlalin.core.fragments.dialogs.AlertFragment.ClickAction<BaseActivity> {
        /**
         * Second step of the custom setup. It validates the images URL the same way and adds a
         * trailing slash. It then stores that URL together with the API URL carried from the first
         * step, and switches to the Custom config, which restarts the app.
         */
        @Override
        public void onClick(BaseActivity activity, com.lorlalin.core.fragments.dialogs.AlertFragment fragment,
                int which) {

            if (which == AlertDialog.BUTTON_POSITIVE) {
                String customBaseApiUrl = null;
                final EditTextDialogFragment textDialogFragment = (EditTextDialogFragment) fragment;


                String customImagesUrl = textDialogFragment.getText();



                Uri uri = Uri.parse(customImagesUrl);
                if(TextUtils.isEmpty(uri.getScheme()) || TextUtils.isEmpty(uri.getHost())) {
                    // alert wrong url and return.
                    com.lorlalin.core.fragments.dialogs.AlertFragment
                            .newInstance("Base Images Url is empty or invalid").show(activity);
                    return;
                }

                if (!customImagesUrl.endsWith("/")) {
                    customImagesUrl = customImagesUrl + "/";
                }

                // Read only after validation, so an invalid images URL leaves the earlier API URL
                // unstored.
                customBaseApiUrl = getStringParam(KEY_BASE_API_URL);

                TacitApp tacitApp = activity.getTacitApp();

                tacitApp.getSettings().editCustomConfig(tacitApp, customBaseApiUrl, customImagesUrl);


                swapEnvConfig(activity, EnvConfigPath.Custom, tacitApp.getCacheManager());
            }
        }
    }

    // utils

    private static void swapEnvConfig(Activity activity, Settings.EnvConfigPath ecp, CacheManager cacheManager) {

        // Order matters here. The new config is saved and user data cleared before the restart.
        // SplashActivity is launched in a new, cleared task before the current process is killed,
        // so the app comes back with no in-memory state from the old environment.
        TacitApp tacitApp = TacitApp.getInstance(activity);
        tacitApp.getSettings().swapEnvConfig(tacitApp, ecp);
        tacitApp.getSettings().clearUserData(activity, cacheManager);

        activity.startActivity(new Intent(activity, SplashActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    /**
     * Overlays a tappable badge with the current environment config name at the top-right of fl.
     * The click handler casts the view's context to FragmentActivity, so fl must belong to one.
     */
    public static void addDebugMsg(final FrameLayout fl) {
        Context context = fl.getContext();

        // margin is 10dp. The badge sits margin/2, that is 5dp, from the top and right edges, and
        // is padded by the full 10dp.
        int margin = Utils.dpToPx(context, 10);

        Settings.EnvConfigPath ecp = TacitApp.getInstance(context).getSettings().getEnvConfigPath();

        FrameLayout.LayoutParams flParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flParams.gravity = Gravity.RIGHT | Gravity.TOP;

        flParams.topMargin = margin / 2;
        flParams.rightMargin = margin / 2;

        TextView dbgMsg = new TextView(context);
        dbgMsg.setPadding(margin, margin, margin, margin);
        dbgMsg.setTextColor(context.getResources().getColor(R.color.white));
        // Grey background at alpha 150 out of 255, so the screen beneath stays partly visible.
        dbgMsg.setBackgroundColor(Color.argb(150, 100, 100, 100));
        dbgMsg.setTypeface(null, Typeface.BOLD);
        dbgMsg.setTextSize(18.0f);
        dbgMsg.setText(ecp.toString());
        dbgMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DbgUtils.showConfigInfo((FragmentActivity) v.getContext());
                    }
                }
        );

        fl.addView(dbgMsg, flParams);
    }

    final private static char[] sHexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Writes each byte as two uppercase hex digits, high nibble first. Masking with 0xFF maps a
     * negative byte into 0..255, so -1 becomes 255 and gives FF, while 10 gives 0A. An empty array
     * gives an empty string.
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = sHexArray[v >>> 4];
            hexChars[j * 2 + 1] = sHexArray[v & 0x0F];
        }
        return new String(hexChars);
    }




    /**
     * Not instantiable; the class is used only through its static members and nested classes.
     */
    private DbgUtils() { }

}
