package org.belbelia.metaobject.criterions;

/**
 * A Criterion that always evaluates to true.
 *
 */
public class MetaObjectCriterionTrue extends MetaObjectCriterion {

	/**
	 * Carries no state, so all of its meaning comes from the type alone.
	 */
	private static final long serialVersionUID = -9170607756716303448L;

}
