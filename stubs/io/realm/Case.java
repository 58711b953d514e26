// Stand-in for Realm's io.realm.Case (see Realm.java).
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
