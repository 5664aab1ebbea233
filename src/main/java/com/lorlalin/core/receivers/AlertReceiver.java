/*
 * Handles a broadcast that carries a message, a restaurant id and an order id. When both ids are
 * present and the app instance exists, it asks the order manager for that order asynchronously.
 * Unless the order's formatted status is declined, it then posts a high-priority notification
 * showing the message; tapping it opens the splash activity the way the launcher would. The
 * notification always uses id 0, so each new alert replaces the previous one.
 */
package com.lorlalin.core.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;

import com.ellaza.asyncrequest.RequestContext;
import com.ellaza.asyncrequest.Response;
import com.ellaza.asyncrequest.ResponseListener;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.SplashActivity;
import com.lorlalin.core.api.model.TableOrder;
import com.lorlalin.core.app.TacitApp;
import com.lorlalin.core.ui.OrderStatusFormatter;

public class AlertReceiver extends BroadcastReceiver {

    /**
     * Keys the sender must put on the broadcast; the two ids are read with getIntExtra, so they
     * must be int extras or they fall back to -1.
     */
    public static final String MESSAGE_EXTRA = "alarm_message";
    public static final String RESTAURANT_ID_EXTRA = "restaurant_id";
    public static final String ORDER_ID_EXTRA = "order_id";

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String msg = intent.getStringExtra(MESSAGE_EXTRA);
        // -1 marks a missing id, so an intent lacking either id ends here with no lookup and no
        // notification.
        final int restaurantId = intent.getIntExtra(RESTAURANT_ID_EXTRA, -1);
        final int orderId = intent.getIntExtra(ORDER_ID_EXTRA, -1);
        if (restaurantId == -1 || orderId == -1) {
            return;
        }

        // getInstance may return null, and in that case no notification is shown.
        TacitApp tacitApp = TacitApp.getInstance(context);
        if (tacitApp == null) {
            return;
        }

        // The lookup completes later through the listener, which is why msg and context are final
        // locals captured by it.
        tacitApp.getOrderManager().getOrderInfo(restaurantId, orderId, new ResponseListener<TableOrder>() {
            @Override
            public void onResponseReceive(@NonNull RequestContext rCtx, @NonNull Response<TableOrder> response) {
                // A response without a result produces no notification.
                if (response.hasResult()) {
                    TableOrder order = response.getResult();
                    OrderStatusFormatter orderStatus = new OrderStatusFormatter(order);
                    // no notification for declined orders
                    if (orderStatus.getStatus() != OrderStatusFormatter.DECLINED) {
                        if (context != null) {
                            showMessage(context, msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Posts the alert with the app label resource as title and msg as both the short text and the
     * expanded big-text body.
     */
    protected void showMessage(Context context, String msg) {
        NotificationManager nm = (NotificationManager) context.getApplicationContext().getSystemService(
                Context.NOTIFICATION_SERVICE);

        CharSequence title = context.getString(R.string.app_label);
        CharSequence detail = msg;


        // ACTION_MAIN with CATEGORY_LAUNCHER makes a tap start SplashActivity as a launcher entry
        // would.
        Intent resultIntent = new Intent(context.getApplicationContext(), SplashActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        PendingIntent pending =  PendingIntent.getActivity(context, 0, resultIntent, 0);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                        context.getApplicationContext())
                        .setSmallIcon(android.R.drawable.stat_notify_more)
                        .setContentTitle(title)
                        .setContentText(detail)
                        .setContentIntent(pending)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);
        Notification notification = new NotificationCompat.BigTextStyle(mBuilder).bigText(detail).build();

        // Because the id is fixed at 0, a new alert overwrites the one already shown instead of
        // adding another.
        nm.notify(0, notification);
    }
}
