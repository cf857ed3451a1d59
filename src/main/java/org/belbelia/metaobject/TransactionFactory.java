/*
 * Creates a transaction for a container implementation from attributes and an isolation level.
 */
package org.belbelia.metaobject;

import java.io.Serializable;

import org.belbelia.AttributeSet;
import org.belbelia.metaobject.impl.MetaObjectContainerImpl;

public interface TransactionFactory extends Serializable 
{
	public Transaction newTransaction(MetaObjectContainerImpl ds, AttributeSet attributes, int isolationLevel);
}
