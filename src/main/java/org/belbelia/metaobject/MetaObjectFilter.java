package org.belbelia.metaobject;

import java.io.Serializable;

import org.belbelia.Reference;

/**
 * MetaObjectFilter interface. MetaObjectFilters are invoked in a 
 * transaction context. 
 * 
 */
public interface MetaObjectFilter extends Serializable 
{
	/**
	 * Returns true if a metaobject corresponding to context 
	 * reference should be filtered from the metaobject filter target 
	 * structure being build, otherwise false.
	 *  
	 * @param containerRef (context reference, parent of metaobject) 
	 * when accept is invoked  
	 * @return true if metaobject should be accepted in filter target 
	 */
	public boolean accept(Reference containerRef);
	
	/**
	 * Returns true if an attached stream corresponding to context 
	 * reference should be filtered from the metaobject filter target 
	 * structure being build, otherwise false.
	 *  
	 * @param containerRef (context reference, parent of metaobject) 
	 * when acceptAttachment is invoked  
	 * @return true if an attachment to containerRef reference should be accepted in filter target 
	 */
	public boolean acceptAttachment(Reference containerRef);
	
	/**
	 * Filters the metaobject corresponding to the context of 
	 * this container into a filter target structure, e.g. 
	 * an xml representation of the metaobject 
	 *  
	 * @param metaObject to filter
	 * @return filtered structure
	 */
	public MetaObject filter(MetaObject metaObject, MetaObjectStore store, Transaction tx);
}
