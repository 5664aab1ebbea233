package com.lorlalin.core.fragments.dialogs.time_picker.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.app.Trackable;
import com.lorlalin.core.fragments.dialogs.BaseDialogFragment;
import com.lorlalin.core.managers.OrderServiceManager;

import java.util.Calendar;
import java.util.Date;

/**
 * Lets the user pick the day and the time of a pickup or delivery. The choice can be no earlier
 * than the nearest valid pick-up time and, when given, no later than the latest time the ordered
 * items are served (minClosedTime); a choice outside is moved to the nearest bound. The hosting
 * activity hears about the choice through Callback.
 */
public class SingleDateAndTimePickerDialog extends BaseDialogFragment implements Trackable,
                                                                                 View.OnClickListener {

    private static final String KEY_RESTAURANT = "RESTAURANT";
    private static final String KEY_MENU_TYPE = "MENU_TYPE";
    private static final String KEY_MAX_TIME = "MAX_TIME";

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private Date mMinTime;
    private Date mMaxTime;

    /**
     * minClosedTime may be null, and then only the earliest time is bounded.
     */
    public static SingleDateAndTimePickerDialog newInstance(Restaurant restaurant, int menuType, Date minClosedTime) {
        SingleDateAndTimePickerDialog f = new SingleDateAndTimePickerDialog();
        Bundle args = new Bundle();
        args.putParcelable(KEY_RESTAURANT, restaurant);
        args.putInt(KEY_MENU_TYPE, menuType);
        if (minClosedTime != null) {
            args.putLong(KEY_MAX_TIME, minClosedTime.getTime());
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        Restaurant restaurant = args.getParcelable(KEY_RESTAURANT);
        int menuType = args.getInt(KEY_MENU_TYPE);
        BaseActivity baseAct = getBaseActivity();
        OrderServiceManager orderManager = baseAct.getOrderManager();

        mMinTime = orderManager.validatePickUpTime(restaurant, menuType, null, false);
        mMaxTime = args.containsKey(KEY_MAX_TIME) ? new Date(args.getLong(KEY_MAX_TIME)) : null;

        Dialog dialog = new Dialog(baseAct);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // No time to offer: the dialog cancels at once, as the time picker does.
        if (mMinTime == null) {
            dismiss();
            onCancel(dialog);
            return dialog;
        }

        Date curTime = orderManager.getPickUpTime(restaurant, menuType);
        curTime = clamp(curTime == null ? mMinTime : curTime);

        View view = baseAct.getLayoutInflater().inflate(R.layout.dialog_single_date_time_picker, null);

        TextView titleTxt = (TextView) view.findViewById(R.id.date_time_picker_title);
        // Type 2 is delivery; types 1 and 3 are pickup.
        switch (menuType) {
            case MENU_TYPE_DELIVERY:
                titleTxt.setText(getString(R.string.title_delivery_time));
                break;
            case MENU_TYPE_TAKE_OUT:
            case MENU_TYPE_DINE_IN:
                titleTxt.setText(getString(R.string.label_pick_up_time));
                break;
        }

        Calendar c = Calendar.getInstance(restaurant.getTimeZone());
        c.setTime(curTime);

        mDatePicker = (DatePicker) view.findViewById(R.id.date_time_picker_date);
        mDatePicker.setMinDate(mMinTime.getTime());
        if (mMaxTime != null) {
            mDatePicker.setMaxDate(mMaxTime.getTime());
        }
        mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), null);

        mTimePicker = (TimePicker) view.findViewById(R.id.date_time_picker_time);
        mTimePicker.setIs24HourView(false);
        mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));

        view.findViewById(R.id.date_time_picker_ok).setOnClickListener(this);
        view.findViewById(R.id.date_time_picker_cancel).setOnClickListener(this);

        dialog.setContentView(view);
        return dialog;
    }

    private Date clamp(Date time) {
        if (time.getTime() < mMinTime.getTime()) {
            return mMinTime;
        }
        if (mMaxTime != null && time.getTime() > mMaxTime.getTime()) {
            return mMaxTime;
        }
        return time;
    }

    /**
     * OK reads the day and the time in the restaurant's time zone and reports them. Cancel reports
     * the cancel itself, because dismiss() does not fire onCancel.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.date_time_picker_ok) {
            FragmentActivity activity = getActivity();
            if (activity instanceof Callback) {
                Restaurant restaurant = getArguments().getParcelable(KEY_RESTAURANT);
                Calendar c = Calendar.getInstance(restaurant.getTimeZone());
                c.clear();
                c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                        mTimePicker.getCurrentHour(), mTimePicker.getCurrentMinute());
                ((Callback) activity).onTimeChosen(this, clamp(c.getTime()));
            }
        } else if (id == R.id.date_time_picker_cancel) {
            notifyCancel();
        }
        dismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        notifyCancel();
    }

    private void notifyCancel() {
        FragmentActivity activity = getActivity();
        if (activity instanceof Callback) {
            ((Callback) activity).onCancel(this);
        }
    }

    /**
     * Interface for notifying about the dialog's events.
     */
    public interface Callback {
        void onTimeChosen(SingleDateAndTimePickerDialog fragment, Date time);

        void onCancel(SingleDateAndTimePickerDialog fragment);
    }

    @Override
    public String getTrackableName() {
        return "DateAndTimePicker";
    }
}
