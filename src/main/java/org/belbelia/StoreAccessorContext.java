/*
 * A context that also hands out a store accessor for a given reference.
 */
package org.belbelia;

import org.belbelia.metaobject.MetaObjectStoreAccessor;

public interface StoreAccessorContext extends Context {
    public MetaObjectStoreAccessor getStoreAccessor(Reference reference);
}
