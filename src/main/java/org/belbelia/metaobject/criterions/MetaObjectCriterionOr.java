package org.belbelia.metaobject.criterions;

/**
 * Written as OR(a,b,...). The parser always gives it at least one sub-criterion.
 */
public class MetaObjectCriterionOr extends MetaObjectCriterion {

	private static final long serialVersionUID = -6978402580991291503L;

	private MetaObjectCriterion[] criterion = null;

	/** construction without any arguments only useful for derived classes for serialization support */
	protected MetaObjectCriterionOr() {
		
	}
	
	public MetaObjectCriterionOr(MetaObjectCriterion[] criterion) {
		super();
		this.criterion = criterion;
	}

	/**
	 * @return the criterion
	 */
	public final MetaObjectCriterion[] subCriterion() {
		return criterion;
	}
	
}
