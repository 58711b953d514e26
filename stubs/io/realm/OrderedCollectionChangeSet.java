// Stand-in for Realm's io.realm.OrderedCollectionChangeSet (see Realm.java): carries no details;
// listeners re-read the collection.
package io.realm;

public interface OrderedCollectionChangeSet {
}
