package org.belbelia.metaobject;

import java.io.InputStream;
import java.io.OutputStream;

import org.belbelia.Reference;

/* public interface MetaObjectSimpleStore
 * 
 * Interface declaring metaobject simple store read and write access 
 * to the underlying container. Access in this store is done in a 
 * stateless way. BLOB attribute values are treated using a streaming 
 * model where content does not need to be read into an intermediate 
 * container in memory. 
 *
 */
public interface MetaObjectSimpleStore extends MetaObjectStoreView
{
	/* store
	 * 
	 * store a single metaobject, method will conditionally store, insert, update or remove 
	 * any given metaobjects depending on the status of their timeline. The operation 
	 * will implicitly be wrapped into its own container transaction with default isolation.  
	 * 
	 * @param metaObject object to store, may be any object implementing 
	 * the MetaObject interface and corresponding to metamodel items
	 */
	public void store(MetaObject metaObject);

	/* remove
	 * 
	 * remove a single metaobject, method will conditionally remove, insert, or update 
	 * a metaobject given the stored timestamps of the metaobject. 
	 * Attached content streams will implicitly be closed by this operation. The operation 
	 * will implicitly be wrapped into its own container transaction with default isolation.  
	 * 
	 * @param ref reference of metaobject to remove
	 */
	public void remove(Reference ref);

	/* attach
	 * 
	 * attach a single metaobject, method will conditionally remove, insert, or update 
	 * a metaobject before attaching and attach a stream source to the container metaobject. 
	 * The operation will implicitly be wrapped into its own container transaction with 
	 * default isolation.
	 * 
	 * @param metaObject object to store and attach stream for, metaObject may be any object implementing 
	 * the MetaObject interface and corresponding to metamodel items
	 * @param stream input stream providing attachment data, will be transferred into attachment
	 * @return true if attached successfully, otherwise false
	 */
	public boolean attach(MetaObject metaObject, InputStream stream);

	/* attach
	 * 
	 * attach a single metaobject, method will conditionally remove, insert, or update 
	 * a metaobject before attaching and attach a stream source to the container metaobject. 
	 * The operation will implicitly be wrapped into its own container transaction with 
	 * default isolation.
	 * 
	 * @param metaObject object to store and attach stream for, metaObject may be any object implementing 
	 * the MetaObject interface and corresponding to metamodel items
	 * @return output stream receiving attachment data, when stream is closed attachment will be completed
	 */
	public OutputStream attach(MetaObject metaObject);
	
}
