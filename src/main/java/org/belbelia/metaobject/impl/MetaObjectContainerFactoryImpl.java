/*
 * Builds a MetaObjectContainer chosen by the container.driver value in the inherited props. A
 * missing value or InMemory gives the struct-based container directly. The HTTP client, JDBC and
 * file-system drivers are loaded by class name through reflection and built with their Properties
 * constructor. Any other value, or any reflection failure, ends in a MetaStoreException.
 */
package org.belbelia.metaobject.impl;

import java.lang.reflect.InvocationTargetException;

import org.belbelia.MetaStoreException;
import org.belbelia.metaobject.MetaObjectContainer;
import org.belbelia.metaobject.MetaObjectContainerFactory;

/**
 * This factory creates sub class implementations for the MetaObjectContainer.
 * 
 *
 */
public class MetaObjectContainerFactoryImpl extends
		MetaObjectContainerFactory {

	private static final long serialVersionUID = -5879426674818024907L;

	public MetaObjectContainer createMetaObjectContainer() {
		try {
			MetaObjectContainer store;
		
			// A missing key also takes the in-memory path, so the later equals checks only run
			// when the key is present.
			if ((! props.containsKey("container.driver"))||(props.get(
						"container.driver").equals("InMemory"))) {
				store = new StructMetaObjectContainerImpl(props);
			} else if (props.get(
					"container.driver").equals("HTTPClientDriver")) {
				// The class is named only as a string, so it must be found through this factory's
				// class loader at run time or ClassNotFoundException is raised.
				Class driver = Class.forName(
						"org.belbelia.metaobject.impl.ClientServletMetaObjectContainerImpl",
						true, getClass().getClassLoader());
				// The constructor looked up must take exactly one java.util.Properties; if there
				// is none, NoSuchMethodException is raised.
				Class[] params = { Class.forName("java.util.Properties", true,
						getClass().getClassLoader()) };
				Object[] args = { props };
				// The new instance must implement MetaObjectContainer, or the cast throws
				// ClassCastException, which none of the catches below handles.
				store = (MetaObjectContainer) driver.getConstructor(params)
						.newInstance(args);
			} else if (props.get("container.driver").equals("JDBCGenericDriver")) {
				Class driver = Class.forName(
						"org.belbelia.metaobject.impl.SQLMetaObjectContainerImpl",
						true, getClass().getClassLoader());
				Class[] params = { Class.forName("java.util.Properties", true,
						getClass().getClassLoader()) };
				Object[] args = { props };
				store = (MetaObjectContainer) driver.getConstructor(params)
						.newInstance(args);
			} else if(props.get("container.driver").equals("FSDriver")) {
					Class driver = Class.forName(
						"org.belbelia.fs.FileSystemStore",
						true, getClass().getClassLoader());
					Class[] params = { Class.forName("java.util.Properties", true,
							getClass().getClassLoader()) };
					Object[] args = { props };
					store = (MetaObjectContainer) driver.getConstructor(params)
							.newInstance(args);
				} else {
					throw new MetaStoreException("unknown driver");
				}
			
			return store;
		} catch (ClassNotFoundException e) {
			// Each checked reflection failure becomes the cause of a MetaStoreException, so
			// callers handle one exception type; an InvocationTargetException carries the
			// constructor's own failure.
			throw new MetaStoreException(e);
		} catch (InvocationTargetException e) {
			throw new MetaStoreException(e);
		} catch (NoSuchMethodException e) {
			throw new MetaStoreException(e);
		} catch (IllegalAccessException e) {
			throw new MetaStoreException(e);
		} catch (InstantiationException e) {
			throw new MetaStoreException(e);
		}
	}

}
