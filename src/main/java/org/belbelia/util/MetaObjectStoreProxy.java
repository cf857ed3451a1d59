/*
 * MetaObjectStoreProxy adapts a MetaObjectSimpleStore to the MetaObjectContainerImpl API. Loads,
 * counts, stores, removes, attachments and serialization are forwarded to the simple store, and
 * the Transaction argument is dropped. The model-change hooks have empty bodies, so this class
 * adds no model bookkeeping of its own. Transactions are created as
 * MetaObjectStoreProxyTransaction instances bound to this container and are passed to the adapters
 * through invokeAdapterNewTx.
 */
package org.belbelia.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Properties;

import org.belbelia.AttributeSet;
import org.belbelia.DefaultAttributeSet;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObjectSimpleStore;
import org.belbelia.metaobject.Transaction;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;
import org.belbelia.metaobject.impl.MetaObjectContainerImpl;
import org.belbelia.metaobject.model.Element;
import org.belbelia.metaobject.model.MetaObject;
import org.belbelia.metaobject.model.MetaObjectModel;
import org.belbelia.metaobject.model.PartOf;

public class MetaObjectStoreProxy extends MetaObjectContainerImpl {

  private static final long serialVersionUID = -5228285723243997963L;
  
  MetaObjectSimpleStore simpleStore;
  
  public MetaObjectStoreProxy(MetaObjectSimpleStore simpleStore) {
    // The superclass receives an empty Properties object.
    super(new Properties());
    this.simpleStore = simpleStore;
  }

  public MetaObjectSimpleStore getSimpleStore(){
    return simpleStore;
  }
  
  /**
   * This hook and the model-change hooks after it have empty bodies; any handling of model changes
   * is left to the simple store.
   */
  @Override
  protected void modelChangeRemoveElement(Reference typeRef, MetaObject metaObject, Element element) {
  }

  @Override
  protected void modelChangeRemoveMetaObject(Reference typeRef, MetaObject metaObject) {
  }

  @Override
  protected void modelChangeRemoveMetaObjectModel(MetaObjectModel model) {
  }

  @Override
  protected void modelChangeRemovePartOf(Reference typeRef, MetaObject metaObject, PartOf partOf) {
  }

  @Override
  protected void modelChangeStoreElement(Reference typeRef, MetaObject metaObject, Element element) {
  }

  @Override
  protected void modelChangeStoreMetaObject(Reference typeRef, MetaObject metaObject) {
  }

  @Override
  protected void modelChangeStoreMetaObjectModel(MetaObjectModel model) {
  }

  @Override
  protected void modelChangeStorePartOf(Reference typeRef, MetaObject metaObject, PartOf partOf) {
  }

  @Override
  protected void modelChangeUpdateElement(Reference typeRef, MetaObject metaObject,
      Element element, Element prevElement) {
  }

  @Override
  protected void modelChangeUpdateMetaObject(Reference typeRef, MetaObject metaObject,
      Reference prevTypeRef, MetaObject prevMetaObject) {
  }

  @Override
  protected void modelChangeUpdateMetaObjectModel(MetaObjectModel model) {
  }

  @Override
  protected void modelChangeUpdatePartOf(Reference typeRef, MetaObject metaObject, PartOf partOf) {
  }

  /**
   * Both tx and invokeAdapter are ignored here, and the reference is removed directly from the
   * simple store.
   */
  @Override
  protected void remove(Transaction tx, Reference reference, boolean invokeAdapter) {
    simpleStore.remove(reference);
  }

  @Override
  public void open() {
  }

  @Override
  protected int countImpl(
      Transaction tx,
      Reference parentInstanceOrTypeOrModelOrNullRef,
      Reference typeRef,
      boolean includeSubtypes,
      MetaObjectCriterion criterion) {
    // The transaction plays no part in the count; only the simple store's view is counted.
    return simpleStore.count(parentInstanceOrTypeOrModelOrNullRef,typeRef,includeSubtypes,criterion);
  }

  @Override
  protected org.belbelia.metaobject.MetaObject loadImpl(Transaction tx, Reference instanceRef) {
    return simpleStore.load(instanceRef);
  }

  @Override
  protected Collection loadImpl(
      Transaction tx, 
      Reference parentInstanceOrTypeOrModelOrNullRef,
      Reference typeRef,
      boolean includeSubtypes,
      MetaObjectCriterion criterion,
      int offset,
      int max,
      String order) {
    // offset, max and order are passed on unchanged, so paging and sorting depend entirely on the
    // simple store.
    return simpleStore.load(parentInstanceOrTypeOrModelOrNullRef,typeRef,includeSubtypes,criterion,offset,max,order);
  }

  @Override
  public Transaction newTx() {
    // The overloads chain together: the default attribute set is used, then READ_COMMITED
    // isolation is applied, and the three-argument version builds the transaction.
    return newTx(new DefaultAttributeSet());
  }

  @Override
  public Transaction newTx(AttributeSet tc) {
    return newTx(tc, Transaction.ISOLATION_READ_COMMITED);
  }
  
  @Override
  public Transaction newTx(AttributeSet tc, int isolationLevel) {
    Transaction tx = new MetaObjectStoreProxyTransaction(this, tc, isolationLevel);
    // Adapters are told about each new transaction before it is returned to the caller.
    invokeAdapterNewTx(tx);
    return tx;
  }

  @Override
  public void remove(Transaction tx, Reference metaObject) {
    simpleStore.remove(metaObject);
  }

  @Override
  public void store(Transaction tx, org.belbelia.metaobject.MetaObject metaObject) {
    // The object goes to the simple store at once rather than waiting for commit.
    simpleStore.store(metaObject);
  }

  @Override
  public boolean attach(Transaction tx, org.belbelia.metaobject.MetaObject metaObject, InputStream in) {
    return simpleStore.attach(metaObject,in);
  }

  @Override
  public OutputStream attach(Transaction tx, org.belbelia.metaobject.MetaObject metaObject) {
    return simpleStore.attach(metaObject);
  }

  @Override
  public boolean serialize(Transaction tx, org.belbelia.metaobject.MetaObject metaObject, OutputStream out) {
    return simpleStore.serialize(metaObject,out);
  }

  @Override
  public InputStream serialize(Transaction tx, org.belbelia.metaobject.MetaObject metaObject) {
    return simpleStore.serialize(metaObject);
  }
}
