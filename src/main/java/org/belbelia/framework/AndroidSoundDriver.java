/*
 * Plays sound tracks from app assets through Android MediaPlayer instances and reports each
 * finished or replaced playback to native code by its play id. The static createSoundTrack opens a
 * player and stores it in a shared table keyed by track id. playSoundTrack records the play id and
 * then starts, restarts or defers playback. The onPrepared and onCompletion callbacks find an
 * entry by its player. enableDriver must run before createSoundTrack, because the singleton is the
 * listener for every player.
 */
package org.belbelia.framework;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;

import org.belbelia.Log;

public class AndroidSoundDriver implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener
{
	/**
	 * Listener registered on every MediaPlayer that createSoundTrack builds; enableDriver sets it
	 * and disableDriver clears it.
	 */
	public static AndroidSoundDriver driverSingleton = null;
	
	/**
	 * Static table from track id to player state; Hashtable methods lock the table itself, so the
	 * synchronized blocks below use the same monitor.
	 */
	private static Hashtable<Long, AndroidSoundDriverMetaData> mediaPlayerById = new Hashtable<Long, AndroidSoundDriverMetaData>(); 
	
	/**
	 * Per-track state; it is a non-static inner class, so createSoundTrack builds instances
	 * through driverSingleton.new.
	 */
	private class AndroidSoundDriverMetaData
	{
		public MediaPlayer mediaPlayer = null;
		
		/**
		 * Zero means no playback is pending or active; any other value is the play id reported to
		 * native code when that playback ends or is replaced.
		 */
		public long playingSoundPlayTrackInstanceId = 0;
		/**
		 * Only onPrepared sets this; until then playSoundTrack just records the play id.
		 */
		public boolean isPrepared = false;
			
		public AndroidSoundDriverMetaData(MediaPlayer mediaPlayer)
		{
			this.mediaPlayer = mediaPlayer;
		}
	}
	
	public static void enableDriver()
	{
		Log.info(AndroidSoundDriver.class.getName(), "enable");
		
		if (driverSingleton == null) 
		{
			driverSingleton = new AndroidSoundDriver(); 
		}
	}
	
	public static void disableDriver()
	{
		Log.finest(AndroidSoundDriver.class.getName(), "disable");
		
		driverSingleton = null;
	}
	
	/**
	 * Scans linearly by identity because the callbacks receive only the MediaPlayer; returns null
	 * once the track has been released and removed.
	 */
	private AndroidSoundDriverMetaData getMetaDataByMediaPlayerInstance(MediaPlayer mediaPlayer)
	{
		for (Iterator<AndroidSoundDriverMetaData> it=mediaPlayerById.values().iterator(); it.hasNext(); )
		{
			AndroidSoundDriverMetaData metaData = it.next();
			if (metaData.mediaPlayer == mediaPlayer)
			{
				return metaData;
			}
		}
		
		return null;
	}
	
	/** creates a sound track with the specified instance id from the given asset path
	 *  returns true if the track has been successfully created, otherwise false
	 */
	public static boolean createSoundTrack(long soundTrackInstanceId, String url)
	{
		MediaPlayer mediaPlayer = new MediaPlayer();
		try
		{
			mediaPlayer.setOnCompletionListener(driverSingleton);
			mediaPlayer.setOnPreparedListener(driverSingleton);
			
			// The descriptor is closed in the finally block as soon as setDataSource returns,
			// because the player no longer needs it after that call.
			AssetFileDescriptor fd = AndroidAssetAccessor.assetManager.openFd(url);
			try
			{
				mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			}
			finally
			{
				fd.close();
			}
			
			// The entry is stored before prepareAsync so that onPrepared can find it by its
			// player.
			mediaPlayerById.put(soundTrackInstanceId, driverSingleton.new AndroidSoundDriverMetaData(mediaPlayer));
			
			// Preparation runs in the background; onPrepared marks the entry ready and starts any
			// play requested in the meantime.
			mediaPlayer.prepareAsync();
			
			return true;
		}
		catch (IllegalArgumentException e)
		{
			Log.severe(AndroidSoundDriver.class.getName(), e);
		} 
		catch (IllegalStateException e)
		{
			Log.severe(AndroidSoundDriver.class.getName(), e);
		}
		catch (IOException e)
		{
			Log.severe(AndroidSoundDriver.class.getName(), e);
		}

		// Reached only after one of the caught exceptions; the player is released and the caller
		// gets false.
		mediaPlayer.release();
		return false;
	}

	/** removes a sound track from memory
 	 */
	public static void releaseSoundTrack(long soundTrackInstanceId)
	{
		// The entry is removed first, so later callbacks for this player find nothing and do
		// nothing.
		AndroidSoundDriverMetaData metaData = mediaPlayerById.remove(soundTrackInstanceId);
		if (metaData != null)
		{
			metaData.mediaPlayer.release();
			// A pending or active playback is reported as finished, so native code still gets a
			// completion for that play id.
			if (metaData.playingSoundPlayTrackInstanceId != 0)
			{
				jniSoundDeviceSystemSoundCompletionProc(metaData.playingSoundPlayTrackInstanceId);
			}
		}
	}

	/** play specified sound track
 	 */
	public static void playSoundTrack(long soundTrackInstanceId, long soundPlayTrackInstanceId)
	{
		synchronized (mediaPlayerById)
		{
			AndroidSoundDriverMetaData metaData = mediaPlayerById.get(soundTrackInstanceId);
			if (metaData != null)
			{
				// The track is already playing, so the old play id is reported finished, the new
				// id takes over and the track seeks back to zero.
				if ((metaData.isPrepared) && (metaData.playingSoundPlayTrackInstanceId != 0))
				{
					jniSoundDeviceSystemSoundCompletionProc(metaData.playingSoundPlayTrackInstanceId);
					metaData.playingSoundPlayTrackInstanceId = soundPlayTrackInstanceId;
					metaData.mediaPlayer.seekTo(0);
				}
				//playing not allowed if the sound is not prepared; onPrepared starts playback once prepared
				else if (!metaData.isPrepared)
				{
					metaData.playingSoundPlayTrackInstanceId = soundPlayTrackInstanceId;
				}
				else
				{
					// The track is prepared and idle, for example after onCompletion reset the id
					// to 0, so the new id is recorded and playback starts.
					metaData.playingSoundPlayTrackInstanceId = soundPlayTrackInstanceId;
					metaData.mediaPlayer.start();
				}
			}
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		synchronized (mediaPlayerById)
		{
			AndroidSoundDriverMetaData metaData = getMetaDataByMediaPlayerInstance(mp);
			if (metaData != null)
			{
				if (metaData.playingSoundPlayTrackInstanceId != 0)
				{
					jniSoundDeviceSystemSoundCompletionProc(metaData.playingSoundPlayTrackInstanceId);
					// Reset so that a later play or release does not report the same play id
					// again.
					metaData.playingSoundPlayTrackInstanceId = 0;
				}
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		synchronized (mediaPlayerById)
		{
			AndroidSoundDriverMetaData metaData = getMetaDataByMediaPlayerInstance(mp);
			if (metaData != null)
			{
				// Guards against preparing the same entry twice, so a deferred play starts at most
				// once here.
				if (!metaData.isPrepared)
				{
					metaData.isPrepared = true;
					if (metaData.playingSoundPlayTrackInstanceId != 0)
					{
						metaData.mediaPlayer.start();
					}
				}
			}
		}
	}
	
	/* jni stub */
	private static native void jniSoundDeviceSystemSoundCompletionProc(long soundPlayTrackInstanceId); 
}
