package com.lorlalin.core.sdk;

import android.os.Bundle;

import com.lorlalin.core.fragments.controllers.DataControllerFragment;

/**
 * This is a listener for Activity-Fragment comunicaton flow
 */

public interface ActionHandler {
    /**
     *
     * @param controllerData fragment that sent data
     * @param actionType indicates type of action
     * @param actionData action data
     * @param arguments fragment's arguments, used as  Map
     */
    void onDataControllerAction(DataControllerFragment controllerData, String actionType,
                                String actionData, Bundle arguments);
}
