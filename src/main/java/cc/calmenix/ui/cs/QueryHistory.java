/*
 * In-memory list of question items that also tracks the largest non-negative id seen. Index 0 is
 * treated as the latest question: isLatestAnswered looks only there, so newer items belong at the
 * front through prependItem.
 */
package cc.calmenix.ui.cs;

import java.util.ArrayList;

public final class QueryHistory {
    private int maxId = 0;
    private ArrayList<QueryItem> items;

    public QueryHistory() {
        this.items = new ArrayList<>();
    }

    public final int getMaxId() {
        return this.maxId;
    }

    /**
     * Negative ids are ignored and maxId only grows; for example, ids 5, -1 and 3 leave it at 5.
     * Starting from 0, the value never falls below 0.
     */
    public final void updateMaxId(int id) {
        if (id < 0) {
            return;
        }

        if (id > this.maxId) {
            this.maxId = id;
        }
    }

    public final void appendItem(QueryItem item) {
        this.items.add(item);
        this.updateMaxId(item.getId());
    }

    public final QueryItem getItem(int position) {
        return this.items.get(position);
    }

    public final void prependItem(QueryItem item) {
        this.items.add(0, item);
        this.updateMaxId(item.getId());
    }

    /**
     * An empty history counts as answered, so onResume then shows the FAQ list.
     */
    public final boolean isLatestAnswered() {
        if (this.items.size() == 0) {
            return true;
        } else {
            QueryItem item = this.items.get(0);
            return !item.isPending();
        }
    }

    public final int getItemCount() {
        return this.items.size();
    }
}
