package org.belbelia.metaobject.impl;

import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.MetaObjectStoreAccessor;

/**
 * A proxy class, which can be used to distribute a modifiable store
 * flexibly.
 * 
 *
 */
public class MetaObjectStoreAccessorImpl implements MetaObjectStoreAccessor {
	
	private static final long serialVersionUID = -24812525660088050L;
	
	/**
	 * The store can be replaced after construction, and holders of this accessor see the new store
	 * on their next getStore().
	 */
	private MetaObjectStore store;
	
	public MetaObjectStoreAccessorImpl(MetaObjectStore store) {
		this.store = store;
	}
	
	public MetaObjectStore getStore() {
		return store;
	}

	public void setStore(MetaObjectStore store) {
		this.store = store;
	}
}
