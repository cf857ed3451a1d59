package org.belbelia.metaobject.impl;

import java.util.Enumeration;
import java.util.Hashtable;

import org.belbelia.MetaStoreException;
import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectMetaModel;
import org.belbelia.metaobject.model.Element;

/**
 * A meta object type that has a generic implementation.
 *
 */
public class GenericMetaObjectImpl extends MetaObjectImpl {

	private static final long serialVersionUID = -6693386063998338397L;
	Reference typeRef = null;
	Reference instanceRef = null;
	Reference partOf = BelbeLia.defaultReference;
	private MetaObjectMetaModel model = null;
	Hashtable elementValues = new Hashtable();

	/**
	 * Constructors without an instance id use 0 for the id.
	 */
	protected GenericMetaObjectImpl(Reference typeRef, Reference partOf,
			MetaObjectMetaModel model) {
		init(typeRef, 0, partOf, model, true);
	}

	protected GenericMetaObjectImpl(Reference typeRef, Reference partOf,
			MetaObjectMetaModel model, long instanceId) {
		init(typeRef, instanceId, partOf, model, true);
	}

	protected GenericMetaObjectImpl(Reference typeRef,
			MetaObjectMetaModel model) {
		init(typeRef, 0, null, model, true);
	}

	protected GenericMetaObjectImpl(Reference typeRef,
			MetaObjectMetaModel model, long instanceId) {
		init(typeRef, instanceId, null, model, true);
	}

	private void init(Reference typeRef, long instanceId, Reference partOf,
			MetaObjectMetaModel model, boolean setDefault) {
		// A null part is replaced by the default reference, so partOf() never returns null.
		Reference parent = (partOf == null ? BelbeLia.defaultReference
				: partOf);
		// Only the type part is kept, and the instance reference is built from it and the given
		// id.
		this.typeRef = typeRef.typeRef();
		this.__instanceRef = new Reference(this.typeRef, instanceId);
		this.partOf = parent;
		this.model = model;

		// elementNames() reads this.model and this.typeRef, so both must be set before this call.
		String[] elementNames = elementNames();
		if (setDefault) {
			Object value;
			for (int i = 0; i < elementNames.length; i++) {
				Element element = model.getElement(typeRef, elementNames[i]);
				String modelDefault = element.getDefault();
				// A non-empty model default is parsed into the element's type; otherwise the
				// type's own default is used. A null result is left out of the table and is filled
				// in later by elementValue(name).
				if (modelDefault != null && modelDefault.length() > 0)
					value = BelbeLia.stringToValue(
							elementValueType(elementNames[i]), modelDefault);
				else
					value = BelbeLia.defaultValueForType(elementValueType(elementNames[i]));
				if (value != null)
					elementValues.put(elementNames[i], value);
			}
		}
	}

	/**
	 * Get the part reference Must not be a virtual one
	 */
	public Reference partOf() {
		return this.partOf;
	}

	/**
	 * Move from one part to another Must not be a virtual one
	 */
	public void move(Reference parent) {
		// A null parent maps to the default reference, the same rule as in init.
		if (parent == null) {
			parent = BelbeLia.defaultReference;
		}
		this.partOf = parent;
	}

	/**
	 * Copy this meta object, so that all element values are the same.
	 */
	public MetaObject copy() {
		// The new object gets instance id 0 and its own defaults, which this object's stored
		// values then overwrite. The value objects are shared, not deep-copied.
		GenericMetaObjectImpl genericMetaObject = new GenericMetaObjectImpl(
				this.typeRef, this.partOf, this.model);
		for (Enumeration e = elementValues.keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			genericMetaObject.elementValues.put(key, elementValues.get(key));
		}
		return genericMetaObject;
	}

	/**
	 * Duplicate this meta object so that all values are the same, including the
	 * reference.
	 * 
	 */
	public MetaObject duplicate() {
		GenericMetaObjectImpl genericMetaObject = (GenericMetaObjectImpl) this
				.copy();
		// Puts back the original reference, which copy() had reset to id 0.
		genericMetaObject.__instanceRef = this.__instanceRef;
		return genericMetaObject;
	}

	/**
	 * Set the value of an element. Null values let the META-IMPL substitute its
	 * default.
	 */
	public void elementValue(String name, Object value) {
		if (name == null)
			throw new MetaStoreException("null names not allowed");
		// Null becomes the type's default. If that is also null, nothing is stored and any earlier
		// value stays.
		if (value == null)
			value = BelbeLia.defaultValueForType(elementValueType(name));
		if (value != null)
			elementValues.put(name, value);
	}

	/**
	 * Get the value of an element.
	 */
	public Object elementValue(String name) {
		if (name == null)
			throw new MetaStoreException("null names not allowed");
		Object value = elementValues.get(name);
		// A missing value is checked against the model's element names. A known name gets its type
		// default, which is cached when it is not null. An unknown name throws.
		if (value == null) {
			String[] names = elementNames();
			for (int i = 0; i < names.length; i++) {
				if (names[i].equals(name)) {
					value = BelbeLia.defaultValueForType(elementValueType(names[i]));
					if (value != null)
						elementValues.put(name, value);
					return value;
				}
			}
			throw new MetaStoreException("element named " + name
					+ " not found in type " + ref().typeRef().toString());
		}
		return value;
	}

	/**
	 * Get the names of the elements.
	 */
	public String[] elementNames() {
		Element[] elements = model.getElements(this.typeRef);
		String[] result = new String[elements.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = elements[i].getName();
		}
		return result;
	}

	/**
	 * Get the primitive type of an element.
	 */
	public int elementValueType(String elementName) {
		// Scans the model's elements on every call, and an unknown name throws MetaStoreException.
		// min and max follow the same rule.
		Element[] elements = model.getElements(this.typeRef);
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getName().equals(elementName))
				return elements[i].getType().primitiveType();
		}
		throw new MetaStoreException("no such element " + elementName);
	}

	/**
	 * Get the min value of an element.
	 */
	public String min(String elementName) {
		Element[] elements = model.getElements(this.typeRef);
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getName().equals(elementName))
				return elements[i].getMin();
		}
		throw new MetaStoreException("no such element " + elementName);
	}

	/**
	 * Get the max value of an element.
	 */
	public String max(String elementName) {
		Element[] elements = model.getElements(this.typeRef);
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getName().equals(elementName))
				return elements[i].getMax();
		}
		throw new MetaStoreException("no such element " + elementName);
	}

}
