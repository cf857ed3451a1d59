/*
 * Declares a named store of attribute values. Typed getters fall back to a default the caller
 * supplies, typed setters store values by name, and all attributes can be copied from a parent
 * set.
 */
package org.belbelia;

import java.util.Date;

public interface AttributeSet {

    public void copyAttributes(AttributeSet parent);

    public void setAttribute(String name, Object object);

    public Object getAttribute(String name);

    public int getIntegerAttribute(String name, int defValue);

    public double getDoubleAttribute(String name, double defValue);

    public Date getDateAttribute(String name, Date defValue);

    public String getStringAttribute(String name, String defValue);

    public void setIntegerAttribute(String name, int value);

    public void setDoubleAttribute(String name, double value);

    public void setDateAttribute(String name, Date value);

    public void setStringAttribute(String name, String value);
}
