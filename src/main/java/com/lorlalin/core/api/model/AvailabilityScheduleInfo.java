/*
 * Wraps a JSON object describing availability and reads it back as one of three modes. The time
 * constructor builds a daily schedule, the list constructor a weekly one, and the JSON constructor
 * takes an object as received. Getters read the wrapped object on each call, and the mode is
 * derived from which keys are present rather than stored.
 */
package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.JSONUtils;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AvailabilityScheduleInfo extends JSONObjectResult {

    public static final int MODE_NEVER = 0;
    public static final int MODE_DAILY = 1;
    public static final int MODE_WEEKLY = 2;

    /**
     * Unknown mode values map to an empty string.
     */
    public static String getModeName(int mode) {
        switch (mode) {
            case MODE_NEVER: return "Never";
            case MODE_DAILY: return "Daily";
            case MODE_WEEKLY: return "Weekly";
            default: return "";
        }
    }

    /**
     * Writes each key only when it has a value: an id of 0 or a null time leaves that key out, and
     * getMode then sees no daily start.
     */
    private static JSONObject create(long id, Date startTime, Date endTime) {
        try {
            JSONObject jsonObj = new JSONObject();
            if (id != 0) {
                jsonObj.put("Id", id);
            }
            if (startTime != null) {
                jsonObj.put("StartTime", Utils.formatScheduleTime(startTime));
            }
            if (endTime != null) {
                jsonObj.put("EndTime", Utils.formatScheduleTime(endTime));
            }
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Reuses the helper above with no times, so a weekly object holds only Id and DaysOfWeek. The
     * day strings are copied as given, and daysOfWeek must not be null.
     */
    private static JSONObject create(long id, List<String> daysOfWeek) {
        try {
            JSONObject result = create(id, null, null);
            JSONArray jsonDays = new JSONArray();
            for (String dayOfWeek : daysOfWeek){
                jsonDays.put(dayOfWeek);
            }
            result.put("DaysOfWeek", jsonDays);
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public AvailabilityScheduleInfo(JSONObject obj) {
        super(obj);
    }

    public AvailabilityScheduleInfo(long id, Date startTime, Date endTime) {
        super(create(id, startTime, endTime));
    }

    public AvailabilityScheduleInfo(long id, List<String> daysOfWeek) {
        super(create(id, daysOfWeek));
    }


    /**
     * Weekly takes priority over daily, so a non-empty DaysOfWeek gives MODE_WEEKLY even when
     * StartTime is present. StartTime alone gives MODE_DAILY, and an empty DaysOfWeek with no
     * StartTime gives MODE_NEVER.
     */
    public int getMode() {
        JSONArray daysOfWeek = JSONUtils.getJSONArray(mObj, "DaysOfWeek");
        if (daysOfWeek != null && daysOfWeek.length() > 0) {
            return MODE_WEEKLY;
        }
        if (mObj.has("StartTime")) {
            return MODE_DAILY;
        }
        return MODE_NEVER;
    }

    public Date getStartTime(TimeZone timeZone) {
        String startTime = JSONUtils.getString(mObj, "StartTime", null);
        if (startTime == null) {
            return null;
        }

        return Utils.parseTime(timeZone, startTime);
    }

    public Date getEndTime(TimeZone timeZone) {
        String endTime = JSONUtils.getString(mObj, "EndTime", null);
        if (endTime == null) {
            return null;
        }

        return Utils.parseTime(timeZone, endTime);
    }

    /**
     * Returns null rather than an empty list when the key is missing, when the array is empty, or
     * when any element cannot be read as a string.
     */
    public List<String> getDaysOfWeek() {
        JSONArray arr = JSONUtils.getJSONArray(mObj, "DaysOfWeek");
        if (arr == null || arr.length() == 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>(arr.length());
        try {
            for (int i = 0; i < arr.length(); i++) {
                list.add(arr.getString(i));
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    @Override
    protected String getIdKey() {
        return "Id";
    }

    public static final Parcelable.Creator<AvailabilityScheduleInfo> CREATOR = new JSONObjectResult.BaseCreator<AvailabilityScheduleInfo>() {
        @Override
        public AvailabilityScheduleInfo createNew(JSONObject jsonObj) {
            return new AvailabilityScheduleInfo(jsonObj);
        }
    };
}
