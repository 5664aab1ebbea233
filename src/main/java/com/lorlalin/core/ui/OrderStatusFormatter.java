/*
 * Turns an order's status string into one of four display states and maps each state to a timeline
 * icon and a colour resource. getStatus does the mapping, and both resource getters switch on its
 * result.
 */
package com.lorlalin.core.ui;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.OrderStatusAble;
import com.lorlalin.core.utils.Utils;

import java.util.Date;

public class OrderStatusFormatter {

    public static final int PENDING = 0;
    public static final int ACCEPTED = 1;
    public static final int DECLINED = 2;
    public static final int READY = 3;

    /**
     * Order whose status and pick-up time are read on each call.
     */
    private OrderStatusAble mTableOrder;

    public OrderStatusFormatter(OrderStatusAble tableOrder) {
        mTableOrder = tableOrder;
    }

    /**
     * Drawable resource for the timeline icon of the current status.
     */
    @DrawableRes
    public int getTimeLineIconRes() {
        switch (getStatus()) {
            case PENDING:
                return R.drawable.ic_status_submitted;
            case ACCEPTED:
                return R.drawable.ic_status_accepted;
            case DECLINED:
                return R.drawable.ic_status_declined;
            case READY:
                return R.drawable.ic_status_ready;
            default:
                throw new IllegalArgumentException("status not found");
        }
    }

    @ColorRes
    public int getColor() {
        switch (getStatus()) {
            case PENDING:
                return R.color.yellow;
            case ACCEPTED:
                return R.color.green;
            case DECLINED:
                return R.color.red;
            case READY:
                return R.color.green;
            default:
                throw new IllegalArgumentException("status not found");
        }
    }

    public int getStatus() {
        // Starts at 0, which equals PENDING, so any string not listed below maps to PENDING.
        int status = 0;
        switch (mTableOrder.getOrderStatus()) {
            case "Declined":
                status = DECLINED;
                break;
            case "SubmittedSuccess":
                status = ACCEPTED;
                break;
            case "Refunded":
                status = DECLINED;
                break;
            case "PaidSuccess":
                status = ACCEPTED;
                break;
            case "PaidFailed":
                status = DECLINED;
                break;
            case "PaymentProcessed":
                status = ACCEPTED;
                break;
            case "OrderProcessed":
                status = ACCEPTED;
                break;
            case "POSFailure":
                status = DECLINED;
                break;
            case "Closed":
                status = ACCEPTED;
                break;
        }
        // An accepted order counts as READY when it has no pick-up time, or when the current time
        // is past the parsed pick-up time. Otherwise it stays ACCEPTED until that time is reached.
        if (status == ACCEPTED && mTableOrder != null) {
            if (mTableOrder.getPickUpTime() == null) {
                status = READY;
            } else if (new Date().getTime() > Utils.parseDate(mTableOrder.getPickUpTime()).getTime()) {
                status = READY;
            }
        }
        return status;
    }
}
