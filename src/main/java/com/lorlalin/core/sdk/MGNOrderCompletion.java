/*
 * Callback interface whose one method receives a TableOrder from its caller.
 */
package com.lorlalin.core.sdk;

import com.lorlalin.core.api.model.TableOrder;

public interface MGNOrderCompletion{

    void onMGNOrderCompletion(TableOrder tableOrder);
}
