package com.lorlalin.core.ui.widgets.phlv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * List adapter made of sections. Each section is one header row followed by its item rows, and
 * the flat list positions run through the sections in order. For example, with sections of 2 and
 * 0 items, position 0 is header 0, positions 1 and 2 are its items and position 3 is header 1.
 * Subclasses describe sections and items; this class maps list positions onto them.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        int count = 0;
        final int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            // One header row plus the section's items.
            count += getCountForSection(section) + 1;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (isSectionHeader(position)) {
            return null;
        }
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        if (isSectionHeader(position)) {
            return 0;
        }
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    /**
     * Headers and items are recycled separately, so a header view is never handed to getItemView
     * as convertView, nor the other way round.
     */
    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The section that the list position falls in, whether it is the header or an item.
     */
    public int getSectionForPosition(int position) {
        int sectionStart = 0;
        final int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int sectionEnd = sectionStart + getCountForSection(section) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                return section;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    /**
     * The item index within its section, or -1 for a header position.
     */
    public int getPositionInSectionForPosition(int position) {
        int sectionStart = 0;
        final int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            int sectionEnd = sectionStart + getCountForSection(section) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                return position - sectionStart - 1;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    public boolean isSectionHeader(int position) {
        int sectionStart = 0;
        final int sectionCount = getSectionCount();
        for (int section = 0; section < sectionCount; section++) {
            if (position == sectionStart) {
                return true;
            } else if (position < sectionStart) {
                return false;
            }
            sectionStart += getCountForSection(section) + 1;
        }
        return false;
    }
}
