/*
 * Criterion node holding a reference, a recursive flag and an optional nested part-of criterion,
 * all set only through constructors. Only the three-argument constructor checks that the flag and
 * nested criterion come with a suitable reference. Its text form carries the reference alone.
 */
package org.belbelia.metaobject.criterions;

import org.belbelia.MetaStoreException;
import org.belbelia.Reference;

public class MetaObjectCriterionPartOf extends MetaObjectCriterion {

	private static final long serialVersionUID = -8448442711838826734L;
	
	private Reference reference;
	private boolean recursive = false;
	private MetaObjectCriterion partOfCriterion = null;

	/** construction without any arguments only useful for derived classes for serialization support */
	protected MetaObjectCriterionPartOf() {
		
	}
	
	/**
	 * Used by the text parser; recursive stays false and no nested criterion is set.
	 */
	public MetaObjectCriterionPartOf(Reference reference) {
		this.setReference(reference);
	}

	public MetaObjectCriterionPartOf(Reference reference, boolean recursive) {
		this.setReference(reference);
		this.recursive = recursive;
	}

	/**
	 * A recursive node needs a non-null reference, and a nested criterion needs a reference whose
	 * isTypeRef() is true; a failing check throws, so no such object is returned.
	 */
	public MetaObjectCriterionPartOf(Reference reference, boolean recursive, MetaObjectCriterion partOfCriterion) {
		this.setReference(reference);
		this.recursive = recursive;
		this.partOfCriterion = partOfCriterion;
		if (recursive && reference == null) {
			throw new MetaStoreException("recursive and null not allowed");
		}
		if (partOfCriterion != null && (reference == null || !reference.isTypeRef())) {
			throw new MetaStoreException("part of critera must be passed along with a type or instance reference");
		}
	}
	
	protected final void setReference(Reference reference) {
		this.reference = reference;
	}

	/**
	 * @return the reference
	 */
	public final Reference getReference() {
		return reference;
	}

	/**
	 * @return the recursive
	 */
	public boolean isRecursive() {
		return recursive;
	}

	/**
	 * @return the partOfCriterion
	 */
	public MetaObjectCriterion getPartOfCriterion() {
		return partOfCriterion;
	}

}
