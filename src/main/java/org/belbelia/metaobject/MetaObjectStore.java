package org.belbelia.metaobject;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

import org.belbelia.AttributeSet;
import org.belbelia.Reference;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;

/* public interface MetaObjectStore 
 * 
 * Interface for an store supporting linear transaction based access to the underlying store. 
 * A transaction is either committed or rolled-back.
 *
 */

public interface MetaObjectStore extends MetaObjectSimpleStore 
{
	/* removeAll
	 * 
	 * remove all metaobjects for the given reference. The operation will implicitly be wrapped 
	 * into its own transaction with default isolation and no filter.  
	 */
	public void removeAll(Reference ref);

	
	/* remove
	 * 
	 * remove all metaobjects matching a specific criterion. The operation will implicitly 
	 * be wrapped into its own transaction with default isolation and no filter.  
	 * 
	 * @param typeRef reference of type contained to remove
	 * @param partOfRef reference of metaobject role parent container
	 * @param criterion search criterion for selection
	 */
	public void remove(Reference typeRef, Reference partOfRef, MetaObjectCriterion criterion);

	/* store
	 * 
	 * store a set of metaobjects, implicitly wrapped into a transaction with default isolation. 
	 * May be any object implementing the MetaObject interface and corresponding to metamodel items
	 * 
	 * @param metaObjects set of metaobjects to store
	 */
	public void store(Collection<MetaObject> metaObjects);

	/**
	 * Redeclared from MetaObjectSimpleStore; the implicit own-transaction contract stays the same.
	 */
	@Override
	public void store(MetaObject metaObject);

	/* remove
	 * 
	 * remove a set of metaobjects, implicitly wrapped into a transaction with default 
	 * isolation.
	 * 
	 * @param refs set of objects references to remove
	 */
	public void remove(Collection<Reference> refs);

	/**
	 * Redeclared from MetaObjectSimpleStore; remove(MetaObject) below has no counterpart there.
	 */
	@Override
	public void remove(Reference ref);

	public void remove(MetaObject metaObject);
	
	/* newTx
	 * 
	 * return a new transaction instance with no attributes with default isolation. 
	 * 
	 * @return an MetaObjectStore transaction
	 */
	public Transaction newTx();
	
	/* newTx
	 * 
	 * Return a new transaction instance with attributes and default isolation. 
	 * 
	 * @param attributes transaction attributes
	 * @return an MetaObjectStore transaction
	 */
	public Transaction newTx(AttributeSet attributes);
	
	/* newTx
	 * 
	 * Return a new transaction instance with attributes and isolation. 
	 * 
	 * @param attributes transaction attributes
	 * @param isolationLevel isolation level, e.g. Transaction.ISOLATION_READ_COMMITED
	 * or Transaction.ISOLATION_SERIALIZABLE
	 * 
	 * @return an MetaObjectStore transaction
	 */
	public Transaction newTx(AttributeSet attributes, int isolationLevel);
	
	/**
	 * Stores within the given transaction
	 * 
	 * @param tx
	 * @param metaObject
	 */
	public void store(Transaction tx, MetaObject metaObject);
	/**
	 * The Transaction overloads run inside the caller's transaction instead of opening their own.
	 * The caller therefore owns the commit or rollback.
	 */
	public void store(Transaction tx, Collection<MetaObject> metaObjects);
	
	public void remove(Transaction tx, Reference ref);
	public void remove(Transaction tx, Reference typeRef, Reference partOfRef, MetaObjectCriterion criterion);
	public void remove(Transaction tx, Collection<Reference> ref);
	
	/**
	 * Attaches stream, 
	 * 
	 * @param tx
	 * @param metaObject
	 * @param stream
	 */
	public boolean attach(Transaction tx, MetaObject metaObject, InputStream stream);
	/**
	 * Attachment completes when the returned stream is closed, as with the non-transactional
	 * variant.
	 */
	public OutputStream attach(Transaction tx, MetaObject metaObject);
	
	/** Gets store id of this MetaObjectStore.
	 * 
	 * @return string containing store id
	 */
	public String getStoreId();
	
	/**
	 * @param tx
	 * @param typeRef
	 * @param partOfRef
	 * @param recursive
	 * @param criterion
	 * @param take
	 * @param from
	 * @param orderBy
	 * @return collection containing meta-objects
	 */
	public Collection<MetaObject> load(Transaction tx, Reference typeRef, Reference partOfRef, boolean recursive, MetaObjectCriterion criterion, int take, int from, String orderBy);

	/**
	 * Takes the same selection arguments as load, without take, from and orderBy, so it can size
	 * paged loads.
	 */
	public int count(Transaction tx, Reference typeRef, Reference partOfRef, boolean recursive, MetaObjectCriterion criterion);
	
	public void remove(Transaction tx, MetaObject metaObject);
	public MetaObject load(Transaction tx, Reference ref);
	public boolean serialize(Transaction tx, MetaObject metaObject, OutputStream output);
	public InputStream serialize(Transaction tx, MetaObject metaObject);
	
	/**
	 * Replaces the model that getMetaObjectMetaModel returns for this store.
	 */
	public void setMetaObjectMetaModel(MetaObjectMetaModel model);
		
	/**
	 * Listeners receive the inserted, updated-from, updated-to and removed sets of each
	 * transaction result.
	 */
	public void addTransactionListener(TransactionListener listener);
	public void removeTransactionListener(TransactionListener listener);
	
	public void addStoreListener(StoreListener listener);
	public void removeStoreListener(StoreListener listener);
}
