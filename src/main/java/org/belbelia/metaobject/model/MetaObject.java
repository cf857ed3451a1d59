/*
 * Defines a model element with four named values (name, maxOccurs, abstract, creationDate) and a
 * reference to the element that contains it. Every constructor fills the four values with defaults
 * from BelbeLia and then sets the instance reference. Generic code can reach the values by name
 * through elementNames, elementValue, elementValueType, min and max. The static cast and downcast
 * methods turn any org.belbelia.metaobject.MetaObject from model 1 into this class by copying
 * those named values one by one.
 */
package org.belbelia.metaobject.model;

import java.io.Serializable;
import java.util.Date;

import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.impl.MetaObjectImpl;

public class MetaObject extends MetaObjectImpl implements Serializable {
	
	public static final String _ABSTRACT = "abstract";
	public static final String _CREATIONDATE = "creationDate";
	public static final String _MAXOCCURS = "maxOccurs";
	public static final String _NAME = "name";
	/**
	 * Model id used in this class's references; the cast methods compare against the literal 1
	 * rather than this field, so the two must stay equal.
	 */
	private static final long __modelId = 1L;

	private static final long serialVersionUID = -2446519500687462424L;

	/**
	 * One shared type reference for the class; constructors that take an instance id build their
	 * reference from it.
	 */
	private static final Reference _typeRef = new Reference(__modelId,
			"MetaObject");

	public static Reference typeRef() {
		return _typeRef;
	}

	/**
	 * Reference to the containing element; the constructors and move replace null with
	 * BelbeLia.defaultReference, so it is never null after construction.
	 */
	protected Reference __partOf;

	protected String name;
	protected int maxOccurs;
	protected boolean __abstract;
	protected Date creationDate;

	/**
	 * The no-argument form uses the shared type reference itself as the instance reference, so the
	 * object carries no instance id of its own.
	 */
	public MetaObject() {
		super();
		__partOf = BelbeLia.defaultReference;

		name = (java.lang.String) BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		// maxOccurs starts from the string "-1" converted as an INTEGER and unboxed, while name
		// and creationDate come from the per-type defaults.
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);
		__instanceRef = typeRef();
	}

	/**
	 * Builds its own reference from model id, type name and the given id, and leaves the object
	 * without a container.
	 */
	public MetaObject(long instanceId) {
		super();
		__partOf = BelbeLia.defaultReference;
		name = (java.lang.String) BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);
		
		__instanceRef = new Reference(__modelId,"MetaObject", instanceId);
	}

	/**
	 * Without an instance id the reference is built from typeRef() with id 0, so several such
	 * objects share instance id 0 until the reference is replaced.
	 */
	public MetaObject(Reference partOf_) {
		super();
		__partOf = ( partOf_ == null ? BelbeLia.defaultReference
				: partOf_ );

		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);

		__instanceRef = new Reference(typeRef(), 0L);
	}

	public MetaObject(Reference partOf_, long instanceId) {
		super();
		__partOf = ( partOf_ == null ? BelbeLia.defaultReference
				: partOf_ );

		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);

		__instanceRef = new Reference(typeRef(), instanceId);
	}

	/**
	 * Takes the container's own ref() as partOf; a null container falls back to the default
	 * reference.
	 */
	public MetaObject(org.belbelia.metaobject.model.MetaObject partOf_) {
		super();
		if (partOf_ != null)
			__partOf = partOf_.ref();
		else
			__partOf = BelbeLia.defaultReference;

		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);

		__instanceRef = new Reference(typeRef(), 0L);
	}

	public MetaObject(org.belbelia.metaobject.model.MetaObject partOf_, long instanceId) {
		super();
		if (partOf_ != null)
			__partOf = partOf_.ref();
		else
			__partOf = BelbeLia.defaultReference;

		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);

		__instanceRef = new Reference(typeRef(), instanceId);
	}

	/**
	 * Same as the container form, but the parent is a MetaObjectModel, whose ref() becomes partOf.
	 */
	public MetaObject(org.belbelia.metaobject.model.MetaObjectModel metaObjectAncestor_) {
		super();
		if (metaObjectAncestor_ != null)
			__partOf = metaObjectAncestor_.ref();
		else
			__partOf = BelbeLia.defaultReference;

		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);

		__instanceRef = new Reference(typeRef(), 0L);
	}

	public MetaObject(org.belbelia.metaobject.model.MetaObjectModel metaObjectAncestor_, long instanceId) {
		super();
		if (metaObjectAncestor_ != null)
			__partOf = metaObjectAncestor_.ref();
		else
			__partOf = BelbeLia.defaultReference;

		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.IDENTIFIER);
		maxOccurs =(Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1");
		__abstract = (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, "false");
		creationDate = (java.util.Date) BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);

		__instanceRef = new Reference(typeRef(), instanceId);
	}

	public final Reference partOf() {
		return __partOf;
	}

	/**
	 * Re-parents the object; null goes back to the default reference, as in the constructors.
	 */
	public final void move(Reference partOf_) {
		__partOf = ( partOf_ == null ? BelbeLia.defaultReference
				: partOf_ );
	}

	/**
	 * Returns null for null input or for a model id other than 1, returns the argument unchanged
	 * if it already is this class, and otherwise builds a copy. Example: a source whose ref has
	 * model id 1 and instance id 42 yields a copy with the same partOf, reference (typeRef(), 42)
	 * and the four values read by name.
	 */
	public static org.belbelia.metaobject.model.MetaObject castMetaObject(
			org.belbelia.metaobject.MetaObject m) {
		if (m == null)
			return null;
		if (m instanceof org.belbelia.metaobject.model.MetaObject)
			return (org.belbelia.metaobject.model.MetaObject) m;

		if (m.ref().getModelId() != 1)
			return null;
		org.belbelia.metaobject.model.MetaObject c = new org.belbelia.metaobject.model.MetaObject(
				m.partOf());
		c.__instanceRef = new Reference(
				typeRef(), m.ref().getInstanceId());
		// The source must return a String, an Integer, a Boolean and a Date for these names; a
		// wrong type throws ClassCastException, and a null maxOccurs or abstract throws
		// NullPointerException when unboxed into the primitive fields.
		c.name = (java.lang.String) m
				.elementValue("name");
		c.maxOccurs = (java.lang.Integer) m
				.elementValue("maxOccurs");
		c.__abstract = (java.lang.Boolean) m
				.elementValue("abstract");
		c.creationDate = (java.util.Date) m
				.elementValue("creationDate");

		return c;
	}

	/**
	 * Like castMetaObject but without the instanceof shortcut, so it always returns a new copy,
	 * even when the argument is already this class.
	 */
	public static org.belbelia.metaobject.model.MetaObject downcastMetaObject(
			org.belbelia.metaobject.MetaObject m) {
		if (m == null)
			return null;
		if (m.ref().getModelId() != 1)
			return null;
		org.belbelia.metaobject.model.MetaObject c = new org.belbelia.metaobject.model.MetaObject(
				m.partOf());
		c.__instanceRef = new Reference(
				typeRef(), m.ref().getInstanceId());

		c.name = (java.lang.String) m
				.elementValue("name");
		c.maxOccurs = (java.lang.Integer) m
				.elementValue("maxOccurs");
		c.__abstract = (java.lang.Boolean) m
				.elementValue("abstract");
		c.creationDate = (java.util.Date) m
				.elementValue("creationDate");

		return c;
	}

	/**
	 * Maps each element through the single-object cast into an array of equal length; entries that
	 * cannot be cast become null.
	 */
	public static org.belbelia.metaobject.model.MetaObject[] castMetaObject(
			org.belbelia.metaobject.MetaObject[] m) {
		if (m == null)
			return null;
		org.belbelia.metaobject.model.MetaObject[] c = new org.belbelia.metaobject.model.MetaObject[m.length];
		for (int i = 0; i < m.length; i++) {
			c[i] = castMetaObject(m[i]);
		}
		return c;
	}

	public static org.belbelia.metaobject.model.MetaObject[] downcastMetaObject(
			org.belbelia.metaobject.MetaObject[] m) {
		if (m == null)
			return null;
		org.belbelia.metaobject.model.MetaObject[] c = new org.belbelia.metaobject.model.MetaObject[m.length];
		for (int i = 0; i < m.length; i++) {
			c[i] = downcastMetaObject(m[i]);
		}
		return c;
	}

	/**
	 * Per-element lower bounds, indexed in the same order as __elementNames.
	 */
	private static String[] __mins = new String[] { "min", "min", "min", "min" };

	/**
	 * p must be non-empty, since charAt(0) throws on an empty string. The first character picks at
	 * most one candidate name, and equals confirms it, so "nothing" falls into the 'n' case, fails
	 * the check and returns "".
	 */
	public String min(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return __mins[0];
			break;
		case 'm':
			if ("maxOccurs".equals(p))
				return __mins[1];
			break;
		case 'a':
			if ("abstract".equals(p))
				return __mins[2];
			break;
		case 'c':
			if ("creationDate".equals(p))
				return __mins[3];
			break;
		}
		return "";
	}

	private static String[] __maxs = new String[] { "max", "max", "max", "max" };

	public String max(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return __maxs[0];
			break;
		case 'm':
			if ("maxOccurs".equals(p))
				return __maxs[1];
			break;
		case 'a':
			if ("abstract".equals(p))
				return __maxs[2];
			break;
		case 'c':
			if ("creationDate".equals(p))
				return __maxs[3];
			break;
		}
		return "";
	}

	private static int[] __elementTypes = new int[] {
			BelbeLia.IDENTIFIER,
			BelbeLia.INTEGER,
			BelbeLia.BOOLEAN,
			BelbeLia.DATE_TIME
	};

	/**
	 * Returns the BelbeLia type code of the named element, or -1 for an unknown name; "maxOccurs"
	 * gives BelbeLia.INTEGER.
	 */
	public int elementValueType(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return __elementTypes[0];
			break;
		case 'm':
			if ("maxOccurs".equals(p))
				return __elementTypes[1];
			break;
		case 'a':
			if ("abstract".equals(p))
				return __elementTypes[2];
			break;
		case 'c':
			if ("creationDate".equals(p))
				return __elementTypes[3];
			break;
		}
		return -1;
	}

	/**
	 * Boxes the primitive fields into new Integer and Boolean objects; unknown names return null.
	 */
	public Object elementValue(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return this.name;
			break;
		case 'm':
			if ("maxOccurs".equals(p))
				return new Integer(this.maxOccurs);
			break;
		case 'a':
			if ("abstract".equals(p))
				return new Boolean(this.__abstract);
			break;
		case 'c':
			if ("creationDate".equals(p))
				return this.creationDate;
			break;
		}
		return null;
	}

	/**
	 * Unknown names are ignored without an error. The value's class must match the element type,
	 * and null is rejected for maxOccurs and abstract because it cannot be unboxed.
	 */
	public void elementValue(String p, Object o) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				this.name = (java.lang.String) o;
			break;
		case 'm':
			if ("maxOccurs".equals(p))
				this.maxOccurs = (java.lang.Integer) o;
			break;
		case 'a':
			if ("abstract".equals(p))
				this.__abstract = (java.lang.Boolean) o;
			break;
		case 'c':
			if ("creationDate".equals(p))
				this.creationDate = (java.util.Date) o;
			break;
		}
	}

	public void setName(String l) {
		this.name = l;
	}

	public String getName() {
		return name;
	}

	public void setMaxOccurs(int l) {
		this.maxOccurs = l;
	}

	public int getMaxOccurs() {
		return maxOccurs;
	}

	public void setAbstract(boolean l) {
		this.__abstract = l;
	}

	public boolean getAbstract() {
		return __abstract;
	}

	public void setCreationDate(Date l) {
		this.creationDate = l;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	private static final String[] __elementNames = new String[] { "name",
			"maxOccurs", "abstract", "creationDate" };

	/**
	 * Returns the shared static array, not a copy, so a caller that changes it changes the names
	 * for every instance.
	 */
	@Override
	public String[] elementNames() {
		return __elementNames;
	}
}
