/*
 * Holds one process-wide toolbar description in static parallel arrays and turns it into menu
 * items each time initializeNavigationMenu runs. The arrays are set by setToolbarItems and cleared
 * by onCreate. A click raises that item's trigger count and reports the item's UID and new count
 * to native code through triggerToolbarButton. onCreate also builds the AndroidApplication once
 * per process, and every read and write of the shared statics is guarded by the one mutex object.
 */
package org.belbelia.framework;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import org.belbelia.Log;

public abstract class AbstractApplicationController
{	
	public void onCreate(Activity activity) 
	{
		synchronized(mutex)
		{
			toolbarUID = null;
			toolbarTitle = null;
			toolbarImageName = null;
			toolbarTriggered = null;
			toolbarEnabled = null;
    		// Only the first activity creation builds AndroidApplication; later activities only
    		// reset the toolbar.
    		if( initialized==false )
    		{
    			initialized = true;
    	        new AndroidApplication(activity);
    		}
		}
	}
	
    public void initializeNavigationMenu(Menu menu, Activity context)
    {
        synchronized(mutex)
        {
			menu.clear();
	
			// toolbar
			for( int i=0; this.toolbarUID!=null&&i<this.toolbarUID.length; i++) 
			{
				final int index = i;
				MenuItem item = menu.add(this.toolbarTitle[i]);
				item.setEnabled(this.toolbarEnabled[i]);
				if( this.toolbarImageName[i]!=null&&this.toolbarImageName[i].length()>0 )
				{
					item.setIcon(context.getResources().getIdentifier(this.toolbarImageName[i], "drawable", context.getPackageName()));
				}
				item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
				{
					@Override
					public boolean onMenuItemClick(MenuItem item) 
					{
				        synchronized(mutex)
				        {
				        	// The arrays may be replaced or cleared after the menu was built, so
				        	// the index is checked against the current toggle array before it is
				        	// used.
				        	if( toolbarTriggered!=null&&toolbarTriggered.length>index )
				        	{
								Log.info(getClass().getName(), "item "+index+" pressed");
								toolbarTriggered[index]++;
								triggerToolbarButton(toolbarUID[index], toolbarTriggered[index]);
				        	}
				        	return true;
				        }
					}
				});
			}
		}
	}	
	
	public static void setToolbarItems(long[] toolbarUID, String[] toolbarTitle, String[] toolbarImageName, int[] toolbarTriggered, boolean[] toolbarEnabled)
	{
		synchronized(mutex)
		{
			AbstractApplicationController.toolbarUID = toolbarUID;
			AbstractApplicationController.toolbarTitle = toolbarTitle;
			AbstractApplicationController.toolbarImageName = toolbarImageName;
			AbstractApplicationController.toolbarTriggered = toolbarTriggered;
			AbstractApplicationController.toolbarEnabled = toolbarEnabled;
		}
	}

	static boolean initialized = false;
	static String mutex = new String("mutex");
    static long[] toolbarUID = null;
    static String[] toolbarTitle = null;
    static String[] toolbarImageName = null;
    static int[] toolbarTriggered = null;
    static boolean[] toolbarEnabled = null;
    
	public static native void triggerToolbarButton(long uid, int triggered);
}
