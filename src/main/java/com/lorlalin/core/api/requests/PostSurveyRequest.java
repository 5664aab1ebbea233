/*
 * Wraps a CustomerSurvey built by the caller; the field named survey is written under the key
 * "customerSurvey".
 */
package com.lorlalin.core.api.requests;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lorlalin.core.api.model.CustomerSurvey;

public class PostSurveyRequest {

    @Expose @SerializedName("customerSurvey")
    CustomerSurvey survey;

    public PostSurveyRequest(CustomerSurvey survey) {
        this.survey = survey;
    }
}
