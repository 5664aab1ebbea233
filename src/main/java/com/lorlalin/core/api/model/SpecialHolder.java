/*
 * Pairs a list of current events with a list of specials so both travel as one result. Both lists
 * are stored exactly as given, without copying or null checks.
 */
package com.lorlalin.core.api.model;

import java.util.List;

public class SpecialHolder {

    private final List<CurrentEvent> mCurrentEvents;
    private final List<SpecialEvent> mSpecials;

    public SpecialHolder(List<CurrentEvent> currentEvents, List<SpecialEvent> specials) {
        mCurrentEvents = currentEvents;
        mSpecials = specials;
    }

    public List<CurrentEvent> getCurrentEvents() {
        return mCurrentEvents;
    }

    public List<SpecialEvent> getSpecials() {
        return mSpecials;
    }
}
