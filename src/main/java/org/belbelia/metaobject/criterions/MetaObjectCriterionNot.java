package org.belbelia.metaobject.criterions;

/**
 * Written as '!' followed by its sub-criterion. A '!' at the end of the input gives a Not whose
 * sub-criterion is null.
 */
public class MetaObjectCriterionNot extends MetaObjectCriterion {

	private static final long serialVersionUID = -3460917393418569512L;
	
	private MetaObjectCriterion criterion = null;

	/** construction without any arguments only useful for derived classes for serialization support */
	protected MetaObjectCriterionNot() {
		
	}
	
	public MetaObjectCriterionNot(MetaObjectCriterion criterion) {
		super();
		this.criterion = criterion;
	}

	/**
	 * @return the criterion
	 */
	public final MetaObjectCriterion subCriterion() {
		return criterion;
	}
	
}
