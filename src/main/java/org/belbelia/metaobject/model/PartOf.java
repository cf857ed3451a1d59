/*
 * PartOf is a typed metaobject with three elements: a type reference, an integer maxOccurs and a
 * creationDate. The elements can be read and written through typed getters and setters, or
 * generically by element name, where each accessor switches on the name's first character and then
 * checks the full name. Each instance holds its own instance reference and a parent reference. The
 * static cast helpers turn a generic MetaObject into a PartOf: an existing PartOf passes through
 * unchanged, an object from the same model id is copied element by element, and anything else
 * gives null.
 */
package org.belbelia.metaobject.model;

import java.io.Serializable;
import java.util.Date;

import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.impl.MetaObjectImpl;

public class PartOf extends MetaObjectImpl implements Serializable {

  public static final String _CREATIONDATE = "creationDate";
  public static final String _MAXOCCURS = "maxOccurs";
  public static final String _TYPE = "type";

  /**
   * Incoming references are checked against this model id, so an object whose reference carries
   * any other model id casts to null.
   */
  private static final long __modelId = 1;
  private static final long serialVersionUID = -8599532947418285252L;
  private static final Reference _typeRef = new Reference(__modelId, "PartOf");

  /**
   * The arrays __mins, __maxs, __elementTypes and __elementNames are parallel, with index 0 for
   * type, 1 for maxOccurs and 2 for creationDate; min, max and elementValueType read them by these
   * fixed positions.
   */
  private static String[] __mins = new String[] {
      "min", // type
      "min", // maxOccurs
      "min" // creationDate
  };
  private static String[] __maxs = new String[] {
      "max", // type
      "max", // maxOccurs
      "max" // creationDate
  };

  private static int[] __elementTypes = new int[] { BelbeLia.REFERENCE, // type
      BelbeLia.INTEGER, // maxOccurs
      BelbeLia.DATE_TIME // creationDate
  };

  private static String[] __elementNames = new String[] { "type", "maxOccurs", "creationDate" };

  /**
   * The constructors and move replace a null parent with BelbeLia.defaultReference.
   */
  protected Reference __partOf = BelbeLia.defaultReference;

  protected Reference type = (Reference)BelbeLia.defaultValueForType(BelbeLia.REFERENCE);
  /**
   * The default is parsed from the string "-1", so a new instance holds -1 rather than the generic
   * INTEGER default.
   */
  protected int maxOccurs = ((Integer)BelbeLia.saveStringToValue(BelbeLia.INTEGER, "-1")).intValue();
  protected Date creationDate = (Date)BelbeLia.defaultValueForType(BelbeLia.DATE_TIME);

  public PartOf() {
    // The no-argument constructor uses the shared static type reference itself as the instance
    // reference, while the other constructors build a fresh Reference.
    __instanceRef = typeRef();
  }

  public PartOf(long instanceId) {
    __instanceRef = new Reference(__modelId, "PartOf", instanceId);
  }

  public static Reference typeRef() {
    return _typeRef;
  }

  // --infrastructure

  public PartOf(Reference parent) {
    __partOf = (parent == null ? BelbeLia.defaultReference : parent);
    __instanceRef = new Reference(typeRef(), 0);
  }

  public PartOf(Reference parent, long instanceId) {
    __partOf = (parent == null ? BelbeLia.defaultReference : parent);
    __instanceRef = new Reference(typeRef(), instanceId);
  }

  public PartOf(MetaObject parent) {
    if (parent != null) {
      __partOf = parent.ref();
    } else {
      __partOf = BelbeLia.defaultReference;
    }
    __instanceRef = new Reference(typeRef(), 0);
  }

  public PartOf(MetaObject parent, long instanceId) {
    if (parent != null) {
      __partOf = parent.ref();
    } else {
      __partOf = BelbeLia.defaultReference;
    }
    __instanceRef = new Reference(typeRef(), instanceId);
  }

  // --overridden

  @Override
  public final Reference partOf() {
    return __partOf;
  }

  @Override
  public final void move(Reference parent) {
    __partOf = (parent == null ? BelbeLia.defaultReference : parent);
  }

  // --static cast

  public static PartOf castPartOf(org.belbelia.metaobject.MetaObject metaObject) {
    // For example, a PartOf is returned as the same object, a generic object whose model id is 1
    // is copied by downcastPartOf, and one with model id 2 gives null.
    return (PartOf)(metaObject == null ? null : (metaObject instanceof PartOf ? (PartOf)metaObject
        : (metaObject.ref().getModelId() != __modelId ? null : downcastPartOf(metaObject))));
  }

  public static PartOf downcastPartOf(org.belbelia.metaobject.MetaObject metaObject) {
    PartOf c = null;
    if (metaObject == null) {
      c = null;
    } else if (metaObject.ref().getModelId() != __modelId) {
      c = null;
    } else {
      // The copy keeps the source's parent and instance id, but its type part becomes the PartOf
      // type reference.
      c = new PartOf(metaObject.partOf());
      c.__instanceRef = new Reference(typeRef(), metaObject.ref().getInstanceId());

      c.type = (Reference)metaObject.elementValue(_TYPE);
      // The source must return an Integer for maxOccurs, because a null there throws on unboxing
      // and any other type fails the cast.
      c.maxOccurs = ((Integer)metaObject.elementValue(_MAXOCCURS)).intValue();
      c.creationDate = (Date)metaObject.elementValue(_CREATIONDATE);
    }
    return c;
  }

  /**
   * The result has the same length and order as the input, with null at each position that failed
   * to cast; a null array gives null.
   */
  public static PartOf[] castPartOf(org.belbelia.metaobject.MetaObject[] metaObjects) {
    if (metaObjects != null) {
      PartOf[] c = new PartOf[metaObjects.length];
      for (int i = 0; i < metaObjects.length; i++) {
        c[i] = castPartOf(metaObjects[i]);
      }
      return c;
    }
    return null;
  }

  public static PartOf[] downcastPartOf(org.belbelia.metaobject.MetaObject[] metaObjects) {
    if (metaObjects != null) {
      PartOf[] c = new PartOf[metaObjects.length];
      for (int i = 0; i < metaObjects.length; i++) {
        c[i] = downcastPartOf(metaObjects[i]);
      }
      return c;
    }
    return null;
  }

  // --inherited

  @Override
  public String min(String name) {
    // Matching on the first character only narrows the choice, and the full equals check is still
    // required, so a name like "typeX" falls through to "". A null name throws a
    // NullPointerException, and an empty name throws a StringIndexOutOfBoundsException.
    switch (name.charAt(0)) {
    case 't':
      if (_TYPE.equals(name)) {
        return __mins[0];
      }
      break;
    case 'm':
      if (_MAXOCCURS.equals(name)) {
        return __mins[1];
      }
      break;
    case 'c':
      if (_CREATIONDATE.equals(name)) {
        return __mins[2];
      }
      break;
    }
    return "";
  }

  @Override
  public String max(String name) {
    switch (name.charAt(0)) {
    case 't':
      if (_TYPE.equals(name)) {
        return __maxs[0];
      }
      break;
    case 'm':
      if (_MAXOCCURS.equals(name)) {
        return __maxs[1];
      }
      break;
    case 'c':
      if (_CREATIONDATE.equals(name)) {
        return __maxs[2];
      }
      break;
    }
    return "";
  }

  @Override
  public int elementValueType(String name) {
    switch (name.charAt(0)) {
    case 't':
      if (_TYPE.equals(name)) {
        return __elementTypes[0];
      }
      break;
    case 'm':
      if (_MAXOCCURS.equals(name)) {
        return __elementTypes[1];
      }
      break;
    case 'c':
      if (_CREATIONDATE.equals(name)) {
        return __elementTypes[2];
      }
      break;
    }
    // -1 marks a name that is not one of the three elements.
    return -1;
  }

  @Override
  public Object elementValue(String name) {
    switch (name.charAt(0)) {
    case 't':
      if (_TYPE.equals(name)) {
        return type;
      }
      break;
    case 'm':
      if (_MAXOCCURS.equals(name)) {
        // The primitive is boxed into a new Integer on every call.
        return new Integer(maxOccurs);
      }
      break;
    case 'c':
      if (_CREATIONDATE.equals(name)) {
        return creationDate;
      }
      break;
    }
    return null;
  }

  @Override
  public void elementValue(String name, Object value) {
    // An unknown name is ignored silently. The value must match the element's type or the cast
    // throws, and null for maxOccurs throws on unboxing.
    switch (name.charAt(0)) {
    case 't':
      if (_TYPE.equals(name)) {
        this.type = (Reference)value;
      }
      break;
    case 'm':
      if (_MAXOCCURS.equals(name)) {
        this.maxOccurs = ((Integer)value).intValue();
      }
      break;
    case 'c':
      if (_CREATIONDATE.equals(name)) {
        this.creationDate = (Date)value;
      }
      break;
    }
  }

  public void setType(Reference arg) {
    this.type = arg;
  }

  public Reference getType() {
    return this.type;
  }

  public void setMaxOccurs(int arg) {
    this.maxOccurs = arg;
  }

  public int getMaxOccurs() {
    return this.maxOccurs;
  }

  public void setCreationDate(Date arg) {
    this.creationDate = arg;
  }

  public Date getCreationDate() {
    return this.creationDate;
  }

  @Override
  public String[] elementNames() {
    // This returns the shared static array, so a caller that changes it changes the element names
    // for every instance.
    return __elementNames;
  }

}
