/*
 * Replacement for android.support.v7.recyclerview.extensions.DiffCallback (dropped from
 * recyclerview-v7 after 27.0; 28.0.0 has DiffUtil.ItemCallback instead): tells two list items
 * apart for PagedListAdapter (OffersAdapter.DIFF_CALLBACK).
 */
package android.support.v7.recyclerview.extensions;

public abstract class DiffCallback<T> {

    /**
     * True when both stand for the same entity (e.g. same id).
     */
    public abstract boolean areItemsTheSame(T oldItem, T newItem);

    /**
     * True when the entity shows the same, so its row needs no rebind.
     */
    public abstract boolean areContentsTheSame(T oldItem, T newItem);
}
