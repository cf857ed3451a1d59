/*
 * Stand-in for androidx.viewbinding (Android's view binding runtime), which no registry reachable
 * here serves. Only the members that ActivityOfferPurchasesBinding calls.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
