/*
 * Defines the read-only, parcelable contract for an offer. It exposes ids and text, progress
 * values and thresholds as strings with an int percentage, dates as preformatted strings, a
 * promotion flag and its triggers.
 */
package com.lorlalin.core.api.model;

import android.os.Parcelable;

import java.util.List;

public interface OfferBehaviour extends Parcelable {

    int getId();

    String getLink();

    String getName();

    String getDescription();

    String getThresholdType();

    String getProgressStep();

    String getProgressCurrentValue();

    String getProgressCurrentThreshold();

    int getProgressCurrentValuePercent();

    String getEarnedDateString();

    String getExpirationDateString();

    boolean isPromotion();

    List<Triggers> getTriggers();

    String getType();
}
