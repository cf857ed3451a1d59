/*
 * Keeps attributes in a Hashtable keyed by name. The typed accessors cast the stored object, and
 * storing null removes the entry instead, so the table never holds null values.
 */
package org.belbelia;

import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class DefaultAttributeSet implements AttributeSet {

    /**
     * Hashtable synchronizes each call and rejects null keys with NullPointerException.
     */
    private Hashtable attributeSet;

    public DefaultAttributeSet() {
        attributeSet = new Hashtable();
    }

    protected Map getMap() {
        return attributeSet;
    }

    /**
     * The parent must be a DefaultAttributeSet, since it is cast to reach its map; parent entries
     * overwrite those with the same name, and other entries are kept.
     */
    public void copyAttributes(AttributeSet parent) {
        if (parent != null) {
            attributeSet.putAll(((DefaultAttributeSet) parent).getMap());
        }
    }

    public void setAttribute(String name, Object object) {
        // Hashtable cannot store null, so a null value is treated as deleting the attribute.
        if (object == null) {
            attributeSet.remove(name);
        } else {
            attributeSet.put(name, object);
        }
    }

    public Object getAttribute(String name) {
        return attributeSet.get(name);
    }

    public int getIntegerAttribute(String name, int defValue) {
        Object object = getAttribute(name);
        // A value stored under another type, such as a Double, makes this cast throw
        // ClassCastException rather than return the default.
        return object == null ? defValue : ((Integer) object).intValue();
    }

    public double getDoubleAttribute(String name, double defValue) {
        Object object = getAttribute(name);
        return object == null ? defValue : ((Double) object).doubleValue();
    }

    public Date getDateAttribute(String name, Date defValue) {
        Object object = getAttribute(name);
        return object == null ? defValue : (Date) object;
    }

    public String getStringAttribute(String name, String defValue) {
        Object object = getAttribute(name);
        return object == null ? defValue : (String) object;
    }

    public void setIntegerAttribute(String name, int value) {
        setAttribute(name, new Integer(value));
    }

    public void setDoubleAttribute(String name, double value) {
        setAttribute(name, new Double(value));
    }

    public void setDateAttribute(String name, Date value) {
        setAttribute(name, value);
    }

    public void setStringAttribute(String name, String value) {
        setAttribute(name, value);
    }
}
