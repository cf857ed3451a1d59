package org.belbelia.metaobject;

/**
 * Main interface for instantiating and working with an MetaObjectContainer
 *
 */
public interface MetaObjectContainer extends MetaObjectStore
{

	/** Registers a StoreAdapter in this container
	 * 
	 * @param adapter the StoreAdapter to register
	 */
	public void addStoreAdapter(StoreAdapter adapter);

	/** De-registers a StoreAdapter in this container
	 * 
	 * @param adapter the StoreAdapter to de-register
	 */
	public void removeStoreAdapter(StoreAdapter adapter);

	/** Registers a global (across all MetaObjectStores) StoreIdGenerator in this container.
	 * 
	 * @param generator
	 */
	public void addStoreIdGenerator(StoreIdGenerator generator);
	
	/**
	 * Opens a container created with the MetaObjectContainerFactory and makes it accessible 
	 * for all business functions.
	 */
	public void open();
	
	/**
	 * Closes a container created with the MetaObjectContainerFactory from being accessible 
	 * for all business functions.
	 */
	public void close();


}
