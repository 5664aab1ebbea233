/*
 * Package-private contract supplying which receipt helper operations implementation to use.
 */
package com.lorlalin.core.app;

import com.lorlalin.core.activities.ReceiptActivityHelperOperations;

interface ProjectDifference {
    ReceiptActivityHelperOperations getReceiptHelperClass();
}
