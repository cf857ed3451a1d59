package org.belbelia.metaobject.impl;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.belbelia.AttributeSet;
import org.belbelia.Log;
import org.belbelia.MetaStoreException;
import org.belbelia.BelbeLia;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.Transaction;

/**
 * This class implements logic of the <code>Transaction</code> for <code>MetaObjectContainerImpl</code> and applied to all derived containers.
 * The <code>TransactionImpl</code> is a base class for <code>StructTransactionImpl</code>.
 * @see org.belbelia.metaobject.Transaction
 * @see org.belbelia.metaobject.impl.MetaObjectContainerImpl
 * @see org.belbelia.metaobject.impl.StructMetaObjectContainerImpl
 * @see org.belbelia.metaobject.impl.StructTransactionImpl
 */
public abstract class TransactionImpl extends Transaction
{
	/** 
	 * Copy of state of metaobjects for stored operations in transaction. 
	 */
	protected Vector metaObjects = new Vector();

	/** 
	 * Vector of operations being performed. 
	 */
	protected Vector operations = new Vector();

	/** 
	 * Map of stored metaobjects (key is the metaobject reference). 
	 */
	protected Hashtable storedObjects = new Hashtable();

	/** 
	 * Map of removed metaobjects (key is the metaobject reference). 
	 */
	protected Hashtable removedObjects = new Hashtable();

	// little optimization thing: buffers to remember operations for listeners:
	protected Vector inserted = new Vector();
	/**
	 * updatedFrom and updatedTo are filled in pairs, so one index gives the previous and the new
	 * state of one update; internalCommitFinish appends to these buffers without clearing them.
	 */
	protected Vector updatedFrom = new Vector();
	protected Vector updatedTo = new Vector();
	protected Vector removed = new Vector();

	/** 
	 * Transaction isolation level. 
	 */
	protected int isolationLevel = Transaction.ISOLATION_READ_COMMITED;

	/** 
	 * Transaction unique identifier. 
	 */
	private long transactionId = BelbeLia.generateUniqueId();

	/** 
	 * Transaction commit or rollback flag. 
	 */
	private boolean committed = false;

	/** 
	 * Containter transaction working with. 
	 */
	protected MetaObjectContainerImpl container = null;

	/** 
	 * Transaction class should be created via container derived from MetaObjectContainerImpl only.
	 */
	public TransactionImpl( MetaObjectContainerImpl container, AttributeSet attributeSet, int isolationLevel )
	{
		// At most one transaction per thread, keyed by the thread's hashCode; the check applies
		// only when the container keeps a thread set.
		if( container.transactionThreadIds != null )
		{
			Integer threadId = new Integer( Thread.currentThread().hashCode() );
			if( container.transactionThreadIds.contains( threadId ) )
			{
				container.transactionThreadIds.remove( threadId );

				// current thread already has transaction, throw the exception then:
				throw new MetaStoreException( MetaStoreException.SINGLE_TRANSACTION_PER_THREAD );
			}
			container.transactionThreadIds.add( threadId );	
		}

		this.container = container;
		this.isolationLevel = isolationLevel;

		copyAttributes( attributeSet );
		// Adapters are told of the new transaction only after the container, isolation level and
		// attributes are set.
		this.container.invokeAdapterNewTx( this );
	}

	final protected void addInsert2Transaction( MetaObject mo )
	{
		// operations and metaObjects are parallel: codes 16, 32 and 64 mean insert, update and
		// remove, each with one metaObjects entry except an update, which has two.
		operations.add( new Integer( 16 ) );

		mo = mo.duplicate();
		metaObjects.add( mo );

		// An insert after a remove in the same transaction tracks the object as stored again.
		removedObjects.remove( mo.ref() );
		storedObjects.put( mo.ref(), mo );
	}

	final protected void addUpdate2Transaction( MetaObject mo, MetaObject prevMo )
	{
		operations.add( new Integer( 32 ) );
		
		mo = mo.duplicate();
		MetaObject omo = prevMo.duplicate();
		metaObjects.add( mo );
		// Order matters: the new state comes first and the previous state right after it; the
		// commit code reads them in that order.
		metaObjects.add( omo );

		if( removedObjects.containsKey( mo.ref() ) )
		{
			removedObjects.remove( mo.ref() );
		}
		storedObjects.put( mo.ref(), mo );
	}

	final protected void addRemove2Transaction( MetaObject mo )
	{
		// A second remove of an already removed reference is ignored.
		if( !removedObjects.containsKey( mo.ref() ) )
		{
			// if object are being stored in this transaction, remove store operation of that object,
			// because of store object(s): INSERT->DELETE or INSERT->UPDATE->UPDATE->UPDATE->DELETE, etc.
			// if object not stored: insert in "delete" table: 
			if( storedObjects.containsKey( mo.ref() ) )
			{
				// i walks operations and mi walks metaObjects; mi moves one extra step past each
				// update. E.g. ops [16 A, 32 B, 64 C] map to metaObjects [A, B new, B old, C], so
				// op 2 sits at mi 3.
				int i = 0, mi = 0;
				while( i < operations.size() )
				{
					if( ((MetaObject)metaObjects.elementAt(mi)).ref().equals( mo.ref() ) )
					{
						boolean update = ((Integer)operations.elementAt( i )).intValue() == 32;
						operations.remove( i );
						metaObjects.remove( mi );
						if( update )
						{
							// update keeps the previous state right after the new one
							metaObjects.remove( mi );
						}
						// Entries shifted into place by the removal are checked without advancing
						// either index.
						continue;
					}
					else if( ((Integer)operations.elementAt( i )).intValue() == 32 )
					{
						mi++;
					}
					i++;
					mi++;
				}
			}

			// The remove is recorded even when earlier store operations of the object were dropped
			// above.
			operations.add( new Integer( 64 ) );
			
			mo = mo.duplicate();
			metaObjects.add( mo );

			storedObjects.remove( mo.ref() );
			removedObjects.put( mo.ref(), mo );
		}
	}

	/**
	 * This method returns transaction isolation level.
	 * @return isolation level of this transaction.
	 */
	public final int getIsolationLevel()
	{
		return isolationLevel;
	}

	/** 
	 * This method returns unique transaction id.
	 * @return transaction unique identifier
	 */
	public long getTransactionId()
	{
		return transactionId;
	}

	protected boolean internalRollback()
	{
		try
		{
			// Returns false without touching state when already committed or rolled back; the
			// thread is still unregistered in finally.
			if( committed )
			{
				return false;
			}
			metaObjects.clear();
			operations.clear();
			try
			{
				// Adapter failures are only logged, so the rollback always completes and marks the
				// transaction finished.
				container.invokeAdapterRollback( this );
			}
			catch( Throwable e )
			{
				Log.severe( getClass().getName(), e );
			}
			committed = true;
		}
		finally
		{
			if( container.transactionThreadIds != null )
			{
				Integer threadId = new Integer( Thread.currentThread().hashCode() );
				container.transactionThreadIds.remove( threadId );
			}
		}
		return true;
	}
	
	protected boolean internalCommitPrepare()
	{
		try
		{
			if( committed )
			{
				// A second commit throws. committed is set only after the adapters accept the
				// commit, so an adapter exception leaves the transaction uncommitted.
				throw new MetaStoreException( MetaStoreException.COMMIT_ALREADY_PERFORMED );
			}
			container.invokeAdapterCommit( this );
			committed = true;
		}
		finally
		{
			if( container.transactionThreadIds != null )
			{
				Integer threadId = new Integer( Thread.currentThread().hashCode() );
				container.transactionThreadIds.remove( threadId );
			}
		}
		return true;
	}

	protected void internalCommitFinish()
	{
		Iterator moIt = metaObjects.iterator();
		Iterator opIt = operations.iterator();
		while( moIt.hasNext() && opIt.hasNext() )
		{
			MetaObject mo = (MetaObject)moIt.next();
			int op = ((Integer)opIt.next()).intValue();
			boolean finished = false;
			// Consecutive operations of one kind are gathered as a run; the entry that ends a run
			// has already been read, so the loop repeats with it instead of fetching the next one.
			while( !finished )
			{
				finished = true;
				switch( op )
				{
					// insert
					case 16:
					{
						Vector mos = new Vector();
						mos.addElement( mo );
						inserted.addElement( mo );
						while( moIt.hasNext() && opIt.hasNext() )
						{
							mo = (MetaObject)moIt.next();
							op = ((Integer)opIt.next()).intValue();
							if( op == 16 )
							{
								mos.addElement( mo );
								inserted.addElement( mo );
							}
							else
							{
								finished = false;
								break;
							}
						}
						break;
					}
					// update
					case 32:
					{
						Vector mos = new Vector();
						Vector prevMos = new Vector();
						mos.addElement( mo );
						// An update consumes its previous-state entry as well.
						MetaObject prevMo = (MetaObject)moIt.next();
						prevMos.addElement( prevMo );
						updatedFrom.addElement( prevMo );
						updatedTo.addElement( mo );
						while( moIt.hasNext() && opIt.hasNext() )
						{
							mo = (MetaObject)moIt.next();
							op = ((Integer)opIt.next()).intValue();
							if( op == 32 )
							{
								mos.addElement( mo );
								prevMo = (MetaObject)moIt.next();
								prevMos.addElement( prevMo );
								updatedFrom.addElement( prevMo );
								updatedTo.addElement( mo );
							}
							else
							{
								finished = false;
								break;
							}
						}
						break;
					}
					// remove
					case 64:
					{
						Vector mos = new Vector();
						mos.addElement( mo );
						removed.addElement( mo );
						while( moIt.hasNext() && opIt.hasNext() )
						{
							mo = (MetaObject)moIt.next();
							op = ((Integer)opIt.next()).intValue();
							if( op == 64 )
							{
								mos.addElement( mo );
								removed.addElement( mo );
							}
							else
							{
								finished = false;
								break;
							}
						}
						break;
					}
					default:
					{
						// Any code other than 16, 32 or 64 is rejected.
						throw new MetaStoreException( MetaStoreException.INNER_EXCEPTION );
					}
				}
			}
		}
		
		// Pending operations are cleared before listeners run; the listener buffers are kept and
		// stay readable through the getters.
		metaObjects.clear();
		operations.clear();
		storedObjects.clear();
		removedObjects.clear();

		container.callListeners( 
			transactionId, 
			inserted, 
			updatedFrom,
			updatedTo,
			removed,
			this );
	}

	/**
	 * This method returns the store of this transaction.
	 * @return container of this transaction with;
	 */
	public MetaObjectStore getStore()
	{
		return container;
	}

	/**
	 * Returns the live buffer, not a copy.
	 */
	public Collection getInserted()
	{
		return inserted;
	}

	public Collection getUpdatedFrom()
	{
		return updatedFrom;
	}

	public Collection getUpdatedTo()
	{
		return updatedTo;
	}

	public Collection getRemoved()
	{
		return removed;
	}
}
