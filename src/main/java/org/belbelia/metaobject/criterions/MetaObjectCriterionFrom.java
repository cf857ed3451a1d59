package org.belbelia.metaobject.criterions;

import org.belbelia.Reference;

/**
 * Written as FROM(fromType,name,criterion). The nested criterion is written and parsed in the
 * context of fromType, not the type around it.
 */
public class MetaObjectCriterionFrom extends MetaObjectCriterion {

	private static final long serialVersionUID = 4522162024557756637L;

	private Reference fromType;
	private String name;
	private MetaObjectCriterion criterion = null;

	/** construction without any arguments only useful for derived classes for serialization support */
	protected MetaObjectCriterionFrom() {
		
	}
	
	public MetaObjectCriterionFrom(Reference fromType, String name,
			MetaObjectCriterion criterion) {
		super();
		setFromType(fromType);
		this.setName(name);
		this.setCriterion(criterion);
	}

	/**
	 * @return the fromType
	 */
	public Reference getFromType() {
		return fromType;
	}

	/**
	 * @param fromType the fromType to set
	 */
	public void setFromType(Reference fromType) {
		this.fromType = fromType;
	}
	
	protected final void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}

	protected final void setCriterion(MetaObjectCriterion criterion) {
		this.criterion = criterion;
	}

	/**
	 * @return the criterion
	 */
	public final MetaObjectCriterion getCriterion() {
		return criterion;
	}

}
