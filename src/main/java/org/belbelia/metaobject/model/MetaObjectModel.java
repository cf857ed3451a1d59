/*
 * Holds descriptive data for a model: name, author, institution and description strings plus
 * modification and creation dates. Constructors fill every value with BelbeLia's default for its
 * type and then set the instance reference. Unlike MetaObject it keeps no container: partOf always
 * returns the default reference and move does nothing. The name-based accessors and the cast and
 * downcast helpers work as in MetaObject, with no primitive fields to unbox.
 */
package org.belbelia.metaobject.model;

import java.io.Serializable;
import java.util.Date;

import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.impl.MetaObjectImpl;

public class MetaObjectModel extends MetaObjectImpl implements Serializable{
	
	
	public static final String _AUTHOR = "author";
	public static final String _CREATIONDATE = "creationDate";
	public static final String _DESCRIPTION = "description";
	public static final String _INSTITUTION = "institution";
	public static final String _MODIFICATIONDATE = "modificationDate";
	public static final String _NAME = "name";
	/**
	 * The cast methods check model ids against the literal 1, so this value must stay in step with
	 * them.
	 */
	private static final long __modelId = 1L;

	private static final long serialVersionUID = -4603008600219574320L;

	private static final Reference _typeRef = new Reference(__modelId,
			"MetaObjectModel");

	public static Reference typeRef() {
		return _typeRef;
	}

	/**
	 * Four STRING and two DATE_TIME values, in the same order as __elementNames, __elementTypes,
	 * __mins and __maxs.
	 */
	protected String name;
	protected String author;
	protected String institution;
	protected String description;
	protected Date modificationDate;
	protected Date creationDate;

	public MetaObjectModel() {
		super();
		
		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		author = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		institution = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		description = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		modificationDate = (java.util.Date)BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);
		creationDate = (java.util.Date)BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);
		
		// The no-argument instance uses the shared type reference as its own reference.
		__instanceRef = typeRef();
	}

	/**
	 * Builds a reference that carries the given instance id under model 1 and this type name.
	 */
	public MetaObjectModel(long instanceId) {
		super();
		
		name = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		author = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		institution = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		description = (java.lang.String)BelbeLia.defaultValueForType(BelbeLia.STRING);
		modificationDate = (java.util.Date)BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);
		creationDate = (java.util.Date)BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);
		
		__instanceRef = new Reference(__modelId,"MetaObjectModel", instanceId);
	}

	/**
	 * The object is always top level here; a value passed to move is never stored.
	 */
	public Reference partOf() {
		return BelbeLia.defaultReference;
	}

	public void move(Reference partOf_) {
	}

	/**
	 * Returns null for null or for any model id other than 1, and returns instances of this class
	 * as they are. Otherwise it starts from a default instance, swaps in a reference with the
	 * source's instance id, and copies the six values by name; each must be a String or a Date, or
	 * the cast throws.
	 */
	public static org.belbelia.metaobject.model.MetaObjectModel castMetaObjectModel(
			org.belbelia.metaobject.MetaObject m) {
		if (m == null)
			return null;
		if (m instanceof org.belbelia.metaobject.model.MetaObjectModel)
			return (org.belbelia.metaobject.model.MetaObjectModel) m;
		if (m.ref().getModelId() != 1)
			return null;
		org.belbelia.metaobject.model.MetaObjectModel c = new org.belbelia.metaobject.model.MetaObjectModel();
		c.__instanceRef = new Reference(
				typeRef(), m.ref().getInstanceId());

		c.name = (java.lang.String) m
				.elementValue("name");
		c.author = (java.lang.String) m
				.elementValue("author");
		c.institution = (java.lang.String) m
				.elementValue("institution");
		c.description = (java.lang.String) m
				.elementValue("description");
		c.modificationDate = (java.util.Date) m
				.elementValue("modificationDate");
		c.creationDate = (java.util.Date) m
				.elementValue("creationDate");

		return c;
	}

	/**
	 * Same copying as castMetaObjectModel, but without the instanceof shortcut, so the result is
	 * always a new object.
	 */
	public static org.belbelia.metaobject.model.MetaObjectModel downcastMetaObjectModel(
			org.belbelia.metaobject.MetaObject m) {
		if (m == null)
			return null;
		if (m.ref().getModelId() != 1)
			return null;
		org.belbelia.metaobject.model.MetaObjectModel c = new org.belbelia.metaobject.model.MetaObjectModel();
		c.__instanceRef = new Reference(
				typeRef(), m.ref().getInstanceId());

		c.name = (java.lang.String) m
				.elementValue("name");
		c.author = (java.lang.String) m
				.elementValue("author");
		c.institution = (java.lang.String) m
				.elementValue("institution");
		c.description = (java.lang.String) m
				.elementValue("description");
		c.modificationDate = (java.util.Date) m
				.elementValue("modificationDate");
		c.creationDate = (java.util.Date) m
				.elementValue("creationDate");

		return c;
	}

	/**
	 * Converts element by element into an array of equal length; an entry is null wherever the
	 * single-object cast returns null.
	 */
	public static org.belbelia.metaobject.model.MetaObjectModel[] castMetaObjectModel(
			org.belbelia.metaobject.MetaObject[] m) {
		if (m == null)
			return null;
		org.belbelia.metaobject.model.MetaObjectModel[] c = new org.belbelia.metaobject.model.MetaObjectModel[m.length];
		for (int i = 0; i < m.length; i++) {
			c[i] = castMetaObjectModel(m[i]);
		}
		return c;
	}

	public static org.belbelia.metaobject.model.MetaObjectModel[] downcastMetaObjectModel(
			org.belbelia.metaobject.MetaObject[] m) {
		if (m == null)
			return null;
		org.belbelia.metaobject.model.MetaObjectModel[] c = new org.belbelia.metaobject.model.MetaObjectModel[m.length];
		for (int i = 0; i < m.length; i++) {
			c[i] = downcastMetaObjectModel(m[i]);
		}
		return c;
	}

	/**
	 * Lower bounds for the six elements, in the order of __elementNames.
	 */
	private static String[] __mins = new String[] { "min", "min", "min",
			"min", "min", "min" };

	public String min(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return __mins[0];
			break;
		case 'a':
			if ("author".equals(p))
				return __mins[1];
			break;
		case 'i':
			if ("institution".equals(p))
				return __mins[2];
			break;
		case 'd':
			if ("description".equals(p))
				return __mins[3];
			break;
		case 'm':
			if ("modificationDate".equals(p))
				return __mins[4];
			break;
		case 'c':
			if ("creationDate".equals(p))
				return __mins[5];
			break;
		}
		return "";
	}

	/**
	 * Upper bounds as stored strings, indexed like __elementNames: the four text elements have
	 * numeric strings and the two dates have "max".
	 */
	private static String[] __maxs = new String[] { "255", "255", "255",
			"2048", "max", "max" };

	/**
	 * Dispatches on the first character, then checks the full name; for example "description"
	 * matches case 'd' and returns "2048", "date" fails that check and returns "". p must be
	 * non-empty.
	 */
	public String max(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return __maxs[0];
			break;
		case 'a':
			if ("author".equals(p))
				return __maxs[1];
			break;
		case 'i':
			if ("institution".equals(p))
				return __maxs[2];
			break;
		case 'd':
			if ("description".equals(p))
				return __maxs[3];
			break;
		case 'm':
			if ("modificationDate".equals(p))
				return __maxs[4];
			break;
		case 'c':
			if ("creationDate".equals(p))
				return __maxs[5];
			break;
		}
		return "";
	}

	private static int[] __elementTypes = new int[] {
			BelbeLia.STRING,
			BelbeLia.STRING,
			BelbeLia.STRING,
			BelbeLia.STRING,
			BelbeLia.DATE_TIME,
			BelbeLia.DATE_TIME
	};

	/**
	 * Returns BelbeLia.STRING for the four text names, BelbeLia.DATE_TIME for the two dates, and
	 * -1 for anything else.
	 */
	public int elementValueType(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return __elementTypes[0];
			break;
		case 'a':
			if ("author".equals(p))
				return __elementTypes[1];
			break;
		case 'i':
			if ("institution".equals(p))
				return __elementTypes[2];
			break;
		case 'd':
			if ("description".equals(p))
				return __elementTypes[3];
			break;
		case 'm':
			if ("modificationDate".equals(p))
				return __elementTypes[4];
			break;
		case 'c':
			if ("creationDate".equals(p))
				return __elementTypes[5];
			break;
		}
		return -1;
	}

	/**
	 * Returns the stored field itself, since every field is already an object; unknown names give
	 * null.
	 */
	public Object elementValue(String p) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				return this.name;
			break;
		case 'a':
			if ("author".equals(p))
				return this.author;
			break;
		case 'i':
			if ("institution".equals(p))
				return this.institution;
			break;
		case 'd':
			if ("description".equals(p))
				return this.description;
			break;
		case 'm':
			if ("modificationDate".equals(p))
				return this.modificationDate;
			break;
		case 'c':
			if ("creationDate".equals(p))
				return this.creationDate;
			break;
		}
		return null;
	}

	/**
	 * Ignores unknown names; a value of the wrong class throws ClassCastException, and null is
	 * stored as given.
	 */
	public void elementValue(String p, Object o) {

		switch (p.charAt(0)) {
		case 'n':
			if ("name".equals(p))
				this.name = (java.lang.String) o;
			break;
		case 'a':
			if ("author".equals(p))
				this.author = (java.lang.String) o;
			break;
		case 'i':
			if ("institution".equals(p))
				this.institution = (java.lang.String) o;
			break;
		case 'd':
			if ("description".equals(p))
				this.description = (java.lang.String) o;
			break;
		case 'm':
			if ("modificationDate".equals(p))
				this.modificationDate = (java.util.Date) o;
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

	public void setAuthor(String l) {
		this.author = l;
	}

	public String getAuthor() {
		return author;
	}

	public void setInstitution(String l) {
		this.institution = l;
	}

	public String getInstitution() {
		return institution;
	}

	public void setDescription(String l) {
		this.description = l;
	}

	public String getDescription() {
		return description;
	}

	public void setModificationDate(Date l) {
		this.modificationDate = l;
	}

	public Date getModificationDate() {
		return modificationDate;
	}

	public void setCreationDate(Date l) {
		this.creationDate = l;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	/**
	 * elementNames returns this array itself, so callers must not change it.
	 */
	private static final String[] __elementNames = new String[] { "name",
			"author", "institution", "description", "modificationDate",
			"creationDate" };

	@Override
	public String[] elementNames() {
		return __elementNames;
	}
}
