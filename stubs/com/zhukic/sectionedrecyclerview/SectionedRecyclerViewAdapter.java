// Stands in for com.zhukic.sectionedrecyclerview.SectionedRecyclerViewAdapter.
// A small replacement written for this project: lays out the items as sections, each headed by
// a subheader, and lets a section be collapsed to its subheader.
package com.zhukic.sectionedrecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedRecyclerViewAdapter<SH extends RecyclerView.ViewHolder, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_SUBHEADER = 0;
    private static final int TYPE_ITEM = 1;

    /**
     * One entry per adapter position: an item position (0 or more), or -(sectionIndex + 1) for a
     * subheader.
     */
    private final List<Integer> rows = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();

    private static class Section {
        final int firstItem;
        int itemCount;
        boolean expanded = true;

        Section(int firstItem) {
            this.firstItem = firstItem;
        }
    }

    /**
     * True when a subheader goes between the item at position and the next one.
     */
    public abstract boolean onPlaceSubheaderBetweenItems(int position);

    public abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract SH onCreateSubheaderViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(VH holder, int itemPosition);

    /**
     * nextItemPosition is the position of the section's first item.
     */
    public abstract void onBindSubheaderViewHolder(SH holder, int nextItemPosition);

    public abstract int getItemSize();

    /**
     * Rebuilds the sections from getItemSize and onPlaceSubheaderBetweenItems, all expanded.
     */
    public void notifyDataChanged() {
        sections.clear();
        int itemSize = getItemSize();
        for (int i = 0; i < itemSize; i++) {
            if (i == 0 || onPlaceSubheaderBetweenItems(i - 1)) {
                sections.add(new Section(i));
            }
            sections.get(sections.size() - 1).itemCount++;
        }
        buildRows();
        notifyDataSetChanged();
    }

    public boolean isSectionExpanded(int sectionIndex) {
        return sections.get(sectionIndex).expanded;
    }

    public void expandSection(int sectionIndex) {
        Section section = sections.get(sectionIndex);
        if (section.expanded) {
            return;
        }
        section.expanded = true;
        buildRows();
        notifyItemRangeInserted(getSubheaderPosition(sectionIndex) + 1, section.itemCount);
    }

    public void collapseSection(int sectionIndex) {
        Section section = sections.get(sectionIndex);
        if (!section.expanded) {
            return;
        }
        section.expanded = false;
        buildRows();
        notifyItemRangeRemoved(getSubheaderPosition(sectionIndex) + 1, section.itemCount);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) < 0 ? TYPE_SUBHEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SUBHEADER) {
            return onCreateSubheaderViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int row = rows.get(position);
        if (row < 0) {
            onBindSubheaderViewHolder((SH) holder, sections.get(-row - 1).firstItem);
        } else {
            onBindItemViewHolder((VH) holder, row);
        }
    }

    private int getSubheaderPosition(int sectionIndex) {
        return rows.indexOf(-(sectionIndex + 1));
    }

    private void buildRows() {
        rows.clear();
        for (int s = 0; s < sections.size(); s++) {
            Section section = sections.get(s);
            rows.add(-(s + 1));
            if (section.expanded) {
                for (int i = 0; i < section.itemCount; i++) {
                    rows.add(section.firstItem + i);
                }
            }
        }
    }
}
