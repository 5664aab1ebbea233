/*
 * Supplies a program's offers for one customer as a paged Listing.
 */
package com.lorlalin.core.new_arch.data.source;

import com.lorlalin.core.new_arch.data.source.local.db.Offer;

public interface OfferSource {
  Listing<Offer> getOffers(int programId, int customerId, int pageSize);
}
