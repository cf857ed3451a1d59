package org.belbelia.metaobject.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.belbelia.Context;
import org.belbelia.Log;
import org.belbelia.MetaStoreException;
import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObjectContainer;
import org.belbelia.metaobject.MetaObjectContainerFactory;
import org.belbelia.metaobject.MetaObjectMetaModel;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.MetaObjectUtil;
import org.belbelia.metaobject.StoreListener;
import org.belbelia.metaobject.Transaction;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;
import org.belbelia.metaobject.criterions.MetaObjectCriterionComparator;
import org.belbelia.metaobject.criterions.MetaObjectCriterionNot;
import org.belbelia.metaobject.criterions.MetaObjectCriterionOr;
import org.belbelia.metaobject.model.Element;
import org.belbelia.metaobject.model.MetaObject;
import org.belbelia.metaobject.model.MetaObjectModel;
import org.belbelia.metaobject.model.PartOf;

/**
 * Implementation for the reflective API.
 */
@SuppressWarnings({"unchecked","cast"})
public class MetaObjectMetaModelImpl implements MetaObjectMetaModel, StoreListener, Serializable {
    private static final long serialVersionUID = 3485101807483388136L;
    
    // The store given to the constructor. initModelStore copies the model data from it, and its
    // change events arrive through the StoreListener methods at the end of the class.
    private MetaObjectStore backStore = null;

    // The store that every model query reads. It stays null until initModelStore fills it, unless
    // the constructor received a StructMetaObjectContainerImpl, which is used here directly so no
    // copy is ever made. The listener methods take null as the sign that there is nothing to
    // mirror yet.
    private MetaObjectStore store = null;

    // Memo of query results. Each key is a prefix naming the query plus the reference's string
    // form, for example "st_" for supertypes, "ct_" for contained types and "el_" for elements.
    // The listener methods clear the whole table whenever a model-id-1 object changes, so entries
    // are never invalidated one at a time.
    private Hashtable modelCache = new Hashtable();

    // Prototype instances keyed by type reference. When create finds the requested type's
    // typeRef() form here, it copies the prototype instead of building a GenericMetaObjectImpl.
    private Hashtable templateInstances = new Hashtable();

    // Monitor that guards the lazy build of the model store and the three listener methods. new
    // String() always yields a distinct object, so no other code can share this lock through an
    // interned literal.
    String initLock = new String();

    /**
     * Create a meta model.
     * 
     * @param store
     *            The metaobjectStore this meta model handles.
     */
    protected MetaObjectMetaModelImpl(MetaObjectStore store) {
        Log.finest("org.belbelia.common","new model instance");
        // The cast requires the store to be a MetaObjectContainerImpl; any other MetaObjectStore
        // fails here with a ClassCastException.
        this.backStore = (MetaObjectContainerImpl)store;
        // A StructMetaObjectContainerImpl becomes the model store at once, so initModelStore never
        // copies anything. In either case this object is then inserted at the front of the back
        // store's listener list, so later model changes reach the cache-clearing listener methods.
        if (store instanceof StructMetaObjectContainerImpl)
            this.store = (MetaObjectContainerImpl)store;
        ((MetaObjectContainerImpl)this.backStore).metaObjectStoreListeners.add(0, this);
    }

    /**
     * Initialize store.
     */
    private void initModelStore() {
        // Java monitors are reentrant, so a nested call on the same thread during the copy gets
        // past this lock. The null check then sees the temporary value of store and returns
        // without starting a second copy.
        synchronized (initLock) {
            if (store == null) {
                // The copy lives in a fresh container set to the InMemory driver, so later model
                // queries no longer read the back store.
                MetaObjectContainerFactory containerFactory = MetaObjectContainerFactory.newInstance();
                containerFactory.setProperty("container.driver", "InMemory");
                MetaObjectContainer tmpStore = containerFactory.createMetaObjectContainer();

                // copy
                store = backStore;
                // Just before this, store was pointed at the back store, so any nested lookup
                // during the copy reads the back store instead of starting another build. All four
                // model collections are copied in one transaction. store switches to the copy only
                // after commit, and callers going through initModelStore wait on initLock until
                // then.
                Transaction tx = tmpStore.newTx();
                tmpStore.store(tx, backStore.load(null, MetaObjectModel.typeRef(), false, null, 0, -1,
                        null));
                tmpStore.store(tx, backStore.load(null, MetaObject.typeRef(), false, null, 0, -1, null));
                tmpStore.store(tx, backStore.load(null, PartOf.typeRef(), false, null, 0, -1, null));
                tmpStore.store(tx, backStore.load(null, Element.typeRef(), false, null, 0, -1, null));
                tx.commit();
                // The cast requires the factory to hand back a MetaObjectContainerImpl.
                store = (MetaObjectContainerImpl)tmpStore;
            }
        }
    }

    // Builds the model store on first use and returns it. The returned object is the same one that
    // all the queries below read.
    public MetaObjectStore getModelMetaObjectStore() {
        synchronized(initLock) {
            initModelStore();
            return store;
        }
    }
    
    /**
     * Introduce a template instance, a cheap mechanism to create instances.
     * 
     * @param typeRef
     *            The type reference to use.
     * @param metaObject
     *            The meta object instance representing the type.
     */
    public void setTemplateInstance(Reference typeRef, MetaObjectImpl metaObject) {
        // Replaces any earlier prototype stored under an equal key. create looks entries up with
        // type.typeRef(), so a key only matches when it equals that form of the reference.
        this.templateInstances.put(typeRef, metaObject);
    }

    // Creates an instance with no given parent. The two-argument create then puts
    // BelbeLia.defaultReference in its place.
    public org.belbelia.metaobject.MetaObject create(Reference type) {
        return create(null, type);
    }

    public org.belbelia.metaobject.MetaObject create(Reference parent, Reference type) {
        // A null parent is replaced by the default reference before any of the checks below.
        if (parent == null)
            parent = BelbeLia.defaultReference;
        // The template lookup uses only the type part, so a reference that also carries an
        // instance id still finds the prototype registered for its type.
        MetaObjectImpl mo = (MetaObjectImpl) this.templateInstances.get(type.typeRef());

        // special instances
        if (mo != null) {
            // The prototype is copied, so the registered instance itself is never handed out. The
            // copy takes the full requested reference, including any instance id, and is then
            // moved under the parent.
            mo = (MetaObjectImpl) mo.copy();
            mo.__instanceRef = type;
            mo.move(parent);
        } else {
            // Without a template, the parent must be void or point at an instance, and type must
            // be a type reference. Otherwise a MetaStoreException with the matching code is
            // thrown.
            if (parent.isVoidRef() || parent.isInstanceRef()) {
                if (type.isTypeRef()) {
                    // Root-model types are built as their concrete Java classes and keep the
                    // instance id of the requested reference. Their parent must be void or itself
                    // in model 1, or INVALID_PARENT_MODEL_ID is thrown.
                    if (type.getModelId() == 1) {
                        if (parent.isVoidRef() || parent.getModelId() == 1) {
                            if (MetaObjectModel.typeRef().equalsByType(type)) {
                                // A model has no parent, so the parent argument is not used for
                                // this type.
                                mo = new MetaObjectModel(type.getInstanceId()); // nothing
                                                                                // else
                                                                                // makes
                                                                                // sense
                            } else if (MetaObject.typeRef().equalsByType(type)) {
                                mo = new MetaObject(parent, type.getInstanceId());
                            } else if (Element.typeRef().equalsByType(type)) {
                                mo = new Element(parent, type.getInstanceId());
                            } else if (PartOf.typeRef().equalsByType(type)) {
                                mo = new PartOf(parent, type.getInstanceId());
                            } else {
                                // Any other type name in model 1 is rejected, since only these
                                // four root types exist.
                                throw new MetaStoreException(MetaStoreException.INVALID_TYPE_REFERENCE);
                            }
                        } else {
                            throw new MetaStoreException(MetaStoreException.INVALID_PARENT_MODEL_ID);
                        }
                    } else {
                        // determine available
                        if (!parent.isVoidRef()) {
                            // For a real parent, the new type must be isa one of the types the
                            // parent may contain, inherited containment included. Example: a
                            // parent of type A whose contained types are [B], with C extending B.
                            // isa(C, B) is true, so C is accepted, while an unrelated type throws
                            // with a message naming both references. The loop keeps scanning after
                            // a match.
                            Reference[] contained = getContainedTypes(parent);
                            boolean found = false;
                            for (int i = 0; i < contained.length; i++) {
                                if (isa(type, contained[i]))
                                    found = true;
                            }
                            if (!found) {
                                throw new MetaStoreException(type + " not part of " + parent);
                            }
                        }
                        // The model store must exist, because the generic instance is built with
                        // the meta model that this store returns.
                        initModelStore();
                        MetaObjectImpl md;
                        if (!parent.isVoidRef()) {
                            md = new GenericMetaObjectImpl(type, parent,
                                    this.store.getMetaObjectMetaModel());
                        } else {
                            md = new GenericMetaObjectImpl(type, this.store.getMetaObjectMetaModel());
                        }
                        // A caller-supplied instance id is kept by building a new reference from
                        // the object's current reference plus that id.
                        if (type.isInstanceRef()) {
                            md.__instanceRef = new Reference(md.__instanceRef, type.getInstanceId());
                        }
                        mo = md;
                    }

                } else {
                    throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);
                }
            } else {
                // context is missing ...
                throw new MetaStoreException(MetaStoreException.EXPECTED_INSTANCE_REFERENCE);
            }
        }
        return mo;
    }

    // Delegates to isa with the object's own reference. isa compares only the type parts, so the
    // instance id plays no role.
    public boolean instanceOf(org.belbelia.metaobject.MetaObject metaObject, Reference superTypeRef) {
        return isa(metaObject.ref(), superTypeRef);
    }

    // True when typeRef is superTypeRef or one of its transitive supertypes, comparing type parts
    // only. A root-model supertype can only be matched by a root-model type, so a user type never
    // counts as a MetaObject or a PartOf. Example: C extends B extends A in model 5.
    // getSuperTypes(C) is [B, A], so isa(C, A) is true and isa(A, C) is false.
    public boolean isa(Reference typeRef, Reference superTypeRef) {
        // implies
        if (superTypeRef.getModelId() == 1 && typeRef.getModelId() != 1) {
            return false;
        }
        
        // identity
        if (!typeRef.typeRef().equals(superTypeRef.typeRef())) {
            // other types
            Reference[] superTypes = getSuperTypes(typeRef.typeRef());
            for (int i = 0; i < superTypes.length; i++)
                if (superTypes[i].typeRef().equals(superTypeRef.typeRef())) {
                    return true;
                }
            return false;
        }
        return true;
    }

    // Returns every supertype of a type, nearest first, by walking up the nesting of meta objects:
    // a MetaObject whose parent is another MetaObject extends that parent.
    public Reference[] getSuperTypes(Reference typeRef) {

        if (typeRef == null || !typeRef.isModelRef())
            throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_REFERENCE);
        if (typeRef.isInstanceRef())
            typeRef = typeRef.typeRef();

        // quick cache
        Object cachedResult = modelCache.get("st_" + typeRef.typeRef().toString());
        // A cache hit returns a clone, so callers cannot change the cached array.
        if (cachedResult != null) {
            return ((Reference[]) cachedResult).clone();
        }

        // getMetaObject also requires a type reference, so a bare model reference fails there
        // before this null check.
        MetaObject metaObject = getMetaObject(typeRef);
        if (metaObject == null)
            throw new MetaStoreException("unknown typeRef " + typeRef);

        Reference[] result;

        // model update support, must be hard coded
        if (typeRef.getModelId() == 1) {
            // Root-model types have no supertypes, and this empty result is not cached.
            result = new Reference[0];
        } else {

            initModelStore();
            ArrayList supertypes = new ArrayList();
            // Only a parent of type MetaObject counts as an extends link. A parent that is the
            // MetaObjectModel ends the chain with no supertypes.
            if (MetaObject.typeRef().getType().equals(metaObject.partOf().getType())) {
                org.belbelia.metaobject.MetaObject superType = store.load(metaObject.partOf());
                if (superType == null)
                    throw new MetaStoreException(
                            "can not find metaObject for extends statement of type "
                                    + typeRef + " for " + metaObject.partOf());
                Reference superTypeReference = getTypeRef(MetaObject.castMetaObject(superType));
                supertypes.add(superTypeReference);

                // now we have to ensure the transitiv extends contract is not
                // broken.
                Reference[] superSupertypes = getSuperTypes(superTypeReference);
                // The parent's own supertypes are appended after it, recursively, which gives the
                // transitive list. Example: C under B under A under the model yields [B, A], where
                // A comes from the recursive call on B, whose result is cached as well.
                for (int i = 0; i < superSupertypes.length; i++)
                    supertypes.add(superSupertypes[i]);

            }
            Reference[] resultRefType = new Reference[0];
            // toArray with a typed empty array yields a Reference[]. The cache receives a clone
            // and this instance is returned, so neither the caller nor the cache can alter the
            // other.
            Reference[] resultRefs = (Reference[]) supertypes.toArray(resultRefType);

            // set cache
            modelCache.put("st_" + typeRef.typeRef().toString(), resultRefs.clone());
            // return result
            result = resultRefs;
        }
        return result;
    }

    // Lists the types that may be placed inside typeRef, inherited containment included. Given a
    // model reference instead, it lists the top-level types of that model.
    public Reference[] getContainedTypes(Reference typeRef) {

        if (typeRef == null || !typeRef.isModelRef())
            throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_REFERENCE);

        if (typeRef.isInstanceRef())
            typeRef = typeRef.typeRef();

        // quick cache
        Object cachedResult = modelCache.get("ct_" + typeRef.toString());
        if (cachedResult != null) {
            return ((Reference[]) cachedResult).clone();
        }

        Reference[] result;

        // model update support, must be hard coded
        if (typeRef.getModelId() == 1) {

            // In the root model, a model reference contains only MetaObjectModel, a model contains
            // MetaObjects, and a MetaObject contains PartOf, Element and nested MetaObject
            // entries. None of these root answers are cached.
            if (!typeRef.isTypeRef()) {
                result = new Reference[1];
                result[0] = MetaObjectModel.typeRef();
            } else if (MetaObjectModel.typeRef().equals(typeRef)) {
                result = new Reference[1];
                result[0] = MetaObject.typeRef();
            } else if (MetaObject.typeRef().equals(typeRef)) {
                result = new Reference[3];
                result[0] = PartOf.typeRef();
                result[1] = Element.typeRef();
                result[2] = MetaObject.typeRef();
            } else if (PartOf.typeRef().equals(typeRef)) {
                result = new Reference[0];
            } else if (Element.typeRef().equals(typeRef)) {
                result = new Reference[0];
            } else {
                throw new MetaStoreException("unknown model type " + typeRef.toString());
            }

        } else {

            initModelStore();

            ArrayList contained = new ArrayList();

            // A PartOf stored under some meta object X, with its type pointing at typeRef's meta
            // object or at one of its supertypes, means X may be placed inside typeRef. The query
            // therefore ORs one "type =" criterion for each type in the chain.
            if (typeRef.isTypeRef()) {
                Reference[] superTypes = getSuperTypes(typeRef);
                // we have now to find any reference to it
                MetaObjectCriterion[] criteria = new MetaObjectCriterion[superTypes.length + 1];
                // The type's own criterion sits in the last slot and its supertypes fill slots 0
                // to n-1. Example: for A with supertypes [B], the criteria are [type=B, type=A].
                criteria[superTypes.length] = new MetaObjectCriterionComparator("type",
                        '=', getMetaObject(typeRef).ref());
                for (int i = 0; i < superTypes.length; i++)
                    criteria[i] = new MetaObjectCriterionComparator("type",
                            '=', getMetaObject(superTypes[i]).ref());

                MetaObjectCriterion criterion = new MetaObjectCriterionOr(criteria);
                Collection partOfObjects = store.load(null, PartOf.typeRef(), false, criterion, 0, -1,
                        "creationDate");
                // The array holds one owner per matching PartOf. If several PartOfs under the same
                // owner match, for example one naming A and one naming A's supertype, that owner
                // appears more than once.
                org.belbelia.metaobject.MetaObject mos[] = new org.belbelia.metaobject.MetaObject[partOfObjects.size()];
                int moIndex = 0;
                for (Iterator it = partOfObjects.iterator(); it.hasNext();) {
                    // The parent of each matching PartOf is the meta object that may be contained,
                    // so loading it turns relation records into the types they describe.
                    mos[moIndex++] = store.load(PartOf.castPartOf((org.belbelia.metaobject.MetaObject) it.next()).partOf());
                }
                // The owners are sorted again by their own creationDate, because the query order
                // follows the PartOf records, not the meta objects.
                mos = MetaObjectUtil.sort(null, null, mos, "creationDate");
                for (int i = 0; i < mos.length; i++) {
                    // Meta object references belong to model 1, which is what
                    // getTypeRef(Reference) requires.
                    contained.add(getTypeRef(mos[i].ref()));
                }
            } else {

                // not counting element types

                // find first level meta objects
                MetaObjectCriterion criterion = new MetaObjectCriterionComparator("maxOccurs",
                        '!', new Integer(0));

                // For a model reference, every meta object that passes the '!' comparison of
                // maxOccurs against 0 is loaded from the whole store. Only those whose type lies
                // in the requested model are kept.
                Collection metaObjects = store.load(null, MetaObject.typeRef(), false, criterion, 0, -1,
                        "creationDate");

                for (Iterator it = metaObjects.iterator(); it.hasNext();) {
                    MetaObject metaObject = MetaObject.castMetaObject((org.belbelia.metaobject.MetaObject) it.next());
                    Reference resultType = getTypeRef(metaObject);
                    if (resultType.getModelId() == typeRef.getModelId())
                        contained.add(resultType);
                }

            }
            Reference[] resultRefType = new Reference[0];
            Reference[] resultRefs = (Reference[]) contained.toArray(resultRefType);

            // set cache
            modelCache.put("ct_" + typeRef.toString(), resultRefs.clone());

            result = resultRefs;
        }
        return result;
    }

    // Works like getContainedTypes but without inherited containment. Only PartOfs that point at
    // typeRef itself count, and for a model reference only meta objects stored directly under that
    // model's instance count.
    public Reference[] getDirectContainedTypes(Reference typeRef) {

        if (typeRef == null || !typeRef.isModelRef())
            throw new MetaStoreException(MetaStoreException.EXPECTED_MODEL_REFERENCE);
        if (typeRef.isInstanceRef())
            typeRef = typeRef.typeRef();

        // quick cache
        Object cachedResult = modelCache.get("dct_" + typeRef.toString());
        if (cachedResult != null) {
            return ((Reference[]) cachedResult).clone();
        }

        Reference[] result;

        if (typeRef == null || !typeRef.isModelRef())
            throw new MetaStoreException("expected model or type reference");

        // model update support, must be hard coded
        if (typeRef.getModelId() == 1) {
            // Gives the same hard-coded root answers as getContainedTypes, matched here by type
            // name. None of them are cached.
            if (!typeRef.isTypeRef()) {
                result = new Reference[1];
                result[0] = MetaObjectModel.typeRef();
            } else if (typeRef.getType().equals("MetaObjectModel")) {
                result = new Reference[1];
                result[0] = MetaObject.typeRef();
            } else if (typeRef.getType().equals("MetaObject")) {
                result = new Reference[3];
                result[0] = PartOf.typeRef();
                result[1] = Element.typeRef();
                result[2] = MetaObject.typeRef();
            } else if (typeRef.getType().equals("PartOf")) {
                result = new Reference[0];
            } else if (typeRef.getType().equals("Element")) {
                result = new Reference[0];
            } else {
                throw new MetaStoreException("unknown model type " + typeRef.toString());
            }

        } else {

            initModelStore();
            ArrayList contained = new ArrayList();

            if (typeRef.isTypeRef()) {
                // we have now to find any reference to it
                MetaObjectCriterion criterion = new MetaObjectCriterionComparator("type",
                        '=', getMetaObject(typeRef).ref());

                // Only relations that name this exact type's meta object are loaded. Relations
                // that name a supertype are left to getContainedTypes.
                Collection partOfObjects = store.load(null, PartOf.typeRef(), false, criterion, 0, -1,
                        "creationDate");
                org.belbelia.metaobject.MetaObject mos[] = new org.belbelia.metaobject.MetaObject[partOfObjects.size()];
                int moIndex = 0;
                for (Iterator it = partOfObjects.iterator(); it.hasNext();) {
                    mos[moIndex++] = store.load(PartOf.castPartOf((org.belbelia.metaobject.MetaObject) it.next()).partOf());
                }
                mos = MetaObjectUtil.sort(null, null, mos, "creationDate");
                for (int i = 0; i < mos.length; i++)
                    contained.add(getTypeRef(mos[i].ref()));

            } else {

                // not counting element types

                // find first level meta objects
                MetaObjectCriterion criterion = new MetaObjectCriterionComparator("maxOccurs",
                        '=', new Integer(0));

                // Wrapping the "maxOccurs = 0" comparison in a Not keeps every meta object whose
                // maxOccurs is anything other than 0.
                criterion = new MetaObjectCriterionNot(criterion);

                // The parent is restricted to the model's own instance, Reference(MetaObjectModel
                // type, model id). This leaves out meta objects nested under other meta objects,
                // and no model-id filter is needed afterwards.
                Collection metaObjects = store.load(new Reference(MetaObjectModel.typeRef(), typeRef
                        .getModelId()), MetaObject.typeRef(), false, criterion, 0, -1,
                        "creationDate");

                for (Iterator it = metaObjects.iterator(); it.hasNext();) {
                    MetaObject metaObject = MetaObject.castMetaObject((org.belbelia.metaobject.MetaObject) it.next());
                    contained.add(getTypeRef(metaObject));
                }

            }
            Reference[] resultType = new Reference[0];
            Reference[] resultRefs = (Reference[]) contained.toArray(resultType);

            // set cache
            modelCache.put("dct_" + typeRef.toString(), resultRefs.clone());

            result = resultRefs;
        }
        return result;
    }

    // Returns the MetaObjectModel instance for a model id. The root model is built in code on
    // every call, while other models are loaded from the model store.
    public MetaObjectModel getMetaObjectModel(Reference modelReference) {
        // quick cache
        Object cachedResult = modelCache.get("mm_" + modelReference.modelRef().toString());
        if (cachedResult != null) {
            // Cached models are handed out as duplicates. On a miss, the loaded instance is
            // returned and a duplicate of it goes into the cache.
            return (MetaObjectModel) ((MetaObjectModel) cachedResult).duplicate();
        }

        MetaObjectModel result;

        if (!modelReference.isModelRef())
            throw new MetaStoreException("expected model reference");

        initModelStore();
        // implicit bootstrap update model reference to prevent recursion
        if (modelReference.getModelId() == 1) {
            // The root model is never cached and carries fixed descriptive values set just below.
            result = new MetaObjectModel(1L); // self
            result.setAuthor("Sam Placeholder");
            result.setDescription("The belbelia root meta-model.");
            result.setModificationDate((java.util.Date) BelbeLia.stringToValue(
                    BelbeLia.DATE_TIME, "2005-11-11T17:01:15"));
            result.setCreationDate((java.util.Date) BelbeLia.stringToValue(
                    BelbeLia.DATE_TIME, "2005-11-11T17:01:15"));
        } else {

            // Every model is itself an instance of the root MetaObjectModel type, so model N lives
            // at Reference(1, "MetaObjectModel", N). Example: a modelReference with model id 7
            // loads Reference(1, "MetaObjectModel", 7).
            org.belbelia.metaobject.MetaObject model = store.load(new Reference(1L, "MetaObjectModel",
                    modelReference.getModelId()));
            if (model == null)
                throw new MetaStoreException("couldn't load model "
                        + new Reference(1L, "MetaObjectModel", modelReference.getModelId()));

            MetaObjectModel modelInstance = MetaObjectModel.castMetaObjectModel(model);

            // set cache
            modelCache.put("mm_" + modelReference.modelRef().toString(), modelInstance.duplicate());

            result = modelInstance;
        }
        return result;
    }

    // Finds the model that owns a meta object by walking up its parents until one has the type
    // MetaObjectModel. Each parent is resolved through MetaObjectUtil.load, which also receives
    // the given collection. The answer is cached under the starting object's reference.
    public MetaObjectModel getMetaObjectModel(MetaObject modelMetaObject, Collection includeMetaObjectsInSearch) {
        // quick cache
        Object cachedResult = modelCache.get("moms_" + modelMetaObject.ref().toString());
        if (cachedResult == null) {
            // no cache there

            initModelStore();
            org.belbelia.metaobject.MetaObject searchMetaObject = modelMetaObject;
            // If the start object is itself a model, it is returned at once. The loop ends in an
            // exception when a parent cannot be resolved, that is, when the load returns null.
            do {
                if ("MetaObjectModel".equals(searchMetaObject.ref().getType())) {
                    MetaObjectModel result = MetaObjectModel.castMetaObjectModel(searchMetaObject);
                    // set cache
                    modelCache.put("moms_" + modelMetaObject.ref().toString(), result.duplicate());

                    return result;
                }
                searchMetaObject = MetaObjectUtil.load(store, searchMetaObject.partOf(), includeMetaObjectsInSearch);
            } while (searchMetaObject != null);
            throw new MetaStoreException("could not determine model for metaobject");
        } else {
            return (MetaObjectModel) ((MetaObjectModel) cachedResult).duplicate();
        }
    }

    // Returns the MetaObject that describes a type. Root types get synthetic objects under the
    // root model instance, with fixed ids. Other types are found by name and then filtered by
    // model.
    public MetaObject getMetaObject(Reference typeRef) {

        if (!typeRef.isTypeRef())
            throw new MetaStoreException(MetaStoreException.EXPECTED_TYPE_REFERENCE);

        MetaObject mo;
        // model update support
        if (typeRef.getModelId() == 1) {

            // The synthetic root meta objects are parented on instance 1 of MetaObjectModel, which
            // is the root model itself.
            Reference parentRef = new Reference(MetaObjectModel.typeRef(), 1L);

            if (typeRef.getType().equals(MetaObjectModel.typeRef().getType())) {
                // These fixed instance ids must stay equal to the ones the getTypeRef methods
                // check, or root meta objects would no longer map back to their types.
                mo = new MetaObject(parentRef, -4603008600219574320l);
                mo.setName(MetaObjectModel.typeRef().getType());
            } else if (typeRef.getType().equals(MetaObject.typeRef().getType())) {
                // MetaObject, PartOf and Element get maxOccurs 0, the value that the
                // model-reference branches of the contained-type queries filter out.
                // MetaObjectModel keeps its default.
                mo = new MetaObject(parentRef, -2446519500687462424l);
                mo.setName(MetaObject.typeRef().getType());
                mo.setMaxOccurs(0);
            } else if (typeRef.getType().equals(PartOf.typeRef().getType())) {
                mo = new MetaObject(parentRef, -8599532947418285252l);
                mo.setName(PartOf.typeRef().getType());
                mo.setMaxOccurs(0);
            } else if (typeRef.getType().equals(Element.typeRef().getType())) {
                mo = new MetaObject(parentRef, -3107266918697028856l);
                mo.setName(Element.typeRef().getType());
                mo.setMaxOccurs(0);
            } else {
                // Any other root type name is rejected.
                throw new MetaStoreException(MetaStoreException.INVALID_PARAMETER);
            }

        } else {

            // quick cache
            Object cachedResult = modelCache.get("mi_" + typeRef.typeRef().toString());
            if (cachedResult == null) {

                initModelStore();
                // Names are not unique across models, so every meta object with the name is loaded
                // and the first one whose model matches is taken. Example: "Person" is defined in
                // models 3 and 7; a request for Reference(7, "Person") skips the model-3 object.
                MetaObjectCriterion criterion = new MetaObjectCriterionComparator("name",
                        '=', typeRef.getType());

                Collection loaded = store.load(null, MetaObject.typeRef(), false, criterion, 0, -1, null);

                Iterator resultIt = loaded.iterator();
                MetaObject result = null;
                while (resultIt.hasNext()) {
                    MetaObject search = MetaObject.castMetaObject((org.belbelia.metaobject.MetaObject) resultIt.next());
                    // getTypeRef derives the model id by walking the object's parents up to its
                    // model.
                    if (getTypeRef(search).getModelId() == typeRef.getModelId()) {
                        result = search;
                        break;
                    }
                }

                if (result != null) {
                    // set cache
                    modelCache.put("mi_" + typeRef.typeRef().toString(), result.duplicate());
                } else {
                    // A miss is logged and returned as null without being cached, so a later
                    // lookup queries the store again. Callers that need the object throw their own
                    // "unknown typeRef" error on null.
                    Log.fine(this.getClass().getName(), "could not find metaobject for reference "
                            + typeRef);
                    return null;
                }
                mo = result;
            } else {
                // Hits are duplicated, so callers cannot modify the cached object.
                mo = (MetaObject) ((MetaObject) cachedResult).duplicate();
            }
        }
        return mo;
    }

    // Walks up the model store to the owning model without using the cache; getTypeRef(MetaObject)
    // relies on it. Throws when the parent chain ends without reaching a model.
    private MetaObjectModel getMetaObjectModel(MetaObject modelMetaObject) {
        initModelStore();
        org.belbelia.metaobject.MetaObject searchMetaObject = modelMetaObject;
        do {
            if (MetaObjectModel.typeRef().getType().equals(searchMetaObject.ref().getType())) {
                MetaObjectModel result = MetaObjectModel.castMetaObjectModel(searchMetaObject);
                return result;
            }
            searchMetaObject = store.load(searchMetaObject.partOf());
        } while (searchMetaObject != null);
        throw new MetaStoreException(MetaStoreException.INNER_EXCEPTION);
    }

    // Turns a meta object into the type reference it defines. The model id is the instance id of
    // the owning model, and the type name is the meta object's name. Example: a MetaObject named
    // "Person" under model instance 7 gives Reference(7, "Person"). Null input gives null.
    public Reference getTypeRef(MetaObject modelMetaObject) {
        Object cachedResult = null;
        if (modelMetaObject == null)
            return null;
        // quick cache
        cachedResult = modelCache.get("tr_" + modelMetaObject.ref().toString());
        if (cachedResult == null) {

            // if default elements -> hard code model to prevent circles
            // the resulting type name for the default meta model elements
            Reference metaObjectReference = modelMetaObject.ref();
            // The four synthetic root meta objects map straight back to their root types by
            // instance id. This needs no model walk and is not cached.
            if (MetaObject.typeRef().getType().equals(metaObjectReference.getType())) {
                if (metaObjectReference.getInstanceId() == -4603008600219574320l) {
                    return MetaObjectModel.typeRef();
                } else if (metaObjectReference.getInstanceId() == -2446519500687462424l) {
                    return MetaObject.typeRef();
                } else if (metaObjectReference.getInstanceId() == -8599532947418285252l) {
                    return PartOf.typeRef();
                } else if (metaObjectReference.getInstanceId() == -3107266918697028856l) {
                    return Element.typeRef();
                }
            }

            // if not, use model for name
            Reference result = new Reference(
                    getMetaObjectModel(modelMetaObject).ref().getInstanceId(), MetaObject.castMetaObject(
                            modelMetaObject).getName());

            // set cache
            modelCache.put("tr_" + modelMetaObject.ref().toString(), result);

            cachedResult = result;
        }
        return (Reference) cachedResult;
    }

    // Resolves a meta object reference to the type it defines. Meta objects are instances in the
    // root model, so any reference whose model id is not 1 is rejected before the cache is read.
    public Reference getTypeRef(Reference metaObjectReference) {

        if (metaObjectReference.getModelId() != 1) {
            throw new MetaStoreException(MetaStoreException.INVALID_PARAMETER);
        }

        Object cachedResult = null;
        // quick cache
        cachedResult = modelCache.get("tt_" + metaObjectReference.toString());
        if (cachedResult == null) {

            // Only a reference with an instance id can be loaded, since the type part alone names
            // no particular meta object.
            if (!metaObjectReference.isInstanceRef())
                throw new MetaStoreException(MetaStoreException.EXPECTED_INSTANCE_REFERENCE);

            // if default elements -> hard code model
            if (MetaObject.typeRef().getType().equals(metaObjectReference.getType())) {
                if (metaObjectReference.getInstanceId() == -4603008600219574320l) {
                    return MetaObjectModel.typeRef();
                } else if (metaObjectReference.getInstanceId() == -2446519500687462424l) {
                    return MetaObject.typeRef();
                } else if (metaObjectReference.getInstanceId() == -8599532947418285252l) {
                    return PartOf.typeRef();
                } else if (metaObjectReference.getInstanceId() == -3107266918697028856l) {
                    return Element.typeRef();
                }
            }

            // get associated meta object if any
            initModelStore();
            // Other ids are loaded from the model store and resolved through
            // getTypeRef(MetaObject). A missing object is an error here, unlike getMetaObject,
            // which returns null.
            org.belbelia.metaobject.MetaObject resultMo = store.load(metaObjectReference);
            if (resultMo == null)
                throw new MetaStoreException("can not load metaobject for reference "
                        + metaObjectReference + " longid=" + metaObjectReference.getInstanceId());
            MetaObject metaObject = MetaObject.castMetaObject(resultMo);

            Reference result = getTypeRef(metaObject);
            // set cache
            modelCache.put("tt_" + metaObjectReference.toString(), result);

            cachedResult = result;
        }

        return (Reference) cachedResult;
    }

    // Lists the meta objects of a model. For model 1 they are read directly under the model
    // reference. For other models, every stored meta object is tested with MetaObjectUtil.isPartOf
    // against the model instance.
    public MetaObject[] getMetaObjects(Reference modelRef) {
        // quick cache
        Object cachedResult = modelCache.get("mo_" + modelRef.modelRef().toString());

        if (cachedResult != null) {
            return ((MetaObject[]) cachedResult).clone();
        }

        MetaObject[] result;

        if (!modelRef.isModelRef())
            throw new MetaStoreException("expected model reference");

        initModelStore();

        ArrayList resultArray = new ArrayList();

        if (modelRef.getModelId() == 1) {
            Collection metaObjects = store.load(modelRef, MetaObject.typeRef(), false, null, 0, -1,
                    "creationDate");
            for (Iterator it = metaObjects.iterator(); it.hasNext();) {
                org.belbelia.metaobject.MetaObject mo = (org.belbelia.metaobject.MetaObject) it.next();
                resultArray.add(mo);
            }

        } else {
            // find all meta objects of the model
            MetaObjectModel model = getMetaObjectModel(modelRef);

            // This query has no parent restriction, so meta objects from every model are loaded
            // and filtered in the loop.
            Collection metaObjects = store.load(null, MetaObject.typeRef(), false, null, 0, -1,
                    "creationDate");
            for (Iterator it = metaObjects.iterator(); it.hasNext();) {
                org.belbelia.metaobject.MetaObject mo = (org.belbelia.metaobject.MetaObject) it.next();
                if (MetaObjectUtil.isPartOf(null, store, model.ref(), mo)) {
                    resultArray.add(mo);
                }
            }
        }
        // The typed array is cached as a clone, and cache hits return further clones of it.
        result = MetaObject.castMetaObject(MetaObjectUtil.toArray(resultArray));

        // set cache
        modelCache.put("mo_" + modelRef.modelRef().toString(), result.clone());

        return result;
    }

    // Returns the PartOf records stored directly under the type's meta object, in creationDate
    // order, so inherited ones are left out. Unlike most queries here, the result is neither
    // cached nor copied.
    public Collection getDirectPartOfs(Reference typeRef) {

        if (typeRef.isInstanceRef()) {
            typeRef = typeRef.typeRef();
        }

        if (getMetaObject(typeRef) == null)
            throw new MetaStoreException("unknown typeRef " + typeRef);

        ArrayList result = new ArrayList();

        PartOf[] partOfs = PartOf.castPartOf(MetaObjectUtil.toArray(store.load(getMetaObject(typeRef)
                .ref(), PartOf.typeRef(), false, null, 0, -1, "creationDate")));
        for (int j = 0; j < partOfs.length; j++)
            result.add(partOfs[j]);
        return result;
    }

    // Returns the PartOf records of a type with the inherited ones first: each supertype's,
    // nearest supertype first, then the type's own in creationDate order.
    public PartOf[] getPartOfs(Reference typeRef) {

        if (typeRef.isInstanceRef()) {
            typeRef = typeRef.typeRef();
        }

        // getMetaObject throws for a non-type reference and returns null for an unknown one, so
        // both are rejected before the cache is read.
        if (getMetaObject(typeRef) == null)
            throw new MetaStoreException("unknown typeRef " + typeRef);

        // quick cache
        Object cachedResult = modelCache.get("po_" + typeRef.typeRef().toString());
        if (cachedResult != null) {
            return ((PartOf[]) cachedResult).clone();
        }

        PartOf[] result;

        // model update support, must be hard coded
        if (typeRef.getModelId() == 1) {
            result = new PartOf[0];
            // Root answers are hard coded: MetaObject is part of MetaObjectModel, and PartOf and
            // Element are part of MetaObject. The type of each PartOf points at the fixed id of
            // its container's synthetic meta object.
            if (typeRef.getType().equals("MetaObjectModel")) {
                // nothing
            } else if (typeRef.getType().equals("MetaObject")) {
                result = new PartOf[1];
                result[0] = new PartOf(typeRef);
                result[0].setType(new Reference(1, "MetaObject", -4603008600219574320l));
            } else if (typeRef.getType().equals("PartOf")) {
                result = new PartOf[1];
                result[0] = new PartOf(typeRef);
                result[0].setType(new Reference(1, "MetaObject", -2446519500687462424l));
            } else if (typeRef.getType().equals("Element")) {
                result = new PartOf[1];
                result[0] = new PartOf(typeRef);
                result[0].setType(new Reference(1, "MetaObject", -2446519500687462424l));
            } else if (typeRef.getType().equals("Reference")) {
                // nothing
            }
        } else {

            ArrayList partOfList = new ArrayList();
            Reference[] superTypes = getSuperTypes(typeRef);
            // Supertype records are loaded one supertype at a time with no order field. Only the
            // type's own records below are sorted by creationDate.
            for (int i = 0; i < superTypes.length; i++) {
                PartOf[] partOfs = PartOf.castPartOf(MetaObjectUtil.toArray(store.load(getMetaObject(
                        superTypes[i]).ref(), PartOf.typeRef(), false, null, 0, -1, null)));

                for (int j = 0; j < partOfs.length; j++)
                    partOfList.add(partOfs[j]);
            }
            PartOf[] partOfs = PartOf.castPartOf(MetaObjectUtil.toArray(store.load(
                    getMetaObject(typeRef).ref(), PartOf.typeRef(), false, null, 0, -1,
                    "creationDate")));
            for (int j = 0; j < partOfs.length; j++)
                partOfList.add(partOfs[j]);
            PartOf[] resultType = new PartOf[0];
            PartOf[] resultPartOfs = (PartOf[]) partOfList.toArray(resultType);

            // set cache
            modelCache.put("po_" + typeRef.typeRef().toString(), resultPartOfs.clone());

            result = resultPartOfs;
        }
        return result;
    }

    // Finds an element by exact name among getElements, inherited ones included. Because inherited
    // elements are listed first, a name declared on both a supertype and the type resolves to the
    // supertype's element. Returns a duplicate, or null when no name matches.
    public Element getElement(Reference typeRef, String name) {
        Element[] elements = getElements(typeRef.typeRef());
        for (int i = 0; i < elements.length; i++)
            if (elements[i].getName().equals(name)) {
                return (Element) elements[i].duplicate();
            }
        return null;
    }

    // Returns only the elements stored directly under the type's meta object, in creationDate
    // order. There is no root-model special case here.
    public Element[] getDirectElements(Reference typeRef) {

        if (typeRef.isInstanceRef()) {
            typeRef = typeRef.typeRef();
        }

        if (getMetaObject(typeRef) == null)
            throw new MetaStoreException("unknown typeRef " + typeRef);

        // quick cache
        Object cachedResult = modelCache.get("de_" + typeRef.typeRef().toString());
        if (cachedResult != null) {
            return ((Element[]) cachedResult).clone();
        }

        Element[] elements;

        MetaObject metaObject = getMetaObject(typeRef);
        if (metaObject == null)
            throw new MetaStoreException("couldn't find metaobject for reference " + typeRef);

        ArrayList result = new ArrayList();

        // The model store must exist before the element query below.
        initModelStore();
        result.addAll(store.load(metaObject.ref(), Element.typeRef(), false, null, 0, -1,
                "creationDate"));
        elements = Element.castElement(MetaObjectUtil.toArray(result));

        // set cache
        modelCache.put("de_" + typeRef.typeRef().toString(), elements.clone());

        return elements;
    }

    // Returns all elements of a type: those of the farthest supertype first, the type's own last.
    public Element[] getElements(Reference typeRef) {

        if (typeRef.isInstanceRef()) {
            typeRef = typeRef.typeRef();
        }

        if (getMetaObject(typeRef) == null)
            throw new MetaStoreException("unknown typeRef " + typeRef);

        // quick cache
        Object cachedResult = modelCache.get("el_" + typeRef.typeRef().toString());
        if (cachedResult != null) {
            return ((Element[]) cachedResult).clone();
        }

        Element[] result;

        if (!typeRef.isTypeRef()) {
            throw new MetaStoreException("expected type reference");
        }

        // model update support, must be hard coded
        if (typeRef.getModelId() == 1) {
            // Root elements are built fresh on the first call and then cached under "el_", unlike
            // most other root answers. They are parented on a throwaway MetaObject inside a new
            // MetaObjectModel.
            MetaObjectModel metaObjectModel = new MetaObjectModel();
            MetaObject metaObject = new MetaObject(metaObjectModel);

            result = new org.belbelia.metaobject.model.Element[0];
            if (typeRef.getType().equals("MetaObjectModel")) {
                result = new org.belbelia.metaobject.model.Element[6];
                result[0] = new org.belbelia.metaobject.model.Element(metaObject);
                result[0].setName("name");
                result[0].setType(new Reference(1, "String"));
                result[0].setMin("0");
                result[0].setMax("128");
                result[0].setRequired(true);
                // Each element gets a creation timestamp one second after the previous one, so
                // sorting the root elements by creationDate keeps the order listed here.
                result[0].setCreationDate((java.util.Date) BelbeLia.stringToValue(BelbeLia.DATE_TIME, "2005-11-11T17:01:00"));
                result[1] = new org.belbelia.metaobject.model.Element(metaObject);
                result[1].setName("author");
                result[1].setType(new Reference(1, "String"));
                result[1].setMin("0");
                result[1].setMax("255");
                result[1].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:01"));
                result[2] = new org.belbelia.metaobject.model.Element(metaObject);
                result[2].setName("institution");
                result[2].setType(new Reference(1, "String"));
                result[2].setMin("0");
                result[2].setMax("255");
                result[2].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:02"));
                result[3] = new org.belbelia.metaobject.model.Element(metaObject);
                result[3].setName("description");
                result[3].setType(new Reference(1, "String"));
                result[3].setMin("0");
                result[3].setMax("255");
                result[3].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:03"));
                result[4] = new org.belbelia.metaobject.model.Element(metaObject);
                result[4].setName("modificationDate");
                result[4].setType(new Reference(1, "DateTime"));
                result[4].setMin("");
                result[4].setMax("");
                result[4].setRequired(true);
                result[4].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:04"));
                result[5] = new org.belbelia.metaobject.model.Element(metaObject);
                result[5].setName("creationDate");
                result[5].setType(new Reference(1, "DateTime"));
                result[5].setMin("");
                result[5].setMax("");
                result[5].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:05"));
            } else if (typeRef.getType().equals("MetaObject")) {
                result = new org.belbelia.metaobject.model.Element[4];
                result[0] = new org.belbelia.metaobject.model.Element(metaObject);
                result[0].setName("name");
                result[0].setType(new Reference(1, "Identifier"));
                result[0].setMin("");
                result[0].setMax("");
                result[0].setRequired(true);
                result[0].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:00"));
                result[1] = new org.belbelia.metaobject.model.Element(metaObject);
                result[1].setName("maxOccurs");
                result[1].setType(new Reference(1, "Integer"));
                result[1].setMin("");
                result[1].setMax("");
                result[1].setDefault("-1");
                result[1].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:01"));
                result[2] = new org.belbelia.metaobject.model.Element(metaObject);
                result[2].setName("abstract");
                result[2].setType(new Reference(1, "Boolean"));
                result[2].setMin("");
                result[2].setMax("");
                result[2].setDefault("false");
                result[2].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:02"));
                result[3] = new org.belbelia.metaobject.model.Element(metaObject);
                result[3].setName("creationDate");
                result[3].setType(new Reference(1, "DateTime"));
                result[3].setMin("");
                result[3].setMax("");
                result[3].setRequired(true);
                result[3].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:03"));
            } else if (typeRef.getType().equals("PartOf")) {
                result = new org.belbelia.metaobject.model.Element[3];
                result[0] = new org.belbelia.metaobject.model.Element(metaObject);
                result[0].setName("type");
                result[0].setType(MetaObject.typeRef());
                result[0].setMin("");
                result[0].setMax("");
                result[0].setRequired(true);
                result[0].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:00"));
                result[1] = new org.belbelia.metaobject.model.Element(metaObject);
                result[1].setName("maxOccurs");
                result[1].setType(new Reference(1, "Integer"));
                result[1].setMin("");
                result[1].setMax("");
                result[1].setDefault("-1");
                result[1].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:01"));
                result[2] = new org.belbelia.metaobject.model.Element(metaObject);
                result[2].setName("creationDate");
                result[2].setType(new Reference(1, "DateTime"));
                result[2].setMin("");
                result[2].setMax("");
                result[2].setRequired(true);
                result[2].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:02"));
            } else if (typeRef.getType().equals("Element")) {
                result = new org.belbelia.metaobject.model.Element[7];
                result[0] = new org.belbelia.metaobject.model.Element(metaObject);
                result[0].setName("name");
                result[0].setType(new Reference(1, "Identifier"));
                result[0].setMin("");
                result[0].setMax("");
                result[0].setRequired(true);
                result[0].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:00"));
                result[1] = new org.belbelia.metaobject.model.Element(metaObject);
                result[1].setName("type");
                result[1].setType(new Reference(1, "Reference"));
                result[1].setMin("");
                result[1].setMax("");
                result[1].setRequired(true);
                result[1].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:01"));
                result[2] = new org.belbelia.metaobject.model.Element(metaObject);
                result[2].setName("default");
                result[2].setType(new Reference(1, "String"));
                result[2].setMin("0");
                result[2].setMax("255");
                result[2].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:02"));
                result[3] = new org.belbelia.metaobject.model.Element(metaObject);
                result[3].setName("required");
                result[3].setType(new Reference(1, "Boolean"));
                result[3].setMin("");
                result[3].setMax("");
                result[3].setDefault("false");
                result[3].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:03"));
                result[4] = new org.belbelia.metaobject.model.Element(metaObject);
                result[4].setName("min");
                result[4].setType(new Reference(1, "String"));
                result[4].setMin("0");
                result[4].setMax("255");
                result[4].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:04"));
                result[5] = new org.belbelia.metaobject.model.Element(metaObject);
                result[5].setName("max");
                result[5].setType(new Reference(1, "String"));
                result[5].setMin("0");
                result[5].setMax("255");
                result[5].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:05"));
                result[6] = new org.belbelia.metaobject.model.Element(metaObject);
                result[6].setName("creationDate");
                result[6].setType(new Reference(1, "DateTime"));
                result[6].setMin("");
                result[6].setMax("");
                result[6].setRequired(true);
                result[6].setCreationDate((java.util.Date) BelbeLia.stringToValue(
                        BelbeLia.DATE_TIME, "2005-11-11T17:01:06"));
            } else if (typeRef.getType().equals("Reference")) {
                result = new org.belbelia.metaobject.model.Element[3];
                result[0] = new org.belbelia.metaobject.model.Element(metaObject);
                result[0].setName("modelId");
                result[0].setType(new Reference(1, "Long"));
                result[0].setMin("");
                result[0].setMax("");
                result[1] = new org.belbelia.metaobject.model.Element(metaObject);
                result[1].setName("type");
                result[1].setType(new Reference(1, "String"));
                result[1].setMin("0");
                result[1].setMax("255");
                result[2] = new org.belbelia.metaobject.model.Element(metaObject);
                result[2].setName("instanceId");
                result[2].setType(new Reference(1, "Long"));
                result[2].setMin("");
                result[2].setMax("");
            }

            // set cache
            modelCache.put("el_" + typeRef.typeRef().toString(), result.clone());
        } else {

            initModelStore();
            MetaObject metaObject = getMetaObject(typeRef);
            if (metaObject == null)
                throw new MetaStoreException("couldn't find metaobject for reference " + typeRef);

            ArrayList resultElementTypes = new ArrayList();
            ArrayList resultElements = new ArrayList();

            // collect element
            org.belbelia.metaobject.MetaObject superType = store.load(metaObject.partOf());
            // super types first
            // exclude primitive type until reference has parent
            while ("MetaObject".equals(superType.ref().getType())) {
                // Climbs the parent chain while the parent is a MetaObject, that is, through the
                // supertypes, collecting each level's elements. The first parent that is not a
                // MetaObject, the model, ends the walk.
                Collection elements = store.load(superType.ref(), Element.typeRef(), false, null, 0, -1,
                        "creationDate");
                resultElementTypes.add(elements);
                superType = store.load(superType.partOf());
            }

            // The levels were collected nearest first, so they are added in reverse. Example: C
            // extends B extends A collects [B's, A's] and yields A's, then B's, then C's own.
            for (int i = resultElementTypes.size() - 1; i >= 0; i--) {
                Collection elements = (Collection) resultElementTypes.get(i);
                resultElements.addAll(elements);
            }
            // The type's own elements come last, also in creationDate order.
            resultElements.addAll(store.load(metaObject.ref(), Element.typeRef(), false, null, 0,
                    -1, "creationDate"));
            Element[] elements = Element.castElement(MetaObjectUtil.toArray(resultElements));

            // set cache
            modelCache.put("el_" + typeRef.typeRef().toString(), elements.clone());

            result = elements;
        }
        return result;
    }

    // Direct subtypes are the meta objects stored directly under this type's meta object, returned
    // in creationDate order. Root types have none.
    public Reference[] getDirectSubTypes(Reference typeRef) {

        if (typeRef.isInstanceRef()) {
            typeRef = typeRef.typeRef();
        }

        if (getMetaObject(typeRef) == null)
            throw new MetaStoreException("unknown typeRef " + typeRef);

        // quick cache
        Object cachedResult = modelCache.get("ds_" + typeRef.toString());
        if (cachedResult != null) {
            return ((Reference[]) cachedResult).clone();
        }

        Reference[] result;

        // model update support, must be hard coded
        if (typeRef.getModelId() == 1) {
            result = new Reference[0];
        } else {

            initModelStore();
            Collection subTypeList = store.load(getMetaObject(typeRef).ref(), MetaObject.typeRef(), false,
                    null, 0, -1, "creationDate");
            Reference[] resultRefs = new Reference[subTypeList.size()];
            int i = 0;
            for (Iterator it = subTypeList.iterator(); it.hasNext();) {
                // Each child meta object is turned into a type reference through
                // getTypeRef(MetaObject).
                resultRefs[i++] = getTypeRef(MetaObject.castMetaObject((org.belbelia.metaobject.MetaObject) it.next()));
            }

            // set cache
            modelCache.put("ds_" + typeRef.toString(), resultRefs.clone());

            result = resultRefs;
        }
        return result;
    }

    // Builds a depth-first list of all subtypes: each direct subtype followed by its own subtypes.
    // Example: A with direct subtypes B then D, and C under B, gives [B, C, D]. The recursive
    // calls fill the cache for each subtype along the way.
    public Reference[] getSubTypes(Reference typeRef) {

        if (typeRef.isInstanceRef()) {
            typeRef = typeRef.typeRef();
        }

        if (getMetaObject(typeRef) == null)
            throw new MetaStoreException("unknown typeRef " + typeRef);

        // quick cache
        Object cachedResult = modelCache.get("su_" + typeRef.toString());
        if (cachedResult != null) {
            return ((Reference[]) cachedResult).clone();
        }

        Reference[] result;

        // model update support, must be hard coded
        if (typeRef.getModelId() == 1) {
            result = new Reference[0];
        } else {

            ArrayList subTypeList = new ArrayList();
            Reference[] directSubTypes = getDirectSubTypes(typeRef);
            for (int i = 0; i < directSubTypes.length; i++) {
                subTypeList.add(directSubTypes[i]);
                Reference[] indirectSubTypes = getSubTypes(directSubTypes[i]);
                for (int j = 0; j < indirectSubTypes.length; j++)
                    subTypeList.add(indirectSubTypes[j]);
            }
            Reference[] resultRefs = new Reference[subTypeList.size()];
            int i = 0;
            for (Iterator it = subTypeList.iterator(); it.hasNext(); i++)
                resultRefs[i] = (Reference) it.next();

            // set cache
            modelCache.put("su_" + typeRef.toString(), resultRefs.clone());

            result = resultRefs;
        }
        return result;

    }

    /**
     * Return the contained relations, including the inherited ones.
     */
    public PartOf[] getContainedRelations(Reference parent) {

        // Runs the same OR query as getContainedTypes, but returns the matching PartOf records
        // themselves in query order, including those that name a supertype of parent.
        if (parent.isInstanceRef())
            parent = parent.typeRef();

        // quick cache
        Object cachedResult = modelCache.get("ctr_" + parent.toString());
        if (cachedResult == null) {

            ArrayList result = new ArrayList();
            Reference[] superTypes = getSuperTypes(parent);

            MetaObjectCriterion[] criteria = new MetaObjectCriterion[superTypes.length + 1];
            criteria[superTypes.length] = new MetaObjectCriterionComparator("type",
                    '=', getMetaObject(parent).ref());

            for (int i = 0; i < superTypes.length; i++)
                criteria[i] = new MetaObjectCriterionComparator("type",
                        '=', getMetaObject(superTypes[i]).ref());

            MetaObjectCriterion criterion = new MetaObjectCriterionOr(criteria);

            initModelStore();
            Collection partOfs = store.load(null, PartOf.typeRef(), false, criterion, 0, -1,
                    "creationDate");

            for (Iterator it = partOfs.iterator(); it.hasNext();)
                result.add(PartOf.castPartOf((org.belbelia.metaobject.MetaObject) it.next()));

            PartOf[] resultType = new PartOf[0];
            PartOf[] resultPartOfs = (PartOf[]) result.toArray(resultType);

            // set cache
            modelCache.put("ctr_" + parent.toString(), resultPartOfs.clone());

            return resultPartOfs;
        } else {
            return ((PartOf[]) cachedResult).clone();
        }

    }

    /**
     * Return the contained relations, without the inherited ones.
     */
    public PartOf[] getDirectContainedRelations(Reference parent) {

        // Only PartOf records that name the parent's own meta object are returned. The result is
        // cached under "dctr_".
        if (parent.isInstanceRef())
            parent = parent.typeRef();

        // quick cache
        Object cachedResult = modelCache.get("dctr_" + parent.toString());
        if (cachedResult == null) {

            ArrayList result = new ArrayList();
            MetaObjectCriterion criterion = new MetaObjectCriterionComparator("type",
                    '=', getMetaObject(parent).ref());

            initModelStore();
            Collection partOfs = store.load(null, PartOf.typeRef(), false, criterion, 0, -1,
                    "creationDate");

            for (Iterator it = partOfs.iterator(); it.hasNext();)
                result.add(PartOf.castPartOf((org.belbelia.metaobject.MetaObject) it.next()));

            PartOf[] resultType = new PartOf[0];
            PartOf[] resultPartOfs = (PartOf[]) result.toArray(resultType);

            // set cache
            modelCache.put("dctr_" + parent.toString(), resultPartOfs.clone());

            return resultPartOfs;
        } else {
            return ((PartOf[]) cachedResult).clone();
        }

    }

    // Checks containment by model id and type name only, so instance ids on either reference are
    // ignored. Inherited containment counts, because getContainedTypes includes it.
    public boolean contains(Reference parent, Reference child) {
        Reference[] childs = getContainedTypes(parent);
        for (int i = 0; i < childs.length; i++)
            if (childs[i].getModelId() == child.getModelId() &&
                childs[i].getType().equals(child.getType())) {
                return true;
            }
        return false;
    }

    // Keeps the model store and the cache in step with the back store. Nothing is done before the
    // model store exists, because the later copy reads the back store's state as it is at that
    // time.
    public synchronized void metaObjectInsertedEvent(MetaObjectStore container,
            Collection metaObjects, Context txContext) {
        synchronized (initLock) {
            if (this.store == null)
                return;
            

            for (Iterator moIt = metaObjects.iterator(); moIt.hasNext();) {
                org.belbelia.metaobject.MetaObject metaObject = (org.belbelia.metaobject.MetaObject) moIt.next();
                // Only model-id-1 objects, the model definitions, affect type answers. Each one
                // empties the whole cache and is written into the model store, while instance data
                // of other models is ignored.
                if (metaObject.ref().getModelId() == 1) {
                    Log.finest("org.belbelia.common","model change");
                    this.modelCache.clear();
                    this.store.store(metaObject);
                }
            } 

        }

    }

    // Updates are handled the same way: each model-id-1 object in its new state is stored again in
    // the model store and the cache is cleared. The previous states are not used.
    public void metaObjectUpdatedEvent(MetaObjectStore container, Collection metaObjects,
            Collection prevMetaObjects, Context txContext) {
        synchronized (initLock) {
            if (this.store == null)
                return;

            for (Iterator moIt = metaObjects.iterator(); moIt.hasNext();) {
                org.belbelia.metaobject.MetaObject metaObject = (org.belbelia.metaobject.MetaObject) moIt.next();
                if (metaObject.ref().getModelId() == 1) {
                    Log.finest("org.belbelia.common","model change");
                    this.modelCache.clear();
                    this.store.store(metaObject);
                }
            }
        }

    }

    // Removals are mirrored into the model store, so once the cache is cleared, type lookups no
    // longer find the removed definitions.
    public void metaObjectRemovedEvent(MetaObjectStore container, Collection metaObjects,
            Context txContext) {
        synchronized (initLock) {
            if (this.store == null)
                return;
            for (Iterator moIt = metaObjects.iterator(); moIt.hasNext();) {
                org.belbelia.metaobject.MetaObject metaObject = (org.belbelia.metaobject.MetaObject) moIt.next();
                if (metaObject.ref().getModelId() == 1) {
                    Log.finest("org.belbelia.common","model change");
                    this.modelCache.clear();
                    this.store.remove(metaObject);
                }
            }
        }
    }

}
