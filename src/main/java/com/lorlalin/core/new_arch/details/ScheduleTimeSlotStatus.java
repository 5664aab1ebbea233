/*
 * Determines whether all of today's take-out time slots in a restaurant's settings are already
 * past. The constructor snapshots the current time and day name in the restaurant's time zone.
 * isTimeSlotsEnded narrows the settings by order type, then to names containing "Slot", then to
 * today's three-letter day abbreviation, and compares the latest parsed slot value with the
 * snapshot.
 */
package com.lorlalin.core.new_arch.details;

import android.support.v4.util.Pair;

import com.lorlalin.core.api.model.OrderType;
import com.lorlalin.core.api.model.Restaurant;
import com.lorlalin.core.api.model.RestaurantSettings;
import com.lorlalin.core.app.Consts;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

public class ScheduleTimeSlotStatus {

    private final Restaurant mRestaurant;
    private final TimeZone mTimeZone;
    private Date mCurrentDate;
    /**
     * Pairs each entry of Consts.DAYS_OF_WEEK by index with an abbreviation, Sun through Sat,
     * which getSlotsByDayOfWeek then searches for in setting names.
     */
    private Pair[] DAYS_OF_WEEK_FULL_AND_SHORT = {
            Pair.create(Consts.DAYS_OF_WEEK[0], "Sun"),
            Pair.create(Consts.DAYS_OF_WEEK[1], "Mon"),
            Pair.create(Consts.DAYS_OF_WEEK[2], "Tue"),
            Pair.create(Consts.DAYS_OF_WEEK[3], "Wed"),
            Pair.create(Consts.DAYS_OF_WEEK[4], "Thu"),
            Pair.create(Consts.DAYS_OF_WEEK[5], "Fri"),
            Pair.create(Consts.DAYS_OF_WEEK[6], "Sat")
    };
    private final String mDayOfWeek;

    public ScheduleTimeSlotStatus(Restaurant restaurant) {
        mRestaurant = restaurant;
        mTimeZone = restaurant.getTimeZone();
        mCurrentDate = (new GregorianCalendar(mTimeZone)).getTime();
        mDayOfWeek = Utils.getDayOfWeek(mCurrentDate, mTimeZone);
    }

    boolean isTimeSlotsEnded() {
        List<RestaurantSettings> allSlots = getSlotsFromSettings(getSettingsByOrderType(OrderType.TakeOutOrder.name()));
        List<RestaurantSettings> currentDaySlots = getSlotsByDayOfWeek(allSlots, mDayOfWeek);
        // No slots for today counts as not ended.
        if (currentDaySlots == null || currentDaySlots.size() <= 0) {
            return false;
        }
        // Keeps the latest slot time that parses, ignoring null results; slots at 12:00 and 18:30
        // with now at 19:00 return true, and if no value parses the result is false.
        Date maxData = Utils.parseTime(mTimeZone, currentDaySlots.get(0).getValue());
        if (currentDaySlots.size() > 1) {
            for (int i = 1; i < currentDaySlots.size(); i++) {
                Date data = Utils.parseTime(mTimeZone, currentDaySlots.get(i).getValue());
                if (data != null && (maxData == null || data.after(maxData))) {
                    maxData = data;
                }
            }
        }
        return maxData != null && maxData.before(mCurrentDate);
    }

    public List<RestaurantSettings> getSettingsByOrderType(String orderType) {
        List<RestaurantSettings> settingsList = new ArrayList<>();
        List<RestaurantSettings> fullListSettings = mRestaurant.getRestaurantSettings();
        for (RestaurantSettings settings : fullListSettings) {
            // Matching is exact string equality between the setting's formatted order type and the
            // argument.
            if (settings.getOrderType().format().equals(orderType)) {
                settingsList.add(settings);
            }
        }
        return settingsList;
    }

    private List<RestaurantSettings> getSlotsByDayOfWeek(List<RestaurantSettings> settingsList, String dayOfWeek) {
        List<RestaurantSettings> list = new ArrayList<>();
        String shortNameOfDay = null;
        for (Pair pair : DAYS_OF_WEEK_FULL_AND_SHORT) {
            // Substring match; a later matching pair overwrites an earlier one.
            if(((String) pair.first).contains(dayOfWeek)) {
                shortNameOfDay = (String) pair.second;
            }
        }
        if(shortNameOfDay == null){
            // isTimeSlotsEnded does not catch this, so an unmatched day name from the constructor
            // reaches its caller.
            throw new IllegalArgumentException("Illegal argument dayOfWeek");
        }

        for (RestaurantSettings settings : settingsList) {
            // Case-sensitive substring match, so a name containing the abbreviation anywhere is
            // selected.
            if (settings.getName().contains(shortNameOfDay)) {
                list.add(settings);
            }
        }
        return list;
    }

    private List<RestaurantSettings> getSlotsFromSettings(List<RestaurantSettings> settingsList) {
        List<RestaurantSettings> list = new ArrayList<>();
        for (RestaurantSettings settings : settingsList) {
            if (settings.getName().contains("Slot")) {
                list.add(settings);
            }
        }
        return list;
    }
}
