/*
 * Plays asset sound tracks with one MediaPlayer per track id and tells native code when each play
 * instance ends. createSoundTrack opens the asset, stores per-player metadata under the track id
 * and prepares the player asynchronously. playSoundTrack records the instance id and starts or
 * restarts the player, leaving the start to onPrepared while preparation is still pending.
 * onCompletion and releaseSoundTrack report the pending instance as finished. The singleton must
 * exist before tracks are created, since it is set as every player's listener.
 */
package com.dalmelia.android;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;
import java.util.Hashtable;

public class AndroidSoundDriver
	implements
	MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener {
	
	public static final String TAG = AndroidSoundDriver.class.getCanonicalName();
	private static native void jniSoundDeviceSystemSoundCompletionProc(long play_track_instance_id);

    public static AndroidSoundDriver driverSingleton = null;
    private static Hashtable<Long, AndroidSoundDriverMetaData> mediaPlayerById = new Hashtable<Long, AndroidSoundDriverMetaData>();
	
	public static void enableDriver() {
		Log.d(TAG, "enable");
		if (AndroidSoundDriver.driverSingleton != null) {
			return;
		}
		AndroidSoundDriver.driverSingleton = new AndroidSoundDriver();
	}
	
	public static void disableDriver() {
		Log.d(TAG, "disable");
		AndroidSoundDriver.driverSingleton = null;
	}

	/**
	 * A linear scan that compares player identity across all tracks; it returns null when the
	 * player is no longer in the map.
	 */
	private AndroidSoundDriverMetaData getMetaDataByMediaPlayerInstance(MediaPlayer mediaPlayer) {
		AndroidSoundDriverMetaData metaData = null;
		for (AndroidSoundDriverMetaData current : mediaPlayerById.values()) {
			if (current.mediaPlayer == mediaPlayer) {
				metaData = current;
				break;
			}
		}
		return metaData;
	}
	
	private class AndroidSoundDriverMetaData {
		public AndroidSoundDriverMetaData(MediaPlayer mediaPlayer) {
			this.mediaPlayer = mediaPlayer;
		}
		public MediaPlayer mediaPlayer;
		/**
		 * Zero means no play instance is pending.
		 */
		public long playingSoundPlayTrackInstanceId = 0;
		public boolean isPrepared = false;
	}
	
    public static boolean createSoundTrack(long soundTrackId, String fileName) {
    	MediaPlayer mediaPlayer = new MediaPlayer();
    	try {
	    	mediaPlayer.setOnCompletionListener(driverSingleton);
	    	mediaPlayer.setOnPreparedListener(driverSingleton);
	    	AssetFileDescriptor fileDescriptor = AndroidAssetAccessor.assetManager.openFd(fileName);
	    	try {
	    		mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
	    	} finally {
	    		// The descriptor is closed in finally right after setDataSource, even if that call
	    		// throws.
	    		fileDescriptor.close();
	    	}
	    	// The entry is stored before prepareAsync so that onPrepared can find this player.
	    	mediaPlayerById.put(soundTrackId, driverSingleton.new AndroidSoundDriverMetaData(mediaPlayer));
	    	mediaPlayer.prepareAsync();	
	    	return true;
		} catch (IllegalArgumentException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (IllegalStateException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, e.getLocalizedMessage(), e);
		} 
    	// Reached only after a caught exception; the player is released and failure is returned.
    	mediaPlayer.release();
    	return false;
    }

    public static void releaseSoundTrack(long soundTrackId) {
    	// An unknown id removes nothing and does nothing more.
    	AndroidSoundDriverMetaData metaData = mediaPlayerById.remove(soundTrackId);
    	if (metaData != null) {
    		metaData.mediaPlayer.release();
    		// The released player will never complete, so its pending instance is reported as
    		// finished here.
    		if (metaData.playingSoundPlayTrackInstanceId != 0) {
    			jniSoundDeviceSystemSoundCompletionProc(metaData.playingSoundPlayTrackInstanceId);
    		}
    	}
    }
    
	public static void playSoundTrack(long soundTrackId, long playTrackInstanceId) {		
		synchronized(mediaPlayerById) {
			AndroidSoundDriverMetaData metaData = mediaPlayerById.get(soundTrackId);
			if (metaData == null) {
				return;
			}
			// If the player is prepared and busy, the old instance is reported finished and
			// playback restarts from zero under the new id. If it is still preparing, only the id
			// is stored. If it is prepared and idle, it starts now.
			if (metaData.isPrepared && metaData.playingSoundPlayTrackInstanceId != 0) {
				jniSoundDeviceSystemSoundCompletionProc(metaData.playingSoundPlayTrackInstanceId);
				metaData.playingSoundPlayTrackInstanceId = playTrackInstanceId;
				metaData.mediaPlayer.seekTo(0);
			} else if (metaData.isPrepared == false) {
				metaData.playingSoundPlayTrackInstanceId = playTrackInstanceId;				
			} else {
				metaData.playingSoundPlayTrackInstanceId = playTrackInstanceId;
				metaData.mediaPlayer.start();
			}
		}
	}

	// callback from android framework, invoke cpp completion procedure with associated playing sound instance id
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		synchronized(mediaPlayerById) {
			AndroidSoundDriverMetaData metaData = getMetaDataByMediaPlayerInstance(mediaPlayer);
			if (metaData != null && metaData.playingSoundPlayTrackInstanceId != 0) {
	            jniSoundDeviceSystemSoundCompletionProc(metaData.playingSoundPlayTrackInstanceId);
	            // Clearing the id keeps a later release or replay from reporting the same instance
	            // twice.
	            metaData.playingSoundPlayTrackInstanceId = 0;
			}
		}
	}
	
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {
		synchronized(mediaPlayerById) {
			AndroidSoundDriverMetaData metaData = getMetaDataByMediaPlayerInstance(mediaPlayer);
			// Only the first prepare is handled, and the player starts only if playback was
			// requested while it was preparing.
			if (metaData != null && metaData.isPrepared == false) {
				metaData.isPrepared = true;
				if (metaData.playingSoundPlayTrackInstanceId != 0) {
					metaData.mediaPlayer.start();
				}
			}
		}
	}
}
