/*
 * Declares lookups on the type model: subtypes and supertypes, elements, part-of relations and
 * containment for a type reference. It also declares creation of metaobjects of a given type and
 * access to the store that holds the model.
 */
package org.belbelia.metaobject;

import java.util.Collection;

import org.belbelia.Reference;
import org.belbelia.metaobject.model.Element;
import org.belbelia.metaobject.model.MetaObjectModel;
import org.belbelia.metaobject.model.PartOf;

/* public interface MetaObjectMetaModel 
 * 
 * Interface for retrieving the meta-model for the container.
 * Convenience methods are provided for creating 
 * new MetaObjectModel instances based on specific container
 * allocations.
 *
 */
public interface MetaObjectMetaModel 
{
	// create
	public MetaObjectModel getMetaObjectModel(Reference partOf);
	/**
	 * Overload that takes a model metaobject and a collection of allocated references instead of a
	 * single part-of reference.
	 */
	public MetaObjectModel getMetaObjectModel(org.belbelia.metaobject.model.MetaObject partOf, Collection<Reference> allocated);
	
	// extent
	public org.belbelia.metaobject.model.MetaObject[] getMetaObjects(Reference tref);

	// type
	public Reference[] getSubTypes(Reference tref);
	/**
	 * Part-of relations declared for the type given by tref.
	 */
	public PartOf[] getPartOfs(Reference tref);
	public Reference[] getSuperTypes(Reference tref);
	public Element[] getElements(Reference tref);
	
	/**
	 * A single element of the type, looked up by name.
	 */
	public Element getElement(Reference tref, String name);
	/**
	 * instanceOf checks a metaobject against a type reference, while isa checks one type reference
	 * against another.
	 */
	public boolean instanceOf(MetaObject item, Reference tref);
	public boolean isa(Reference tref, Reference superTRef);
	
	// part
	public Element[] getDirectElements(Reference tref);
	public Reference[] getDirectSubTypes(Reference tref);
	/**
	 * Returns a raw Collection, unlike the sibling methods, which return arrays.
	 */
	public Collection getDirectPartOfs(Reference tref);
	
	/**
	 * One of two getTypeRef overloads; this one starts from a model metaobject, the other from a
	 * reference.
	 */
	public Reference getTypeRef(org.belbelia.metaobject.model.MetaObject ref);
	/**
	 * Containment test between a parent type reference and a child type reference.
	 */
	public boolean contains(Reference parentTRef, Reference childTRef);
	public Reference[] getContainedTypes(Reference parentTRef);
	public PartOf[] getContainedRelations(Reference parentTRef);
	public Reference[] getDirectContainedTypes(Reference parentTRef);
	public PartOf[] getDirectContainedRelations(Reference parentTRef);
	
	// create MetaObject
	public MetaObject create(Reference tref);
	/**
	 * Overload of create that also takes pref.
	 */
	public MetaObject create(Reference tref, Reference pref);
	public Reference getTypeRef(Reference tref);

	// access store
	public MetaObjectStore getModelMetaObjectStore();
	
	// components
	public org.belbelia.metaobject.model.MetaObject getMetaObject(Reference tref);
}
