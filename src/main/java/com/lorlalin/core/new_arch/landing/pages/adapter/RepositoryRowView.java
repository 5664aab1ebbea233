package com.lorlalin.core.new_arch.landing.pages.adapter;

import com.lorlalin.core.api.model.DigitalAsset;

/**
 * The restaurant list item UI.
 */
public interface RepositoryRowView {

    /**
     * Bind the restaurant picture to this repository row view.
     *  @param digitalAsset pic of the restaurant
     *
     */
    void setPicture(DigitalAsset digitalAsset);

    /**
     * Takes a path part, not a full URL. RepositoryViewHolder turns it into a 2x image URL.
     */
    void setCompanyBrandLogo(String part);

    /**
     * Bind the title to this repository  row view.
     */
    void setTitle(String title);

    /**
     * Bind the address to this repository  row view.
     *  @param address the address of the restaurant
     *
     */
    void setAddress(String address, boolean isAddDistanceSuffix);

    /**
     * Bind the news to this repository  row view.
     */
    void setNews(String news);

    /**
     * Bind the text that indicates the state of restaurant of this repository row view.
     *
     * @param isCommingSoonText
     */
    void setTextComingOrClosed(boolean isCommingSoonText);

    /**
     * Show or not text that indicates the state of restaurant of this repository row view.
     *
     * @param isShow
     */
    void setShowComingOrClosed(boolean isShow);

    /**
     * Show or not icon that indicates the order type takeout of this repository row view.
     *
     * @param isShow
     */
    void setShowOrderTypeTakeout(boolean isShow);

    /**
     * Show or not icon that indicates the order type dine in of this repository row view.
     *
     * @param isShow
     */
    void setShowOrderTypeDineIn(boolean isShow);

    /**
     * Show or not icon that indicates the order type delivery of this repository row view.
     *
     * @param isShow
     */
    void setShowOrderTypeDelivery(boolean isShow);

    /**
     * Show or not icon that indicates the order type pay of this repository row view.
     *
     * @param isShow
     */
    void setShowOrderTypePay(boolean isShow);

    /**
     * Show or not icon that indicates the customer has loyalty card of this repository row view.
     *
     * @param isShow
     */
    void setShowLoyaltyOrGift(boolean isShow);

    /**
     * Set favourite icon state - enable or disable
     *
     * @param isEnable
     */
    void setFavouriteEnable(boolean isEnable);

}
