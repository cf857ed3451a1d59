/*
 * Marks an attribute set used as a context; it adds no members.
 */
package org.belbelia;

public interface Context extends AttributeSet {
}
