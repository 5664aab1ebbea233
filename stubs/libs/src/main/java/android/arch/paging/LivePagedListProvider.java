/*
 * Replacement for android.arch.paging.LivePagedListProvider (paging library, not served): the
 * factory form that Room's generated DAO code returns (CustomerDao_Impl.getOffers). create()
 * hands out a new source from createDataSource().
 */
package android.arch.paging;

public abstract class LivePagedListProvider<Key, Value> implements DataSource.Factory<Key, Value> {

    protected abstract DataSource<Key, Value> createDataSource();

    @Override
    public DataSource<Key, Value> create() {
        return createDataSource();
    }
}
