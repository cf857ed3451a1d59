/*
 * MetaObjectStoreProxyTransaction serves the proxy container; commit finishes only when the
 * prepare step succeeds, and rollback uses the inherited internal rollback.
 */
package org.belbelia.util;

import org.belbelia.AttributeSet;
import org.belbelia.metaobject.impl.MetaObjectContainerImpl;
import org.belbelia.metaobject.impl.TransactionImpl;

public class MetaObjectStoreProxyTransaction extends TransactionImpl {

  public MetaObjectStoreProxyTransaction(MetaObjectContainerImpl container, AttributeSet txContext, int isolationLevel) {
    super(container, txContext, isolationLevel);
  }

  @Override
  public void commit() {
    // If prepare returns false, commit returns quietly, without finishing and without rolling
    // back.
    if (super.internalCommitPrepare()) {
      super.internalCommitFinish();
    }
  }
  
  @Override
  public void rollback() {
    super.internalRollback();
  }
  
}
