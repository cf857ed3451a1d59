package org.belbelia.metaobject;

import org.belbelia.Reference;

/**
 * Ids are scoped to the given partOf within the transaction.
 */
public interface StoreIdGenerator 
{
	/** Generates a new store id for a metaobject in the given part of
	 * 
	 * @param tx transaction context
	 * @param partOf part of reference
	 */
	public long generate(Transaction tx, Reference partOf);
}
