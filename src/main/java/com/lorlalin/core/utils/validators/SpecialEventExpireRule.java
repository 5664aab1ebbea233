package com.lorlalin.core.utils.validators;

import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Combines the optional expiry, weekday and time-window rules. With none present, the event is
 * always valid.
 */
public class SpecialEventExpireRule implements ScheduleValidationRule {

	private final List<ScheduleValidationRule> mScheduleValidationRule = new ArrayList<ScheduleValidationRule>();

	/*
	 * @param dateForCompare             date for validation. Either current time or mock time specified for schedule preview
	 * @param specialEvent special event whose schedule is validated
	 */
	public SpecialEventExpireRule(final Date dateForCompare, SpecialEvent specialEvent, TimeZone restaurantTimeZone) {

		// If schedule has end date
		String expiryDatetime = specialEvent.getExpiryDatetime();
		// A null or empty expiry means the event never expires.
		if (expiryDatetime != null && !expiryDatetime.isEmpty()) {
			mScheduleValidationRule.add(new ExpireDateRule(dateForCompare, Utils.parseDate(expiryDatetime)));
		}

		// If schedule has any valid days limitations
		List<String> daysOfWeek = specialEvent.getAvailabilitySchedule().getDaysOfWeek();
		if (daysOfWeek != null && !daysOfWeek.isEmpty()) {
			mScheduleValidationRule.add(new ExpireDayOfWeakRule(dateForCompare, daysOfWeek, restaurantTimeZone));
		}

		// If schedule has some valid time
		String startTime = specialEvent.getAvailabilitySchedule().getStartTime();
		String endTime = specialEvent.getAvailabilitySchedule().getEndTime();
		// Equal start and end times mean no time limit. A window with equal exclusive bounds would
		// always fail.
		if (startTime != null && endTime != null && !startTime.equals(endTime)) {
			mScheduleValidationRule.add(new ExpireTimeRule(dateForCompare, Utils.parseTime(dateForCompare, restaurantTimeZone, startTime),
					Utils.parseTime(dateForCompare, restaurantTimeZone, endTime)));
		}
	}

	@Override
	public boolean isValid() {
		// Returns false on the first failing rule, in the order expiry, weekday, time.
		for (ScheduleValidationRule rule : mScheduleValidationRule) {
			if (!rule.isValid()) {
				return false;
			}
		}
		return true;
	}
}
