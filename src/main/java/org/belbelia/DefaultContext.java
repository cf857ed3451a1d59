/*
 * A context backed by the Hashtable attribute store, with no additions.
 */
package org.belbelia;

public class DefaultContext extends DefaultAttributeSet implements Context {

}
