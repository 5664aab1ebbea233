package com.lorlalin.core.utils.validators;

/**
 * Each rule checks one schedule constraint; SpecialEventExpireRule requires every rule to pass.
 */
public interface ScheduleValidationRule {
	/*
	 * @return if schedule rule is valid for this time (schedule is available for ordering)
	 */
	boolean isValid();
}
