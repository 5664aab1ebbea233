package com.lorlalin.core.api.model;

import android.os.Parcelable;

import com.ellaza.asyncrequest.result.JSONObjectResult;
import com.ellaza.asyncrequest.util.JSONUtils;

import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * Coinbase (API v1) order as returned by POST orders and GET orders/{id}: {"success": true,
 * "order": {"id", "status", "receive_address", "total_btc": {"cents", "currency_iso"}}}. Values are
 * read on demand from the wrapped JSON.
 */
public class CoinbaseOrderInfo extends JSONObjectResult {

    /**
     * total_btc is given in satoshis ("cents"); one bitcoin is 100,000,000 of them.
     */
    private static final int BTC_SCALE = 8;

    public CoinbaseOrderInfo(JSONObject obj) {
        super(obj);
    }

    /**
     * True only when the response says "success": true. A GET response carries no such key.
     */
    public boolean success() {
        return JSONUtils.getBool(mObj, "success", false);
    }

    private JSONObject getOrder() {
        return JSONUtils.getJSONObject(mObj, "order");
    }

    public String getOrderId() {
        JSONObject order = getOrder();
        return order == null ? null : JSONUtils.getString(order, "id", null);
    }

    /**
     * "new", "completed", "canceled" and the like; null without an order.
     */
    public String getStatus() {
        JSONObject order = getOrder();
        return order == null ? null : JSONUtils.getString(order, "status", null);
    }

    /**
     * Bitcoin address the customer pays to.
     */
    public String getAddress() {
        JSONObject order = getOrder();
        return order == null ? null : JSONUtils.getString(order, "receive_address", null);
    }

    /**
     * The order total in BTC as a plain decimal string, e.g. 1500000 satoshis give "0.015". Null
     * when the order has no total.
     */
    public String getTotalInBTC() {
        JSONObject order = getOrder();
        JSONObject total = order == null ? null : JSONUtils.getJSONObject(order, "total_btc");
        if (total == null || !total.has("cents")) {
            return null;
        }
        BigDecimal btc = BigDecimal.valueOf(JSONUtils.getLong(total, "cents", 0)).movePointLeft(BTC_SCALE);
        return btc.stripTrailingZeros().toPlainString();
    }

    public static final Parcelable.Creator<CoinbaseOrderInfo> CREATOR = new BaseCreator<CoinbaseOrderInfo>() {
        @Override
        public CoinbaseOrderInfo createNew(JSONObject jsonObj) {
            return new CoinbaseOrderInfo(jsonObj);
        }
    };
}
