/*
 * Gives native code a handle-style view of one asset stream at a time. open keeps the stream in a
 * static and returns handle 1, or -1 if it fails or assetManager is not yet set. read fills the
 * buffer from that stream only for handle 1.
 */
package org.belbelia.framework;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;

import org.belbelia.Log;

public class AndroidAssetAccessor
{
	
	public static AssetManager assetManager = null;

	public static int open(String fileName)
	{
		if( assetManager!=null )
		{
			try 
			{
				in = assetManager.open(fileName);
				return(1);
			} 
			catch (IOException e) 
			{
				Log.severe(AndroidAssetAccessor.class.getName(), "couldn't open file "+fileName);
			}
		}
		return(-1);
	}
	
	public static void close(int handle)
	{
		try 
		{
			in.close();
		} 
		catch (IOException e) {}
	}	
	
	public static int read(int handle, byte[] buffer)
	{
		if( handle==1 )
		{
			try {
				return(in.read(buffer));
			} catch (IOException o) {
				Log.severe(AndroidAssetAccessor.class.getName(), o);
			}
		}
		return(-1);
	}
	
	static InputStream in;
}
