package org.belbelia.metaobject.impl;

import java.util.Iterator;
import java.util.Vector;

import org.belbelia.AttributeSet;
import org.belbelia.metaobject.MetaObject;

/**
 * This class implements logic of the <code>Transaction</code> for <code>StructMetaObjectContainerImpl</code>.
 * @see org.belbelia.metaobject.Transaction
 * @see org.belbelia.metaobject.impl.StructMetaObjectContainerImpl
 */
public class StructTransactionImpl extends TransactionImpl
{
	public StructTransactionImpl( StructMetaObjectContainerImpl container, AttributeSet txContext, int isolationLevel )
	{
		// The base constructor registers the thread and may throw, so the lock is taken only after
		// it succeeds and is not left held by a failed construction.
		super( container, txContext, isolationLevel );

		// hold a lock for shared/exclusive transactions:
		container.obtainLock( isolationLevel );
	}

	/**
	 * Commit all operations.
	 */
	synchronized public void commit() 
	{
		StructMetaObjectContainerImpl store = (StructMetaObjectContainerImpl)container;
		
		if( metaObjects.size() > 0 )
		{
			// operations pending, prepare to commit: copy operations:
			Vector tMetaObjects = metaObjects;
			Vector tOperations = operations;
			while( metaObjects.size() > 0 )
			{
				metaObjects = new Vector();
				operations = new Vector();
				
				tMetaObjects.addAll( metaObjects );
				tOperations.addAll( operations );

				metaObjects.clear();
				operations.clear();
			}

			if( !super.internalCommitPrepare() )
			{
				// operation aborted
				return;
			}

			// Operations added while preparing are appended after the saved ones, and the merged
			// vectors become current again for storing and for listener notification.
			tMetaObjects.addAll( metaObjects );
			tOperations.addAll( operations );
			metaObjects = tMetaObjects;
			operations = tOperations;

			Iterator moIt = metaObjects.iterator();
			Iterator opIt = operations.iterator();
			try
			{
				while( moIt.hasNext() && opIt.hasNext() )
				{
					MetaObject mo = (MetaObject)moIt.next();
					switch ( ((Integer)opIt.next()).intValue() )
					{
						// insert
						case 16:
							store.commitStoreInternal( mo );
							break;

						// update
						case 32:
							store.commitStoreInternal( mo );
							// An update holds two metaObjects entries, so this keeps both
							// iterators on the same operation.
							moIt.next(); // skip "update from" metaobject
							break;

						// remove
						case 64:
							store.commitRemoveInternal( mo.ref(), true );
							break;
					}
				}
			}
			catch( RuntimeException e )
			{
				// the transaction is committed and can't be rolled back: release its lock here
				store.releaseLock( isolationLevel );
				throw e;
			}
		}
		else
		{
			// no operations to store, just prepare commit:
			if( !super.internalCommitPrepare() )
			{
				// operation aborted
				return;
			}
		}

		// release lock for shared/exclusive transactions:
		store.releaseLock( isolationLevel );
		
		// Listeners are called only after the lock has been released.
		super.internalCommitFinish();
	}

	/** 
	 * Rollback all operations and release lock.
	 */
	public void rollback()
	{
		// The lock is released only when this call actually rolled back, so a repeated rollback,
		// or a rollback after commit, releases nothing.
		if( super.internalRollback() )
		{
			StructMetaObjectContainerImpl store = (StructMetaObjectContainerImpl)container;
			store.releaseLock( isolationLevel );
		}
	}
}
