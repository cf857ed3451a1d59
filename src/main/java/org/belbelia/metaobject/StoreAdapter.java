package org.belbelia.metaobject;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import org.belbelia.Reference;

/**
 * Per transaction the container calls newTx first, then any operations, then exactly one of commit
 * or rollback. A false result from store, remove, attach or serialize means the adapter did not
 * handle that operation.
 */
public interface StoreAdapter extends Serializable 
{
	/**
	 * Called first when a store transaction is opened
	 * 
	 * @param tx transaction context
	 */
	public void newTx(Transaction tx);

	/**
	 * Load metaobject identified by context from storage
	 * 
	 * @param tx transaction context
 	 * @return MetaObject instance if object found, otherwise null
	 */
	public MetaObject load(Transaction tx, MetaObject merged);
	
	/**
	 * Store metaobject identified by tx in global scope;
	 * do not store stream attribute values, these will be managed separately
	 * 
	 * @param tx transaction context
	 * @return true if store operation was handled
	 */
	public boolean store(Transaction tx, MetaObject merged);

	/**
	 * Remove metaobject identified by tx from global scope; store adapter needs 
	 * to manage removal of attached BLOBs as well if implemented on "the side" 
	 * 
	 * @param tx transaction context
	 * @return true if remove operation was handled
	 */
	public boolean remove(Transaction tx, Reference ref);

	/**
	 * Attach stream as attribute to metaobject identified by tx
	 * 
	 * @param tx transaction context
	 * @param stream stream to attach as attribute to metaobject
	 * @return true if attach stream operation was handled
	 */
	public boolean attach(Transaction tx, MetaObject metaObject, InputStream stream);

	/** Attaches and gets output stream as attribute to metaobject identified by tx
	 * 
	 * @param tx transaction context
	 * @param metaObject value of the meta-object requesting attach
	 * @return attached output stream 
	 */
	public OutputStream attach(Transaction tx, MetaObject metaObject);
	
	/**
	 * Serialize metaobject identified by tx and mergedValue from storage
	 * 
	 * @param tx transaction context
	 * @return input stream if metaobject exists, otherwise null
	 */
	public InputStream serialize(Transaction tx, MetaObject result);

	/**
	 * Serialize metaobject identified by tx and mergedValue from storage
	 * 
	 * @param tx transaction context
	 * @return true if serialize operation was handled (was OK) 
	 */
	public boolean serialize(Transaction tx, MetaObject result, OutputStream output);
	
	/**
	 * Called if the store transaction context was closed normally
	 * 
	 * @param tx transaction context
	 */
	public void commit(Transaction tx);
	
	/**
	 * Called when the store transaction context was closed with an exception
	 * 
	 * @param tx transaction context
	 */
	public void rollback(Transaction tx);
		
}
