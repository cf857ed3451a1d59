package org.belbelia.metaobject;

import org.belbelia.Reference;

/** Interface for all application metaobjects </br>
 * 
 */
public interface MetaObject 
{
	/** return reference to metaobject
	 * note: returns metamodel reference
	 *
	 * @return object containing the reference for this metaobject
	 */
	public Reference ref();
	
	/** return reference to metamodel object partof this metaobject containing
	 * note: returns metamodel reference
	 *
	 * @return object containing the metamodel reference for this metaobject
	 */
	public Reference partOf();
	
	/** undimensional attribute value indexed by name
	 * 
	 * @param name attribute name to retrieve value for
	 * @return attribute value (System.String, Integer, Float, Reference..)
	 */
	public Object elementValue(String name);

	/** undimensional attribute value indexed by name
	 * 
	 * @param name attribute name to retrieve value for
	 * @param value attribute value
	 */
	public void elementValue(String name, Object value);
	
	/** returns attribute value dimension type
	 *  
	 * @param name name of attribute to retrieve dimension type for
	 * @return An AttributeValueType class 
	 **/
	public int elementValueType(String name);
	
	/** array of all attribute names configured for this object
	 *
	 * @return array of all element names defining this object
	 */
	public String[] elementNames();
	
	/**
	 * name of minimum applicable only to search transfer object
	 * 
	 * @param name Name with min prefix
	 * @return An String containing the name
	 */
	public String min(String name);
	
	/**
	 * name of maximum applicable only to search transfer object
	 * 
	 * @param name Name with max prefix
	 * @return An String containing the name
	 */
	public String max(String name);
	
	/** changes partof reference and reference of this object and moves it to a new part of,
	 *  note: called from target side at insert/update, must be followed by update 
	 * 
	 * @param newPartOf new partof reference
	 */
	public void move(Reference newPartOf);

	/** reassign this object to the new reference
	 * 
	 * @param newReference the new reference which will become the new ref
	 */
	public void assign(long newReference);
	
	/** copy this object
	 * 
	 * @return cloned metaobject
	 */
	public MetaObject copy();
	
	/** copies this object to target
	 * 
	 * @param target
	 */
	public void copyTo(MetaObject target);
	
	/** creates a new object of the same persistent type and assigns the same attribute values, 
	 * a new reference will be created
	 *
	 * @return cloned metaobject
	 */
	public MetaObject duplicate();
	
	/** check if this object and reference equals other object and reference
	 *
	 * @param other object to check equality for
	 */
	public boolean equals(Object other);
	
}
