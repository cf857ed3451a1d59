package org.belbelia.metaobject.impl;

import java.io.Serializable;

import org.belbelia.MetaStoreException;
import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;

/**
 * 
 * Abstract class that all meta object implementations must implement. This
 * offers convenience for other implementations.
 * 
 *
 */
public abstract class MetaObjectImpl implements MetaObject, Serializable, Cloneable{
		
		private static final long serialVersionUID = -8312826701513794218L;
		/**
		 * This is null until a subclass sets it. ref(), assign and hashCode all depend on it.
		 */
		protected Reference __instanceRef;

		/**
		 * Get the reference to the type and instance.
		 * Must not be a virtual one
		 */
		public final Reference ref() {
			return this.__instanceRef;
		}

		/**
		 * Get the part reference
		 * Must not be a virtual one
		 */
		public Reference partOf() {
			return BelbeLia.defaultReference;
		}
		
		/**
		 * Assign a new id to this object.
		 */
		public void assign(long id) {
			// The new reference keeps the type of the current one and takes the given id; copy()
			// passes 0.
			this.__instanceRef = new Reference(this.__instanceRef, id);
		}

		/**
		 * Copy this meta object, so that all element values are the same.
		 */
		public MetaObject copy() {
			// duplicate() must return a separate object, because assign replaces that object's
			// reference. The default duplicate uses Object.clone, which is shallow unless it is
			// overridden.
			MetaObject mo = duplicate();
			mo.assign(0);
			return mo;
		}
		
		/**
		 * Copy element values to the target meta object.
		 * 
		 * @param mo
		 */
		public void copyTo(MetaObject mo) {
			String elementNames[] = elementNames();
			for(int i=0;i<elementNames.length;i++) {
				// Values pass through the target's setter, so a null value lets the target
				// substitute its own default.
				mo.elementValue(elementNames[i], elementValue(elementNames[i]));
			}			
		}

		/**
		 * The default duplicate method casts the clone method to a MetaObject.
		 */
		public MetaObject duplicate() {
			try {
				return (MetaObject) clone();
			} catch (CloneNotSupportedException e) {
				throw new MetaStoreException(e);
			}
		}
		
		/**
		 * Check whether the other meta object is equal to this one and holds the
		 * same values for its elements.
		 */
		public boolean equals(Object o) {
			// Two objects are equal when they have the same part, the same reference, and every
			// element of the other object compares '=' under the other object's element type.
			boolean result = true;
			if(!(o instanceof MetaObject))
				result = false;
			else {
				MetaObjectImpl mo = (MetaObjectImpl) o;
				// A null part on the other object only matches a null part here.
				if(mo.partOf() == null&&partOf()!=null)
					result = false;
				else if(mo.partOf()!=null&&!mo.partOf().equals(partOf())) {
					result = false;
				} else if(!mo.ref().equals(ref())) {
					result = false;
				} else {
					String[] elementNames = mo.elementNames();
					for(int i=0;i<elementNames.length;i++) {
						if(!BelbeLia.compareValue(mo.elementValueType(elementNames[i]), mo.elementValue(elementNames[i]), '=', elementValue(elementNames[i]))) {
							result = false;
							break;
						}
					}	
				}
			}
			return result;
		}

		/**
		 * Equal meta objects have equal references, so the reference's hash code serves them.
		 */
		public int hashCode() {
			return ref().hashCode();
		}

		/**
		 * Set the value of an element. Null values let the META-IMPL substitute its
		 * default.
		 */
		public abstract void elementValue(String name, Object value);

		/**
		 * Get the value of an element.
		 */
		public abstract Object elementValue(String name);

		/**
		 * Get the names of the elements.
		 */
		public abstract String[] elementNames();

		/**
		 * Get the primitive type of an element.
		 */
		public abstract int elementValueType(String elementName);

		/**
		 * Get the min value of an element.
		 */
		public abstract String min(String elementName);

		/**
		 * Get the max value of an element.
		 */
		public abstract String max(String elementName);

		/**
		 * Move from one part to another
		 * Must not be a virtual one
		 */
		public abstract void move(Reference parent);
	}
