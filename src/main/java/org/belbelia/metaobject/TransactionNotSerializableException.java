/*
 * Store exception whose no-argument constructor always passes the fixed not-serializable operation
 * code from MetaStoreException.
 */
package org.belbelia.metaobject;

import org.belbelia.MetaStoreException;

public class TransactionNotSerializableException extends MetaStoreException
{
	private static final long serialVersionUID = 5621780304229773849L;

	public TransactionNotSerializableException()
	{
		super(MetaStoreException.OPERATION_NOT_SERIALIZABLE);
	}
	
}
