/*
 * Declares read operations that stores and related abstractions share: loading by reference or by
 * type, part-of and criterion, counting, serializing and getting the metamodel.
 */
package org.belbelia.metaobject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.belbelia.Reference;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;

/**
 * public interface MetaObjectStoreView 
 * 
 * Interface declaring or providing read access for MetaObjectStores
 * and related abstractions e.g. transactions.
 *
 */
public interface MetaObjectStoreView 
{
	public MetaObject load(Reference ref);
	/**
	 * Takes the same filter parameters as count, plus take, from and orderBy.
	 */
	public Collection<MetaObject> load(Reference typeRef, Reference partOfRef, boolean recursive, MetaObjectCriterion criterion, int take, int from, String orderBy);
	public int count(Reference typeRef, Reference partOfRef, boolean recursive, MetaObjectCriterion criterion);
	
	/**
	 * Writes to a caller's stream and returns a boolean; the overload below returns a stream
	 * instead.
	 */
	public boolean serialize(MetaObject metaObject, OutputStream output);
	public InputStream serialize(MetaObject metaObject);
	
	public MetaObjectMetaModel getMetaObjectMetaModel();
}
