/*
 * Declares the Room data access for the offer table. It can replace or insert a batch of offers,
 * page through all offers sorted by position, and wipe the table. CustomerDao_Impl supplies the
 * bodies.
 */
package com.lorlalin.core.new_arch.data.source.local;

import android.arch.paging.DataSource;
import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.lorlalin.core.new_arch.data.source.local.db.Offer;

import java.util.List;

@Dao
public abstract class CustomerDao {

    /**
     * REPLACE means an incoming row whose key matches an existing one overwrites it instead of
     * failing the batch.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertOffers(List<Offer> offers);

    /**
     * The paging factory loads pages lazily from the table in ascending position order.
     */
    @Query("SELECT * FROM offer ORDER BY position ASC")
    public abstract DataSource.Factory<Integer, Offer> getOffers();

    @Query("DELETE FROM offer")
    public abstract void deleteOffers();
}
