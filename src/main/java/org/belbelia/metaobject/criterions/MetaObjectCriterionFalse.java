/*
 * Criterion node with no state, written and read as the literal false.
 */
package org.belbelia.metaobject.criterions;

public class MetaObjectCriterionFalse extends MetaObjectCriterion {

	private static final long serialVersionUID = 469230200393330575L;

}
