/*
 * Converts offers in both directions between the API behaviour objects and the stored Offer rows.
 * map parses the date strings into Date values, takes a zone from the expiration string, and
 * serialises triggers to JSON only for promotions. mapToOld reverses this: it formats the dates
 * back to strings and rebuilds either a Promotions, with triggers decoded from that JSON, or a
 * CardReward. The promotion flag stored on the row decides which of the two mapToOld builds.
 */
package com.lorlalin.core.new_arch.data.source.mappers;

import com.google.gson.Gson;
import com.lorlalin.core.api.model.CardReward;
import com.lorlalin.core.api.model.OfferBehaviour;
import com.lorlalin.core.api.model.Promotions;
import com.lorlalin.core.api.model.Triggers;
import com.lorlalin.core.new_arch.data.source.local.db.Offer;
import com.lorlalin.core.utils.Utils;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Maps offers between the API model ({@link OfferBehaviour}) and the local database model ({@link Offer}).
 */
public class CustomerMapper {
    /**
     * The index is passed straight through as the first Offer constructor argument, ahead of the
     * fields copied from the behaviour.
     */
    public static Offer map(OfferBehaviour behaviour, int index) {
        Date earnedDate = null;
        String earnedDateString = behaviour.getEarnedDateString();
        // A null or empty string leaves the date null rather than being handed to the parser.
        if (earnedDateString != null && !earnedDateString.isEmpty()) {
            earnedDate = Utils.parseDate(earnedDateString);
        }
        Date expirationDate = null;
        String expirationDateString = behaviour.getExpirationDateString();
        // The zone defaults to an empty string when there is no expiration string; otherwise it is
        // read from that same string.
        String zone = "";
        if (expirationDateString != null && !expirationDateString.isEmpty()) {
            expirationDate = Utils.parseDate(expirationDateString);
            zone = Utils.getZone(expirationDateString);
        }
        String triggers = null;
        // Only promotions keep their triggers, as a JSON string; every other offer stores null
        // here.
        if (behaviour.isPromotion()) {
            triggers = new Gson().toJson(behaviour.getTriggers());
        }
        return new Offer(index, behaviour.getId(), behaviour.getLink(), behaviour.getName(), behaviour.getDescription(), behaviour.getType(), behaviour.getThresholdType(),
                behaviour.getProgressStep(), behaviour.getProgressCurrentValue(), behaviour.getProgressCurrentThreshold(), earnedDate, expirationDate, zone,
                behaviour.getProgressCurrentValuePercent(), behaviour.isPromotion(), triggers);
    }

    /**
     * Rebuilds the API object from a stored row; the concrete type returned is chosen by the row's
     * promotion flag.
     */
    public static OfferBehaviour mapToOld(Offer offer) {
        String expiredDate = null;
        if(offer.getExpirationDate()!=null) {
            expiredDate = Utils.formatDate(offer.getExpirationDate());
        }
        if(offer.isPromotion()) {
            // Decodes the JSON array written by map back into Triggers objects for the promotion's
            // trigger list.
            Triggers[] triggers = new Gson().fromJson(offer.getTriggerList(), Triggers[].class) ;
            return new Promotions(offer.getId(), offer.getName(),
                    offer.getLink(), offer.getDescription(), Arrays.asList(triggers),
                    offer.getType(), Utils.formatDate(offer.getEarnedDate()), expiredDate);
        }else {
            // Rows that are not promotions become a CardReward, which takes neither triggers nor a
            // type.
            return new CardReward(offer.getId(), Utils.formatDate(offer.getEarnedDate()),
                    offer.getLink(), offer.getDescription(), offer.getName(), expiredDate);
        }
    }
}
