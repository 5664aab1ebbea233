package com.lorlalin.core.utils.validators;

import com.lorlalin.core.utils.Utils;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Checks the weekday of the comparison date as seen in the restaurant's time zone.
 */
public class ExpireDayOfWeakRule implements ScheduleValidationRule {

	private final Date mCurrentDate;
	private List<String> mValidDaysOfWeak;
	private TimeZone mRestaurantTimeZone;

	/*
	 * @param dateToCompare    date used for check, might be current date or mock date that specified for schedule preview.
	 * @param restaurantTimeZone time zone of restaurant, used to get the day of week of the date in that time zone.
	 */
	public ExpireDayOfWeakRule(Date dateToCompare, List<String> validDaysOfWeak, TimeZone restaurantTimeZone) {
		mCurrentDate = dateToCompare;
		mValidDaysOfWeak = validDaysOfWeak;
		mRestaurantTimeZone = restaurantTimeZone;
	}

	@Override
	public boolean isValid() {
		// Get current day in restaurant time zone
		String currentDayOfWeak = Utils.getDayOfWeek(mCurrentDate, mRestaurantTimeZone);
		// Matching is exact string equality, so list entries must use the same format and case as
		// Utils.getDayOfWeek. An empty list never matches.
		return mValidDaysOfWeak.contains(currentDayOfWeak);
	}
}
