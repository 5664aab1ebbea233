package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;

import org.json.JSONObject;

/**
 * Wraps a JSON object as a result and supplies "Id" through getIdKey. CREATOR rebuilds an instance
 * from a JSONObject through BaseCreator.
 */
public class LogInfo extends JSONObjectResult {
    public LogInfo(JSONObject obj) {
        super(obj);
    }

    @Override
    protected String getIdKey() {
        return "Id";
    }

    public static final Parcelable.Creator<LogInfo> CREATOR = new BaseCreator<LogInfo>() {
        @Override
        public LogInfo createNew(JSONObject jsonObj) {
            return new LogInfo(jsonObj);
        }
    };
}
