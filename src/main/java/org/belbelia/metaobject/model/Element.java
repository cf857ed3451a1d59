package org.belbelia.metaobject.model;

import java.io.Serializable;
import java.util.Date;

import org.belbelia.BelbeLia;
import org.belbelia.Reference;
import org.belbelia.metaobject.MetaObject;
import org.belbelia.metaobject.impl.MetaObjectImpl;

/**
 * This class implements all functionality of Element MetaObject.
 */

public class Element extends MetaObjectImpl implements Serializable
{
	// This is reference to real type of this metaobject:
	private static final Reference _typeRef = new Reference( 1, "Element" );

	// Element names:
	public static final String _CREATIONDATE = "creationDate";
	/**
	 * These names are what elementValue, min, max and elementValueType accept; they must match
	 * __elementNames.
	 */
	public static final String _DEFAULT = "default";
	public static final String _MAX = "max";
	public static final String _MIN = "min";
	public static final String _NAME = "name";
	public static final String _REQUIRED = "required";
	public static final String _TYPE = "type";

	/**
	  * Empty constructor, instance reference is the type reference.
	  */
	public Element()
	{
		// The no-argument instance carries the shared type reference as its own reference, and
		// partOf stays the default reference.
		__instanceRef = typeRef();
	}

	/** 
	  * Constructor with instance id.
	  */
	public Element( long instanceId )
	{
		// Model id 1 and type name "Element" match _typeRef, so this is the same type with an
		// instance id.
		this.__instanceRef = new Reference( 1, "Element", instanceId );
	};

	/** 
	  * This method returns this object type reference.
	  * @return reference
	  * @see org.belbelia.Reference
	  */
	public static Reference typeRef()
	{
		return _typeRef;
	}

	/** 
	  * Constructor with parent reference.
	  */
	public Element( Reference parent )
	{
		// A null parent is replaced by the default reference.
		this.__partOf = (parent == null) ? BelbeLia.defaultReference: parent;
		// Instance id 0 is used when none is given.
		this.__instanceRef = new Reference( typeRef(), 0 );
	}

	/** 
	  * Constructor with parent reference and instance id.
	  */
	public Element( Reference parent, long instanceId )
	{
		this.__partOf = (parent == null) ? BelbeLia.defaultReference: parent;
		this.__instanceRef = new Reference( typeRef(), instanceId );
	}

	/** 
	  * Constructor with parent metaobject.
	  */
	public Element( MetaObject parent )
	{
		if( parent != null )
		{
			this.__partOf = parent.ref();
		}
		else
		{
			this.__partOf = BelbeLia.defaultReference;
		}
		this.__instanceRef = new Reference( typeRef(), 0 );
	}

	/** 
	  * Constructor with parent metaobject and instance id.
	  */
	public Element( MetaObject parent, long instanceId )
	{
		if( parent != null )
		{
			this.__partOf = parent.ref();
		}
		else
		{
			this.__partOf = BelbeLia.defaultReference;
		}
		this.__instanceRef = new Reference( typeRef(), instanceId );
	}


	/** 
	 * Model id of this metaobject type.
	 */
	private final static long __modelId = 1;
	/**
	 * These arrays are indexed in the order of __elementNames: name 0, type 1, default 2, required
	 * 3, min 4, max 5, creationDate 6. Reordering one array without the others mismatches every
	 * lookup.
	 */
	private static String[] __mins = new String[] {"min", "min", "min", "min", "min", "min", "min" };
	/**
	 * default, min and max are the string elements given "255" here, matching the 255-character
	 * limit noted on setDefault.
	 */
	private static String[] __maxs = new String[] {"max", "max", "255", "max", "255", "255", "max" };
	/**
	 * Types follow the same index order; min and max are held as strings whatever the referenced
	 * type.
	 */
	private static int[] __elementTypes = new int[] {
		BelbeLia.IDENTIFIER, 
		BelbeLia.REFERENCE, 
		BelbeLia.STRING, 
		BelbeLia.BOOLEAN, 
		BelbeLia.STRING, 
		BelbeLia.STRING, 
		BelbeLia.DATE_TIME   
	};
	private static String[] __elementNames = new String[] {"name", "type", "default", "required", "min", "max", "creationDate" };
	private final static long serialVersionUID = -3107266918697028856L;


	/** 
	 * This data fields are MetaObject __system fields.
	 */
	protected Reference __partOf = BelbeLia.defaultReference;

	/** 
	 * This data fields hold user data.
	 */
	protected String name = (String)BelbeLia.defaultValueForType( BelbeLia.IDENTIFIER );
	protected Reference type = (Reference)BelbeLia.defaultValueForType( BelbeLia.REFERENCE );
	protected String __default = (String)BelbeLia.defaultValueForType( BelbeLia.STRING );
	protected boolean required = ((Boolean)BelbeLia.defaultValueForType( BelbeLia.BOOLEAN )).booleanValue();
	/**
	 * min and max start from texts passed through saveStringToValue rather than from
	 * defaultValueForType.
	 */
	protected String min = (String)BelbeLia.saveStringToValue( BelbeLia.STRING, "min");
	protected String max = (String)BelbeLia.saveStringToValue( BelbeLia.STRING, "max");
	protected java.util.Date creationDate = (java.util.Date)BelbeLia.defaultValueForType( BelbeLia.DATE_TIME );

	/** 
	 * This method returns the parent reference.
	 */
	public final Reference partOf()
	{
		return __partOf;
	}

	/**
	 * This method implements MetaObjectImpl.
	 * @see org.belbelia.metaobject.impl.MetaObjectImpl#move(Reference)
	 */
	public final void move( Reference newParent )
	{
		// A null parent moves the object to the default reference.
		this.__partOf = newParent == null ? BelbeLia.defaultReference : newParent;
	}

	/**
	 * This method casts from general metaobject given. If referesn not to metaobject of this type, this method returns null.
	 * @param mo MetaObject to cast from;
	 * @return the same MetaObject or null.
	 */
	static public Element castElement( org.belbelia.metaobject.MetaObject mo )
	{
		Element c = null;
		if( mo == null )
		{
			return null;
		}
		else if( mo instanceof Element)
		{
			// An Element is returned as the same instance, not a copy.
			c = (Element)mo;
		}
		else if( mo.ref().getModelId() != 1 )
		{
			// Only model id 1 is converted; any other metaobject gives null.
			return null;
		}
		else
		{
			c = new Element( mo.partOf() );
			// The copy keeps the source's parent and instance id under the Element type reference.
			c.__instanceRef = new Reference( typeRef(), mo.ref().getInstanceId() );
			c.name = (String)mo.elementValue( _NAME );
			c.type = (Reference)mo.elementValue( _TYPE );
			c.__default = (String)mo.elementValue( _DEFAULT );
			// The source must give a Boolean for required; null here throws NullPointerException.
			c.required = ((Boolean)mo.elementValue( _REQUIRED )).booleanValue();
			c.min = (String)mo.elementValue( _MIN );
			c.max = (String)mo.elementValue( _MAX );
			c.creationDate = (java.util.Date)mo.elementValue( _CREATIONDATE );

		}
		return c;
	}

	/**
	 * This method downcasts from general metaobject given. If referesn not to metaobject of this type, this method returns null.
	 * @param mo MetaObject to cast from;
	 * @return downcasted MetaObject or null.
	 */
	static public Element downcastElement( org.belbelia.metaobject.MetaObject mo )
	{
		// Unlike castElement, this always builds a new Element, even when given one.
		Element c = null;
		if( mo == null )
		{
			return null;
		}
		else if( mo.ref().getModelId() != 1 )
		{
			return null;
		}
		else
		{
			c = new Element( mo.partOf() );
			c.__instanceRef = new Reference( typeRef(), mo.ref().getInstanceId() );
			c.name = (String)mo.elementValue( _NAME );
			c.type = (Reference)mo.elementValue( _TYPE );
			c.__default = (String)mo.elementValue( _DEFAULT );
			c.required = ((Boolean)mo.elementValue( _REQUIRED )).booleanValue();
			c.min = (String)mo.elementValue( _MIN );
			c.max = (String)mo.elementValue( _MAX );
			c.creationDate = (java.util.Date)mo.elementValue( _CREATIONDATE );

		}
		return c;
	}

	/**
	 * This method casts array of general metaobjects to metaobject today. If referesn not to metaobject of this type, this method returns null.
	 * @param mo MetaObject[] to cast from;
	 * @return MetaObject[] or null.
	 */
	static public Element[] castElement( org.belbelia.metaobject.MetaObject[] mo )
	{
		Element[] c = null;
		if( mo != null )
		{
			// The result has the same length; null or non-converting entries become null slots,
			// and a null array gives null.
			c = new Element[mo.length];
			for( int i = 0; i < mo.length; i++ )
			{
				c[i] = castElement( mo[i] );
			}
		}
		return c;
	}

	/**
	 * This method downcasts array of general metaobjects to metaobject today. If referesn not to metaobject of this type, this method returns null.
	 * @param mo MetaObject[] to cast from;
	 * @return downcasted MetaObject[] or null.
	 */
	static public Element[] downcastElement( org.belbelia.metaobject.MetaObject[] mo )
	{
		Element[] c = null;
		if( mo != null )
		{
			c = new Element[mo.length];
			for( int i = 0; i < mo.length; i++ )
			{
				c[i] = downcastElement( mo[i] );
			}
		}
		return c;
	}

	/** 
	 * This method returns the minimal value of the element given.
	 */
	public String min( String elementName )
	{
		// Dispatch on the first one or two characters before the exact compare. An empty name
		// throws StringIndexOutOfBoundsException at charAt(0), and the one-letter name "m" at
		// charAt(1).
		switch( elementName.charAt( 0 ) )
		{
			case 'm':
			{
				switch( elementName.charAt( 1 ) )
				{
					// With no break, a name starting "ma" other than "max" falls into the 'i'
					// case, whose exact check fails too, so it still ends at the default.
					case 'a':
					{
						if( "max".equals( elementName ) )
						{ 
							return __mins[5];
						}
					}
					case 'i':
					{
						if( "min".equals( elementName ) )
						{ 
							return __mins[4];
						}
					}
				}
				break;
			}
			case 'n':
			{
				if( "name".equals( elementName ) )
				{ 
					return __mins[0];
				}
				break;
			}
			case 't':
			{
				if( "type".equals( elementName ) )
				{ 
					return __mins[1];
				}
				break;
			}
			case 'd':
			{
				if( "default".equals( elementName ) )
				{ 
					return __mins[2];
				}
				break;
			}
			case 'r':
			{
				if( "required".equals( elementName ) )
				{ 
					return __mins[3];
				}
				break;
			}
			case 'c':
			{
				if( "creationDate".equals( elementName ) )
				{ 
					return __mins[6];
				}
			 	break;
			}
		}
		// Unknown names give the empty string.
		return "";
	}

	/** 
	 * This method returns the maximal value of the element given.
	 */
	public String max( String elementName )
	{
		// Same dispatch and index order as min; unknown names give the empty string.
		switch( elementName.charAt( 0 ) )
		{
			case 'm':
			{
				switch( elementName.charAt( 1 ) )
				{
					case 'a':
					{
						if( "max".equals( elementName ) )
						{ 
							return __maxs[5];
						}
					}
					case 'i':
					{
						if( "min".equals( elementName ) )
						{ 
							return __maxs[4];
						}
					}
				}
				break;
			}
			case 'n':
			{
				if( "name".equals( elementName ) )
				{ 
					return __maxs[0];
				}
				break;
			}
			case 't':
			{
				if( "type".equals( elementName ) )
				{ 
					return __maxs[1];
				}
				break;
			}
			case 'd':
			{
				if( "default".equals( elementName ) )
				{ 
					return __maxs[2];
				}
				break;
			}
			case 'r':
			{
				if( "required".equals( elementName ) )
				{ 
					return __maxs[3];
				}
				break;
			}
			case 'c':
			{
				if( "creationDate".equals( elementName ) )
				{ 
					return __maxs[6];
				}
			 	break;
			}
		}
		return "";
	}

	/** 
	 * This method returns the value type of the element given.
	 */
	public int elementValueType( String elementName )
	{
		// Same dispatch; unknown names give -1.
		switch( elementName.charAt( 0 ) )
		{
			case 'm':
			{
				switch( elementName.charAt( 1 ) )
				{
					case 'a':
					{
						if( "max".equals( elementName ) )
						{ 
							return __elementTypes[5];
						}
					}
					case 'i':
					{
						if( "min".equals( elementName ) )
						{ 
							return __elementTypes[4];
						}
					}
				}
				break;
			}
			case 'n':
			{
				if( "name".equals( elementName ) )
				{ 
					return __elementTypes[0];
				}
				break;
			}
			case 't':
			{
				if( "type".equals( elementName ) )
				{ 
					return __elementTypes[1];
				}
				break;
			}
			case 'd':
			{
				if( "default".equals( elementName ) )
				{ 
					return __elementTypes[2];
				}
				break;
			}
			case 'r':
			{
				if( "required".equals( elementName ) )
				{ 
					return __elementTypes[3];
				}
				break;
			}
			case 'c':
			{
				if( "creationDate".equals( elementName ) )
				{ 
					return __elementTypes[6];
				}
			 	break;
			}
		}
		return -1;
	}


	/** 
	 * This method returns the value of the element given.
	 */
	public Object elementValue( String elementName )
	{
		// Same dispatch, comparing with the name constants; unknown names give null, and required
		// is boxed as a new Boolean.
		switch( elementName.charAt( 0 ) )
		{
			case 'm':
			{
				switch( elementName.charAt( 1 ) )
				{
					case 'a':
					{
						if( _MAX.equals( elementName ) )
						{ 
							return this.max;
						}
					}
					case 'i':
					{
						if( _MIN.equals( elementName ) )
						{ 
							return this.min;
						}
					}
				}
				break;
			}
			case 'n':
			{
				if( _NAME.equals( elementName ) )
				{ 
					return this.name;
				}
				break;
			}
			case 't':
			{
				if( _TYPE.equals( elementName ) )
				{ 
					return this.type;
				}
				break;
			}
			case 'd':
			{
				if( _DEFAULT.equals( elementName ) )
				{ 
					return this.__default;
				}
				break;
			}
			case 'r':
			{
				if( _REQUIRED.equals( elementName ) )
				{ 
					return new Boolean( this.required );
				}
				break;
			}
			case 'c':
			{
				if( _CREATIONDATE.equals( elementName ) )
				{ 
					return this.creationDate;
				}
			 	break;
			}
		}
		return null;
	}


	/** 
	 * This method sets the value of the element given.
	 */
	public void elementValue( String elementName, Object value )
	{
		// Unlike the getters, each 'm' case breaks, so nothing falls through. Unknown names are
		// ignored, and a value of the wrong class throws ClassCastException.
		switch( elementName.charAt( 0 ) )
		{
			case 'm':
			{
				switch( elementName.charAt( 1 ) )
				{
					case 'a':
					{
						if( _MAX.equals( elementName ) )
						{ 
							this.max = (String)value;
						}
						break;
					}
					case 'i':
					{
						if( _MIN.equals( elementName ) )
						{ 
							this.min = (String)value;
						}
						break;
					}
				}
				break;
			}
			case 'n':
			{
				if( _NAME.equals( elementName ) )
				{ 
					this.name = (String)value;
				}
				break;
			}
			case 't':
			{
				if( _TYPE.equals( elementName ) )
				{ 
					this.type = (Reference)value;
				}
				break;
			}
			case 'd':
			{
				if( _DEFAULT.equals( elementName ) )
				{ 
					this.__default = (String)value;
				}
				break;
			}
			case 'r':
			{
				if( _REQUIRED.equals( elementName ) )
				{ 
					// A null value for required throws NullPointerException.
					this.required = ((Boolean)value).booleanValue();
				}
				break;
			}
			case 'c':
			{
				if( _CREATIONDATE.equals( elementName ) )
				{ 
					this.creationDate = (java.util.Date)value;
				}
			 	break;
			}
		}
	}


	/** 
	 * This method returns the names of all elements.
	 */
	public String[] elementNames()
	{
		// Returns the shared static array, so callers must not modify it.
		return __elementNames;
	}


	/** 
	 * This method is to set data fields from client code. 
	 * @param name element name; 
	 * @see #getName
	 */
	public void setName( String name )
	{
		this.name = name;
	}


	/** 
	 * This method is to get data fields in client code. 
	 * @return name element name; 
	 * @see #setName
	 */
	public String getName()
	{
		return this.name;
	}


	/** 
	 * This method is to set data fields from client code. 
	 * @param type reference to the element type; 
	 * @see #getType
	 */
	public void setType( Reference type )
	{
		this.type = type;
	}


	/** 
	 * This method is to get data fields in client code. 
	 * @return type reference to the element type; 
	 * @see #setType
	 */
	public Reference getType()
	{
		return this.type;
	}


	/** 
	 * This method is to set data fields from client code. 
	 * @param __default maxlen 255 charactes; 
	 * @see #getDefault
	 */
	public void setDefault( String __default )
	{
		this.__default = __default;
	}


	/** 
	 * This method is to get data fields in client code. 
	 * @return __default maxlen 255 charactes; 
	 * @see #setDefault
	 */
	public String getDefault()
	{
		return this.__default;
	}


	/** 
	 * This method is to set data fields from client code. 
	 * @param required required flag; 
	 * @see #getRequired
	 */
	public void setRequired( boolean required )
	{
		this.required = required;
	}


	/** 
	 * This method is to get data fields in client code. 
	 * @return required required flag; 
	 * @see #setRequired
	 */
	public boolean getRequired()
	{
		return this.required;
	}


	/** 
	 * This method is to set data fields from client code. 
	 * @param min minimal value; 
	 * @see #getMin
	 * @see #min(String)
	 */
	public void setMin( String min )
	{
		this.min = min;
	}


	/** 
	 * This method is to get data fields in client code. 
	 * @return min minimal value; 
	 * @see #setMin
	 * @see #min(String)
	 */
	public String getMin()
	{
		return this.min;
	}


	/** 
	 * This method is to set data fields from client code. 
	 * @param max maximal value; 
	 * @see #getMax
	 * @see #max(String)
	 */
	public void setMax( String max )
	{
		this.max = max;
	}


	/** 
	 * This method is to get data fields in client code. 
	 * @return max maximal value; 
	 * @see #setMax
	 * @see #max(String)
	 */
	public String getMax()
	{
		return this.max;
	}


	/** 
	 * This method is to set data fields from client code. 
	 * @param creationDate creation date; 
	 * @see #getCreationDate
	 */
	public void setCreationDate( java.util.Date creationDate )
	{
		this.creationDate = creationDate;
	}


	/** 
	 * This method is to get data fields in client code. 
	 * @return creationDate creation date; 
	 * @see #setCreationDate
	 */
	public java.util.Date getCreationDate()
	{
		return this.creationDate;
	}

}
