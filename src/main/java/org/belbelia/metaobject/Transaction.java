/*
 * Abstract transaction that is also a Context, reporting its store, id, isolation level and the
 * metaobjects it inserted, updated or removed, and ending with commit or rollback.
 */
package org.belbelia.metaobject;

import java.util.Collection;

import org.belbelia.Context;
import org.belbelia.DefaultContext;

public abstract class Transaction extends DefaultContext implements Context 
{
   /**
    * Each isolation flag is a single bit: 131072 and 262144.
    */
   public static final int ISOLATION_READ_COMMITED = 1 << 17;
   public static final int ISOLATION_SERIALIZABLE = 1 << 18;
   /**
    * NONE is null, so passing it supplies no transaction object.
    */
   public static final Transaction NONE = null;
   
   public abstract MetaObjectStore getStore();
   
   public abstract Collection getInserted();
   /**
    * Updated objects are reported twice, as their values before and after the update.
    */
   public abstract Collection getUpdatedFrom();
   public abstract Collection getUpdatedTo();
   public abstract Collection getRemoved();
   
   public abstract void commit();
   public abstract void rollback();
   
   public abstract long getTransactionId();
   public abstract int getIsolationLevel();
   

}
