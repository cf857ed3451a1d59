package org.belbelia.metaobject;

import java.util.Properties;

import org.belbelia.metaobject.impl.MetaObjectContainerFactoryImpl;

/**
 * Factory for instantiating an MetaObjectContainer. Within 
 * specific MetaStore tasks, several MetaObjectStores and corresponding 
 * StoreAdapters can be registered via the corresponding MetaObjectContainer 
 * interface. Thereafter business processing and persistence can take place.     
 *
 */
public abstract class MetaObjectContainerFactory
{
   /**
    * Filled through setProperty and left for the implementation to read when it creates
    * containers.
    */
   protected Properties props = new Properties();

   /**
    * Instantiates a MetaObjectContainerFactory required for 
    * the creation of MetaObjectContainers. 
    * 
    * @return the factory
    */
   public static MetaObjectContainerFactory newInstance()
   {
      // Always returns the built-in implementation; no provider lookup takes place.
      return new MetaObjectContainerFactoryImpl();
   }
   
   /**
    * Sets a property for this Factory. After basic properties have been set, the method
    * createMetaObjectContainer may be invoked to create an MetaObjectContainer.
    * 
    * @param name
    * @param value
    */
   public synchronized void setProperty(String name, String value)
   {
      // Properties rejects a null name or value with a NullPointerException.
      props.put(name, value);
   }

   /**
    * Creates a new MetaObjectContainer instance.  
    * 
    * @return new MetaObjectContainer
    */
   public abstract MetaObjectContainer createMetaObjectContainer();
}
