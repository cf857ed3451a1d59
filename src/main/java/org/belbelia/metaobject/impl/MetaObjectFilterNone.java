/*
 * Passes everything: accept and acceptAttachment return true for any reference, and filter hands
 * back the given meta object unchanged, ignoring the store and transaction.
 */
package org.belbelia.metaobject.impl;

import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectFilter;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.Transaction;

/**
 * A filter that allows all meta objects from a MetaObjectStore.
 *
 */
public class MetaObjectFilterNone implements MetaObjectFilter {

	private static final long serialVersionUID = -7960318236554620925L;

	public boolean accept(Reference ref) {
		return true;
	}

	public boolean acceptAttachment(Reference ref) {
		return true;
	}

	public MetaObject filter(MetaObject metaObject, MetaObjectStore store, Transaction tx) {
		// Returns the same instance rather than a copy, so callers share it with whoever passed it
		// in.
		return metaObject;
	}

}
