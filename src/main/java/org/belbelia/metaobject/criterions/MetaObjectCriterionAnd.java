package org.belbelia.metaobject.criterions;

/**
 * Written as AND(a,b,...). The parser always gives it at least one sub-criterion.
 */
public class MetaObjectCriterionAnd extends MetaObjectCriterion {

	private static final long serialVersionUID = -5958407201099443742L;
	
	/**
	 * The array passed to the constructor is stored as is.
	 */
	private MetaObjectCriterion[] criterion = null;

	/** construction without any arguments only useful for derived classes for serialization support */
	protected MetaObjectCriterionAnd() {
		
	}
	
	public MetaObjectCriterionAnd(MetaObjectCriterion[] criterion) {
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
