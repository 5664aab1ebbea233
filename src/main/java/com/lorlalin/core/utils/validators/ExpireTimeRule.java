package com.lorlalin.core.utils.validators;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ExpireTimeRule implements ScheduleValidationRule {

	private final Date mCurrentDate;
	private Date mStartTime;
	private Date mEndTime;
	private List<String> mValidDaysOfWeak;
	private TimeZone mRestaurantTimeZone;

	/*
	 * @param dateToCompare    date used for check, might be current date or mock date that specified for schedule preview.
	 */
	public ExpireTimeRule(Date dateToCompare, Date startTime, Date endTime) {
		mCurrentDate = dateToCompare;
		mStartTime = startTime;
		mEndTime = endTime;
	}

	@Override
	public boolean isValid() {
		// Both bounds are exclusive. If mEndTime is not after mStartTime, no date passes.
		return mCurrentDate.after(mStartTime) && mCurrentDate.before(mEndTime);
	}
}
