/*
 * Lets the user choose a pick-up or delivery time for a restaurant and menu type, and reports the
 * result through the host activity's Callback. onCreateDialog asks the activity's
 * OrderServiceManager for a default valid time and for the stored time. If no default exists, it
 * cancels at once. Otherwise it seeds a CustomTimePicker from the stored time. Every picker change
 * passes through updatePicker, which validates the candidate time with validatePickUpTime and
 * moves the picker to the accepted value. The mTimeUpdating flag stops the listener from
 * re-entering updatePicker. The OK button validates once more before it reports the time.
 */
package com.lorlalin.core.fragments.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.managers.OrderServiceManager;
import com.lorlalin.core.ui.widgets.CustomTimePicker;
import com.lorlalin.core.utils.Utils;

import java.util.Date;

public class TimePickerFragment extends BaseDialogFragment implements Consts, Trackable,
                                                                      View.OnClickListener,
                                                                      DialogInterface.OnCancelListener,
                                                                      TimePicker.OnTimeChangedListener {

    /**
     * The restaurant and menu type go into the arguments so that onCreateDialog, updatePicker and
     * onClick can each read them back after the fragment is recreated.
     */
    public static TimePickerFragment newInstance(Restaurant restaurant, int menuType) {
        TimePickerFragment f = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_RESTAURANT, restaurant);
        args.putInt(KEY_MENU_TYPE, menuType);
        f.setArguments(args);
        return f;
    }

    private static final String KEY_RESTAURANT = "RESTAURANT";
    private static final String KEY_MENU_TYPE = "MENU_TYPE";
    /**
     * Created in onCreateDialog only when a default time exists; updatePicker and onClick use it.
     */
    private CustomTimePicker mTimePicker;
    /**
     * Re-entrancy guard for updatePicker, true only while that method moves the picker itself.
     */
    private boolean mTimeUpdating;
    /**
     * The stored time read when the dialog was built; updatePicker returns the picker to it when a
     * chosen time fails validation.
     */
    private Date initialCurentTime;

    public int getMenuType() {
        return getArguments().getInt(KEY_MENU_TYPE);
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        
        Bundle args = getArguments();
        Restaurant restaurant = args.getParcelable(KEY_RESTAURANT);
        int menuType = args.getInt(KEY_MENU_TYPE);
        BaseActivity baseAct = getBaseActivity();
        OrderServiceManager orderManager = baseAct.getOrderManager();

        // Called without a candidate time. A null result means no valid time is available, and the
        // dialog then takes the cancel branch below.
        Date defTime = orderManager.validatePickUpTime(restaurant, menuType, null, false);
        Date curTime = orderManager.getPickUpTime(restaurant, menuType);



        View view = baseAct.getLayoutInflater().inflate(R.layout.dialog_time_picker, null);
        // The picker's starting hour and minute come from the stored pick-up time in the
        // restaurant's terms; updatePicker validates them before they are shown.
        int minutes = Utils.getRestaurantMinutes(restaurant, curTime);
        int hours = Utils.getRestaurantHours(restaurant, curTime);

        initialCurentTime = curTime;

        if(defTime != null){

            if (curTime == null || curTime.getTime() < defTime.getTime())
                curTime = defTime;

            mTimePicker = (CustomTimePicker)view.findViewById(R.id.time_picker);
            mTimePicker.setIs24HourView(false);

            // The picker step comes from the restaurant's strict interval for this menu type, or
            // 15 minutes when that value is 0.
            if (restaurant.getStrictTimeIntervals(menuType) != 0)
                mTimePicker.setTimeIncrement(restaurant.getStrictTimeIntervals(menuType));
            else
                mTimePicker.setTimeIncrement(15);


            // The listener must be attached before updatePicker runs. The picker changes made
            // inside updatePicker then call back into onTimeChanged, which the mTimeUpdating guard
            // turns into no-ops.
            mTimePicker.setOnTimeChangedListener(this);
            updatePicker(hours, minutes);

            TextView titleTxt = (TextView) view.findViewById(R.id.choose_price_dialog_header_tv);

            // Other menu types keep the title text from the layout.
            switch (menuType){
                case MENU_TYPE_DELIVERY:
                    titleTxt.setText(getString(R.string.title_delivery_time));
                    break;
                case MENU_TYPE_TAKE_OUT:
                case MENU_TYPE_DINE_IN:
                    titleTxt.setText(getString(R.string.label_pick_up_time));
                    break;
            }

            // The close icon and OK button share onClick(View), which tells them apart by view id.
            view.findViewById(R.id.choose_price_dialog_close_iv).setOnClickListener(this);
            Button okBtn = (Button)view.findViewById(R.id.btn_ok);
            okBtn.setOnClickListener(this);

            Dialog dialog = new Dialog(baseAct);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setContentView(view);
            dialog.setOnCancelListener(this);

            return dialog;
        }
        else {
            // With no valid time, the fragment dismisses and reports a cancel at once.
            // onCreateDialog must still return a Dialog, so a bare one is built and returned.
            dismiss();
            Dialog dialog = new Dialog(baseAct);
            onCancel(dialog);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            return dialog;
        }


    }

    /**
     * Converts the hour and minute to a restaurant date, validates it, and moves the picker to the
     * result. For example, if the user scrolls to a time that validatePickUpTime replaces with
     * another time, the picker jumps to the returned time. If validation returns null, the picker
     * goes back to initialCurentTime, or stays where it is when that time is null too.
     */
    private void updatePicker(int hours, int minutes) {

        if (mTimeUpdating)
            return;

        // setCurrentHour and setCurrentMinute fire onTimeChanged, which calls back into this
        // method; the flag makes those nested calls return early. It is cleared on both exit
        // paths, and a missed reset would freeze all later validation.
        mTimeUpdating = true;

        Bundle args = getArguments();
        Restaurant restaurant = args.getParcelable(KEY_RESTAURANT);
        int menuType = args.getInt(KEY_MENU_TYPE);

        Date curTime = Utils.getRestaurantDate(restaurant, hours, minutes);
        curTime = getBaseActivity().getOrderManager().validatePickUpTime(restaurant, menuType, curTime, true);

        if (curTime == null) {
            if (initialCurentTime != null) {
                mTimePicker.setCurrentHour(Utils.getRestaurantHours(restaurant, initialCurentTime));
                mTimePicker.setCurrentMinute(Utils.getRestaurantMinutes(restaurant, initialCurentTime));
            }
            mTimeUpdating = false;
            return;
        }

        mTimePicker.setCurrentHour(Utils.getRestaurantHours(restaurant, curTime));
        mTimePicker.setCurrentMinute(Utils.getRestaurantMinutes(restaurant, curTime));
        mTimeUpdating = false;

    }

    /**
     * OK validates the picker's time once more. A valid time goes to onTimeChosen. An invalid time
     * dismisses the dialog with neither a chosen time nor a cancel reported. The close icon
     * reports a cancel. Every path ends in dismiss.
     */
    public void onClick(View view) {

        int id = view.getId();
        if (id == R.id.btn_ok) {

                FragmentActivity activity = getActivity();
                if (activity instanceof Callback) {

                    int h = mTimePicker.getCurrentHour();
                    int m = mTimePicker.getCurrentMinute();

                    Bundle args = getArguments();
                    Restaurant restaurant = args.getParcelable(KEY_RESTAURANT);
                    int menuType = args.getInt(KEY_MENU_TYPE);

                    Date curTime = Utils.getRestaurantDate(restaurant, h, m);
                    curTime = getBaseActivity().getOrderManager().validatePickUpTime(restaurant, menuType, curTime, true);

                    if (curTime == null) {
                        dismiss();
                        return;
                    }

                    ((Callback) activity).onTimeChosen(this, curTime);
                }
        } else if (id == R.id.choose_price_dialog_close_iv) {
                notifyCancel();
        }

        // dismiss() does not trigger onCancel, so the close icon's notifyCancel above is the only
        // cancel report for that button.
        dismiss();
    }

    /**
     * Reached for back presses and other framework cancels of the dialog.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    /**
     * Every user change to the picker goes through updatePicker, so it is validated immediately.
     */
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updatePicker(hourOfDay, view.getCurrentMinute());
    }

    private void notifyCancel() {
        FragmentActivity activity = getActivity();
        if (activity instanceof Callback) {
            ((Callback)activity).onCancel(this);
        }
    }

    /**
     * Rounds a requested step up to 5, 15 or 30 minutes: 3 becomes 5, 10 becomes 15, and 20 or
     * more becomes 30.
     */
    private static int validateTimeIncrement(int timeIncrement) {
        if (timeIncrement <= 5) {
            return 5;
        }
        //noinspection IfCanBeSwitch
        if (timeIncrement <= 15) {
            return 15;
        }
        return 30;
    }


    /**
     * Interface for notifying about the dialog's events.
     */
    public interface Callback {
        void onTimeChosen(TimePickerFragment f, Date date);
        void onCancel(TimePickerFragment f);
    }

    @Override
    public String getTrackableName() {
        return "TimePicker";
    }

}
