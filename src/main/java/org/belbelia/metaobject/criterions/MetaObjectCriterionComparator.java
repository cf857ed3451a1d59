package org.belbelia.metaobject.criterions;

/**
 * Tests the element called name against value with one operator character. The parser accepts ~ !
 * = % < > { }.
 */
public class MetaObjectCriterionComparator extends MetaObjectCriterion {

	private static final long serialVersionUID = -4531903487410311034L;
	
	private String name;
	private char operator;
	/**
	 * value has the Java form that BelbeLia.stringToValue gives for the element's primitive type.
	 */
	private Object value;
	
	/** construction without any arguments only useful for derived classes for serialization support */
	protected MetaObjectCriterionComparator() {
		
	}
	
	public MetaObjectCriterionComparator(String name, char operator, Object value) {
		super();
		this.setName(name);
		this.setOperator(operator);
		this.setValue(value);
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

	protected final void setOperator(char operator) {
		this.operator = operator;
	}

	/**
	 * @return the operator
	 */
	public final char getOperator() {
		return operator;
	}

	protected final void setValue(Object value) {
		this.value = value;
	}

	/**
	 * @return the value
	 */
	public final Object getValue() {
		return value;
	}
	
}
