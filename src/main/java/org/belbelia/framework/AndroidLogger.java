/*
 * Maps each level of the framework's Logger interface onto android.util.Log. config and fine log
 * as debug, and finer and finest as verbose. info, warning and severe log as info, warn and error.
 * Each Throwable overload logs the exception's message together with its stack trace.
 * AndroidApplication installs one instance at startup.
 */
package org.belbelia.framework;

import android.util.Log;

import org.belbelia.Logger;

public class AndroidLogger implements Logger
{
	@Override
	public void config(String tag, String message) 
	{
		Log.d(tag, message);
	}

	@Override
	public void config(String tag, Throwable e) 
	{
		Log.d(tag, e.getMessage(), e);
	}
	
	@Override
	public void fine(String tag, String message) 
	{
		Log.d(tag, message);
	}

	@Override
	public void fine(String tag, Throwable e) 
	{
		Log.d(tag, e.getMessage(), e);
	}	
	
	@Override
	public void finer(String tag, String message) 
	{
		Log.v(tag, message);
	}

	@Override
	public void finer(String tag, Throwable e) 
	{
		Log.v(tag, e.getMessage(), e);
	}
	@Override
	public void finest(String tag, String message) 
	{
		Log.v(tag, message);
	}

	@Override
	public void finest(String tag, Throwable e) 
	{
		Log.v(tag, e.getMessage(), e);
	}	
	
	@Override
	public void info(String tag, String message) 
	{
		Log.i(tag, message);
	}

	@Override
	public void info(String tag, Throwable e) 
	{
		Log.i(tag, e.getMessage(), e);
	}
	
	@Override
	public void severe(String tag, String message) 
	{
		Log.e(tag, message);
	}

	@Override
	public void severe(String tag, Throwable e) 
	{
		Log.e(tag, e.getMessage(), e);
	}
	
	@Override
	public void warning(String tag, String message) 
	{
		Log.w(tag, message);
	}

	@Override
	public void warning(String tag, Throwable e) 
	{
		Log.w(tag, e.getMessage(), e);
	}
}
