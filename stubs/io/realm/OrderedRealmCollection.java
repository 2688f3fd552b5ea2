/* Stand-in for Realm (io.realm.OrderedRealmCollection), which cannot run on this host: a plain
 * List view of stored objects, kept up to date by the stand-in store in package unnamed. */
package io.realm;

import java.util.List;

/**
 * An ordered collection of stored objects. Query results implementing it reflect later inserts,
 * deletes and committed changes.
 *
 * @param <E> the stored object type
 */
public interface OrderedRealmCollection<E> extends List<E> {
}
