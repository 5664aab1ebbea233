package com.lorlalin.core.utils.validators;

import java.util.Date;

public class ExpireDateRule implements ScheduleValidationRule {
   
	private final Date mCurrentDate;
	private final Date mExpireDatetime;
	
	/*
	 * @param dateToCompare date used for check, might be current date or mock date that specified for schedule preview.
	 */
    public ExpireDateRule(final Date dateToCompare, final Date expireDatetime) {
    	mCurrentDate = dateToCompare;
    	mExpireDatetime = expireDatetime;
    }
    
    @Override
    public boolean isValid() {
    	// Strict comparison: at the exact expiry instant the rule is already invalid.
    	return mCurrentDate.before(mExpireDatetime);
    }
}
