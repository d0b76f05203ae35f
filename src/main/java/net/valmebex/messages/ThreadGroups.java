package net.valmebex.messages;

import android.util.SparseArray;

import java.util.Vector;

/**
 * Presents several typed groups as one flat list. SparseArray keeps its keys sorted, so positions
 * follow ascending type order.
 */
public final class ThreadGroups {
    private final Vector emptyList;

    private final SparseArray groups;

    public ThreadGroups() {
        this.emptyList = new Vector(0);

        this.groups = new SparseArray(20);
    }

    public final int size() {
        int total = 0;

        for (int i = 0; i < this.groups.size(); i++) {
            int key = this.groups.keyAt(i);
            total += ((Vector) this.groups.get(key)).size();
        }

        return total;
    }

    /**
     * Example: with groups of sizes 2 and 3, position 3 maps to index 1 of the second group.
     * Positions at or past the total throw.
     */
    public final Object getItem(int position) {
        int total = 0;

        for (int i = 0; i < this.groups.size(); i++) {
            int key = this.groups.keyAt(i);
            Vector threads = (Vector) this.groups.get(key);
            int size = threads.size();
            if (position < total + size) {
                return threads.get(position - total);
            }
            total += size;
        }

        throw new ArrayIndexOutOfBoundsException();
    }

    public final void setGroup(int type, Vector threads) {
        // Null is replaced by a shared empty list, so size and getItem never meet a null group.
        if (threads == null) {
            threads = this.emptyList;
        }
        this.groups.put(type, threads);
    }

    public final void clearGroups() {
        for (int i = 0; i < this.groups.size(); i++) {
            int key = this.groups.keyAt(i);
            this.groups.put(key, this.emptyList);
        }
    }
}
