/*
 * Rejects everything: accept and acceptAttachment return false for any reference, and filter
 * returns null for any meta object, ignoring the store and transaction.
 */
package org.belbelia.metaobject.impl;

import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectFilter;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.Transaction;

/**
 * A filter that filters all the meta objects from a MetaObjectStore.
 *
 */
public class MetaObjectFilterAll implements MetaObjectFilter {

	private static final long serialVersionUID = 546264224122113623L;

	public boolean accept(Reference ref) {
		return false;
	}

	public boolean acceptAttachment(Reference ref) {
		return false;
	}

	public MetaObject filter(MetaObject metaObject, MetaObjectStore store, Transaction tx) {
		// A null result marks the meta object as filtered out.
		return null;
	}

}
