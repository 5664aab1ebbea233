/*
 * Classifies a restaurant's opening state at one fixed moment from its availability schedules, in
 * the restaurant's time zone. The constructor snapshots the moment, its 6 AM and its day name.
 * getCurrentDayRestaurantSchedule keeps today's schedules, getCurrentState reduces their intervals
 * through checkInterval to one state, and filterSchedulesByState reruns getCurrentState per
 * schedule. The snapshot never changes, so each new moment needs a new instance.
 */
package com.lorlalin.core.new_arch.details;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.lorlalin.core.api.model.AvailabilitySchedule;
import com.lorlalin.core.utils.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ScheduleStatus {

    @IntDef({STATE_CLOSED_TODAY, STATE_CLOSED, STATE_NOT_OPENED_YET, STATE_OPENED, STATE_OPENED_24})
    @Retention(RetentionPolicy.SOURCE)
    public @interface RestaurantState {}

    /**
     * The values rise from least to most open, and getCurrentState keeps the highest one seen, so
     * renumbering them changes its results.
     */
    public static final int STATE_CLOSED_TODAY = 1;
    public static final int STATE_CLOSED = 2;
    public static final int STATE_NOT_OPENED_YET = 3;
    public static final int STATE_OPENED = 4;
    public static final int STATE_OPENED_24 = 5;

    private Date mCurrentDate;
    private final Date mCurrentDateSixAm;
    private final TimeZone mRestaurantTimeZone;
    private final String mCurrentDay;

    public ScheduleStatus(Date currentDate, TimeZone restaurantTimeZone) {
        mCurrentDate = currentDate;
        // 6 AM on the snapshot's day in the restaurant zone, with milliseconds left as in
        // currentDate; checkInterval uses it to decide whether a later start counts as not opened
        // yet.
        Calendar calendar = Calendar.getInstance(restaurantTimeZone);
        calendar.setTime(currentDate);
        calendar.set(Calendar.HOUR_OF_DAY, 6);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        mCurrentDateSixAm = calendar.getTime();
        mRestaurantTimeZone = restaurantTimeZone;
        mCurrentDay = Utils.getDayOfWeek(currentDate, restaurantTimeZone);
    }

    @RestaurantState
    public int getCurrentState(List<AvailabilitySchedule> restaurantSchedules) {
        // The result is the maximum over today's intervals, so STATE_CLOSED (2) from one interval
        // and STATE_NOT_OPENED_YET (3) from another yields 3.
        int state = STATE_CLOSED_TODAY;
        List<AvailabilitySchedule> schedule = getCurrentDayRestaurantSchedule(restaurantSchedules);
        if (schedule.size() == 0) {
            return STATE_CLOSED_TODAY;
        }
        for (AvailabilitySchedule availabilitySchedule : schedule) {
            // A schedule from PT0S to PT23H59M spans the whole day and returns at once, since no
            // other interval can rank higher.
            if (availabilitySchedule.getStartTime().equals("PT0S") && availabilitySchedule.getEndTime().equals("PT23H59M")) {
                return STATE_OPENED_24;
            }
            Date startTime = Utils.parseTime(mCurrentDate, mRestaurantTimeZone, availabilitySchedule.getStartTime());
            Date endTime = Utils.parseTime(mCurrentDate, mRestaurantTimeZone, availabilitySchedule.getEndTime());
            int intervalState;
            if (endTime != null && startTime != null && endTime.before(startTime)) {
                // Interval crosses midnight: check today's part and the part left over from yesterday
                Date startTimeToCompare = startTime;
                Date endTimeToCompare = changeDay(endTime, 1);
                intervalState = checkInterval(startTimeToCompare, endTimeToCompare);
                state = intervalState > state ? intervalState : state;

                // This part starts a full day before now, so it yields STATE_OPENED only while now
                // is before today's end; for 22:00-02:00 at 01:00 the first part gives
                // STATE_CLOSED and this one STATE_OPENED.
                startTimeToCompare = changeDay(mCurrentDate, -1);
                endTimeToCompare = endTime;
                intervalState = checkInterval(startTimeToCompare, endTimeToCompare);
                state = intervalState > state ? intervalState : state;
            } else {
                // An interval without a parsed start is skipped, so if all are skipped
                // STATE_CLOSED_TODAY is returned.
                if (startTime != null) {
                    intervalState = checkInterval(startTime, endTime);
                    state = intervalState > state ? intervalState : state;
                }
            }
        }
        return state;
    }

    public List<AvailabilitySchedule> filterSchedulesByState(@NonNull List<AvailabilitySchedule> schedulesForFilter, @RestaurantState int state) {
        List<AvailabilitySchedule> list = new ArrayList<>();
        for (AvailabilitySchedule availabilitySchedule : schedulesForFilter) {
            // Each schedule is judged alone, so one not listing today, or a null entry, yields
            // STATE_CLOSED_TODAY.
            if (getCurrentState(Collections.singletonList(availabilitySchedule)) == state) {
                list.add(availabilitySchedule);
            }
        }
        return list;
    }

    @RestaurantState
    protected Integer checkInterval(Date startTime, Date endTime) {
        int state;
        // A future start counts as not opened yet only after 6 AM: start 11:00 gives
        // STATE_NOT_OPENED_YET at 09:00 but STATE_CLOSED at 05:00. Strict comparisons make a start
        // equal to now STATE_CLOSED.
        if (startTime.after(mCurrentDate) && mCurrentDate.after(mCurrentDateSixAm)) {
            state = STATE_NOT_OPENED_YET;
        } else {
            if (endTime != null && startTime.before(mCurrentDate) && endTime.after(mCurrentDate)) {
                state = STATE_OPENED;
            } else {
                state = STATE_CLOSED;
            }
        }
        return state;
    }

    public List<AvailabilitySchedule> getCurrentDayRestaurantSchedule(List<AvailabilitySchedule> restaurantSchedules) {
        List<AvailabilitySchedule> list = new ArrayList<>();
        if (restaurantSchedules != null) {
            for (AvailabilitySchedule schedule : restaurantSchedules) {
                if (schedule != null && schedule.getDaysOfWeek().contains(mCurrentDay)) {
                    list.add(schedule);
                }
            }
        }
        return list;
    }

    private Date changeDay(Date timeToAdd, int amount) {
        Calendar calendar = Calendar.getInstance(mRestaurantTimeZone);
        calendar.setTime(timeToAdd);
        // Adding calendar days in the restaurant zone keeps the local clock time across a
        // daylight-saving change.
        calendar.add(Calendar.DAY_OF_MONTH, amount);
        timeToAdd = calendar.getTime();
        return timeToAdd;
    }

}
