/*
 * Shared machinery for a meta-object store. It checks arguments for load and count, answers a few
 * meta-model queries from built-in data, and offers overloads that open their own transaction when
 * none is given. It also fans work out to registered store adapters, id generators and listeners.
 * Subclasses supply transactions and the actual persistence through the abstract loadImpl,
 * countImpl, store, remove and modelChange* methods. The protected invokeAdapter* and
 * callListeners helpers let subclasses run the adapters and notify listeners. The container
 * registers itself as a store listener, so stored, updated and removed objects of model 1 become
 * modelChange* calls.
 */
package org.belbelia.metaobject.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.belbelia.AttributeSet;
import org.belbelia.Context;
import org.belbelia.Log;
import org.belbelia.MetaStoreException;
import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectContainer;
import org.belbelia.metaobject.MetaObjectMetaModel;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.MetaObjectUtil;
import org.belbelia.metaobject.StoreAdapter;
import org.belbelia.metaobject.StoreIdGenerator;
import org.belbelia.metaobject.StoreListener;
import org.belbelia.metaobject.Transaction;
import org.belbelia.metaobject.TransactionListener;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;
import org.belbelia.metaobject.model.Element;
import org.belbelia.metaobject.model.MetaObjectModel;
import org.belbelia.metaobject.model.PartOf;

/**
 * Abstract implementation of a <code>MetaObjectContainer</code>, offering an adapter API
 * for the <code>StoreAdapter</code> interface as well as the <code>StoreIdGenerator</code>
 * interface.
 *  
 */
public abstract class MetaObjectContainerImpl implements MetaObjectContainer, StoreListener, Serializable {

	private static final long serialVersionUID = -3474186119611669941L;

	/**
	 * Built lazily by getMetaObjectMetaModel and cleared by close, so it can be rebuilt after a
	 * close.
	 */
	private MetaObjectMetaModel metaObjectMetaModel;

	/**
	 * Id generators in newest-first order, because addStoreIdGenerator inserts at index 0;
	 * assignUniqueId asks them in this order.
	 */
	private Vector generators = new Vector();
	/**
	 * Adapters in registration order. The order matters for invokeAdapterLoad, where each adapter
	 * receives the previous adapter's result, and for attach and serialize, where the first
	 * adapter that handles the request wins.
	 */
	protected Vector metaObjectStoreAdapters = new Vector();
	protected Vector metaObjectTransactionListeners = new Vector();
	protected Vector metaObjectStoreListeners = new Vector();
	protected String storeId = null;
	/**
	 * Stays null unless the property container.common.singletransactionperthread is exactly
	 * "true"; the default value is "false".
	 */
	protected HashSet transactionThreadIds = null;
	
	/**
	 * Any value other than "true" for the single-transaction-per-thread property leaves
	 * transactionThreadIds null. The store id joins the string forms of two separately generated
	 * unique ids. The container then registers itself as a listener, so its own inserts, updates
	 * and removals feed the metaObject*Event handlers further down.
	 */
	public MetaObjectContainerImpl(Properties props) {
		if ("true".equals(props.getProperty("container.common.singletransactionperthread", "false")))
			transactionThreadIds = new HashSet();
		// Field initializers run before this body, so storeId is still null here and an id is
		// always generated.
		if (storeId == null)
			storeId = BelbeLia.valueToString(BelbeLia.UNIQUE_ID, new Long(BelbeLia.generateUniqueId()))
					+ BelbeLia.valueToString(BelbeLia.UNIQUE_ID, new Long(BelbeLia.generateUniqueId()));
		addStoreListener(this);
	}

	/**
	 * Only objects whose instance id is still 0 get an id; an object that already has a non-zero
	 * id is left unchanged.
	 */
	protected void assignUniqueId(Transaction tx, MetaObjectImpl metaObject) {
		if (metaObject.__instanceRef.getInstanceId()==0L) {
			Iterator it = generators.iterator();
			long id = 0;
			// The first generator that returns a non-zero id wins and the rest are skipped. For
			// example, with generators [B, A] where B returns 0 and A returns 42, the reference
			// gets id 42.
			while (it.hasNext()) {
				StoreIdGenerator generator = (StoreIdGenerator)it.next();
				if ((id = generator.generate(tx, metaObject.ref().typeRef()))!= 0L) {
					metaObject.__instanceRef = new Reference(metaObject.__instanceRef, id);
					return;
				}
			}
			// Reached only when there are no generators or every generator returned 0;
			// BelbeLia.generateUniqueId then supplies the id.
			metaObject.__instanceRef = new Reference(metaObject.__instanceRef, BelbeLia.generateUniqueId());
		}
	}

    /**
     * Loops by index instead of using an iterator. An adapter removed by another thread between
     * size() and elementAt() causes an ArrayIndexOutOfBoundsException, which is caught so that
     * index is skipped rather than the loop failing. Null entries are skipped as well. The same
     * pattern appears in every adapter and listener loop below.
     */
    protected final void invokeAdapterNewTx(Transaction tx) {
    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
    		StoreAdapter adapter;
    		try {
    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
    			if (adapter==null) continue;
    		} catch (ArrayIndexOutOfBoundsException e) {
    			continue;
    		}
    		adapter.newTx(tx);
    	}
    }

    /**
     * Commit goes to every registered adapter in registration order; an exception thrown by one
     * adapter ends the loop for the rest.
     */
    protected final void invokeAdapterCommit(Transaction tx) {
    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
    		StoreAdapter adapter;
    		try {
    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
    			if (adapter==null) continue;
    		} catch (ArrayIndexOutOfBoundsException e) {
    			continue;
    		}
    		adapter.commit(tx);
    	}
    }

    protected final void invokeAdapterRollback(Transaction tx) {
    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
    		StoreAdapter adapter;
    		try {
    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
    			if (adapter==null) continue;
    		} catch (ArrayIndexOutOfBoundsException e) {
    			continue;
    		}
    		adapter.rollback(tx);
    	}
    }
    
    /**
     * Loads each object separately through the single-object overload and returns the results in a
     * new list, in the iteration order of the input.
     */
    protected final Collection invokeAdapterLoad(Transaction tx, Collection metaObjects) {
    	Iterator moIt = metaObjects.iterator();
    	Collection c = new ArrayList();
    	
    	while (moIt.hasNext()) c.add(invokeAdapterLoad(tx, (MetaObject)moIt.next()));
    	return c;
    }

    /**
     * Adapters work on a duplicate, so the caller's object is never passed to them directly. Each
     * adapter's result becomes the next adapter's input: with adapters A then B, the result is
     * B.load(tx, A.load(tx, copy)). With no adapters the plain duplicate is returned.
     */
    protected final MetaObject invokeAdapterLoad(Transaction tx, MetaObject mo) {
    	MetaObject loaded = mo.duplicate();
    	    	
    	if (metaObjectStoreAdapters.size()==0) return loaded;
    	    	
    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
    		StoreAdapter adapter;
    		try {
    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
    			if (adapter==null) continue;
    		} catch (ArrayIndexOutOfBoundsException e) {
    			continue;
    		}
    		loaded = adapter.load(tx, loaded);
    	}

    	return loaded;
    }
    
    /**
     * Returns true with no adapters. Because &= does not short-circuit, every adapter is still
     * called after one has returned false. For example, answers true, false, true give false.
     */
    protected final boolean invokeAdapterStore(Transaction tx, MetaObject metaObject) {
    	if (metaObjectStoreAdapters.size()==0) return true;
    	
    	boolean confirm = true;
    	
    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
    		StoreAdapter adapter;
    		try {
    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
    			if (adapter==null) continue;
    		} catch (ArrayIndexOutOfBoundsException e) {
    			continue;
    		}
    		confirm &= adapter.store(tx, metaObject);
    	}

    	return confirm;
    }

    /**
     * Same combination as invokeAdapterStore. An empty adapter list leaves confirm true, so the
     * method returns true.
     */
    protected final boolean invokeAdapterRemove(Transaction tx, Reference ref) {
    	boolean confirm = true;
    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
    		StoreAdapter adapter;
    		try {
    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
    			if (adapter==null) continue;
    		} catch (ArrayIndexOutOfBoundsException e) {
    			continue;
    		}
    		confirm &= adapter.remove(tx, ref);
    	}
        
        return confirm;
    }
    
    /**
     * Store listeners are told about inserts, updates and removals only when the matching
     * collection is non-empty, and in that order. Transaction listeners are always called, even
     * when all collections are empty. A RuntimeException from one listener is logged and
     * swallowed, so the remaining listeners still run.
     */
    protected final void callListeners(long transactionId, Collection inserted, Collection updatedFrom, Collection updatedTo, Collection removed, Context context) {
    	int i;
    	if (inserted.size()>0)
	    	for (i=0;i<metaObjectStoreListeners.size();i++) {
	    		StoreListener listener;
	    		try {
	    			listener = (StoreListener)metaObjectStoreListeners.elementAt(i);
	    			if (listener==null) continue;
	    		} catch (ArrayIndexOutOfBoundsException e) {
	    			continue;
	    		}
	    		try {
	    			listener.metaObjectInsertedEvent(this, inserted, context);
	    		} catch (RuntimeException e) {
	    			Log.severe(getClass().getName(), e);
	    		}
	    	}
    	// The update event is gated on updatedFrom, but listeners receive updatedTo first and
    	// updatedFrom second, matching metaObjectUpdatedEvent's (metaObjects, prevMetaObjects)
    	// parameter order.
    	if (updatedFrom.size()>0)
	    	for (i=0;i<metaObjectStoreListeners.size();i++) {
	    		StoreListener listener;
	    		try {
	    			listener = (StoreListener)metaObjectStoreListeners.elementAt(i);
	    			if (listener==null) continue;
	    		} catch (ArrayIndexOutOfBoundsException e) {
	    			continue;
	    		}
	    		try {
		    		listener.metaObjectUpdatedEvent(this, updatedTo, updatedFrom, context);
	    		} catch (RuntimeException e) {
	    			Log.severe(getClass().getName(), e);
	    		}
	    	}
    	if (removed.size()>0)
	    	for (i=0;i<metaObjectStoreListeners.size();i++) {
	    		StoreListener listener;
	    		try {
	    			listener = (StoreListener)metaObjectStoreListeners.elementAt(i);
	    			if (listener==null) continue;
	    		} catch (ArrayIndexOutOfBoundsException e) {
	    			continue;
	    		}
	    		try {
	    			listener.metaObjectRemovedEvent(this, removed, context);
	    		} catch (RuntimeException e) {
	    			Log.severe(getClass().getName(), e);
	    		}
	    	}
    	
    	for (i=0;i<metaObjectTransactionListeners.size();i++) {
    		TransactionListener listener;
    		try {
    			listener = (TransactionListener)metaObjectTransactionListeners.elementAt(i);
    			if (listener==null) continue;
    		} catch (ArrayIndexOutOfBoundsException e) {
    			continue;
    		}
    		try {
    			listener.transactionResult(this, transactionId, inserted, updatedFrom, updatedTo, removed);
    		} catch (RuntimeException e) {
    			Log.severe(getClass().getName(), e);
    		}
    	}
    }

	/**
	 * Shared checks and special cases behind the transactional collection load. Length -1 is what
	 * the calls here pass to request everything; any length below -1 or negative offset is
	 * rejected. The parent must be either void or a model reference that is not a plain type
	 * reference, meaning a model or an instance. A content request needs a parent. A given typeRef
	 * must be a type and not an instance, and a criterion is only accepted together with a
	 * typeRef.
	 */
	protected final Collection loadCommon(Transaction tx, Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criterion, int offset, int length, String order) {
		if (length<-1 || offset < 0) throw new MetaStoreException(MetaStoreException.INVALID_PARAMETER);		
		if (!parentInstanceOrModelOrNullRef.isVoidRef() && !(parentInstanceOrModelOrNullRef.isModelRef() && (!parentInstanceOrModelOrNullRef.isTypeRef() || parentInstanceOrModelOrNullRef.isInstanceRef())))
			throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_OR_INSTANCE_REFERENCE_AS_PARENT);
		
		if (content && (parentInstanceOrModelOrNullRef.isVoidRef())) throw new MetaStoreException(MetaStoreException.NO_CONTENT_REQUEST_ALLOWED_WITHOUT_PARENT_PARAMETER);
		if (typeRef!=null) {
			if (!typeRef.isTypeRef() || typeRef.isInstanceRef())
				throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
		}
		else if (criterion!=null) throw new MetaStoreException(MetaStoreException.NO_CRITERIA_ALLOWED_WITHOUT_TYPE_PARAMETER);
		// With no type, each type the meta model lists as contained in the parent is loaded in
		// full (offset 0, length -1). Offset and length are then applied once over the
		// concatenated result. For example, types holding 3 and 8 objects with offset 5 and length
		// 10 give elements 5 to 10 of the 11 combined. Criterion is always null here, because the
		// check above throws otherwise.
		if (typeRef==null) {
			if (parentInstanceOrModelOrNullRef.isVoidRef()) throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_OR_INSTANCE_REFERENCE_AS_PARENT);
			Vector result = new Vector();
			/*
			 * get types
			 */
	        MetaObjectMetaModel model = getMetaObjectMetaModel();
	        Reference[] subTypes = model.getContainedTypes(parentInstanceOrModelOrNullRef);
	        for (int i=0;i<subTypes.length;i++) {
	        	result.addAll(loadCommon(tx, parentInstanceOrModelOrNullRef, subTypes[i], content, criterion, 0, -1, order));
	        }
			return MetaObjectUtil.filter(this, tx, result, null, offset, length, null);
		}
		// Asking for the MetaObject type inside the meta-model model instance (id 1) is answered
		// from four built-in type descriptors, for MetaObjectModel, MetaObject, PartOf and
		// Element, without calling loadImpl. The list is returned as built, with offset, length
		// and order not applied. count returns the matching fixed value 4.
		if (new Reference(MetaObjectModel.typeRef(), 1L).equals(parentInstanceOrModelOrNullRef)) {
			if (org.belbelia.metaobject.model.MetaObject.typeRef().equals(typeRef)) {
				Vector result = new Vector();
				
				org.belbelia.metaobject.model.MetaObject mo = new org.belbelia.metaobject.model.MetaObject(-4603008600219574320L);
				mo.move(new Reference(MetaObjectModel.typeRef(), 1L));
				mo.setName(MetaObjectModel.typeRef().getType());
				mo.setCreationDate((Date)BelbeLia.stringToValue(BelbeLia.DATE_TIME, "2005-11-11T17:01:25"));
				result.addElement(mo);
				
				org.belbelia.metaobject.model.MetaObject mo1 = new org.belbelia.metaobject.model.MetaObject(-2446519500687462424L);
				mo1.move(new Reference(MetaObjectModel.typeRef(), 1L));
				mo1.setName(org.belbelia.metaobject.model.MetaObject.typeRef().getType());
				// The built-in MetaObject, PartOf and Element descriptors set maxOccurs to 0; the
				// MetaObjectModel descriptor does not set it.
				mo1.setMaxOccurs(0);
				mo1.setCreationDate((Date)BelbeLia.stringToValue(BelbeLia.DATE_TIME, "2005-11-11T17:01:26"));
				result.addElement(mo1);
				
				org.belbelia.metaobject.model.MetaObject mo2 = new org.belbelia.metaobject.model.MetaObject(-8599532947418285252L);
				mo2.move(new Reference(MetaObjectModel.typeRef(), 1L));
				mo2.setName(PartOf.typeRef().getType());
				mo2.setMaxOccurs(0);
				mo2.setCreationDate((Date)BelbeLia.stringToValue(BelbeLia.DATE_TIME, "2005-11-11T17:01:27"));
				result.addElement(mo2);
				
				org.belbelia.metaobject.model.MetaObject mo3 = new org.belbelia.metaobject.model.MetaObject(-3107266918697028856L);
				mo3.move(new Reference(MetaObjectModel.typeRef(), 1L));
				mo3.setName(Element.typeRef().getType());
				mo3.setMaxOccurs(0);
				mo3.setCreationDate((Date)BelbeLia.stringToValue(BelbeLia.DATE_TIME, "2005-11-11T17:01:28"));
				result.addElement(mo3);
				return result;
			}
		}

		// Every other validated request with a concrete type goes to the subclass.
		return loadImpl(tx, parentInstanceOrModelOrNullRef, typeRef, content, criterion, offset, length, order);
	}
	
	public String getStoreId() {
		return storeId;
	}
	
	public void open() {
	}
	
	/**
	 * Clearing the meta model makes the next getMetaObjectMetaModel call build a new
	 * MetaObjectMetaModelImpl for this container.
	 */
	public void close() {
		metaObjectMetaModel = null;
	}
	
	public void setMetaObjectMetaModel(MetaObjectMetaModel metaObjectMetaModel) {
		this.metaObjectMetaModel = metaObjectMetaModel;
	}
	
	/**
	 * Lazily creates a MetaObjectMetaModelImpl for this container unless one was set through
	 * setMetaObjectMetaModel.
	 */
	public MetaObjectMetaModel getMetaObjectMetaModel() {
		if (metaObjectMetaModel == null)
			metaObjectMetaModel = new MetaObjectMetaModelImpl(this);
		return metaObjectMetaModel;
	}
	
	/**
	 * Inserting at index 0 means the most recently added generator is asked first.
	 */
	public void addStoreIdGenerator(StoreIdGenerator generator) {
		generators.add(0, generator);
	}
	
	public void addStoreAdapter(StoreAdapter adapter) {
		metaObjectStoreAdapters.addElement(adapter);
	}

	public void removeStoreAdapter(StoreAdapter adapter) {
		metaObjectStoreAdapters.removeElement(adapter);
	}

	public void addStoreListener(StoreListener listener) {
		metaObjectStoreListeners.addElement(listener);
	}

	public void removeStoreListener(StoreListener listener) {
		metaObjectStoreListeners.removeElement(listener);
	}

	public void addTransactionListener(TransactionListener listener) {
		metaObjectTransactionListeners.addElement(listener);
	}

	public void removeTransactionListener(TransactionListener listener) {
		metaObjectTransactionListeners.removeElement(listener);
	}
	
	public abstract Transaction newTx();

	public abstract Transaction newTx(AttributeSet attributes);

	public abstract Transaction newTx(AttributeSet attributes, int isolation);

	/**
	 * Opens a throwaway transaction for a read; the transaction is rolled back rather than
	 * committed, and the finally block rolls back again on every path, including when the load
	 * throws.
	 */
	public final MetaObject load(Reference instanceRef) {
		Transaction tx = newTx();
		try {
	    	MetaObject result = load(tx, instanceRef);
	    	tx.rollback();
	    	return result;
		} finally {
			tx.rollback();
		}
	}

	public final Collection load(Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criterion, int offset, int length, String order) {
		Transaction tx = newTx();
		try {
    		Collection result = load(tx, parentInstanceOrModelOrNullRef, typeRef, content, criterion, offset, length, order);
    		tx.rollback();
    		return result;
		} finally {
			tx.rollback();
		}
	}
	
	/**
	 * A null transaction sends the call to the overload that manages its own transaction. That
	 * overload passes a real transaction back here, so the recursion ends after one step.
	 */
	public final MetaObject load(Transaction tx, Reference instanceRef) {
		return tx==null ? load(instanceRef) : loadImpl(tx, instanceRef);
	}

	/**
	 * With a transaction, a null parent is replaced by BelbeLia.defaultReference before loadCommon
	 * validates it.
	 */
	public final Collection load(Transaction tx, Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criterion, int offset, int length, String order) {
		return tx==null ? load(parentInstanceOrModelOrNullRef, typeRef, content, criterion, offset, length, order) : 
						  loadCommon(tx, parentInstanceOrModelOrNullRef==null ? BelbeLia.defaultReference : parentInstanceOrModelOrNullRef, typeRef, content, criterion, offset, length, order);
	}

	public final int count(Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criterion) {
		Transaction tx = newTx();
		try {
    		int result = count(tx, parentInstanceOrModelOrNullRef, typeRef, content, criterion);
    		tx.rollback();
    		return result;
		} finally {
			tx.rollback();
		}
	}

	/**
	 * Mirrors loadCommon's checks. Without a type it sums the counts of all contained types, and
	 * the MetaObject type inside the meta-model model instance 1 counts as the four built-in
	 * descriptors that loadCommon returns.
	 */
	public final int count(Transaction tx, Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criterion) {
		if (tx==null) return count(parentInstanceOrModelOrNullRef, typeRef, content, criterion);
		if (parentInstanceOrModelOrNullRef==null) parentInstanceOrModelOrNullRef = BelbeLia.defaultReference;
		if (!parentInstanceOrModelOrNullRef.isVoidRef() && !(parentInstanceOrModelOrNullRef.isModelRef() && (!parentInstanceOrModelOrNullRef.isTypeRef() || parentInstanceOrModelOrNullRef.isInstanceRef())))
			throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_OR_INSTANCE_REFERENCE_AS_PARENT);
		
		if (content && (parentInstanceOrModelOrNullRef.isVoidRef())) throw new MetaStoreException(MetaStoreException.NO_CONTENT_REQUEST_ALLOWED_WITHOUT_PARENT_PARAMETER);
		if (typeRef!=null) {
			if (!typeRef.isTypeRef() || typeRef.isInstanceRef())
				throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
		}
		else if (criterion!=null) throw new MetaStoreException(MetaStoreException.NO_CRITERIA_ALLOWED_WITHOUT_TYPE_PARAMETER);
		
		if (typeRef==null) {
			if (parentInstanceOrModelOrNullRef.isVoidRef()) throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_OR_INSTANCE_REFERENCE_AS_PARENT);
			int result = 0;
			/*
			 * get types
			 */
	        MetaObjectMetaModel model = getMetaObjectMetaModel();
	        Reference[] subTypes = model.getContainedTypes(parentInstanceOrModelOrNullRef);
	        for (int i=0;i<subTypes.length;i++) {
	        	result += count(tx, parentInstanceOrModelOrNullRef, subTypes[i], content, criterion);
	        }
			return result;
		}
		if (new Reference(MetaObjectModel.typeRef(), 1L).equals(parentInstanceOrModelOrNullRef)) {
			if (org.belbelia.metaobject.model.MetaObject.typeRef().equals(typeRef)) {
				return 4;
			}
		}
		return countImpl(tx, parentInstanceOrModelOrNullRef, typeRef, content, criterion);
	}

	/**
	 * Implemented by the subclass; the collection and transaction-less store overloads all end
	 * here.
	 */
	public abstract void store(Transaction tx, MetaObject metaObject);

	/**
	 * Stores the collection in one new transaction and commits it only if every store returns
	 * normally. The finally rollback also runs after the commit, and undoes the work when an
	 * exception escapes.
	 */
	public final void store(Collection metaObjects) {
		Transaction tx = newTx();
		try {
			store(tx, metaObjects);
			tx.commit();
		} finally {
			tx.rollback();
		}
	}

	public final void store(MetaObject metaObject) {
		Transaction tx = newTx();
		try {
			store(tx, metaObject);
			tx.commit();
		} finally {
			tx.rollback();
		}
	}

	/**
	 * Objects are stored in the order returned by MetaObjectUtil.orderByPartOf, derived from
	 * part-of relations, not in the caller's order.
	 */
	public final void store(Transaction tx, Collection metaObjects) {
		Iterator moIt = MetaObjectUtil.orderByPartOf(metaObjects, false).iterator();
		while (moIt.hasNext()) {
			store(tx, (MetaObject)moIt.next());
		}
	}

	/**
	 * Public removals always pass invokeAdapter true, so the subclass's remove runs with adapters
	 * enabled.
	 */
	public final void remove(Reference reference) {
		Transaction tx = newTx();
		try {
			remove(tx, reference, true);
			tx.commit();
		} finally {
			tx.rollback();
		}
	}

	/**
	 * Removes by the object's reference only, so the subclass's remove acts on that reference and
	 * not on the given object's field values.
	 */
	public final void remove(MetaObject metaObject) {
		remove(metaObject.ref());
	}

	public final void remove(Collection metaObjects) {
		Transaction tx = newTx();
		try {
			remove(tx, metaObjects, true);
			tx.commit();
		} finally {
			tx.rollback();
		}
	}

	/**
	 * Overridable; removes every object that matches the parent, type and criterion in one new
	 * transaction.
	 */
	public void remove(Reference parent, Reference typeRef, MetaObjectCriterion criterion) {
		Transaction tx = newTx();
		try {
			remove(tx, parent, typeRef, criterion, true);
			tx.commit();
		} finally {
			tx.rollback();
		}
	}

	public void remove(Transaction tx, Reference metaObject) {
		if (tx==null) remove(metaObject);
		else remove(tx, metaObject, true);
	}

	public final void remove(Transaction tx, MetaObject metaObject) {
		if (tx==null) remove(metaObject);
		else remove(tx, metaObject.ref(), true);
	}

	/**
	 * Unlike store(Transaction, Collection), removal follows the collection's own iteration order
	 * without part-of ordering.
	 */
	public final void remove(Transaction tx, Collection metaObjects) {
		if (tx==null) remove(metaObjects);
		else {
			Iterator moIt = metaObjects.iterator();
			while (moIt.hasNext()) {
				remove(tx, (MetaObject)moIt.next(), true);
			}
		}
	}

	public void remove(Transaction tx, Reference parent, Reference typeRef, MetaObjectCriterion criterion) {
		if (tx==null) remove(parent, typeRef, criterion);
		else remove(tx, parent==null ? BelbeLia.defaultReference : parent, typeRef, criterion, true);
	}
	
	protected final void remove(Transaction tx, MetaObject metaObject, boolean invokeAdapter) {
		remove(tx, metaObject.ref(), invokeAdapter);
	}

	protected final void remove(Transaction tx, Collection metaObjects, boolean invokeAdapter) {
		Iterator moIt = metaObjects.iterator();
		while (moIt.hasNext()) {
			remove(tx, (MetaObject)moIt.next(), invokeAdapter);
		}
	}
	
	/**
	 * Finds the targets through load (content false, whole range, no order) and removes each one
	 * by reference. The load therefore applies the same validation rules as loadCommon.
	 */
	protected void remove(Transaction tx, Reference parent, Reference typeRef, MetaObjectCriterion criterion, boolean invokeAdapter) {
		remove(tx, load(tx, parent, typeRef, false, criterion, 0, -1, null), invokeAdapter);
	}

	/**
	 * A null result from getContainedTypes leaves nothing to remove. Each type is loaded and
	 * removed through the transaction-less overloads, so each type gets its own transaction, and a
	 * failure partway leaves earlier types already removed.
	 */
	public void removeAll(Reference modelRef) {
        Reference[] types = getMetaObjectMetaModel().getContainedTypes(modelRef);
        if (types!=null) {
        	for (int i=0;i<types.length;i++) {
        		remove(load((Reference)null, types[i], false, null, 0, -1, null));
        	}
        }        
	}

	/**
	 * Subclass primitive that removes one instance; invokeAdapter tells it whether to run the
	 * store adapters.
	 */
	protected abstract void remove(Transaction tx, Reference instanceRef, boolean invokeAdapter);

	/**
	 * The two-argument forms pass a null transaction, so the transactional overload creates and
	 * later rolls back its own transaction.
	 */
	public OutputStream attach(MetaObject metaObject) {
		return attach(null, metaObject);
	}

	public boolean attach(MetaObject metaObject, InputStream in) {
		return attach(null, metaObject, in);
	}

	/**
	 * A transaction whose owning container has a different hash code from this one is rejected.
	 * The first adapter that returns a non-null stream wins. Null is returned when no adapter
	 * supplies a stream, including when there are no adapters.
	 */
	public OutputStream attach(Transaction tx, MetaObject metaObject) {
		boolean commit = false;
		if (tx==null) {
			tx = newTx();
			commit = true;
		}
		try {
			if (((TransactionImpl)tx).container.hashCode()!=this.hashCode())
				throw new MetaStoreException("transaction was created for another store instance");
	    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
	    		StoreAdapter adapter;
	    		try {
	    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
	    		} catch (ArrayIndexOutOfBoundsException e) {
	    			continue;
	    		}
				OutputStream out = adapter.attach(tx, metaObject);
				if (adapter!=null && out!=null) return out;
			}
		} finally {
			// The local flag is true only when this call created the transaction; such a
			// transaction is rolled back on every path, and a caller-supplied transaction is left
			// untouched.
			if (commit) tx.rollback();
		}
        return null;
	}

	/**
	 * Offers the stream to each adapter in turn until one accepts it. A transaction created here
	 * is committed only on that success; the finally block rolls it back in every case.
	 */
	public boolean attach(Transaction tx, MetaObject metaObject, InputStream in) {
		boolean commit = false;
		if (tx==null) {
			tx = newTx();
			commit = true;
		}
		try {
			if (((TransactionImpl)tx).container.hashCode()!=this.hashCode())
				throw new MetaStoreException("transaction was created for another store instance");
	    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
	    		StoreAdapter adapter;
	    		try {
	    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
	    		} catch (ArrayIndexOutOfBoundsException e) {
	    			continue;
	    		}
				if (adapter!=null && adapter.attach(tx, metaObject, in)) {
					if (commit) tx.commit();
					return true;
				}
			}
		} finally {
			if (commit) tx.rollback();
		}
        return false;
	}

	/**
	 * Wraps serialize(tx, metaObject) in its own transaction. A null result from every adapter is
	 * returned as null.
	 */
	public InputStream serialize(MetaObject metaObject) {
		Transaction tx = newTx();
		try {
			InputStream in = serialize(tx, metaObject);
			tx.commit();
			return in;
		} finally {
			tx.rollback();
		}
	}

	public boolean serialize(MetaObject metaObject, OutputStream out) {
		Transaction tx = newTx();
		try {
			boolean result = serialize(tx, metaObject, out);
			tx.commit();
			return result;
		} finally {
			tx.rollback();
		}
	}


	/**
	 * Unlike attach, no check is made that the transaction belongs to this container. The first
	 * non-null stream from an adapter is returned, and null is returned if none produces one.
	 */
	public InputStream serialize(Transaction tx, MetaObject metaObject) {
		boolean commit = false;
		if (tx==null) {
			tx = newTx();
			commit = true;
		}
		try {
	    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
	    		StoreAdapter adapter;
	    		try {
	    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
	    		} catch (ArrayIndexOutOfBoundsException e) {
	    			continue;
	    		}
				InputStream in = adapter!=null ? adapter.serialize(tx, metaObject) : null;
				if (in!=null) return in;
			}
		} finally {
			if (commit) tx.rollback();
		}
        return null;
	}

	/**
	 * Returns true as soon as one adapter reports that it wrote the object to out; later adapters
	 * are not asked.
	 */
	public boolean serialize(Transaction tx, MetaObject metaObject, OutputStream out) {
		boolean commit = false;
		if (tx==null) {
			tx = newTx();
			commit = true;
		}
		try {
	    	for (int i=0;i<metaObjectStoreAdapters.size();i++) {
	    		StoreAdapter adapter;
	    		try {
	    			adapter = (StoreAdapter)metaObjectStoreAdapters.elementAt(i);
	    		} catch (ArrayIndexOutOfBoundsException e) {
	    			continue;
	    		}
				if (adapter!=null && adapter.serialize(tx, metaObject, out)) return true;
			}
		} finally {
			if (commit) tx.rollback();
		}
        return false;
	}

	/**
	 * Subclass lookup of a single instance; public single-object loads reach it only with a
	 * non-null transaction.
	 */
	protected abstract MetaObject loadImpl(Transaction tx, Reference instanceRef);

	/**
	 * Receives only requests that already passed loadCommon's checks, always with a concrete type
	 * and never the built-in descriptor case.
	 */
	protected abstract Collection loadImpl(Transaction tx, Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criterion, int offset, int length, String order);

	protected abstract int countImpl(Transaction tx, Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criterion);

    /**
     * Hooks called from the metaObject*Event handlers when objects of the meta-model model (id 1)
     * are stored, updated or removed. They let a subclass adapt its storage to type, element and
     * part-of changes.
     */
    protected abstract void modelChangeUpdateMetaObjectModel(MetaObjectModel metaObjectModel);

    protected abstract void modelChangeUpdateMetaObject(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject,
    										   Reference prevTypeRef, org.belbelia.metaobject.model.MetaObject prevMetaObject);

    protected abstract void modelChangeUpdatePartOf(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject, PartOf partOf);

    protected abstract void modelChangeUpdateElement(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject,
    										Element element, Element prevElement);
    
    protected abstract void modelChangeStoreMetaObjectModel(MetaObjectModel metaObjectModel);

    protected abstract void modelChangeStoreMetaObject(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject);

    protected abstract void modelChangeStorePartOf(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject, PartOf partOf);

    protected abstract void modelChangeStoreElement(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject, Element element);

    protected abstract void modelChangeRemoveMetaObjectModel(MetaObjectModel metaObjectModel);

    protected abstract void modelChangeRemoveMetaObject(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject);

    protected abstract void modelChangeRemovePartOf(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject, PartOf partOf);

    protected abstract void modelChangeRemoveElement(Reference typeRef, org.belbelia.metaobject.model.MetaObject metaObject, Element element);
    
	/**
	 * Handles only objects whose model id is 1, meaning the meta-model's own objects. For a
	 * MetaObject descriptor, the target type is made from the model id the meta model resolves for
	 * the descriptor, plus the descriptor's name. For Element and PartOf, the owning descriptor is
	 * loaded through partOf() in a separate transaction, and the target type is derived from it.
	 * An exception from a hook is not caught here, but callListeners logs and swallows it.
	 */
	public void metaObjectInsertedEvent(MetaObjectStore container, Collection metaObjects, Context txContext) {
		Iterator moIt = metaObjects.iterator();
		while (moIt.hasNext()) {
			MetaObject metaObject = (MetaObject)moIt.next();
			if (metaObject.ref().getModelId()==1L) {
				Reference typeRef = metaObject.ref().typeRef();
				if (typeRef.equals(MetaObjectModel.typeRef())) {
					modelChangeStoreMetaObjectModel(MetaObjectModel.castMetaObjectModel(metaObject));
				}
				else if (typeRef.equals(org.belbelia.metaobject.model.MetaObject.typeRef())) {
					Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject));
					Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject).getName());
					modelChangeStoreMetaObject(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject));
				}
				else if (typeRef.equals(Element.typeRef())) {
					MetaObject elementMetaObject = load(metaObject.partOf());
					Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject));
					Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject).getName());
					modelChangeStoreElement(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject), Element.castElement(metaObject));
				}
				else if (typeRef.equals(PartOf.typeRef())) {
					MetaObject partOfMetaObject = load(metaObject.partOf());
					Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject));
					Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject).getName());
					modelChangeStorePartOf(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject), PartOf.castPartOf(metaObject));
				}
			}
		}
	}

	/**
	 * Same dispatch as the insert handler. Any Throwable while resolving or calling a hook is
	 * logged as a warning and that object is skipped, so one object that cannot be resolved does
	 * not stop the others.
	 */
	public void metaObjectRemovedEvent(MetaObjectStore container, Collection metaObjects, Context txContext) {
		Iterator moIt = metaObjects.iterator();
		while (moIt.hasNext()) {
			MetaObject metaObject = (MetaObject)moIt.next();
			if (metaObject.ref().getModelId()==1L) {
				try {
					Reference typeRef = metaObject.ref().typeRef();
					if (typeRef.equals(MetaObjectModel.typeRef())) {
						modelChangeRemoveMetaObjectModel(MetaObjectModel.castMetaObjectModel(metaObject));
					}
					else if (typeRef.equals(org.belbelia.metaobject.model.MetaObject.typeRef())) {
						Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject));
						Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject).getName());
						modelChangeRemoveMetaObject(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject));
					}
					else if (typeRef.equals(Element.typeRef())) {
						MetaObject elementMetaObject = load(metaObject.partOf());
						Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject));
						Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject).getName());
						modelChangeRemoveElement(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject), Element.castElement(metaObject));
					}
					else if (typeRef.equals(PartOf.typeRef())) {
						MetaObject partOfMetaObject = load(metaObject.partOf());
						Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject));
						Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject).getName());
						modelChangeRemovePartOf(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject), PartOf.castPartOf(metaObject));
					}
				} catch (Throwable e) {
					Log.warning(getClass().getName(), "could not resolve " + metaObject.ref() + " for remove");
				}
			}
		}
	}

	/**
	 * Pairs each updated object with the previous state at the same position, so both collections
	 * must have the same size and order; a shorter previous collection makes poIt.next() throw
	 * NoSuchElementException. For MetaObject descriptors, the old and new target types are derived
	 * separately, so a change of name or model reaches the hook as two different references.
	 */
	public void metaObjectUpdatedEvent(MetaObjectStore container, Collection metaObjects, Collection prevMetaObjects, Context txContext) {
		Iterator moIt = metaObjects.iterator();
		Iterator poIt = prevMetaObjects.iterator();
		while (moIt.hasNext()) {
			MetaObject metaObject = (MetaObject)moIt.next();
			MetaObject prevMetaObject = (MetaObject)poIt.next();
			if (metaObject.ref().getModelId()==1L) {
				Reference typeRef = metaObject.ref().typeRef();
				if (typeRef.equals(MetaObjectModel.typeRef())) {
					modelChangeUpdateMetaObjectModel(MetaObjectModel.castMetaObjectModel(metaObject));
				}
				else if (typeRef.equals(org.belbelia.metaobject.model.MetaObject.typeRef())) {
					Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject));
					Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject).getName());
					Reference prevModifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(prevMetaObject));
					Reference prevTargetType = new Reference(prevModifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(prevMetaObject).getName());
					modelChangeUpdateMetaObject(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(metaObject), prevTargetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(prevMetaObject));
				}
				else if (typeRef.equals(Element.typeRef())) {
					MetaObject elementMetaObject = load(metaObject.partOf());
					Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject));
					Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject).getName());
					modelChangeUpdateElement(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(elementMetaObject), Element.castElement(metaObject), Element.castElement(prevMetaObject));
				}
				else if (typeRef.equals(PartOf.typeRef())) {
					// The PartOf hook receives only the new part-of value; prevMetaObject is read
					// but not passed on in this branch.
					MetaObject partOfMetaObject = load(metaObject.partOf());
					Reference modifiedTypeRef = getMetaObjectMetaModel().getTypeRef(org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject));
					Reference targetType = new Reference(modifiedTypeRef.getModelId(), org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject).getName());
					modelChangeUpdatePartOf(targetType, org.belbelia.metaobject.model.MetaObject.castMetaObject(partOfMetaObject), PartOf.castPartOf(metaObject));
				}
			}
		}
	}
	
}
