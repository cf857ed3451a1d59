package org.belbelia.metaobject;

import java.io.Serializable;
import java.util.Collection;

import org.belbelia.Context;

/**
 * Events carry whole collections, so one event can cover several metaobjects. An update passes
 * before and after values as separate collections. The context lets a listener hand result
 * attributes to later processing.
 */
public interface StoreListener extends Serializable 
{
	/** Event indicating metaobjects have been inserted into the store
	 * 
	 * @param store identifying the event source
	 * @param metaObjects the inserted meta-objects
	 * @param context containing result attributes for further chaining 
	 */
	public void metaObjectInsertedEvent(MetaObjectStore store, Collection<MetaObject> metaObjects, Context context); 

	/** Event indicating metaobjects have been updated in the store
	 * 
	 * @param store identifying the event source
	 * @param toMetaObjects meta-object values after update
	 * @param fromMetaObjects meta-object values before update
	 * @param context containing result attributes for further chaining 
	 */
	public void metaObjectUpdatedEvent(MetaObjectStore store, Collection<MetaObject> toMetaObjects, Collection<MetaObject> fromMetaObjects, Context context); 

	/** Event indicating metaobjects have been removed from the store
	 * 
	 * @param store identifying the event source
	 * @param metaObjects the removed meta-objects
	 * @param context containing result attributes for further chaining 
	 */
	public void metaObjectRemovedEvent(MetaObjectStore store, Collection<MetaObject> metaObjects, Context context); 
}
