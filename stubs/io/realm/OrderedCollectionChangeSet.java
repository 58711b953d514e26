// Stand-in for Realm's io.realm.OrderedCollectionChangeSet (see Realm.java): what changed since
// the listeners were last called. Deletions are positions in what they saw then; insertions and
// changes are positions now.
package io.realm;

public interface OrderedCollectionChangeSet {

    Range[] getDeletionRanges();

    Range[] getInsertionRanges();

    Range[] getChangeRanges();

    /** A run of length positions from startIndex. */
    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
