/*
 * Exercises a metaobject store with JUnit 4, against a container built from a small shop model in
 * which Shop holds Items that have a title, a price and the date they were added. setUp gives each
 * test a fresh container holding one stored shop, and the helpers create items under that shop,
 * read their titles and load them with an optional criterion text and order string. The tests
 * cover reference text, factory drivers, model inspection, defaults, transactions with listener
 * events, criteria and their text form, ordering, syncing and copying between stores, a proxy,
 * paging, a failing commit and serialization through an adapter. Every helper reads metaModel,
 * itemType or shop, so setUp must run before any of them.
 */
package org.belbelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.MetaObjectContainer;
import org.belbelia.metaobject.MetaObjectContainerFactory;
import org.belbelia.metaobject.MetaObjectMetaModel;
import org.belbelia.metaobject.MetaObjectStore;
import org.belbelia.metaobject.MetaObjectUtil;
import org.belbelia.metaobject.StoreAdapter;
import org.belbelia.metaobject.StoreListener;
import org.belbelia.metaobject.Transaction;
import org.belbelia.metaobject.criterions.MetaObjectCriterion;
import org.belbelia.metaobject.criterions.MetaObjectCriterionFalse;
import org.belbelia.metaobject.criterions.MetaObjectCriterionFrom;
import org.belbelia.metaobject.criterions.MetaObjectCriterionTo;
import org.belbelia.metaobject.criterions.MetaObjectCriterionTrue;
import org.belbelia.metaobject.model.Element;
import org.belbelia.metaobject.model.MetaObjectModel;
import org.belbelia.metaobject.model.PartOf;
import org.belbelia.util.MetaObjectComparatorByOrder;
import org.belbelia.util.MetaObjectStoreProxy;
import org.junit.Before;
import org.junit.Test;

public class MetaStoreTest {

    private static final Reference SHOP_MODEL = new Reference(0x1234L);

    /**
     * Set again by setUp before each test, so nothing stored in one test reaches another.
     */
    private MetaObjectContainer store;
    private MetaObjectMetaModel metaModel;
    private Reference shopType;
    private Reference itemType;
    private MetaObject shop;

    /**
     * Builds an element definition owned by owner, typed by a model-1 type named by type, with its
     * default given as text under the key "default"; create later turns the text into a value of
     * that type, as "5" becomes the Integer 5.
     */
    private static Element element(org.belbelia.metaobject.model.MetaObject owner, String name, String type, String value) {
        Element element = new Element(owner);
        element.setName(name);
        element.setType(new Reference(1, type));
        element.elementValue("default", value);
        return element;
    }

    /** A shop model: Shop holds Items with a title, a price and the date they were added. */
    private static MetaObjectContainer newShopStore() {
        MetaObjectContainer store = MetaObjectContainerFactory.newInstance().createMetaObjectContainer();
        // The container is opened before anything is stored in it.
        store.open();
        MetaObjectModel model = new MetaObjectModel(SHOP_MODEL.getModelId());
        model.setName("Shop");
        // Definitions go in layer by layer: the model, then its two types, then Item's members,
        // with each owner stored before the definitions that point at it.
        store.store(model);
        org.belbelia.metaobject.model.MetaObject shop = new org.belbelia.metaobject.model.MetaObject(model);
        shop.setName("Shop");
        org.belbelia.metaobject.model.MetaObject item = new org.belbelia.metaobject.model.MetaObject(model);
        item.setName("Item");
        store.store(Arrays.asList(shop, item));
        // This PartOf on Item pointing at Shop is what lets metaModel.contains(shopType, itemType)
        // hold and lets create put items under a shop.
        PartOf itemInShop = new PartOf(item);
        itemInShop.setType(shop.ref());
        // Item ends up with three elements and one PartOf, the four members that the paging test
        // counts.
        store.store(Arrays.asList(element(item, "title", "String", "untitled"), element(item, "price", "Integer", "5"),
                element(item, "added", "DateTime", "2005-11-11T17:01:15"), itemInShop));
        return store;
    }

    private MetaObject newItem(String title, int price) {
        // The parent is the stored shop, and create fills in defaults, so "added" keeps its
        // default date.
        MetaObject item = metaModel.create(shop.ref(), itemType);
        item.elementValue("title", title);
        item.elementValue("price", price);
        return item;
    }

    /**
     * Keeps the iteration order of items, so toString gives text such as "[pen, paper]" to compare
     * with.
     */
    private List<Object> titles(Collection<MetaObject> items) {
        List<Object> titles = new ArrayList<>();
        for (MetaObject item : items) {
            titles.add(item.elementValue("title"));
        }
        return titles;
    }

    /**
     * A null criterion loads without a filter; otherwise the text is parsed against the Item type.
     */
    private Collection<MetaObject> items(MetaObjectStore source, String criterion, String order) {
        MetaObjectCriterion c = criterion == null ? null
                : MetaObjectCriterion.constructFromString(metaModel, itemType, new StringBuffer(criterion));
        // Offset 0 and limit -1 load every match, as the paging test shows limit 2 returning at
        // most two and offset 1 skipping one.
        return source.load(shop.ref(), itemType, false, c, 0, -1, order);
    }

    @Before
    public void setUp() {
        store = newShopStore();
        metaModel = store.getMetaObjectMetaModel();
        shopType = new Reference(SHOP_MODEL.getModelId(), "Shop");
        itemType = new Reference(SHOP_MODEL.getModelId(), "Item");
        // A null parent makes the shop top-level; it is stored at once so that shop.ref() is an
        // instance reference for items to sit under.
        shop = metaModel.create(null, shopType);
        store.store(shop);
    }

    @Test
    public void referencesAreParsedAndPrinted() {
        // Text form is "@" hex model id ":" type name "#" hex instance id.
        Reference item = new Reference("@1234:Item#abc");
        assertEquals(0x1234L, item.getModelId());
        assertEquals("Item", item.getType());
        assertEquals(0xabcL, item.getInstanceId());
        assertTrue(item.isInstanceRef());
        assertEquals("@1234:Item#abc", item.toString());
        assertEquals("@1234:Item", item.typeRef().toString());
        // A bare type name resolves to model 1.
        assertEquals("@1:String", new Reference("String").toString());
        // Sixteen bare hex digits parse as a model id alone.
        assertEquals(0xa65b72d5a56ac67dL, new Reference("a65b72d5a56ac67d").getModelId());
        assertTrue(new Reference("").isVoidRef());
        assertEquals("", new Reference().toString());

        // a type and an instance of it are told apart both ways; nothing equals a missing reference
        assertFalse(item.typeRef().equals(item));
        assertFalse(item.equals(item.typeRef()));
        assertFalse(Reference.equalsByModel(item, null));
        assertFalse(Reference.equalsByType(item, null));

        // parse answers null for bad syntax, while the constructor below throws instead.
        for (String invalid : new String[] {"a/b", "@1:A[0]", "@1234:A:B", "Unknown", "@zz:Item"}) {
            assertNull(invalid, Reference.parse(invalid));
        }
        try {
            // A type name that starts with a digit is rejected with INVALID_REFERENCE_SYNTAX.
            new Reference("@1234:3Item");
            fail();
        } catch (MetaStoreException e) {
            assertEquals(MetaStoreException.INVALID_REFERENCE_SYNTAX, e.getErrorCode());
        }
    }

    @Test
    public void factoryMakesContainers() {
        // Store ids are lowercase hex, and two containers get different ids.
        assertTrue(store.getStoreId().matches("[0-9a-f]+"));
        MetaObjectContainerFactory factory = MetaObjectContainerFactory.newInstance();
        factory.setProperty("container.driver", "InMemory");
        MetaObjectContainer other = factory.createMetaObjectContainer();
        assertNotNull(other);
        assertFalse(store.getStoreId().equals(other.getStoreId()));
        // An unknown driver name is only rejected when a container is created, not when the
        // property is set.
        factory.setProperty("container.driver", "Unknown");
        try {
            factory.createMetaObjectContainer();
            fail();
        } catch (MetaStoreException e) {
            assertEquals("unknown driver", e.getMessage());
        }
    }

    @Test
    public void definedModelCanBeInspected() {
        assertTrue(metaModel.contains(shopType, itemType));
        assertFalse(metaModel.contains(itemType, shopType));
        // Two contained types: Shop and Item.
        assertEquals(2, metaModel.getContainedTypes(SHOP_MODEL).length);
        List<String> names = new ArrayList<>();
        for (Element element : metaModel.getElements(itemType)) {
            names.add(element.getName());
        }
        // Sorted so the check does not depend on the order getElements returns.
        Collections.sort(names);
        assertEquals(Arrays.asList("added", "price", "title"), names);
        assertEquals(new Reference(1, "Integer"), metaModel.getElement(itemType, "price").getType());
        assertEquals("Item", metaModel.getMetaObject(itemType).getName());
        assertTrue(metaModel.isa(itemType, itemType));
    }

    @Test
    public void instancesAreCreatedWithTheirDefaults() {
        MetaObject item = metaModel.create(shop.ref(), itemType);
        assertEquals("untitled", item.elementValue("title"));
        // The text default "5" comes back as the Integer 5 because price is typed Integer.
        assertEquals(5, item.elementValue("price"));
        // The DateTime default is compared through the same text-to-value conversion the store
        // applies.
        assertEquals(BelbeLia.stringToValue(0xF12008, "2005-11-11T17:01:15"), item.elementValue("added"));
        assertEquals(0xF10080, item.elementValueType("price"));
        assertEquals(shop.ref(), item.partOf());
        try {
            // The item's parent is the shop, and a Shop cannot be placed under a shop since only
            // Item has a PartOf.
            metaModel.create(item.partOf(), shopType);
            fail();
        } catch (MetaStoreException e) {
            assertTrue(e.getMessage().contains("not part of"));
        }
    }

    @Test
    public void transactionsStoreUpdateAndRemoveAndTellTheListeners() {
        final List<String> events = new ArrayList<>();
        // The listener records one string per event, so the final list shows both the order and
        // the number of events.
        store.addStoreListener(new StoreListener() {
            public void metaObjectInsertedEvent(MetaObjectStore s, Collection<MetaObject> metaObjects, Context c) {
                events.add("inserted " + titles(metaObjects));
            }

            // the container hands the updated objects first, then their previous state
            public void metaObjectUpdatedEvent(MetaObjectStore s, Collection<MetaObject> updated, Collection<MetaObject> previous, Context c) {
                events.add("updated " + titles(previous) + " to " + titles(updated));
            }

            public void metaObjectRemovedEvent(MetaObjectStore s, Collection<MetaObject> metaObjects, Context c) {
                events.add("removed " + titles(metaObjects));
            }
        });

        MetaObject item = newItem("pen", 2);
        Transaction tx = store.newTx();
        // Storing inside the transaction gives the item its instance reference before the commit.
        store.store(tx, item);
        assertTrue(item.ref().isInstanceRef());
        tx.commit();
        assertEquals("pen", store.load(item.ref()).elementValue("title"));

        tx = store.newTx();
        item.elementValue("title", "ink pen");
        store.store(tx, item);
        tx.commit();
        assertEquals("ink pen", store.load(item.ref()).elementValue("title"));
        // Two loads of the same reference are equal and hash alike, so a set built from one finds
        // the other.
        assertTrue(new HashSet<>(Arrays.asList(store.load(item.ref()))).contains(store.load(item.ref())));

        tx = store.newTx();
        store.store(tx, newItem("lost", 1));
        // After the rollback only the "ink pen" item is counted, and "lost" raised no event.
        tx.rollback();
        assertEquals(1, store.count(shop.ref(), itemType, false, null));

        tx = store.newTx();
        store.remove(tx, item.ref());
        tx.commit();
        assertNull(store.load(item.ref()));

        // inserted, updated and removed in one transaction: no update is left to commit
        MetaObject draft = newItem("draft", 1);
        tx = store.newTx();
        store.store(tx, draft);
        draft.elementValue("title", "final");
        store.store(tx, draft);
        store.remove(tx, draft.ref());
        tx.commit();
        assertNull(store.load(draft.ref()));
        // The rolled-back "lost" and the draft left no insert event; the draft shows up only as
        // removed, under its last title "final".
        assertEquals(Arrays.asList("inserted [pen]", "updated [pen] to [ink pen]", "removed [ink pen]", "removed [final]"), events);
    }

    @Test
    public void criteriaQueryAndSurviveTheirTextForm() {
        // Prices are 2, 7 and 12, so each operator below splits them differently.
        store.store(Arrays.asList(newItem("pen", 2), newItem("paper", 7), newItem("ink", 12)));
        // Traced on those prices: < and > are strict, { keeps 2 and 7 and } keeps 7 and 12, = and
        // ! test equality, ~ matches a regex and % keeps titles containing "n" (pen, ink).
        String[][] cases = {
                {"?price<'7'", "[pen]"}, {"?price>'7'", "[ink]"}, {"?price{'7'", "[pen, paper]"},
                {"?price}'7'", "[paper, ink]"}, {"?price='7'", "[paper]"}, {"?price!'7'", "[pen, ink]"},
                {"?title~'p.*'", "[pen, paper]"}, {"?title%'n'", "[pen, ink]"},
                {"AND(?price>'1',!?title='ink')", "[pen, paper]"}, {"OR(?title='ink',false)", "[ink]"}, {"true", "[pen, paper, ink]"},
        };
        for (String[] c : cases) {
            MetaObjectCriterion criterion = MetaObjectCriterion.constructFromString(metaModel, itemType, new StringBuffer(c[0]));
            StringBuffer text = new StringBuffer();
            MetaObjectCriterion.appendCriterionToString(metaModel, itemType, criterion, text);
            // Printing the parsed criterion must give back exactly the text it came from.
            assertEquals(c[0], text.toString());
            // Results are ordered by price so that the expected title lists are fixed.
            assertEquals(c[0], c[1], titles(items(store, c[0], "price")).toString());
        }
        // criteria on references keep their names and sub-criteria in the cache key
        Set<String> keys = new HashSet<>();
        MetaObjectCriterion any = new MetaObjectCriterionTrue();
        for (MetaObjectCriterion c : new MetaObjectCriterion[] {new MetaObjectCriterionFalse(), new MetaObjectCriterionTo("a", any),
                new MetaObjectCriterionTo("b", any), new MetaObjectCriterionFrom(shopType, "a", any), new MetaObjectCriterionFrom(itemType, "a", any)}) {
            // All five share the sub-criterion any, so five distinct keys show that type and
            // relation name each change the key.
            keys.add(MetaObjectUtil.filter2Hashkey(shop.ref(), itemType, c, 0, -1, null));
        }
        assertEquals(5, keys.size());
        try {
            // "cheap" cannot be turned into an Integer for price, so parsing fails.
            MetaObjectCriterion.constructFromString(metaModel, itemType, new StringBuffer("?price<'cheap'"));
            fail();
        } catch (MetaStoreException e) {
            assertEquals(MetaStoreException.VALUE_CONVERT_EXCEPTION, e.getErrorCode());
        }
    }

    @Test
    public void ordersSortAscendingDescendingAndByTheNextKey() {
        // pen and ink tie at price 2, so the second key decides between them.
        store.store(Arrays.asList(newItem("pen", 2), newItem("paper", 7), newItem("ink", 2)));
        // "-price,title": paper (7) first, then the tie at 2 broken by title ascending: ink, pen.
        assertEquals("[paper, ink, pen]", titles(items(store, null, "-price,title")).toString());
        List<MetaObject> items = new ArrayList<>(items(store, null, null));
        // "+price,-title": the 2s first with titles descending (pen, ink), then paper.
        Collections.sort(items, new MetaObjectComparatorByOrder(store, null, "+price,-title"));
        assertEquals("[pen, ink, paper]", titles(items).toString());
        // All items share one parent, so "../title" ties for each pair and title alone orders
        // them: ink, paper, pen.
        Collections.sort(items, new MetaObjectComparatorByOrder(store, null, "../title,title"));
        assertEquals("[ink, paper, pen]", titles(items).toString());
    }

    @Test
    public void storesAreCopiedSyncedAndCompared() {
        MetaObject pen = newItem("pen", 2);
        store.store(Arrays.asList(pen, newItem("paper", 7)));
        MetaObjectContainer copy = MetaObjectContainerFactory.newInstance().createMetaObjectContainer();
        copy.open();
        Transaction tx = copy.newTx();
        // Model 1 holds the element types, as "String" prints as "@1:String"; it goes across
        // first, then the shop model with its definitions and instances.
        MetaObjectUtil.syncRecursive(tx, store, copy, new Reference(1L), null);
        tx.commit();
        tx = copy.newTx();
        MetaObjectUtil.syncRecursive(tx, store, copy, SHOP_MODEL, null);
        tx.commit();
        // The copy holds the items under the same shop reference, since items() loads below
        // shop.ref().
        assertEquals("[pen, paper]", titles(items(copy, null, "price")).toString());

        List<MetaObject> notInCopy = new ArrayList<>();
        store.remove(pen.ref());
        // Collects what the copy holds and the store no longer does; only pen was removed.
        MetaObjectUtil.compareRemove(SHOP_MODEL, copy, store, notInCopy);
        assertEquals("[pen]", titles(notInCopy).toString());

        // a second sync removes what the source no longer has
        tx = copy.newTx();
        // Syncing again from the shop reference drops pen from the copy.
        MetaObjectUtil.syncRecursive(tx, store, copy, shop.ref(), null);
        tx.commit();
        assertEquals("[paper]", titles(items(copy, null, null)).toString());

        // This container already has the model definitions, so only the shop's instance tree is
        // copied into it.
        MetaObjectContainer third = newShopStore();
        tx = third.newTx();
        MetaObjectUtil.copyRecursive(tx, store, third, shop.ref(), null);
        tx.commit();
        assertEquals("[paper]", titles(items(third, null, null)).toString());
    }

    @Test
    public void proxyHandsEveryCallOnToTheSimpleStore() {
        // Every check below reads the wrapped store directly, which shows that each proxy call
        // reached it.
        MetaObjectStoreProxy proxy = new MetaObjectStoreProxy(store);
        MetaObject pen = newItem("pen", 2);
        MetaObject ink = newItem("ink", 3);
        proxy.store(Arrays.asList(pen, ink, newItem("paper", 7)));
        assertEquals(3, proxy.count(shop.ref(), itemType, false, null));
        assertEquals("pen", proxy.load(pen.ref()).elementValue("title"));
        proxy.remove(pen.ref());
        // Removal works both by reference and by object.
        proxy.remove(ink);
        assertNull(store.load(pen.ref()));
        assertNull(store.load(ink.ref()));
        // With a null criterion this removes every remaining item under the shop.
        proxy.remove(shop.ref(), itemType, null);
        assertEquals(0, store.count(shop.ref(), itemType, false, null));
        assertEquals(0, proxy.getMetaObjectMetaModel().getContainedRelations(org.belbelia.metaobject.model.MetaObject.typeRef()).length);
    }

    @Test
    public void loadsUnderAParentKeepToItsChildrenAndPageAllItsTypesAsOne() {
        // The item created with a null parent is top-level, so it is not counted under the shop.
        store.store(Arrays.asList(metaModel.create(null, itemType), newItem("pen", 2), newItem("ink", 3), newItem("paper", 7)));
        Transaction tx = store.newTx();
        MetaObject newShop = metaModel.create(null, shopType);
        store.store(tx, newShop);
        // Inside the uncommitted transaction the new shop has no items, and the first shop's items
        // do not show under it.
        assertEquals(0, store.load(tx, newShop.ref(), itemType, false, null, 0, -1, null).size());
        tx.rollback();

        // the Item type holds three elements and one partof
        Reference itemDefinition = metaModel.getMetaObject(itemType).ref();
        assertEquals(4, store.load(itemDefinition, null, false, null, 0, -1, null).size());
        // Of the four members, limit 2 returns two.
        assertEquals(2, store.load(itemDefinition, null, false, null, 0, 2, null).size());
        // Offset 1 skips one of the four, leaving three.
        assertEquals(3, store.load(itemDefinition, null, false, null, 1, -1, null).size());
    }

    /**
     * The timeout turns a hang on the last line into a test failure.
     */
    @Test(timeout = 10000)
    public void failedSerializableCommitReleasesItsLock() {
        MetaObject elsewhere = metaModel.create(null, shopType);
        // Assigning an id without storing gives the item a parent reference that the store does
        // not hold, so the commit below is refused.
        elsewhere.assign(BelbeLia.generateUniqueId());
        Transaction tx = store.newTx(new DefaultAttributeSet(), 262144);
        store.store(tx, metaModel.create(elsewhere.ref(), itemType));
        try {
            tx.commit();
            fail();
        } catch (MetaStoreException e) {
            assertTrue(e.getMessage().contains("parent metaobject not in store"));
        }
        // Rollback follows the failed commit before a new transaction with the same settings is
        // opened.
        tx.rollback();
        // waits for ever while the failed commit holds the lock
        store.newTx(new DefaultAttributeSet(), 262144).rollback();
    }

    @Test
    public void serializeAsksTheAdapterOnce() {
        // A one-element array lets the lambda raise the count.
        final int[] serialized = {0};
        // The adapter answers serialize with a one-byte stream and counts the call, hands back its
        // second argument for load, true for boolean methods and null otherwise.
        store.addStoreAdapter((StoreAdapter) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {StoreAdapter.class},
                (adapter, method, args) -> {
                    if (method.getName().equals("serialize") && method.getReturnType() == InputStream.class) {
                        serialized[0]++;
                        return new ByteArrayInputStream(new byte[] {1});
                    }
                    return method.getName().equals("load") ? args[1] : method.getReturnType() == boolean.class ? Boolean.TRUE : null;
                }));
        assertNotNull(store.serialize(shop));
        // Exactly one call to the adapter's serialize.
        assertEquals(1, serialized[0]);
    }
}
