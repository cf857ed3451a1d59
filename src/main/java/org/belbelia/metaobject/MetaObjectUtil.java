package org.belbelia.metaobject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.belbelia.AttributeSet;
import org.belbelia.DefaultAttributeSet;
import org.belbelia.Log;
import org.belbelia.MetaStoreException;
import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;
import org.belbelia.metaobject.criterions.MetaObjectCriterionAnd;
import org.belbelia.metaobject.criterions.MetaObjectCriterionComparator;
import org.belbelia.metaobject.criterions.MetaObjectCriterionFalse;
import org.belbelia.metaobject.criterions.MetaObjectCriterionFrom;
import org.belbelia.metaobject.criterions.MetaObjectCriterionNot;
import org.belbelia.metaobject.criterions.MetaObjectCriterionOr;
import org.belbelia.metaobject.criterions.MetaObjectCriterionPartOf;
import org.belbelia.metaobject.criterions.MetaObjectCriterionTo;
import org.belbelia.metaobject.criterions.MetaObjectCriterionTrue;
import org.belbelia.metaobject.criterions.MetaObjectCriterionType;
import org.belbelia.util.MetaObjectComparatorByOrder;

/**
 * Meta object util class with utility methods
 * for meta object criterions.
 */
public final class MetaObjectUtil {
	
	
	
	/**
	 * Converts a meta object criterion into a hash key.
	 *
	 * @param  criterion  The criterion to convert into a hash key
	 *
	 * @return            Returns the converted criterion hask key
	 *
	 */
	private static String criterion2HashKey(MetaObjectCriterion criterion) {
		// Keys follow the same semantics as match: null is the empty string, empty And is "true",
		// empty Or is "false", and unknown criterion types are "false".
		String result;
		if (criterion == null) {
			result = "";
		} else if (criterion instanceof MetaObjectCriterionComparator) {
			MetaObjectCriterionComparator c =
				(MetaObjectCriterionComparator)criterion;
			result = c.getName()+c.getOperator()+c.getValue().toString();
		} else if (criterion instanceof MetaObjectCriterionAnd) {
			result = "";
			MetaObjectCriterionAnd c = (MetaObjectCriterionAnd)criterion;
			if (c.subCriterion().length > 0) {
				result += "("+criterion2HashKey(c.subCriterion()[0]);
				for (int i=1; i<c.subCriterion().length; i++) {
					result += "&"+criterion2HashKey(c.subCriterion()[i]);
				}
				result += ")";
			} else {
				result = "true";
			}
		} else if (criterion instanceof MetaObjectCriterionOr) {
			result = "";
			MetaObjectCriterionOr c = (MetaObjectCriterionOr)criterion;
			if (c.subCriterion().length > 0) {
				result += "("+criterion2HashKey(c.subCriterion()[0]);
				for (int i=1; i<c.subCriterion().length; i++) {
					result += "|"+criterion2HashKey(c.subCriterion()[i]);
				}
				result += ")";
			} else {
				result = "false";
			}
		} else if (criterion instanceof MetaObjectCriterionNot) {
			MetaObjectCriterionNot c = (MetaObjectCriterionNot)criterion;
			result = "!"+criterion2HashKey(c.subCriterion());
		} else if (criterion instanceof MetaObjectCriterionTrue) {
			result = "true";
		} else if (criterion instanceof MetaObjectCriterionPartOf) {
			result = "-{"+((MetaObjectCriterionPartOf)criterion).getReference().toString()+"}";
		} else if (criterion instanceof MetaObjectCriterionType) {
			result = "t{"+((MetaObjectCriterionType)criterion).getReference().toString()+"}";
		} else if (criterion instanceof MetaObjectCriterionTo) {
			MetaObjectCriterionTo c = (MetaObjectCriterionTo)criterion;
			result = ">{"+c.getName()+":"+criterion2HashKey(c.getCriterion())+"}";
		} else if (criterion instanceof MetaObjectCriterionFrom) {
			MetaObjectCriterionFrom c = (MetaObjectCriterionFrom)criterion;
			result = "<{"+c.getFromType()+","+c.getName()+":"+criterion2HashKey(c.getCriterion())+"}";
		} else if (criterion instanceof MetaObjectCriterionFalse) {
			result = "false";
		} else {
			result = "false";
		}
		return result;
	}
	/**
	 * Converts filter into a hash key.
	 *
	 * @param  parent       The partof parent
	 * @param  typeRef      The object type
	 * @param  criterion    The meta object criterion
	 * @param  offset       The offset
	 * @param  length       The length
	 * @param  order        The order
	 *
	 * @return              Returns filter hash key
	 *
	 */
	public static String filter2Hashkey(
		Reference parent,
		Reference typeRef,
		MetaObjectCriterion criterion,
		int offset,
		int length,
		String order
	) {
		// All six inputs go into the key, so two filters share a key only when they agree on all
		// of them. A null parent drops its trailing "_" while a null type leaves an empty field.
		// For example, parent null, type "T", criterion null, offset 0, length -1 and order null
		// give "T__0_-1_null".
		String id =
			(parent != null ? parent.toString()+"_" : "")+
			(typeRef != null ? typeRef.toString() : "")+
			"_"+
			criterion2HashKey(criterion)+
			"_"+
			offset+
			"_"+
			length+
			"_"+
			order;
		String md5idString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5id = md.digest(id.getBytes());
			md5idString = "";
			for (int i = 0; i < md5id.length; i++) {
				// Each byte is written low nibble first, then high nibble, so the byte 0x3A
				// becomes "a3" rather than "3a". Changing this order changes every key, and keys
				// computed before the change would no longer match.
				int b = (md5id[i] & 0x0F);
				md5idString += (char)(b <= 0x09 ? b+'0' : b-0x0a+'a');
				b = ((md5id[i] & 0xF0)>>4);
				md5idString += (char)(b <= 0x09 ? b+'0' : b-0x0a+'a');
			}
		} catch (NoSuchAlgorithmException e) {
		}
		// Stays null when MD5 is not available, because the exception is caught without assigning
		// a value.
		return md5idString;
	}
	/**
	 * Checks if an meta object matches the partof
	 * meta object criterion and returns the partof 
	 * reference that corresponds to criterion.
	 * Returns null if criterion does not match.
	 *
	 * @param  store              Used if recursive partof matching used
	 * @param  tx                 The transaction context
	 * @param  c                  The partof criterion
	 * @param  mo                 The meta object
	 *
	 * @return                    Returns partof reference that matches criterion
	 *
	 */
	private static Reference matchPartOf(
		MetaObjectStore store,
		Transaction tx,
		MetaObjectCriterionPartOf c,
		MetaObject mo
	) {
		Reference matchingRef;
		// An instance reference must equal the partof exactly, while a type reference matches any
		// partof whose type passes isa. The direct parent is checked before any ancestor.
		if (mo.partOf() == null || mo.partOf().isVoidRef()) {
			matchingRef = null;
		} else {
			if (c.getReference().isInstanceRef()) {
				if (c.getReference().equals(mo.partOf())) {
					return mo.partOf();
				}
			} else if (c.getReference().isTypeRef() &&
					store.getMetaObjectMetaModel().isa(mo.partOf().typeRef(), c.getReference())
			) {
				return mo.partOf();
			}
			matchingRef = null;
			// Recursion climbs one loaded parent per level and stops at the first ancestor that
			// matches. It also stops when a partof is missing, void or not an instance reference.
			if (c.isRecursive() && mo.partOf() != null && mo.partOf().isInstanceRef()) {
				if (store == null) {
					throw new MetaStoreException("Store must be provided for recursive partof criteria");
				}
				MetaObject parent = store.load(tx, mo.partOf());
				if (parent != null) {
					Reference recMatchingRef = matchPartOf(
						store,
						tx,
						c,
						parent
					);
					if (recMatchingRef != null) {
						matchingRef = recMatchingRef;
					}
				}
			}
		}
		return matchingRef;
	}
	/**
	 * Matches a meta object with a criterion.
	 * Returns true if criterion matches meta object.
	 *
	 * @param  mo                                The meta object
	 * @param  store                             Used if criterion includes meta object references
	 * @param  tx                                The transaction context
	 * @param  parentInstanceOrModelOrVoidRef    The parentref to match
	 * @param  typeRef                           The type to match
	 * @param  c                                 The criterion to match
	 *
	 * @return                                   Returns true if 
	 *                                           meta object matches criterion
	 *
	 */
	public static boolean match(
		MetaObject mo,
		MetaObjectStore store,
		Transaction tx,
		Reference parentInstanceOrModelOrVoidRef,
		Reference typeRef,
		MetaObjectCriterion c
	) {
		// Each call gets a fresh query context, so From caches are not shared between calls. The
		// parent reference must not be null; a void reference accepts any parent.
		return (
			store.getMetaObjectMetaModel().instanceOf(mo, typeRef) &&
			(parentInstanceOrModelOrVoidRef.isVoidRef()||
				parentInstanceOrModelOrVoidRef.equals(mo.partOf())
			) &&
			match(new DefaultAttributeSet(), store, tx, c, mo)
		);
	}
	/**
	 * Checks if  meta object criterion matches a meta object.
	 * Returns true if criterion matches meta object. 
	 *
	 * @param  queryContext  The context for this query
	 * @param  store         Used if criterion includes meta object references
	 * @param  tx            The transaction context
	 * @param  c             The criterion to match
	 * @param  mo            The meta object to be matched
	 *
	 * @return               Returns true if criterion matches meta object
	 *
	 */
	public static boolean match(
		AttributeSet queryContext,
		MetaObjectStore store,
		Transaction tx,
		MetaObjectCriterion c,
		MetaObject mo
	) {
		boolean result = true;
		if (c == null) {
			result = true;
		} else if (c instanceof MetaObjectCriterionComparator) {
			MetaObjectCriterionComparator cc = (MetaObjectCriterionComparator)c;
			result = BelbeLia.compareValue(
				mo.elementValueType(cc.getName()),
				mo.elementValue(cc.getName()),
				cc.getOperator(),
				cc.getValue()
			);
		} else if (c instanceof MetaObjectCriterionTo) {
			if (store == null) {
				throw new MetaStoreException("Store must be provided for to-criteria");
			}
			MetaObjectCriterionTo cc = (MetaObjectCriterionTo)c;
			if (mo.elementValueType(cc.getName()) != BelbeLia.REFERENCE) {
				throw new MetaStoreException("Element "+cc.getName()+" must be a reference type for to-criteria");
			}
			Reference toRef = (Reference)mo.elementValue(cc.getName());
			if (!toRef.isInstanceRef()) {
				result = false;
			} else {
				MetaObject toMo = store.load(tx, toRef);
				if (toMo == null) {
					result = false;
				} else {
					result = match(
						queryContext,
						store,
						tx,
						cc.getCriterion(),
						toMo
					);
				}
			}
		} else if (c instanceof MetaObjectCriterionFrom) {
			if (store == null) {
				throw new MetaStoreException("Store must be provided for from-criteria");
			}
			MetaObjectCriterionFrom cc = (MetaObjectCriterionFrom)c;
			// The cache key combines the element name with the criterion's hash code, so each From
			// criterion gets its own entry within one query context.
			String key = cc.getName()+
				":from:"+
				c.hashCode();
			// The set of referencing objects is loaded at most once per query context. Within one
			// filter call every candidate reuses it instead of reloading the from-type.
			HashSet queryHash = (HashSet)queryContext.getAttribute(key);
			if (queryHash == null) {
				queryHash = new HashSet();
				Collection fromSet = store.load(
					tx,
					null,
					cc.getFromType(),
					false,
					cc.getCriterion(),
					0,
					-1,
					null
				);
				Iterator it = fromSet.iterator();
				while (it.hasNext()) {
					MetaObject hashMo = (MetaObject)it.next();
					queryHash.add((Reference)hashMo.elementValue(cc.getName()));
				}
				queryContext.setAttribute(
					key,
					queryHash
				);
			}
			// Matches when some object of the from-type that satisfies the sub-criterion holds a
			// reference to this object in the named element.
			result = queryHash.contains(mo.ref());
		} else if (c instanceof MetaObjectCriterionPartOf) {
			MetaObjectCriterionPartOf cc = (MetaObjectCriterionPartOf)c;
			// With no reference, only an object whose partof is null matches; a void partof
			// reference does not count as null here.
			if (cc.getReference() == null) {
				result = (mo.partOf() == null);
			} else {
				Reference matchingPartOf = matchPartOf(
					store,
					tx,
					cc,
					mo
				);
				if (matchingPartOf == null) {
					result = false;
				} else {
					if (!matchingPartOf.isInstanceRef()) {
						throw new MetaStoreException("MetaObject partof is not an instance reference!");
					}
					if (cc.getPartOfCriterion() == null) {
						result = true;
					} else {
						if (store == null) {
							throw new MetaStoreException("Store must be provided for partof-criteria");
						}
						result = MetaObjectUtil.match(
							queryContext,
							store,
							tx,
							cc.getPartOfCriterion(),
							store.load(tx, matchingPartOf)
						);
					}
				}
			}
		} else if (c instanceof MetaObjectCriterionType) {
			MetaObjectCriterionType cc = (MetaObjectCriterionType)c;
			if (cc.getReference() == null) {
				result = false;
			} else {
				// Needs exact type equality; subtypes do not match, unlike the isa check used for
				// partof type references.
				result = cc.getReference().equals(mo.ref().typeRef());
			}
		} else if (c instanceof MetaObjectCriterionAnd) {
			MetaObjectCriterionAnd cc = (MetaObjectCriterionAnd)c;
			// And stops at the first sub-criterion that fails, so an empty And is true. Or stops
			// at the first match, so an empty Or is false.
			for (int i=0; i < cc.subCriterion().length; i++) {
				if (!match(
					queryContext,
					store,
					tx,
					cc.subCriterion()[i],
					mo
					)
				) {
					return false;
				}
			}
			result = true;
		} else if (c instanceof MetaObjectCriterionOr) {
			MetaObjectCriterionOr cc = (MetaObjectCriterionOr)c;
			for (int i=0; i < cc.subCriterion().length; i++) {
				if (match(
					queryContext,
					store,
					tx,
					cc.subCriterion()[i],
					mo
					)
				) {
					return true;
				}
			}
			result = false;
		} else if (c instanceof MetaObjectCriterionNot) {
			MetaObjectCriterionNot cc = (MetaObjectCriterionNot)c;
			result = !match(
				queryContext,
				store,
				tx,
				cc.subCriterion(),
				mo
			);
		} else if (c instanceof MetaObjectCriterionTrue) {
			result = true;
		} else if (c instanceof MetaObjectCriterionFalse) {
			result = false;
		} else {
			result = false;
		}
		return result;
	}
	/**
	 * Filters a collection of meta objects with a meta object criterion
	 * and returns the meta objects that match the criterion and
	 * object offset and length using an object order.
	 *
	 * @param  store        Used if criterion includes meta object references
	 * @param  tx           The transaction context
	 * @param  result       Collection of meta objects
	 * @param  c            The criterion to match meta objects with
	 * @param  offset       The object offset
	 * @param  length       The object length
	 * @param  order        The object order
	 *
	 * @return              Returns collection of matching meta objects in
	 *                      the object order within the offset and length
	 *
	 */
	public static Collection filter(
		MetaObjectStore store,
		Transaction tx,
		Collection result,
		MetaObjectCriterion c,
		int offset,
		int length,
		String order
	) {
		// One context is shared across the whole collection so that From criteria load their
		// referencing set only once.
		AttributeSet queryContext = new DefaultAttributeSet();
		if (c != null) {
			Vector matchedResult = new Vector();
			Iterator it = result.iterator();
			while (it.hasNext()) {
				MetaObject mo = (MetaObject)it.next();
				if (match(
					queryContext,
					store,
					tx,
					c,
					mo)
				) {
					matchedResult.addElement(mo);
				}
			}
			result = matchedResult;
		}
		// Sorting runs after criterion filtering and before slicing, so offset and length count
		// positions in the sorted, matching result.
		if (order != null && !order.equals("")) {
			Vector sortedResult = new Vector();
			Object[] sortedResultArray = result.toArray();
			Arrays.sort(
				sortedResultArray,
				new MetaObjectComparatorByOrder(
					store,
					tx,
					order
				)
			);
			for (int i=0; i<sortedResultArray.length; i++) {
				sortedResult.addElement(
					sortedResultArray[i]
				);
			}
			result = sortedResult;
		}
		// Offset 0 with length -1 skips slicing, and any negative length means no limit. For
		// example, offset 2 and length 3 on ten objects keep positions 2, 3 and 4. With no
		// criterion, order or slicing, the input collection itself is returned.
		if (offset != 0 || length != -1) {
			Vector limitedResult = new Vector();
			Iterator it = result.iterator();
			int i = 0;
			int l = 0;
			while (it.hasNext() && (length < 0 || length > l)) {
				MetaObject mo = (MetaObject)it.next();
				if (i >= offset) {
					limitedResult.addElement(mo);
					l++;
				}
				i++;
			}
			result = limitedResult;
		}
		return result;
	}
	/**
	 * Returns a MetaObject array from an meta object collection.
	 *
	 * @param  metaObjects  The meta objects to be converted into an meta
	 *                      object array
	 *
	 * @return              Returns the meta object array
	 *
	 */
	public static final MetaObject[] toArray(Collection metaObjects) {
		// A null collection gives null, not an empty array.
		if (metaObjects != null) {
			MetaObject[] resultArray = new MetaObject[metaObjects.size()];
			metaObjects.toArray(resultArray);
			for (int i = 0; i < resultArray.length; i++) {
				resultArray[i] = (MetaObject) resultArray[i];
			}
			return resultArray;
		}
		return null;
	}
	/**
	 * Returns meta object collection sorted by object order.
	 *
	 * @param  store       The context for this query
	 * @param  tx          The transaction context
	 * @param  collection  The meta object collection to sort
	 * @param  name        The order string
	 *
	 * @return             Returns sorted meta object collection
	 *
	 */
	public static final Collection sort(
		MetaObjectStore store,
		Transaction tx,
		Collection collection,
		String name
	) {
		// Sorts a copy, so the given collection keeps its order; the result is a new Vector.
		ArrayList list = new ArrayList(collection);
		MetaObjectComparatorByOrder comparator = new MetaObjectComparatorByOrder(store,tx,name);
        Collections.sort(list, comparator);
		return new Vector(list);
	}
	/**
	 * Returns meta object array sorted by object order.
	 *
	 * @param  store  The context for this query
	 * @param  tx     The transaction context
	 * @param  array  The meta object array to sort
	 * @param  name   The order string
	 *
	 * @return        Returns sorted meta object array
	 *
	 */
	public static final MetaObject[] sort(
		MetaObjectStore store,
		Transaction tx,
		MetaObject[] array,
		String name
	) {
		ArrayList list = new ArrayList(array.length);
		for (int i=0; i<array.length; i++) {
			list.add(i, array[i]);
		}
		MetaObjectComparatorByOrder comparator = new MetaObjectComparatorByOrder(store, tx,name);
        Collections.sort(list, comparator);
		// The list has the same length as the array, so toArray fills the given array. The
		// caller's array is reordered in place and returned.
		return (MetaObject[])list.toArray(array);
	}
	/**
	 * Copies meta object from source meta object store and stores in 
	 * destination meta object store If subTypeFilter exists it will
	 * be used to filter objects during deep recursive copy.
	 *
	 * @param  tx              The transaction context
	 * @param  store           The source meta object store
	 * @param  src             The source reference
	 * @param  dest            The destination reference
	 * @param  subTypeFilter   The meta object filter
	 *
	 */
	public static final void copy(
		Transaction tx,
		MetaObjectStore store,
		Reference src,
		Reference dest,
		MetaObjectFilter subTypeFilter
	) {
		MetaObject c = store.load(src);
		if (c == null) {
			throw new MetaStoreException("source reference not in source store");
		}
		MetaObject copied = c.copy();
		// The copy is moved to the destination before storing, and its children are then copied
		// under the moved reference.
		copied.move(dest);
		store.store(tx, copied);
		// recursive loop over all subtypes
		Reference[] subTypes = store
			.getMetaObjectMetaModel()
			.getContainedTypes(src);
		// Contained types come from the source reference, and each accepted type's children are
		// copied recursively with the same filter.
		for (int i=0; i<subTypes.length; i++) {
			if (subTypeFilter == null || subTypeFilter.accept(subTypes[i])) {
				Iterator ci = store.load(
					src,
					subTypes[i],
					false,
					null,
					0,
					-1,
					null
				).iterator();
				while (ci.hasNext()) {
					copy(
						tx,
						store,
						((MetaObject)ci.next()).ref(),
						copied.ref(),
						subTypeFilter
					);
				}
			}
		}
	}
	/**
	 * Copies parent tree of meta object from source to target
	 * including attached objects.
	 *
	 * @param  tx          The transaction context
	 * @param  source      The source meta object store view
	 * @param  target      The target meta object store
	 * @param  instanceRef The instance reference of meta object that parents
	 *                     will be recursively copied to target store
	 *
	 */
	public static final void copyParents(
		Transaction tx,
		MetaObjectStoreView source,
		MetaObjectStore target,
		Reference instanceRef
	) {
		if (instanceRef != null) {
			MetaObject mo = source.load(instanceRef);
			if (mo != null) {
				// Copies only the ancestors, starting at the object's partof; the object itself is
				// not stored.
				copyWithParents(
					tx,
					source,
					target,
					mo.partOf()
				);
			}
		}
	}
	/**
	 * Copies parent tree and meta object from source to target
	 * including attached objects.
	 *
	 * @param  tx          The transaction context
	 * @param  source      The source meta object store view
	 * @param  target      The target meta object store
	 * @param  instanceRef The instance reference of meta object that will be
	 *                     recursively copied to target store
	 *
	 */
	public static final void copyWithParents(
		Transaction tx,
		MetaObjectStoreView source,
		MetaObjectStore target,
		Reference instanceRef
	) {
		if (instanceRef != null) {
			MetaObject mo = source.load(instanceRef);
			if (mo != null) {
				// Ancestors are stored first, root first, so each parent is in the target before
				// its child.
				copyWithParents(
					tx,
					source,
					target,
					mo.partOf()
				);
				target.store(
					tx,
					mo
				);
			}
		}
	}
	/**
	 * Synchronizes source and target meta object stores for a specific object.
	 *
	 * @param  tx                     The transaction context
	 * @param  source                 The source meta object store view
	 * @param  target                 The target meta object store
	 * @param  modelOrInstanceRef     The generic reference for the specific object
	 *                                that will be synchronized between source and
	 *                                target stores
	 * @param  subTypeFilter          The meta object filter
	 *
	 */
	public static final void syncRecursive(
		Transaction tx,
		MetaObjectStoreView source,
		MetaObjectStore target,
		Reference modelOrInstanceRef,
		MetaObjectFilter subTypeFilter
	) {
		if (modelOrInstanceRef != null) {
			// Throws only for a reference that is a type reference and not an instance reference.
			if (!modelOrInstanceRef.isInstanceRef() && modelOrInstanceRef.isTypeRef()) {
				throw new MetaStoreException("expected model or instance reference");
			}
			Reference[] subTypes = source
				.getMetaObjectMetaModel()
				.getContainedTypes(modelOrInstanceRef);
			for (int i=0; i<subTypes.length; i++) {
				if (subTypeFilter == null || subTypeFilter.accept(subTypes[i])) {
					// Per contained type, target objects missing from the source are removed
					// before the source objects are stored. The sync then recurses into each
					// source object. Objects are matched by instance id only.
					Vector targetNotInSource = new Vector();
					// load all objects of the sub type in source and target
					Collection sourceResult = source.load(
						modelOrInstanceRef,
						subTypes[i],
						false,
						null,
						0,
						-1,
						null
					);
					Collection targetResult = target.load(
						tx,
						modelOrInstanceRef,
						subTypes[i],
						false,
						null,
						0,
						-1,
						null
					);
					// collect objects in the target that do not exist in source
					diffExists(targetResult, sourceResult, targetNotInSource);
					// remove objects in target that does not exist in source
					target.remove(
						tx,
						targetNotInSource
					);
					// copy objects from source to target
					target.store(
						tx,
						sourceResult
					);
					// recursive loop over all source objects
					Iterator sourceIt = sourceResult.iterator();
					while (sourceIt.hasNext()) {
						syncRecursive(
							tx,
							source,
							target,
							((MetaObject)sourceIt.next()).ref(),
							subTypeFilter
						);
					}
				}
			}
		}
	}
	/**
	 * Copies sub object tree from source to target
	 * including attached objects.
	 *
	 * @param  tx                     The transaction context
	 * @param  source                 The source meta object store view
	 * @param  target                 The target meta object store
	 * @param  instanceOrTypeOrModelRef  The generic reference for the start of
	 *                                the copy tree
	 * @param  subTypeFilter          The meta object filter
	 *
	 */
	public static final void copyRecursive(
		Transaction tx,
		MetaObjectStoreView source,
		MetaObjectStore target,
		Reference instanceOrTypeOrModelRef,
		MetaObjectFilter subTypeFilter
	) {
		Vector v = new Vector();
		if (instanceOrTypeOrModelRef != null) {
			// An instance copies itself and its subtree. A type copies every object of that type
			// under any parent. A model copies the objects of each accepted contained type.
			if (instanceOrTypeOrModelRef.isInstanceRef()) {
				MetaObject mo = source.load(instanceOrTypeOrModelRef);
				if (mo != null) {
					v.addElement(mo);
					copyRecursive(
						tx,
						source,
						target,
						v,
						subTypeFilter
					);
				}
			} else if (instanceOrTypeOrModelRef.isTypeRef()) {
				copyRecursive(
					tx,
					source,
					target,
					source.load(
						null,
						instanceOrTypeOrModelRef,
						false,
						null,
						0,
						-1,
						null
					),
					subTypeFilter
				);
			} else if (instanceOrTypeOrModelRef.isModelRef()) {
				// copy the objects of all types contained in the model
				Reference[] subTypes = source
					.getMetaObjectMetaModel()
					.getContainedTypes(instanceOrTypeOrModelRef);
				for (int i=0; i<subTypes.length; i++) {
					if (subTypeFilter == null || subTypeFilter.accept(subTypes[i])) {
						copyRecursive(
							tx,
							source,
							target,
							source.load(
								instanceOrTypeOrModelRef,
								subTypes[i],
								false,
								null,
								0,
								-1,
								null
							),
							subTypeFilter
						);
					}
				}
			}
		}
	}
	/**
	 * Copies sub object tree from source to target
	 * including attached objects.
	 *
	 * @param  targetTx        The transaction context
	 * @param  source          The source meta object store view
	 * @param  target          The target meta object store
	 * @param  instancesFromA  Collection of meta objects rooting the copy
	 *                         tree
	 * @param  subTypeFilter   The meta object filter
	 *
	 */
	public static final void copyRecursive(
		Transaction targetTx,
		MetaObjectStoreView source,
		MetaObjectStore target,
		Collection instancesFromA,
		MetaObjectFilter subTypeFilter
	) {
		// The whole collection is stored before any attach, so each object already exists in the
		// target when its attached data is written.
		target.store(
			targetTx,
			instancesFromA
		);
		// loop over instances and attach object sets
		Iterator it = instancesFromA.iterator();
		while (it.hasNext()) {
			MetaObject mo = (MetaObject)it.next();
			target.attach(
				targetTx,
				mo,
				source.serialize(mo)
			);
			// recursive loop over all subtypes
			Reference[] subTypes = target
				.getMetaObjectMetaModel()
				.getContainedTypes(mo.ref().typeRef());
			// Contained types are taken from the target meta model for the object's type, and
			// children are loaded from the source under the object.
			for (int i=0; i<subTypes.length; i++) {
				if (subTypeFilter == null || subTypeFilter.accept(subTypes[i])) {
					copyRecursive(
						targetTx,
						source,
						target,
						source.load(
							mo.ref(),
							subTypes[i],
							false,
							null,
							0,
							-1,
							null
						),
						subTypeFilter
					);
				}
			}
		}
	}
	/**
	 * Copies all objects from source to target for a particular object type
	 * recursively including attached business objects.
	 *
	 * @param  source         The source meta object store view
	 * @param  target         The target meta object store
	 * @param  parentTypeOrModelRef  The parent type or model reference representing the start
	 *                        of the copy tree
	 * @param  typefilter     The meta object filter
	 *
	 */
	public static final void copyRecursive(
		MetaObjectStoreView source,
		MetaObjectStore target,
		Reference parentTypeOrModelRef,
		MetaObjectFilter typefilter
	) {
		// Everything runs in one target transaction. If any copy throws, commit is skipped and the
		// finally rollback runs.
		Transaction tx = target.newTx();
		try {
			Reference[] subTypes = target
				.getMetaObjectMetaModel()
				.getContainedTypes(parentTypeOrModelRef);
			for (int i=0; i<subTypes.length; i++) {
				if (typefilter == null || typefilter.accept(subTypes[i])) {
					copyRecursive(
						tx,
						source,
						target,
						source.load(
							parentTypeOrModelRef,
							subTypes[i],
							false,
							null,
							0,
							-1,
							null
						),
						typefilter
					);
				}
			}
			tx.commit();
		} finally {
			tx.rollback();
		}
	}
	/**
	 * Compares all objects in a and b for a particular object type and 
	 * return all objects in a that does not exist in b.
	 *
	 * @param  typeRef      	The type reference to compare
	 * @param  a            	The first store view to compare
	 * @param  b            	The second store view to compare
	 * @param  aNotInB      	Collection of objects in a that does not exist in b
	 *
	 */
	public static final void compareRemoveByType(
		Reference typeRef,
		MetaObjectStoreView a,
		MetaObjectStoreView b,
		java.util.Collection aNotInB
	) {
		// Only type references are accepted. Objects of the type are loaded under any parent in
		// both views.
		if (!typeRef.isTypeRef()) {
			throw new MetaStoreException(MetaStoreException.INVALID_PARAMETER);
		}
		Collection aResult = a.load(
			null,
			typeRef,
			false,
			null,
			0,
			-1,
			null
		);
		Collection bResult = b.load(
			null,
			typeRef,
			false,
			null,
			0,
			-1,
			null
		);
		diffExists(aResult, bResult, aNotInB);
	}
	/**
	 * Compares all objects in a and b recursively in a syncronization tree.
	 *
	 * @param  modelOrTypeOrInstanceRef       	The reference as a starting point
	 * @param  a            					The first store view to compare
	 * @param  b            					The second store view to compare
	 * @param  aNotInB      					Collection of objects in a that does not exist in b
	 *
	 */
	public static final void compareRemove(
		Reference modelOrTypeOrInstanceRef,
		MetaObjectStoreView a,
		MetaObjectStoreView b,
		java.util.Collection aNotInB
	) {
		MetaObjectMetaModel model = a.getMetaObjectMetaModel();
		// An instance that b does not hold is not descended into. Only the topmost missing object
		// is reported, by its parent's diff, not its descendants.
		if (modelOrTypeOrInstanceRef.isInstanceRef() && b.load(modelOrTypeOrInstanceRef) == null) {
			return;
		}
		Reference[] containedTypes = model.getContainedTypes(modelOrTypeOrInstanceRef);
		for (int i=0; i<containedTypes.length; i++) {
			Collection aResult = a.load(
				modelOrTypeOrInstanceRef,
				containedTypes[i],
				false,
				null,
				0,
				-1,
				null
			);
			Collection bResult = b.load(
				modelOrTypeOrInstanceRef,
				containedTypes[i],
				false,
				null,
				0,
				-1,
				null
			);
			// compare sub types
			Iterator it = aResult.iterator();
			while (it.hasNext()) {
				MetaObject mo = (MetaObject)it.next();
				// Children are compared before this level's diff, so deeper missing objects are
				// added to aNotInB before shallower ones.
				compareRemove(
					mo.ref(),
					a,
					b,
					aNotInB
				);
			}
			diffExists(aResult, bResult, aNotInB);
		}
	}
	/**
	 * Compares two collections of objects and return a collection
	 * of objects that exist in collection a but not collection b.
	 *
	 * @param  a                     	The collection of objects in store a
	 * @param  b            			 	The collection of objects in store b
	 * @param  aNotInB      			 	Collection of objects in a that does not exists in b
	 *
	 */
	private static final void diffExists(
		java.util.Collection a,
		java.util.Collection b,
		java.util.Collection aNotInB
	) {
		Hashtable bHash = new Hashtable();
		Iterator it = b.iterator();
		while (it.hasNext()) {
			MetaObject mo = (MetaObject)it.next();
			// Identity is the instance id alone, regardless of type. Each object of a whose id is
			// absent from b is added, including repeated ones.
			bHash.put(new Long(mo.ref().getInstanceId()), mo);
		}
		it = a.iterator();
		while (it.hasNext()) {
			MetaObject mo = (MetaObject)it.next();
			if (!bHash.containsKey(new Long(mo.ref().getInstanceId()))) {
				aNotInB.add(mo);
			}
		}
	}
	/**
	 * Checks if the child object is part of the parent, directly or
	 * through its chain of partof parents.
	 *
	 * @param  tx         The transaction context
	 * @param  store      The meta object store
	 * @param  parent     The parent reference
	 * @param  child      The child object
	 *
	 * @return            Returns true if child object is part of parent
	 *
	 */
	public static final boolean isPartOf(
		Transaction tx,
		MetaObjectStore store,
		Reference parent,
		MetaObject child
	) {
		Reference partOf = child != null ? child.partOf() : null;
		if (partOf != null && partOf.isInstanceRef()) {
			if (child.partOf().equals(parent)) {
				return true;
			}
		} else {
			return false;
		}
		// Walks one loaded ancestor per call until the parent matches. It returns false at the top
		// of the chain or when an ancestor cannot be loaded, since a null child yields false.
		return isPartOf(tx, store, parent, store.load(tx, partOf));
	}
	/**
	 * Loads all objects with specific partof parent from another store
	 * View or inside active transaction and returns collection of objects
	 * that matches partof parent.
	 *
	 * @param  tx         The transaction context
	 * @param  store      The meta object store
	 * @param  parent     The parent reference
	 * @param  typeRef    The object type reference to load
	 * @param  criterion  The criterion
	 * @param  order      The order by
	 *
	 * @return            Returns collection of objects with specific
	 *                    partof parent
	 *
	 */
	public static final Collection loadAll(
		Transaction tx,
		MetaObjectStore store,
		Reference parent,
		Reference typeRef,
		MetaObjectCriterion criterion,
		String order
	) {
		Vector result = new Vector();
		// Loads all objects of the type under any parent and keeps those with the parent anywhere
		// in their partof chain. This covers every depth, not only direct children, and keeps the
		// order of the load.
		Iterator match = store.load(
			tx,
			null,
			typeRef,
			false,
			criterion,
			0,
			-1,
			order
		).iterator();
		while (match.hasNext()) {
			MetaObject candidate = (MetaObject)match.next();
			if (isPartOf(tx, store, parent, candidate)) {
				result.add(candidate);
			}
		}
		return result;
	}
	/**
	 * Loads object from another store view or inside of an active 
	 * transaction.
	 *
	 * @param  store        The meta object store view
	 * @param  instanceRef  The instance reference to load
	 * @param  set          The collection of objects
	 *
	 * @return              Returns the object with corresponding
	 *                      instance reference
	 *
	 */
	public static final MetaObject load(
		MetaObjectStoreView store,
		Reference instanceRef,
		java.util.Collection set
	) {
		MetaObject result = null;
		if (store != null) {
			result = store.load(instanceRef);
		}
		// When the store is null or misses, the set is scanned linearly and the first object with
		// an equal reference is returned. The set must then not be null.
		if (result == null) {
			Iterator it = set.iterator();
			while (it.hasNext()) {
				result = (MetaObject)it.next();
				if (result.ref().equals(instanceRef)) {
					return result;
				}
			}
		} else {
			return result;
		}
		return null;
	}
	/**
	 * Orders meta objects by partof.
	 *
	 * @param  metaObjects     The collection of unordered meta objects
	 * @param  filterUnresolved Set true if unresolved partof objects should 
	 *                         be filtered out
	 *
	 * @return                 Returns collection of ordered meta objects my partof
	 *
	 */
	public static final Collection orderByPartOf(
		Collection metaObjects,
		boolean filterUnresolved
	) {
		Hashtable ids = new Hashtable();
		ArrayList result = new ArrayList();
		Iterator it = metaObjects.iterator();
		while (it.hasNext()) {
			MetaObject mo = (MetaObject)it.next();
			// Ordering needs unique instance ids, so a duplicate returns the input collection
			// itself, unordered and unfiltered.
			if (ids.containsKey(new Long(mo.ref().getInstanceId()))) {
				// cannot order id meta objects contains instance references that are not unique
				return metaObjects;
			}
			ids.put(new Long(mo.ref().getInstanceId()), mo);
		}
		// Only an object whose instance partof is absent from the table is dropped here. Objects
		// whose partof is null, void or not an instance reference are kept as roots.
		if (filterUnresolved) {
			it = metaObjects.iterator();
			while (it.hasNext()) {
				MetaObject mo = (MetaObject)it.next();
				if (mo.partOf() != null && mo.partOf().isInstanceRef()) {
					if (!ids.containsKey(new Long(mo.partOf().getInstanceId()))) {
						// partof object not in result set. Filter the child.
						ids.remove(new Long(mo.ref().getInstanceId()));
					}
				}
			}
		}
		// Takes any remaining object and climbs its partof chain to the topmost ancestor still in
		// the table, then emits that ancestor. A parent is therefore always emitted before its
		// children. With A parent of B parent of C, picking C first still emits A, then B, then C.
		while (ids.size() > 0) {
			MetaObject mo = (MetaObject)(ids.elements().nextElement());
			// Partof chains among the given objects must not form a cycle, or this loop never
			// ends.
			while (mo.partOf() != null && !mo.partOf().isVoidRef() && ids.containsKey(new Long(mo.partOf().getInstanceId()))) {
				mo = (MetaObject)ids.get(new Long(mo.partOf().getInstanceId()));
			}
			result.add(ids.remove(new Long(mo.ref().getInstanceId())));
		}
		return result;
	}
	
	
	/**
 	 * Copies contents from a inputstream to outputstream.
 	 *
 	 * @param  in    The inputstream to copy bytes from
     * @param  out   The outputstream to copy bytes to
 	 * 
 	 * @return the number of bytes copied
 	 */
	public final static long copy(InputStream in, OutputStream out) {
		long length = 0L;
		// If either stream is null, nothing is read or closed and 0 is returned.
		if (in != null && out != null) {
			BufferedInputStream bis = new BufferedInputStream(in);
			BufferedOutputStream bos = new BufferedOutputStream(out);
			try  {
				while (true) {
    	            // Reads and writes one byte at a time through the buffers, so the returned
    	            // count equals the bytes written.
    	            int b = bis.read();
    	            if (b == -1) break;
	                bos.write(b);
	                length++;
	            }
	            bos.flush();
	        } catch(IOException e) {
	            Log.severe(MetaObjectUtil.class.getName(), "io error");
	            throw new MetaStoreException(e);
	        } finally {
	            // Both caller streams are closed on every path, and errors while closing are
	            // ignored.
	            try { bis.close(); } catch (IOException e) {}
	            try { bos.close(); } catch (IOException e) {}
	        }
	    }
	    return length;
	}
}
