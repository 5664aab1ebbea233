package com.lorlalin.core.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlalin.core.fragments.dialogs.AlertFragment;

/**
 * Page with the table order summary: checked items, subtotal, taxes and gratuity, total;
 * it is displayed transparently and the order is confirmed right away.
 * @see TableOrderSummaryActivity
 */
public class TransparentTableOrderSummaryActivity extends TableOrderSummaryActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        findViewById(android.R.id.content).setVisibility(View.INVISIBLE);
        getSupportActionBar().hide();
        confirmOrder();
    }

    @Override
    public void onClick(AlertFragment fragment, DialogInterface dialog, int which) {
        super.onClick(fragment, dialog, which);
        if ("ERROR_ALERT".equals(fragment.getTag()) || which != DialogInterface.BUTTON_POSITIVE) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            finish();
        }
    }

}
