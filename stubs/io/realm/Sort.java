// Stand-in for Realm (io.realm) written for this project: a small in-memory store, no JVM build of Realm exists.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
