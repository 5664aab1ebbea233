/*
 * Implements BaseExternalView by passing result codes to setResult and closing the screen through
 * finish, so presenters can end it.
 */
package com.lorlalin.core.sdk.base;

import com.lorlalin.core.activities.BaseActivity;

public abstract class BaseExternalActivity extends BaseActivity implements BaseExternalView {
    @Override
    public void setActivityResult(int code) {
        super.setResult(code);
    }

    @Override
    public void finishActivity() {
        finish();
    }
}
