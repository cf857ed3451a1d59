package org.belbelia.metaobject;

import java.io.Serializable;

/**
 * Interface abstracting the access to an MetaObjectStore from
 * e.g. MetaObjectFilter instances.
 *  
 *
 */
public interface MetaObjectStoreAccessor extends Serializable
{
	/** Gets the MetaObjectStore instance 
	 * 
	 * @return either a concrete or an implmentation specific proxy MetaObjectStore 
	 */
	public MetaObjectStore getStore();
}
