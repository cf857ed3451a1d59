/*
 * MetaObjectComparatorByOrder orders MetaObjects by a comma-separated list of element names, and
 * each key may start with + or - and with "../" steps that move to parent objects. Parent objects
 * are loaded from the store within the given transaction. Keys are tried in list order, and the
 * first one that gives a non-zero result decides the order.
 */
package org.belbelia.util;

import java.util.Comparator;
import java.util.Vector;

import org.belbelia.Log;
import org.belbelia.BelbeLia;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.Transaction;

public class MetaObjectComparatorByOrder implements Comparator {

  private Vector orders = new Vector();
  private Transaction tx;
  private MetaObjectStore store;

  public MetaObjectComparatorByOrder(MetaObjectStore store, Transaction tx, String order) {
    super();
    this.tx = tx;
    this.store = store;
    // Empty segments are skipped: "-name,,+age" (length 11) gives "-name" from 0 to 5, skips the
    // empty segment at 6, then adds "+age" from 7 to the end.
    int sIndex = 0;
    int eIndex = order.indexOf(',', sIndex);
    if (eIndex < 0)
      eIndex = order.length();
    while (eIndex != order.length()) {
      if (eIndex > sIndex) {
        orders.addElement(order.substring(sIndex, eIndex));
      }
      sIndex = eIndex + 1;
      eIndex = order.indexOf(',', sIndex);
      if (eIndex < 0)
        eIndex = order.length();
    }
    if (eIndex > sIndex) {
      orders.addElement(order.substring(sIndex));
    }
  }

  @Override
  public int compare(Object cmo1, Object cmo2) {
    for (int i = 0; i < orders.size(); i++) {
      try {
        MetaObject mo1 = (MetaObject)cmo1;
        MetaObject mo2 = (MetaObject)cmo2;
        String sort = (String)orders.elementAt(i);
        boolean ascend = true;
        // A leading - reverses the result; + or no prefix sorts ascending. Empty keys never reach
        // this point, so charAt(0) is safe.
        if (sort.charAt(0) == '-') {
          ascend = false;
        }
        if (sort.charAt(0) == '+' || sort.charAt(0) == '-') {
          sort = sort.substring(1);
        }
        // Each "../" replaces both objects with their loaded parents. With no store, or when
        // either parent is missing, compare returns 0 at once and ignores all remaining keys.
        if (sort.startsWith("../")) {
          if (store == null) {
            return 0;
          }
          while (sort.startsWith("../")) {
            sort = sort.substring(3);
            mo1 = store.load(tx, mo1.partOf());
            mo2 = store.load(tx, mo2.partOf());
            if (mo1 == null || mo2 == null)
              // out of scope
              return 0;
          }
        }
        // The value type is taken from mo1 only.
        int cmp =
            BelbeLia.compare(
                mo1.elementValueType(sort),
                mo1.elementValue(sort),
                mo2.elementValue(sort));
        if (cmp != 0) {
          return ascend ? cmp : -cmp;
        }
      } catch (RuntimeException e) {
        Log.finest(getClass().getName(), "exception while comparing");
      }
    }
    return 0;
  }
}
