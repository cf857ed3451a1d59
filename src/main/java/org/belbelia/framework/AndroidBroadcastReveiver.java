/*
 * On each broadcast it receives, it pokes the power manager, but only if the preference
 * startApplication also checks is "true" and at least one application is active. Otherwise, with
 * the preference "true", it logs the count.
 */
package org.belbelia.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.belbelia.Log;

public class AndroidBroadcastReveiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if( "true".equals(AndroidApplication.getPreference("a65b72d5a56ac67d", "false"))==true )
		{
			if( AndroidApplication.getActiveApplicationCount()>0 )
				AndroidApplication.simulateUserActivity();
			else
				Log.info(getClass().getName(), "application not active "+AndroidApplication.getActiveApplicationCount());
		}
	}

}
