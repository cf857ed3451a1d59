/*
 * Keeps a Reference reduced to its type part, so only the type is compared; the constructor and
 * setter both apply typeRef(), and a null argument fails there.
 */
package org.belbelia.metaobject.criterions;

import org.belbelia.Reference;

/**
 * A Criterion on the type of the MetaObject.
 *
 */
public class MetaObjectCriterionType extends MetaObjectCriterion {

	private static final long serialVersionUID = 7701827118367016543L;
	private Reference reference;

	protected MetaObjectCriterionType() {
	}
	
	public MetaObjectCriterionType(Reference reference) {
		setReference(reference.typeRef());
	}
		
	protected final void setReference(Reference reference) {
		this.reference = reference.typeRef();
	}
	
	public final Reference getReference() {
		return reference;
	}
}
