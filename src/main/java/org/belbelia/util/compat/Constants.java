/*
 * Date tick bounds, where the maximum shifts by the default zone's raw offset.
 */
package org.belbelia.util.compat;

import java.util.TimeZone;

public interface Constants {

    long DEFAULT_DATE_TICKS = 0;

    long MIN_DATE_TICKS = -62167392000000L;

    long MAX_DATE_TICKS = 253402300799999L - TimeZone.getDefault().getRawOffset();

}
