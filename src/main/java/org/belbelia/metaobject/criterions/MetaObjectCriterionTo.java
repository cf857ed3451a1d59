/*
 * Holds a name together with a nested criterion, storing both as given through final setters; the
 * protected no-argument constructor leaves both null until a subclass calls the setters.
 */
package org.belbelia.metaobject.criterions;

/**
 * A Criterion on the target of a Reference.
 *
 */
public class MetaObjectCriterionTo extends MetaObjectCriterion {

	private static final long serialVersionUID = 2762909409160265426L;
	/**
	 * Nested criterion, which can be any MetaObjectCriterion subclass, including another one of
	 * this kind.
	 */
	private MetaObjectCriterion criterion;
	private String name;

	protected MetaObjectCriterionTo() {
	}
	
	public MetaObjectCriterionTo(String name, MetaObjectCriterion criterion) {
		setName(name);
		setCriterion(criterion);
	}
	
	protected final void setName(String name) {
		this.name = name;
	}
	
	public final String getName() {
		return name;
	}
	
	protected final void setCriterion(MetaObjectCriterion criterion) {
		this.criterion = criterion;
	}
	
	public final MetaObjectCriterion getCriterion() {
		return criterion;
	}
}
