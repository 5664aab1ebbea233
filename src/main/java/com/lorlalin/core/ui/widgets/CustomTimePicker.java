/*
 * Holo-themed 24-hour TimePicker whose minute spinner steps in 5, 15 or 30 minute slots. The
 * minute NumberPicker is found by resource id or by reflection. Its value is a slot index labelled
 * from one of three fixed arrays. getCurrentMinute and setCurrentMinute convert between that index
 * and real minutes, rounding up to the next slot, and setTimeIncrement reads the minute under the
 * old increment before writing it back under the new one.
 */
package com.lorlalin.core.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class CustomTimePicker extends TimePicker {
	private static final String[] MINS_5  = {"00", "05", "10", "15", "20", "25", "30", "35", "40", "45", "50", "55"};
	private static final String[] MINS_15 = {"00", "15", "30", "45"};
	private static final String[] MINS_30 = {"00", "30"};
	

	


    /**
     * Framework view ids shared by all instances; 0 means not found, so the lookup repeats on
     * every call until it succeeds.
     */
    private static int sMinuteIdRes = 0;
    private static int sHourIdRes = 0;
    private static int sAmPmIdRes = 0;

    /**
     * Besides returning the minute spinner, this enlarges the hour and AM/PM spinners by 1.2. It
     * tries the framework id first, then the superclass's private fields mMinuteSpinner and
     * mMinutePicker, and returns null if none works.
     */
    private static NumberPicker getMinuteSpinner(TimePicker t) {
        try{
            if (sMinuteIdRes == 0) {
                //"android:id/minute"
                Context con=t.getContext();
                Resources res=con.getResources();
                sMinuteIdRes = res.getIdentifier("android:minute", "id", con.getPackageName());
            }

            if (sHourIdRes == 0) {
                Context con=t.getContext();
                Resources res=con.getResources();
                sHourIdRes = res.getIdentifier("android:hour", "id", con.getPackageName());
            }

            if (sAmPmIdRes == 0) {
                Context con=t.getContext();
                Resources res=con.getResources();
                sAmPmIdRes = res.getIdentifier("android:amPm", "id", con.getPackageName());
            }

            if (sHourIdRes != 0) {

                View viewHour = t.findViewById(sHourIdRes);
                if (viewHour instanceof NumberPicker) {

                    NumberPicker nv = (NumberPicker)viewHour;
                    nv.setScaleX(1.2f);
                    nv.setScaleY(1.2f);
                }
            }

            if (sAmPmIdRes != 0) {
                View viewAmPm = t.findViewById(sAmPmIdRes);
                if (viewAmPm instanceof NumberPicker) {

                    NumberPicker nv = (NumberPicker)viewAmPm;
                    nv.setScaleX(1.2f);
                    nv.setScaleY(1.2f);
                }
            }

            if (sMinuteIdRes != 0) {

                View view = t.findViewById(sMinuteIdRes);
                if (view instanceof NumberPicker) {

                    return (NumberPicker)view;
                }
            }

            Field f = t.getClass().getSuperclass().getDeclaredField("mMinuteSpinner");
            f.setAccessible(true);
            return (NumberPicker) f.get(t);
        } catch(Exception e){
            try {
                Field f = t.getClass().getSuperclass().getDeclaredField("mMinutePicker");
                f.setAccessible(true);
                return (NumberPicker) f.get(t);
            } catch (Exception e1) {
                Log.e("timepicker","field name has been changed, check grepcode");
                return null;
            }
        }
    }

	
	private int mTimeIncrement = 15;
	private String[] mDisplayedValues = MINS_15;
	
	public CustomTimePicker(Context context) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));

		init(context);
	}

	public CustomTimePicker(Context context, AttributeSet attrs) {
		super(new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar), attrs);

		init(context);
	}
	
	public int getTimeIncrement() {
		return mTimeIncrement;
	}
	
	public void setTimeIncrement(int timeIncrement) {
		// Must be read before mTimeIncrement changes, because getCurrentMinute multiplies the
		// index by the current increment.
		int mins = getCurrentMinute();
		
		mTimeIncrement = timeIncrement;
		
		switch (mTimeIncrement) {
			case 5:
				mDisplayedValues = MINS_5;
				break;
			case 15:
				mDisplayedValues = MINS_15;
				break;
			case 30:
				mDisplayedValues = MINS_30;
				break;
			default:
				// Any other value throws, and mTimeIncrement has already been assigned by then.
				throw new RuntimeException();
		}
		
		NumberPicker startMinSpiner = getMinuteSpinner(CustomTimePicker.this);
		if(null != startMinSpiner) {
			// Labels are cleared before the range changes, so the old array is never paired with
			// the new range.
			startMinSpiner.setDisplayedValues(null);
			startMinSpiner.setMinValue(0);
			startMinSpiner.setMaxValue(mDisplayedValues.length - 1);
			startMinSpiner.setDisplayedValues(mDisplayedValues);

            startMinSpiner.setScaleX(1.2f);
            startMinSpiner.setScaleY(1.2f);

			// Writes the old minute back under the new slots; for example, 45 with increment 30
			// rounds past the last slot and becomes 00 of the next hour.
			setCurrentMinute(mins);

            try {
                startMinSpiner.setWrapSelectorWheel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
	}

	@Override
	public Integer getCurrentMinute()
	{
		// The spinner value is a slot index: index 3 at increment 15 gives 45.
		return mTimeIncrement * super.getCurrentMinute();
	}
	
	@Override
	public void setCurrentMinute(Integer currentMinute)
	{
		// mTimeIncrement holds 0 until the TimePicker superclass constructor has returned, so a
		// call made then divides by 1. The remainder is then 0, so the still-null mDisplayedValues
		// is not read.
		int timeIncrement = (mTimeIncrement == 0) ? 1 : mTimeIncrement;
		
		// Rounds up: at increment 15, 20 gives index 2 (30 minutes). 50 gives 4, which is past the
		// last index 3, so it wraps to 0 and the hour advances.
		int minute = currentMinute / timeIncrement;
		if (currentMinute % timeIncrement != 0) {
			minute++;
			
			if (minute >= mDisplayedValues.length) {
				minute = 0;
				setCurrentHour(getCurrentHour() + 1);
			}
		}
		
		super.setCurrentMinute(minute);
	}
	
	private void init(Context context) {
		
		setIs24HourView(true);
		
		// Applies the default 15-minute labels.
		NumberPicker startMinSpiner = getMinuteSpinner(CustomTimePicker.this);
		if(null != startMinSpiner) {
			
			startMinSpiner.setMinValue(0);
			startMinSpiner.setMaxValue(mDisplayedValues.length - 1);
			startMinSpiner.setDisplayedValues(mDisplayedValues);

            startMinSpiner.setScaleX(1.2f);
            startMinSpiner.setScaleY(1.2f);

            try {
                startMinSpiner.setWrapSelectorWheel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		
	}
}
