/*
 * Edits when something is available: an effective date, an expiry date and a repeat mode, which is
 * none, daily with a start and end time, or weekly on chosen days. On first launch onCreate seeds
 * the fields from intent extras; after recreation it reads them from the bundle that
 * onSaveInstanceState wrote under the same keys. It then binds the pickers, frames and day labels,
 * whose listeners write straight into those fields. The home action packs the fields into a result
 * intent and finishes, and the close item finishes without setting a result.
 */
package com.lorlalin.core.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilityScheduleInfo;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.fragments.dialogs.AlertFragment;
import com.lorlalin.core.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class FrequencyActivity extends BaseActivity {
	
	/**
	 * SimpleDateFormat keeps parse state and is not thread-safe, so each thread gets its own copy;
	 * the output looks like "Jul 01, 2014".
	 */
	private static final ThreadLocal<SimpleDateFormat> DATE_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		protected java.text.SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MMM dd, yyyy", Locale.US);
		};
	};
	
	/**
	 * Twelve-hour clock with an AM/PM marker in US locale, e.g. 14:30 is shown as "02:30 PM".
	 */
	private static final ThreadLocal<SimpleDateFormat> TIME_FORMAT = new ThreadLocal<SimpleDateFormat>() {
		protected java.text.SimpleDateFormat initialValue() {
			return new SimpleDateFormat("hh:mm aa", Locale.US);
		};
	};
	
	/**
	 * Bundle keys used only between onSaveInstanceState and the restore branch of onCreate; the
	 * two sides must stay in step.
	 */
	private static final String KEY_EFFECTIVE_DATE = "EFFECTIVE_DATE";
	private static final String KEY_EXPIRE_DATE = "EXPIRE_DATE";
	private static final String KEY_START_TIME = "START_TIME";
	private static final String KEY_END_TIME = "END_TIME";
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	private static final String KEY_SELECTED_DAYS_OF_WEEK = "SELECTED_DAYS_OF_WEEK";
	
	/**
	 * Intent extras shared with the caller: read on launch, then written back into the result
	 * intent under the same names.
	 */
	public static final String EXTRA_AVAILABILIRY_SCHEDULE_INFO = "AVAILABILIRY_SCHEDULE_INFO";
	public static final String EXTRA_EFFECTIVE_DATE = "EFFECTIVE_DATE";
	public static final String EXTRA_EXPIRY_DATE = "EXPIRY_DATE";
	
	private Date mEffectiveDate;
	private Date mExpiryDate;
	/**
	 * Index into REPEAT_MODES: 0 is no repeat, 1 daily, 2 weekly; it also picks which repeat group
	 * is shown.
	 */
	private int mRepeatMode;
	private Date mStartTime;
	private Date mEndTime;
	
	/**
	 * Seven flags whose index i matches DAYS_OF_WEEK[i] and mDayTxts[i], so the order runs Sunday
	 * through Saturday.
	 */
	private boolean[] mSelectedDaysOfWeek;
	private DatePicker mEffectiveDatePicker;
	private DatePicker mExpiryDatePicker;
	private TextView mEffectiveDateTxt;
	private TextView mExpiryDateTxt;
	private TextView mRepeatModeView;
	private ViewGroup mDailyRepeatGroup;
	private ViewGroup mWeeklyRepeatGroup;
	private TimePicker mStartTimePicker;
	private TimePicker mEndTimePicker;
	private TextView mStartTimeTxt;
	private TextView mEndTimeTxt;
	private TextView[] mDayTxts;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Calendar calendar = Calendar.getInstance();
		
		if (savedInstanceState == null) {
			Intent intent = getIntent();
			AvailabilityScheduleInfo scheduleInfo = intent.getParcelableExtra(EXTRA_AVAILABILIRY_SCHEDULE_INFO);
			mEffectiveDate = (Date) intent.getSerializableExtra(EXTRA_EFFECTIVE_DATE);
			if (mEffectiveDate == null) {
				mEffectiveDate = new Date(); // default effectiveDate equals today
			}
			mExpiryDate = (Date) intent.getSerializableExtra(EXTRA_EXPIRY_DATE);
			if (mExpiryDate == null) {
				mExpiryDate = Utils.getEndOfDayDate(mEffectiveDate); // default expiryDate is the end of the effective day
			}
			// Without schedule info the mode is 0, which also keeps the daily and weekly branches
			// below from using the null scheduleInfo.
			mRepeatMode = scheduleInfo == null? 0 : scheduleInfo.getMode();
			mSelectedDaysOfWeek = new boolean[]{ false, false, false, false, false, false, false };
			
			switch (mRepeatMode) {
				case 0: // no repeat
					
					break;
				case 1: // daily
					mStartTime = scheduleInfo.getStartTime(TimeZone.getDefault());
					mEndTime = scheduleInfo.getEndTime(TimeZone.getDefault());
					break;
				case 2: // weekly
					List<String> daysOfWeek = scheduleInfo.getDaysOfWeek();
					if (daysOfWeek != null) {
						// Each known day is looked up in the incoming list, so unknown strings are
						// ignored and duplicates set the same flag twice. A null list leaves every
						// day unselected.
						for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
							for (String dayOfWeek : daysOfWeek) {
								if (DAYS_OF_WEEK[i].equals(dayOfWeek)) {
									mSelectedDaysOfWeek[i] = true;
									break;
								}
							}
						}
					}
					break;
			}
			// Modes other than daily, or a daily schedule with no times, fall back to the current
			// time. The time pickers therefore always have a value to show.
			if (mStartTime == null) {
				mStartTime = new Date();
			}
			if (mEndTime == null) {
				mEndTime = new Date();
			}
		} else {
			mEffectiveDate = (Date) savedInstanceState.getSerializable(KEY_EFFECTIVE_DATE);
			mExpiryDate = (Date) savedInstanceState.getSerializable(KEY_EXPIRE_DATE);
			mRepeatMode =  savedInstanceState.getInt(KEY_REPEAT_MODE);
			mStartTime = (Date) savedInstanceState.getSerializable(KEY_START_TIME);
			mEndTime = (Date) savedInstanceState.getSerializable(KEY_END_TIME);
			mSelectedDaysOfWeek = savedInstanceState.getBooleanArray(KEY_SELECTED_DAYS_OF_WEEK);
		}
		setContentView(R.layout.activity_frequency);
		
		mRepeatModeView = (TextView) findViewById(R.id.repeat_mode);
		// Captured before any recolouring, this is the default text colour used for every closed
		// picker and unselected day.
		final int grayColor = mRepeatModeView.getCurrentTextColor();
		calendar.setTime(mEffectiveDate);
		mEffectiveDatePicker = (DatePicker) findViewById(R.id.effective_date_picker);
		// Date.UTC returns milliseconds, which is the unit setMinDate expects.
		mEffectiveDatePicker.setMinDate(Date.UTC(113, 0, 1, 0, 0, 0)); // 113 + 1900 equals 2013 year
		// The listener is left null because changes are caught on the inner CalendarView instead.
		mEffectiveDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		mEffectiveDatePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				// Built from the picked year, month and day: the calendar view's getDate() still
				// answers the earlier date here. The time of day is kept.
				mEffectiveDate = pickedDate(mEffectiveDate, year, month, dayOfMonth);
				mEffectiveDateTxt.setText(DATE_FORMAT.get().format(mEffectiveDate));
			}
		});
		
		calendar.setTime(mExpiryDate);
		mExpiryDatePicker = (DatePicker) findViewById(R.id.expiry_date_picker);
		mExpiryDatePicker.setMinDate(Date.UTC(113, 0, 1, 0, 0, 0)); // 113 + 1900 equals 2013 year
		mExpiryDatePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
		mExpiryDatePicker.getCalendarView().setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
			
			@Override
			public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
				mExpiryDate = pickedDate(mExpiryDate, year, month, dayOfMonth);
				mExpiryDateTxt.setText(DATE_FORMAT.get().format(mExpiryDate));
			}
		});
		
		View effectiveDateView = findViewById(R.id.effective_date_frame);
		effectiveDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping the frame toggles the picker; the label turns red while the picker is
				// open and goes back to grayColor when it closes.
				mEffectiveDatePicker.setVisibility(mEffectiveDatePicker.getVisibility() == View.GONE? View.VISIBLE : View.GONE);
				mEffectiveDateTxt.setTextColor(mEffectiveDatePicker.getVisibility() == View.GONE? grayColor : Color.RED);
			}
		});
		
		View expiryDateView = findViewById(R.id.expiry_date_frame);
		expiryDateView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mExpiryDatePicker.setVisibility(mExpiryDatePicker.getVisibility() == View.GONE? View.VISIBLE : View.GONE);
				mExpiryDateTxt.setTextColor(mExpiryDatePicker.getVisibility() == View.GONE? grayColor : Color.RED);
			}
		});
		
		// These labels are looked up only after the listeners above were attached. Those listeners
		// read them only when they fire, by which time the fields are set.
		mEffectiveDateTxt = (TextView) findViewById(R.id.effective_date_txt);
		mEffectiveDateTxt.setText(DATE_FORMAT.get().format(mEffectiveDate));
		mExpiryDateTxt = (TextView) findViewById(R.id.expiry_date_txt);
		mExpiryDateTxt.setText(DATE_FORMAT.get().format(mExpiryDate));
		mDailyRepeatGroup = (ViewGroup) findViewById(R.id.daily_repeat_frame);
		mWeeklyRepeatGroup = (ViewGroup) findViewById(R.id.weekly_repeat_frame);
		View repeatView = findViewById(R.id.repeat);
		
		// Chooses which repeat group is visible for the restored or incoming mode; onClick repeats
		// the same switch when the mode changes.
		mRepeatModeView.setText(REPEAT_MODES[mRepeatMode]);
		switch (mRepeatMode) {
		case 0: // no repeat
			mDailyRepeatGroup.setVisibility(View.GONE);
			mWeeklyRepeatGroup.setVisibility(View.GONE);
			break;
		case 1: // daily
			mDailyRepeatGroup.setVisibility(View.VISIBLE);
			mWeeklyRepeatGroup.setVisibility(View.GONE);
			break;
		case 2: // weekly
			mDailyRepeatGroup.setVisibility(View.GONE);
			mWeeklyRepeatGroup.setVisibility(View.VISIBLE);
			break;
		}
		
		repeatView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The chosen row comes back through onClick(AlertFragment, ...), which recognises
				// it by this tag.
				AlertFragment.newInstance(getString(R.string.label_repeat))
					.setItemsArray(Consts.REPEAT_MODES)
					.show(FrequencyActivity.this, "FREQUENCY_REPEAT");
			}
		});
		
		View startTimeView = findViewById(R.id.start_time_frame);
		startTimeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mStartTimePicker.setVisibility(mStartTimePicker.getVisibility() == View.GONE? View.VISIBLE : View.GONE);
				mStartTimeTxt.setTextColor(mStartTimePicker.getVisibility() == View.GONE? grayColor : Color.RED);
			}
		});
		
		View endTimeView = findViewById(R.id.end_time_frame);
		endTimeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEndTimePicker.setVisibility(mEndTimePicker.getVisibility() == View.GONE? View.VISIBLE : View.GONE);
				mEndTimeTxt.setTextColor(mEndTimePicker.getVisibility() == View.GONE? grayColor : Color.RED);
			}
		});
		
		calendar.setTime(mStartTime);
		mStartTimeTxt = (TextView) findViewById(R.id.start_time_txt);
		mStartTimeTxt.setText(TIME_FORMAT.get().format(calendar.getTime()));
		mStartTimePicker = (TimePicker) findViewById(R.id.start_time_picker);
		mStartTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mStartTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		mStartTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// The calendar starts from the current moment, so only the hour and minute come
				// from the picker. The date, seconds and milliseconds are those of now.
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				mStartTime = calendar.getTime();
				mStartTimeTxt.setText(TIME_FORMAT.get().format(mStartTime));
			}
		});
		
		// The same shared calendar now holds the end time; it was pointed at the start time above.
		calendar.setTime(mEndTime);
		mEndTimeTxt = (TextView) findViewById(R.id.end_time_txt);
		mEndTimeTxt.setText(TIME_FORMAT.get().format(calendar.getTime()));
		mEndTimePicker = (TimePicker) findViewById(R.id.end_time_picker);
		mEndTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		mEndTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		mEndTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minute);
				mEndTime = calendar.getTime();
				mEndTimeTxt.setText(TIME_FORMAT.get().format(mEndTime));
			}
		});
		
		mDayTxts = new TextView[] {
			(TextView) findViewById(R.id.day_sun),
			(TextView) findViewById(R.id.day_mon),
			(TextView) findViewById(R.id.day_tue),
			(TextView) findViewById(R.id.day_wed),
			(TextView) findViewById(R.id.day_thu),
			(TextView) findViewById(R.id.day_fri),
			(TextView) findViewById(R.id.day_sat)
		};
		// The first spec matches any label that is not selected, the second one that is.
		// Unselected days show grayColor and selected days red.
		int[][] states = new int[][] {
		    new int[] { -android.R.attr.state_selected }, // not selected
		    new int[] {  android.R.attr.state_selected }  // selected
		};
		int[] colors = new int[] {
			grayColor,
		    Color.RED
		};
		for (int i = 0; i < mDayTxts.length; i++) {
			// A final copy of the loop index, so each click listener toggles its own day.
			final int index = i;
			mDayTxts[i].setTextColor(new ColorStateList(states, colors));
			// Selected state carries the visual: setSelected makes the ColorStateList pick red.
			mDayTxts[i].setSelected(mSelectedDaysOfWeek[index]);
			mDayTxts[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Flips the flag in the shared array and mirrors it on the view. The array is
					// what gets saved and turned into the weekly result.
					mSelectedDaysOfWeek[index] = !mSelectedDaysOfWeek[index];
					v.setSelected(mSelectedDaysOfWeek[index]);
				}
			});
		}
	}
	
	/**
	 * Replaces only year, month and day of date, with month zero-based, and keeps its time of day.
	 * Example: date Mar 5 2014 14:30 and arguments (2014, 6, 1) give Jul 1 2014 14:30.
	 */
	private static Date pickedDate(Date date, int year, int month, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(year, month, dayOfMonth);
		return calendar.getTime();
	}
	
	@Override
	public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
		// Only the repeat dialog's rows in range are handled here; any other dialog or button
		// index goes to the base class. Changing mode leaves times and days as they are, so
		// switching back keeps them.
		if ("FREQUENCY_REPEAT".equals(fragment.getTag()) && which >= 0 && which < REPEAT_MODES.length) {
			mRepeatMode = which;
			mRepeatModeView.setText(REPEAT_MODES[mRepeatMode]);
			switch (mRepeatMode) {
			case 0: // no repeat
				mDailyRepeatGroup.setVisibility(View.GONE);
				mWeeklyRepeatGroup.setVisibility(View.GONE);
				break;
			case 1: // daily
				mDailyRepeatGroup.setVisibility(View.VISIBLE);
				mWeeklyRepeatGroup.setVisibility(View.GONE);
				break;
			case 2: // weekly
				mDailyRepeatGroup.setVisibility(View.GONE);
				mWeeklyRepeatGroup.setVisibility(View.VISIBLE);
				break;
			}
			return;
		}
		super.onClick(fragment, dialog, which);
	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Dates are Serializable and go into the bundle with putSerializable; onCreate casts them
		// back to Date.
		outState.putSerializable(KEY_EFFECTIVE_DATE, mEffectiveDate);
		outState.putSerializable(KEY_EXPIRE_DATE, mExpiryDate);
		outState.putInt(KEY_REPEAT_MODE, mRepeatMode);
		outState.putSerializable(KEY_START_TIME, mStartTime);
		outState.putSerializable(KEY_END_TIME, mEndTime);
		outState.putBooleanArray(KEY_SELECTED_DAYS_OF_WEEK, mSelectedDaysOfWeek);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Close button
		menu.add(Menu.NONE, R.id.button_back, Menu.NONE, "")
			.setIcon(R.drawable.ic_close_icon)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		// The close item carries R.id.button_back, which onOptionsItemSelected handles by
		// finishing without a result.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		// With the caret hidden, the home button acts as a Done action that returns the edited
		// schedule.
		if (itemId == android.R.id.home) {
			Intent intent = getIntent();
			AvailabilityScheduleInfo scheduleInfo = intent.getParcelableExtra(EXTRA_AVAILABILIRY_SCHEDULE_INFO);
			// No repeat returns a null schedule. Daily builds one from the two times with id 0.
			// Weekly keeps the incoming id, or 0 when there was none.
			switch (mRepeatMode) {
			case 0: // no repeat
				scheduleInfo = null;
				break;
			case 1: // daily
				scheduleInfo = null;
				scheduleInfo = new AvailabilityScheduleInfo(0L, mStartTime, mEndTime);
				break;
			case 2: // weekly
				ArrayList<String> daysOfWeek = new ArrayList<String>();
				// Days are collected in DAYS_OF_WEEK order whatever order they were tapped in;
				// with none selected the list is empty.
				for (int i = 0; i < mSelectedDaysOfWeek.length; i++) {
					if (mSelectedDaysOfWeek[i]) {
						daysOfWeek.add(DAYS_OF_WEEK[i]);
					}
				}
				scheduleInfo = new AvailabilityScheduleInfo(scheduleInfo == null? 0L : scheduleInfo.getId(), daysOfWeek);
				break;
			}
			setResult(RESULT_OK, new Intent()
				.putExtra(EXTRA_EFFECTIVE_DATE, mEffectiveDate)
				.putExtra(EXTRA_EXPIRY_DATE, mExpiryDate)
				.putExtra(EXTRA_AVAILABILIRY_SCHEDULE_INFO, scheduleInfo));
			finish();
			return true;
		} else if (itemId == R.id.button_back) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void setActionBarStyle() {
		super.setActionBarStyle();
		// Paints the action bar with the red navigation background for this screen.
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_main_nav_bg_red_2x));
		// Enable the home button
		getSupportActionBar().setHomeButtonEnabled(true);
		// Remove the left caret
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
	}
	
	@Override
	public String getTrackableName() {
		return "FeatureFrequency";
	}
}
