/*
 * Shows a schedule's open or closed status in a TextView and decides whether ordering is blocked.
 * Both binding adapters feed one worker. Without "orderLead" it shows a plain status; with it, a
 * menu status whose closing time is moved earlier by the lead minutes. The worker takes the
 * current instant, asks ScheduleStatus for the state in the given time zone, and sets text, color
 * and icon for that state. isOrderDisabled uses the same state check.
 */
package com.lorlalin.core.new_arch.binding;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.support.v4.content.ContextCompat;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.api.model.Menu;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.new_arch.details.ScheduleStatus;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class TimeBinding {

	/**
	 * Used when no order lead is bound. The menu wording is off, so the lead of zero is never
	 * read.
	 */
	@BindingAdapter({"schedules", "timeZone"})
	public static void showTimeInterval(TextView textView,
	                                    List<AvailabilitySchedule> schedules,
	                                    TimeZone timeZone) {
		showTimeInterval(textView, schedules, timeZone, 0, false);
	}

	@BindingAdapter({"schedules", "timeZone", "orderLead"})
	public static void showTimeInterval(TextView textView,
	                                    List<AvailabilitySchedule> schedules,
	                                    TimeZone timeZone,
	                                    int orderLead) {
		showTimeInterval(textView, schedules, timeZone, orderLead, true);
	}

	public static void showTimeInterval(TextView textView,
										List<AvailabilitySchedule> schedules,
										TimeZone timeZone,
										int orderLead,
										boolean isForMenu) {
		// A missing time zone or schedule list leaves the view untouched, as does any state not
		// handled by the switch.
		if (timeZone == null || schedules == null) {
			return;
		}

		Date currentTime = new GregorianCalendar(timeZone).getTime();
		ScheduleStatus scheduleStatus = new ScheduleStatus(currentTime, timeZone);

		Context context = textView.getContext();

		switch (scheduleStatus.getCurrentState(schedules)) {

		case ScheduleStatus.STATE_OPENED_24:
			//Open all day
			textView.setTextColor(ContextCompat.getColor(context,R.color.main_text_color));
			textView.setText(R.string.title_open_24_hours);
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_gray,0,0,0);
			break;

		case ScheduleStatus.STATE_NOT_OPENED_YET:
		case ScheduleStatus.STATE_OPENED:
			List<AvailabilitySchedule> currentDaySchedules = scheduleStatus.getCurrentDayRestaurantSchedule(schedules);
			textView.setTextColor(ContextCompat.getColor(context,R.color.main_text_color));
			// The menu form fills msg_open_until with today's working hours and the last order
			// time; the plain form shows only the hours.
			textView.setText(isForMenu?context.getString(R.string.msg_open_until, Utils.formatWorkingHours(currentDaySchedules,timeZone),getTimeOpenUntil(currentDaySchedules,timeZone,orderLead)):Utils.formatWorkingHours(currentDaySchedules,timeZone));
			textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_gray,0,0,0);
			break;

		case ScheduleStatus.STATE_CLOSED:
			List<AvailabilitySchedule> curDaySchedules = scheduleStatus.getCurrentDayRestaurantSchedule(schedules);
			textView.setTextColor(ContextCompat.getColor(context,R.color.main_text_color));
			if(isForMenu) {
				textView.setText(Utils.formatWorkingHours(curDaySchedules,timeZone));
				textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_clock_gray,0,0,0);
			} else {
				textView.setText(R.string.title_closed);
				textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			}

			// This replaces the color set above, so the closed state always ends in red: hours
			// with a clock icon for menus, or the closed title with no icon otherwise.
			textView.setTextColor(ContextCompat.getColor(context,R.color.red));
			break;

		case ScheduleStatus.STATE_CLOSED_TODAY:
			textView.setTextColor(ContextCompat.getColor(context,R.color.red));
			textView.setText(isForMenu?R.string.title_closed_today:R.string.title_closed);
			textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
			break;
		}
	}

	

	/**
	 * Checks the menu's own schedule against the restaurant's time zone.
	 */
	public static boolean isOrderDisabled(Restaurant restaurant, Menu menu) {

		ArrayList<AvailabilitySchedule> schedule = menu.getAvailabilitySchedule();

		return isOrderDisabled(restaurant, schedule);
	}

	public static boolean isOrderDisabled(Restaurant restaurant, List<AvailabilitySchedule> schedule) {
		TimeZone timeZone = restaurant.getTimeZone();
		Date currentTime = new GregorianCalendar(timeZone).getTime();
		ScheduleStatus scheduleStatus = new ScheduleStatus(currentTime, timeZone);

		int state = scheduleStatus.getCurrentState(schedule);

		// Only the closed and closed-today states block ordering; a schedule that is not yet open
		// still allows it.
		return (ScheduleStatus.STATE_CLOSED == state || ScheduleStatus.STATE_CLOSED_TODAY== state);
	}

    /**
     * Uses only the first of today's schedules. Its end time is parsed in the given zone and moved
     * back by the lead, e.g. an end of 22:00 with a 30 minute lead gives 21:30. An empty list
     * gives an empty string.
     */
    private static String getTimeOpenUntil(List<AvailabilitySchedule> schedules, TimeZone timeZone, int orderLead) {

		if (schedules.size() > 0){

			Date time = Utils.parseTime(timeZone, schedules.get(0).getEndTime());

			Calendar date = Calendar.getInstance();
			date.setTime(time);
			date.add(Calendar.MINUTE, -orderLead);

			return Utils.formatHumanTime(timeZone, date.getTime());
		}

		return "";
	}
}
