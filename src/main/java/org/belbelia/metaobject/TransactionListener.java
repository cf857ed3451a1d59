/*
 * Receives the outcome of one transaction: its store and id, and the inserted, updated-before,
 * updated-after and removed metaobjects.
 */
package org.belbelia.metaobject;

import java.io.Serializable;
import java.util.Collection;

public interface TransactionListener extends Serializable 
{
	public void transactionResult(MetaObjectStore store, long transactionId, Collection<MetaObject> insertedMetaObjects, Collection<MetaObject> updatedFromMetaObjects, Collection<MetaObject> updatedToMetaObjects, Collection<MetaObject> removedMetaObjects); 
}
