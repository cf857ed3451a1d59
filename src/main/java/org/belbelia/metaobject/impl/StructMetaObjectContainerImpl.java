/*
 * Keeps committed meta objects in memory and answers transactional reads and writes over them.
 * Each committed object sits in a node that is indexed three ways: by instance id, by its type and
 * every supertype, and in a tree of parent and child sets rooted at rootNodes and built from
 * partOf. Reads merge the transaction's pending stored objects with committed nodes, skipping
 * nodes the transaction has removed or overridden, and hand out duplicates rather than the stored
 * copies. The commit methods change the three indexes together under the container's monitor. A
 * flag guarded by a separate mutex lets only one serializable transaction hold the lock at a time.
 */
package org.belbelia.metaobject.impl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import org.belbelia.AttributeSet;
import org.belbelia.DefaultAttributeSet;
import org.belbelia.Log;
import org.belbelia.MetaStoreException;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectMetaModel;
import org.belbelia.metaobject.MetaObjectUtil;
import org.belbelia.metaobject.Transaction;
import org.belbelia.metaobject.TransactionNotSerializableException;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;
import org.belbelia.metaobject.model.Element;
import org.belbelia.metaobject.model.MetaObjectModel;
import org.belbelia.metaobject.model.PartOf;

public class StructMetaObjectContainerImpl extends MetaObjectContainerImpl implements Serializable {
  
  private static final long serialVersionUID = 736555606500016919L;
  
  /**
   * Keys are instance ids boxed as Long. In this class this map, nodeByType and rootNodes are read
   * and changed only inside synchronized(this) blocks.
   */
  private HashMap nodeById = new HashMap(); 
  /**
   * Maps a type reference to the set of nodes of that type or of any subtype, because
   * addNodeByType also files each node under all its supertypes. Sets are created lazily and the
   * map never drops an entry.
   */
  private HashMap nodeByType = new HashMap();
  /**
   * Holds nodes whose partOf is the void reference. A node with a parent is kept in that parent's
   * childs set instead, so commitStoreInternal places each node in one set of the tree.
   */
  private HashSet rootNodes = new HashSet();
  
  /**
   * True while a serializable transaction holds the lock. It is read and written only while
   * holding transaction_serializable_lock_mutex.
   */
  private volatile boolean transaction_serializable_lock = false;
  /**
   * A distinct object per container, used only as the monitor for wait and notify on the
   * serializable lock flag.
   */
  private String transaction_serializable_lock_mutex = new String();
  
  /**
   * Equality and hash come from metaObject.ref(), so node sets deduplicate by reference. Replacing
   * metaObject with a copy that has the same ref keeps the node's set membership valid.
   */
  protected class MetaStoreNode implements Serializable {
    
    private static final long serialVersionUID = 8284951271091777424L;

    public HashSet childs = new HashSet();
    public MetaObject metaObject;
    
    public MetaStoreNode(MetaObject metaObject) {
      this.metaObject = metaObject;
    }
  
    public int hashCode() {
      return metaObject.ref().hashCode(); 
    }
    
    public boolean equals(Object o) {
      return metaObject.ref().equals(((MetaStoreNode)o).metaObject.ref());
    }
    
  }
  
  protected StructMetaObjectContainerImpl(Properties props) {
    super(props);
  }

  /**
   * Looks up by typeRef.typeRef(), so an instance reference and its type reference share one
   * entry. A missing entry is created and stored, so callers can add to or remove from the
   * returned set directly.
   */
  private HashSet getNodesByType(Reference typeRef) {
    Object o = nodeByType.get(typeRef.typeRef());
    if(o == null) {
      o = new HashSet();
      nodeByType.put(typeRef.typeRef(), o);
    }
    return (HashSet)o;
  }
  
  /**
   * An id of 0 means no instance and returns null without a lookup. Any other id is boxed to a
   * Long to match the nodeById keys.
   */
  private MetaStoreNode getNodeById(long id) {
    MetaStoreNode node = null;
    if(id == 0)
      node = null;
    else {
      Long l = new Long(id);
      node = (MetaStoreNode)nodeById.get(l);
    }
    
    return node;
  }
  
  /**
   * A void ref yields rootNodes. An instance ref yields that node's childs, or null if the node is
   * not committed. Any other kind of reference also yields null, which commitStoreInternal treats
   * as a missing parent.
   */
  private HashSet getChildNodes(Reference ref) {
    HashSet result = null;
    if(ref.isVoidRef())
      result = rootNodes;
    else if(ref.isInstanceRef()) {
      MetaStoreNode node = getNodeById(ref.getInstanceId());
      result = node == null ? null : node.childs;
    }
    return result;
  }
  
  /**
   * Example: for type C with supertypes B and A, the node is added to the sets for C, B and A, so
   * a query for A also finds it.
   */
  private void addNodeByType(Reference typeRef, MetaStoreNode node) {
    getNodesByType(typeRef).add(node);
    MetaObjectMetaModel mmobjModel = getMetaObjectMetaModel();
    Reference[] list = mmobjModel.getSuperTypes(typeRef);
    for(int i = 0; i < list.length; i++)
      getNodesByType(list[i]).add(node);
  }
  
  /**
   * The caller must pass the same type that was used at insert, or the node stays in some
   * supertype sets.
   */
  private void removeNodeByType(Reference typeRef, MetaStoreNode node) {
    getNodesByType(typeRef).remove(node);
    MetaObjectMetaModel mmobjModel = getMetaObjectMetaModel();
    Reference[] list = mmobjModel.getSuperTypes(typeRef);
    for(int i = 0; i < list.length; i++)
      getNodesByType(list[i]).remove(node);
  }
  
  /**
   * Drops the node from the id and type indexes. It detaches the node from its parent's set only
   * when removeFromParent is set. commitRemoveInternal passes false for children, whose parent is
   * being removed while its childs set is being iterated.
   */
  private void removeById(Long key, boolean removeFromParent) {
    synchronized(this) {
      MetaStoreNode removeFromNode = (MetaStoreNode)nodeById.get(key);
      if(removeFromNode != null) {
        if(removeFromParent) {
          HashSet parentList = rootNodes;
          // Uses the committed copy's partOf, not the caller's, to find the set that holds the
          // node.
          Reference r = removeFromNode.metaObject.partOf();
          if(r.isInstanceRef()) {
            MetaStoreNode parentListNode = (MetaStoreNode)nodeById.get(new Long(r.getInstanceId())); 
            if(parentListNode == null)
              throw new MetaStoreException(MetaStoreException.INNER_EXCEPTION);
            else
              parentList = parentListNode.childs;
          }
          
          parentList.remove(removeFromNode);
        }
        
        removeNodeByType(removeFromNode.metaObject.ref().typeRef(), removeFromNode);
        
        nodeById.remove(key);
      }
    }
  }
  
  /**
   * Works in two phases. First, the transaction's pending stored objects of the type are read
   * without the lock. Then the committed nodes of the type are read under the lock, skipping any
   * the transaction has removed or already stored. This way each reference appears once, and the
   * transaction's version wins. One query context is shared by all matches.
   */
  private Vector loadAllInternal(StructTransactionImpl stx, Reference typeRef, MetaObjectCriterion q) {
    AttributeSet queryContext = new DefaultAttributeSet();
    MetaObjectMetaModel mmobjModel = getMetaObjectMetaModel();
    Vector result = new Vector();  
    Enumeration e = stx.storedObjects.elements();
    while(e.hasMoreElements()) {
      MetaObject mo = (MetaObject)e.nextElement();
      if(mmobjModel.instanceOf(mo, typeRef))
        if(q == null || MetaObjectUtil.match(queryContext, this, stx, q, mo))
          result.addElement(mo.duplicate());
    }
    
    synchronized(this) {
      
      Iterator it = getNodesByType(typeRef).iterator();
      while(it.hasNext()) {
        MetaStoreNode node = (MetaStoreNode)it.next();
        MetaObject mo = node.metaObject;
        if(!stx.removedObjects.containsKey(mo.ref()) &&
           !stx.storedObjects.containsKey(mo.ref()))
          if(q == null || MetaObjectUtil.match(queryContext, this, stx, q, mo))
            result.add(mo.duplicate());
      }
      
    }
      
    return result;
  }
  
  /**
   * Rejects a null or non-type reference. Runs an unfiltered type scan, then leaves skip, num and
   * orderBy to MetaObjectUtil.filter.
   */
  private Collection loadAll(StructTransactionImpl stx, Reference typeRef, int skip, int num, String orderBy) {
    if(typeRef == null || !typeRef.isTypeRef())
      throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
    
    // The type named Reference in model 1 is refused here.
    if(typeRef.getModelId() == 1 && typeRef.getType().equals("Reference"))
      throw new MetaStoreException(MetaStoreException.NOT_IMPLEMENTED);
    
    Vector result = loadAllInternal(stx, typeRef, null);
    return MetaObjectUtil.filter(this, stx, result, null, skip, num, orderBy);
  }
  
  /**
   * Does not look at the transaction's removed or stored objects; loadImpl checks those first. The
   * copy is taken under the lock, but the adapter runs after the lock is released.
   */
  private MetaObject loadInternal(StructTransactionImpl stx, Reference instanceRef, boolean invokeAdapter) {
    
    MetaObject result = null;
    
    if(instanceRef == null || instanceRef.isVoidRef())
      result = null;
    else
      synchronized(this) {
        
        MetaStoreNode node = getNodeById(instanceRef.getInstanceId());
        if(node == null)
          result = null;
        else
          result = node.metaObject.duplicate();  
      }
    
    if(result != null && invokeAdapter)
      result = invokeAdapterLoad(stx, result);
    
    return result;
  }
  
  /**
   * A void parent goes to loadAll, which takes no criterion. For any other parent, matches from
   * the transaction's pending objects come first, then committed nodes the transaction has not
   * removed or overridden.
   */
  private Collection loadInternal(StructTransactionImpl stx, 
                                  Reference parentInstanceOrModelOrVoidRef, 
                                  MetaObjectCriterion q,
                                  Reference typeRef,
                                  int skip, 
                                  int num, 
                                  String orderBy) {
    if(!parentInstanceOrModelOrVoidRef.isVoidRef()) {
      
      Vector result = new Vector();
      AttributeSet queryContext = new DefaultAttributeSet();
      MetaObjectMetaModel mmobjModel = getMetaObjectMetaModel();
      
      Enumeration e = stx.storedObjects.elements();
      while(e.hasMoreElements()) {
        MetaObject mo = (MetaObject)e.nextElement();
        // Pending objects must be of the type and have partOf equal to the parent.
        if(mmobjModel.instanceOf(mo, typeRef)) 
          if((parentInstanceOrModelOrVoidRef.isVoidRef() || 
              parentInstanceOrModelOrVoidRef.equals(mo.partOf())))
            if(q == null || MetaObjectUtil.match(queryContext, this, stx, q, mo))
              result.addElement(mo.duplicate());
      }
      
      synchronized(this) {
        
        // A model reference keeps rootNodes. A missing parent instance gets an empty set, so no
        // committed objects are found.
        HashSet childrenOfParent = rootNodes;
        
        if(parentInstanceOrModelOrVoidRef.isInstanceRef()) {
          MetaStoreNode node = getNodeById(parentInstanceOrModelOrVoidRef.getInstanceId());
          childrenOfParent = node != null ? node.childs : new HashSet();
        }
        
        HashSet nodesOfType = getNodesByType(typeRef);

        // walk the smaller of the two candidate sets: children of the parent or all nodes of the type
        if(typeRef.getModelId() == 1 || childrenOfParent.size() < nodesOfType.size()) {
          Iterator it = childrenOfParent.iterator();
          while(it.hasNext()) {
            MetaStoreNode child = (MetaStoreNode)it.next();
            MetaObject mo = child.metaObject;
            if(mmobjModel.instanceOf(mo, typeRef)) {
              if(!stx.removedObjects.containsKey(mo.ref()) &&
                 !stx.storedObjects.containsKey(mo.ref()))
                if(q == null || MetaObjectUtil.match(queryContext, this, stx, q, mo))
                  result.add(mo.duplicate());
            }
          }          
        }
        else if(parentInstanceOrModelOrVoidRef.isInstanceRef()) {
          Iterator it = nodesOfType.iterator();
          while(it.hasNext()) {
            MetaStoreNode node = (MetaStoreNode)it.next();
            MetaObject mo = node.metaObject;
            if(parentInstanceOrModelOrVoidRef.equals(mo.partOf()))
              if(!stx.removedObjects.containsKey(mo.ref()) &&
                 !stx.storedObjects.containsKey(mo.ref()))
                if(q == null || MetaObjectUtil.match(queryContext, this, stx, q, mo))
                  result.addElement(mo.duplicate());
          }
        }
        else {
          Iterator it = nodesOfType.iterator();
          while(it.hasNext()) {
            MetaStoreNode node = (MetaStoreNode)it.next();
            MetaObject mo = node.metaObject;
            if(mo.partOf().isVoidRef())
              if(!stx.removedObjects.containsKey(mo.ref()) &&
                  !stx.storedObjects.containsKey(mo.ref()))
                if(q == null || MetaObjectUtil.match(queryContext, this, stx, q, mo))
                  result.addElement(mo.duplicate());
          } 
          
        }
        
      }
        
      // Paging and ordering apply after both phases are merged, so the offset counts pending and
      // committed objects together.
      return MetaObjectUtil.filter(this, stx, result, null, skip, num, orderBy);
    }
    else {
      return loadAll(stx, typeRef, skip, num, orderBy);
    }
  }
  
  /**
   * Records nothing in the transaction itself. It walks the containment tree depth first so that
   * invokeAdapterRemove reaches each descendant, and a false return prunes that branch.
   */
  private void prepareRecRemove(StructTransactionImpl stx, Collection elements) {  
    
    MetaObjectMetaModel mmobjModel = getMetaObjectMetaModel();
    
    Iterator it1 = elements.iterator();
    while(it1.hasNext()) {
      MetaObject mo = (MetaObject)it1.next();
      if(!invokeAdapterRemove(stx, mo.ref()))
        continue;
      
      synchronized(this) {
        Reference[] containedTypes = mmobjModel.getContainedTypes(mo.ref().typeRef());
        for(int i = 0; i < containedTypes.length; i++) {
          Collection col = load(stx, mo.ref(), containedTypes[i], false, null, 0, -1, null);
          prepareRecRemove(stx, col);
        }
      }
      
    }  
  }
  
  /**
   * A no-op for any level other than serializable. Otherwise it blocks until no other holder has
   * the flag, then sets the flag. Each call must be paired with releaseLock at the same level.
   */
  protected final void obtainLock(int isolationLevel) {
    if(Transaction.ISOLATION_SERIALIZABLE == isolationLevel) {
    
      synchronized(transaction_serializable_lock_mutex) {
      
        // The loop rechecks the flag after every wake-up, because another waiter may take the flag
        // first or the wait may return spuriously.
        while(transaction_serializable_lock) {
        
          try { 
            transaction_serializable_lock_mutex.wait(); 
          }
          catch (InterruptedException e) {
            // An interrupt while waiting ends the attempt with this exception instead of taking
            // the lock.
            throw new TransactionNotSerializableException();
          }
          
        }
 
        transaction_serializable_lock = true;
      }
    }
  }
  
  /**
   * Throws if the flag is not set. Otherwise it clears the flag and wakes one waiter, which then
   * rechecks the loop in obtainLock.
   */
  protected final void releaseLock(int isolationLevel) {
    if(Transaction.ISOLATION_SERIALIZABLE == isolationLevel) {
      
      synchronized(transaction_serializable_lock_mutex) {
        if(! transaction_serializable_lock)
          throw new MetaStoreException("lock should be set - something severely wrong here!");
        transaction_serializable_lock = false;
        transaction_serializable_lock_mutex.notify();
      }
    }
  }
  
  protected int countImpl(Transaction tx, Reference parentInstanceOrModelOrNullRef, Reference typeRef, boolean content, MetaObjectCriterion criteria) {
    // Counts by loading the full unpaged, unordered result, so a count costs as much as a load,
    // including adapter calls.
    return loadImpl(tx, parentInstanceOrModelOrNullRef, typeRef, content, criteria, 0, -1, null).size();
  }
  
  protected MetaObject loadImpl(Transaction tx, Reference instanceRef) {
    return loadImpl(tx, instanceRef, true);
  }
  
  /**
   * A void or null reference yields null, and a non-instance reference throws. Inside a
   * transaction, a removed reference yields null even if it is committed, and a pending stored
   * copy wins over the committed one. With invokeAdapter false the result is a plain duplicate;
   * store uses this to compare against the unadapted previous state.
   */
  protected MetaObject loadImpl(Transaction tx, Reference instanceRef, boolean invokeAdapter) {
    MetaObject result = null;
    
    if(instanceRef == null || instanceRef.isVoidRef())
      return null;
    if(!instanceRef.isInstanceRef())
      throw new MetaStoreException(MetaStoreException.EXPECTED_INSTANCE_REFERENCE);
    
    if(tx == null)      
      result = load(instanceRef);
    else {
      StructTransactionImpl stx = (StructTransactionImpl)tx;
      if(stx.removedObjects.containsKey(instanceRef))
        result = null;
      else {
        MetaObject dup = (MetaObject)stx.storedObjects.get(instanceRef);
        if(dup != null)
          result = invokeAdapter ? invokeAdapterLoad(tx, dup) : dup.duplicate();
        else
          result = loadInternal(stx, instanceRef, invokeAdapter);
      }
    }
        
    return result;
  }

  /**
   * With content set, it returns the paged matches, and after each one all of its descendants are
   * appended. Example: a page of one folder holding two documents yields folder, doc1, doc2, so
   * the result can be longer than length. Without content, a void parent goes through
   * loadAllInternal with the criterion. Otherwise it goes through the parent-scoped loadInternal.
   */
  protected Collection loadImpl(Transaction tx, 
                                Reference parentInstanceOrModelOrNullRef, 
                                Reference typeRef, 
                                boolean content, 
                                MetaObjectCriterion criterion,
                                int offset,
                                int length,
                                String orderBy) {
    Collection result = null;
    
    if(content) {
      Vector vresult = new Vector();
      MetaObjectMetaModel mmobjModel = getMetaObjectMetaModel();
      
      // Contained types are taken once from typeRef, not from each loaded object's own type.
      Reference subTypes[] = mmobjModel.getContainedTypes(typeRef);
      
      Iterator it = loadImpl(tx, parentInstanceOrModelOrNullRef, typeRef, false, criterion, offset, length, orderBy).iterator();
      while(it.hasNext()) {
        MetaObject mo = (MetaObject)it.next();
        vresult.addElement(mo);  
        for(int i = 0; i < subTypes.length; i++) {
          // Descendants are loaded unpaged and unfiltered, and content is true again, so the
          // recursion reaches every level.
          vresult.addAll(loadCommon(tx, mo.ref(), subTypes[i], true, null, 0, -1, null));
        }
      }
      
      result = vresult; 
    }
    else  {
      if(parentInstanceOrModelOrNullRef.isVoidRef()) {
        Vector vresult = loadAllInternal((StructTransactionImpl)tx, typeRef, criterion);
        // The adapter runs on the list after paging, so it sees only the objects that are
        // returned.
        result = invokeAdapterLoad(tx, MetaObjectUtil.filter(this, tx, vresult, null, offset, length, orderBy));
      }
      else {
        Collection resultIntern = loadInternal((StructTransactionImpl)tx, parentInstanceOrModelOrNullRef, criterion, typeRef, offset, length, orderBy);
        result = invokeAdapterLoad(tx, resultIntern);
      }
    }
    
    return result;
  }
  
  /**
   * Duplicates mo first so later changes by the caller do not reach the store. A new node is
   * attached to the roots or to its parent's childs, then indexed by id and type. A parent that is
   * not yet committed throws, so parents must be committed before their children.
   */
  protected void commitStoreInternal(MetaObject mo) {
    MetaObject dup = mo.duplicate();
    
    synchronized(this) {      
      
      MetaStoreNode node = getNodeById(dup.ref().getInstanceId());
      if(node == null) {
        node = new MetaStoreNode(dup);
        if(dup.partOf().isVoidRef()) {
          rootNodes.add(node);
        }
        else {
          MetaStoreNode parentNode = getNodeById(dup.partOf().getInstanceId());
          if(parentNode == null) {
            throw new MetaStoreException("parent metaobject not in store "+dup.partOf().toString()+" of "+dup.ref().toString());
          }
          parentNode.childs.add(node);
        }
        
        Long key = new Long(dup.ref().getInstanceId());
        nodeById.put(key, node);
        addNodeByType(dup.ref().typeRef(), node);
      }
      else {
        // Runs only when the committed and new partOf differ by instance. The node then moves from
        // the old parent's set to the new one. If either set cannot be found, or the node is not
        // in the old set, it throws before anything is moved.
        if(!Reference.equalsByInstance(node.metaObject.partOf(), dup.partOf())) {
          
          HashSet parent = getChildNodes(node.metaObject.partOf()); 
          
          if(parent != null) {
            HashSet newParent = getChildNodes(dup.partOf());
            if(newParent == null) {
              throw new MetaStoreException(MetaStoreException.PARENT_OBJECT_NOT_IN_STORE);
            }
            if(!parent.remove(node)) {
              throw new MetaStoreException(MetaStoreException.PARENT_OBJECT_NOT_IN_STORE);
            }
            
            // reparent
            newParent.add(node);
            
          }
          else {
            throw new MetaStoreException(MetaStoreException.PARENT_OBJECT_NOT_IN_STORE);
          }
        }
        
        // The type index is not touched here. The node keeps its place there because node equality
        // follows the unchanged ref.
        node.metaObject = dup;
      }
    
    }
  }
  
  /**
   * Requires an instance reference. It does not call the adapter for the reference itself, only
   * for its descendants, which are loaded through the transaction for each contained type.
   */
  protected void prepareRemoveInternal(StructTransactionImpl stx, Reference reference) {
    if(!reference.isInstanceRef())
      throw new MetaStoreException(MetaStoreException.EXPECTED_INSTANCE_REFERENCE);
    
    synchronized(this) {
      Reference[] containedTypes = this.getMetaObjectMetaModel().getContainedTypes(reference.typeRef());
      for(int i = 0; i < containedTypes.length; i++) {
        Collection col = load(stx, reference, containedTypes[i], false, null, 0, -1, null);
        prepareRecRemove(stx, col);
      }
    }
  }
  
  /**
   * Removes depth first, children before the node. Example: for A containing B containing C, C, B
   * and A leave the id and type indexes, and only A is detached from its parent's set. The
   * recursive calls re-enter the monitor this thread already holds.
   */
  protected void commitRemoveInternal(Reference reference, boolean removeFromParent) {
    if(!reference.isInstanceRef())
      throw new MetaStoreException(MetaStoreException.EXPECTED_INSTANCE_REFERENCE);
    
    synchronized(this) {
      Long id = new Long(reference.getInstanceId());
      // The Long is unboxed to a primitive id for the lookup.
      MetaStoreNode n = getNodeById(id);
      if(n != null && n.childs != null) {
        Iterator it = n.childs.iterator();
        while(it.hasNext())
          commitRemoveInternal(((MetaStoreNode)it.next()).metaObject.ref(), false);
      }
      removeById(id, removeFromParent);
    }
  }
  
  // miscellaneous -------------------------------------------------------------------------------------------------------------------------
  
  
  protected void modelChangeStoreElement(Reference typeRef, org.belbelia.metaobject.model.MetaObject mo, Element e) {
    // Leaves nodes and indexes untouched. Like the update and remove element hooks below, it only
    // logs and throws for a non-type reference.
    Log.finest("org.belbelia.common", "model change add element " + typeRef + " / " + e.getName() + " " + e.getType());
    
    if(!typeRef.isTypeRef())
      throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
  }
  
  protected void modelChangeUpdateElement(Reference typeRef, org.belbelia.metaobject.model.MetaObject mo, Element e, Element prev) {
    Log.finest("org.belbelia.common", "model change update element " + typeRef + " / " + e.getName() + " : " + e.getType());
    
    if(!typeRef.isTypeRef())
      throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
  }
  
  protected void modelChangeRemoveElement(Reference typeRef, org.belbelia.metaobject.model.MetaObject mo, Element e) {
    Log.finest("org.belbelia.common", "model change remove element " + typeRef + " / " + e.getName() + " " + e.getType());
    
    if(!typeRef.isTypeRef())
      throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
  }
  
  protected void modelChangeStoreMetaObject(Reference typeRef, org.belbelia.metaobject.model.MetaObject o) {
    // Like the partOf and model hooks that follow, this only logs at the finest level and changes
    // no stored state.
    Log.finest("org.belbelia.common", "model change add metaobject " + typeRef);
  }
  
  protected void modelChangeUpdateMetaObject(Reference typeRef, org.belbelia.metaobject.model.MetaObject o, Reference prevTypeRef, org.belbelia.metaobject.model.MetaObject prev) {
    Log.finest("org.belbelia.common", "model change update metaobject " + typeRef);
  }
  
  protected void modelChangeRemoveMetaObject(Reference typeRef, org.belbelia.metaobject.model.MetaObject o) {
    Log.finest("org.belbelia.common", "model change remove metaobject " + typeRef);
  }
  
  protected void modelChangeStorePartOf(Reference typeRef, org.belbelia.metaobject.model.MetaObject mo, PartOf p) {
    Log.finest("org.belbelia.common", "model change add partof " + typeRef + " to " + p.getType());
  }
  
  protected void modelChangeUpdatePartOf(Reference typeRef, org.belbelia.metaobject.model.MetaObject mo, PartOf p) {
    Log.finest("org.belbelia.common", "model change update partof " + typeRef + " to " + p.getType());
  }
  
  protected void modelChangeRemovePartOf(Reference typeRef, org.belbelia.metaobject.model.MetaObject mo, PartOf p) {
    Log.finest("org.belbelia.common", "model change remove partof " + typeRef + " to " + p.getType());
  }
  
  protected void modelChangeStoreMetaObjectModel(MetaObjectModel model) {
    Log.finest("org.belbelia.common", "model change add model " + model.getName());
  }
  
  protected void modelChangeUpdateMetaObjectModel(MetaObjectModel model) {
    Log.finest("org.belbelia.common", "model change update model " + model.getName());
  }
  
  protected void modelChangeRemoveMetaObjectModel(MetaObjectModel model) {
    Log.finest("org.belbelia.common", "model change remove model " + model.getName());
  }
  
  // public API --------------------------------------------------------------------------------------------------------------------
  
  public Transaction newTx() {
    // Defaults to an empty attribute set and the read-committed isolation level.
    return new StructTransactionImpl(this, new DefaultAttributeSet(), Transaction.ISOLATION_READ_COMMITED);
  }
  
  public Transaction newTx(AttributeSet tc) {
    return new StructTransactionImpl(this, tc, Transaction.ISOLATION_READ_COMMITED);
  }

  public Transaction newTx(AttributeSet tc, int isolationLevel) {
    return new StructTransactionImpl(this, tc, isolationLevel);
  }
  
  /**
   * open and close only delegate to the superclass.
   */
  public void open() {
    super.open();
  }

  public void close() {
    super.close();
  }
  
  /**
   * A null transaction falls back to a non-transactional store, and a null object is ignored.
   * Otherwise partOf must be void or an instance, and the transaction must belong to this
   * container, which is checked by comparing hash codes. An adapter returning false ends the call
   * silently with nothing recorded.
   */
  public void store(Transaction tx, MetaObject mo) {
    if(tx == null)
      store(mo);
    else if(mo != null) {
      
      if(! (mo.partOf().isVoidRef() || mo.partOf().isInstanceRef()))
        throw new MetaStoreException(MetaStoreException.EXPECTED_INSTANCE_REFERENCE);
      
      TransactionImpl jtx = (TransactionImpl)tx;
      if(jtx.container.hashCode() != this.hashCode())
        throw new MetaStoreException(MetaStoreException.TRANSACTION_MISMATCH);
      
      MetaObject prevMetaObject = null;
      
      // An id of 0 marks a new object: it gets a unique id and is recorded as an insert. A nonzero
      // id with no previous state visible to the transaction, including one the transaction
      // removed, is also recorded as an insert.
      if(mo.ref().getInstanceId() == 0) {
        assignUniqueId(tx, (MetaObjectImpl)mo);
        if(!invokeAdapterStore(tx, mo))
          return;
      }
      else {
        Reference instanceRef = mo.ref();
        prevMetaObject = loadImpl(tx, instanceRef, false);
        if(prevMetaObject != null) {
          if(!invokeAdapterStore(tx, mo))
            return;
          
          // The comparison runs after the adapter call, so it sees mo as the adapter left it. An
          // equal object records nothing.
          if(prevMetaObject.equals(mo)) {
            return; // not dirty
          }
        }
        else {
          if(!invokeAdapterStore(tx, mo))
            return;
        }
      }

      if(prevMetaObject != null)
        jtx.addUpdate2Transaction(mo, prevMetaObject);
      else  
        jtx.addInsert2Transaction(mo);  
    }
  }

  /**
   * A null or void reference is ignored. The object is loaded through the transaction, and nothing
   * happens if it is not visible. Unless the adapter vetoes, each contained type's children are
   * removed with adapter calls turned off, and then the object's own removal is recorded.
   */
  protected void remove(Transaction tx, Reference reference, boolean invokeAdapter) {
    if(reference != null && !reference.isVoidRef()) {      
    
      StructTransactionImpl jtx = (StructTransactionImpl)tx;
      if(jtx.container.hashCode() != this.hashCode())
        throw new MetaStoreException(MetaStoreException.TRANSACTION_MISMATCH);
      
      MetaObject mo = load(tx, reference);
      if(mo != null) {
        if(!invokeAdapter || invokeAdapterRemove(tx, reference)) {
        
            Reference[] containedTypes = getMetaObjectMetaModel().getContainedTypes(reference);
            if(containedTypes != null) {
              for(int i = 0; i < containedTypes.length; i++) {
                Collection col = load(tx, reference, containedTypes[i], false, null, 0, -1, null);
                remove(tx, col, false);
              }
            }
            
            jtx.addRemove2Transaction(mo);
        }
      }
    }
  }
  
}
