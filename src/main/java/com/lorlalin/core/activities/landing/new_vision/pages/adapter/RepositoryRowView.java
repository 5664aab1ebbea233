/*
 * Setters a restaurant row offers the presenter while it binds: picture and brand logo, title,
 * address with optional bold distance, news text, a coming-or-closed label, order-type badges, a
 * loyalty or gift mark and the favourite toggle.
 */
package com.lorlalin.core.activities.landing.new_vision.pages.adapter;

import com.lorlalin.core.api.model.DigitalAsset;

public interface RepositoryRowView {

    void setPicture(DigitalAsset logoDigitalAsset);

    void setCompanyBrandLogo(String url);

    void setTitle(String text);

    void setAddress(String address, boolean boldDistance);

    void setNews(String text);

    void setTextComingOrClosed(boolean coming);
    void setShowComingOrClosed(boolean showComing);

    void setShowOrderTypeTakeout(boolean show);

    void setShowOrderTypeDineIn(boolean show);

    void setShowOrderTypeDelivery(boolean show);

    void setShowOrderTypePay(boolean show);

    void setShowLoyaltyOrGift(boolean show);

    void setFavouriteEnable(boolean enable);

}
