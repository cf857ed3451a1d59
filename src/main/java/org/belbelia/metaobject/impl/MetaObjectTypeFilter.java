package org.belbelia.metaobject.impl;

import java.util.Collection;
import java.util.Vector;

import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectFilter;
import org.belbelia.metaobject.MetaObjectMetaModel;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.Transaction;

/**
 * A filter that is based on a collection of types. All meta objects from this
 * types are not filtered.
 *
 */
public class MetaObjectTypeFilter implements MetaObjectFilter {

	private static final long serialVersionUID = -3293258752301239107L;
	boolean includeAttachment;
	Collection typeRefCollection;

	private void init(Reference[] typeRefs, boolean includeAttachment,
			MetaObjectMetaModel model, boolean acceptSubtypes) {
		// Only type references are stored, each only once. With acceptSubtypes and a non-null
		// model, the model's subtypes of each listed type are added as well.
		Vector typeRefCollection = new Vector();
		for (int i = 0; i < typeRefs.length; i++) {
			if (!typeRefCollection.contains(typeRefs[i].typeRef()))
				typeRefCollection.addElement(typeRefs[i].typeRef());
			// Without a model, no subtypes are added even when acceptSubtypes is true.
			if (acceptSubtypes && model != null) {
				Reference[] subTypeRefs = model.getSubTypes(typeRefs[i]);
				for (int j = 0; j < subTypeRefs.length; j++)
					if (!typeRefCollection.contains(subTypeRefs[j].typeRef()))
						typeRefCollection.addElement(subTypeRefs[j].typeRef());
			}
		}
		this.typeRefCollection = typeRefCollection;
		this.includeAttachment = includeAttachment;
	}

	/**
	 * Create a new meta object filter.
	 * 
	 * @param typeRefs
	 * @param includeAttachment
	 * @param model
	 * @param acceptSubtypes
	 */
	public MetaObjectTypeFilter(Reference[] typeRefs,
			boolean includeAttachment, MetaObjectMetaModel model,
			boolean acceptSubtypes) {
		init(typeRefs, includeAttachment, model, acceptSubtypes);
	}

	/**
	 * Create a new meta object filter.
	 * 
	 * @param typeRefs
	 * @param includeAttachment
	 * @param model
	 * @param acceptSubtypes
	 */
	public MetaObjectTypeFilter(Collection typeRefs,
			boolean includeAttachment, MetaObjectMetaModel model,
			boolean acceptSubtypes) {
		// The collection must hold only Reference instances, or toArray throws
		// ArrayStoreException. A null element throws in init.
		Reference[] types = new Reference[typeRefs.size()];
		typeRefs.toArray(types);
		init(types, includeAttachment, model, acceptSubtypes);
	}

	/**
	 * Create a new meta object filter.
	 * 
	 * @param typeRefs
	 * @param includeAttachment
	 */
	public MetaObjectTypeFilter(Reference[] typeRefs,
			boolean includeAttachment) {
		init(typeRefs, includeAttachment, null, false);
	}

	/**
	 * 
	 * Create a new meta object filter.
	 * 
	 * @param typeRefs
	 * @param includeAttachment
	 * @param acceptSubtypes
	 */
	public MetaObjectTypeFilter(Collection typeRefs,
			boolean includeAttachment, boolean acceptSubtypes) {
		Reference[] types = new Reference[typeRefs.size()];
		typeRefs.toArray(types);
		init(types, includeAttachment, null, false);
	}

	public boolean accept(Reference ref) {
		// Only the type part of the reference is matched, so the instance id plays no role.
		return this.typeRefCollection.contains(ref.typeRef());
	}

	public boolean acceptAttachment(Reference ref) {
		// Attachments are all accepted or all rejected, whatever the reference is.
		return this.includeAttachment;
	}

	public MetaObject filter(MetaObject metaObject, MetaObjectStore store, 
			Transaction tx) {
		// A rejected object becomes null rather than being returned.
		return accept(metaObject.ref()) ? metaObject : null;
	}

}
