/*
 * Gives native code file access to app assets through one shared stream: open returns 1 on success
 * or -1 on failure, read fills the buffer only for handle 1, and close closes the stream whatever
 * handle is passed.
 */
package com.dalmelia.android;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class AndroidAssetAccessor {

	public static final String TAG = AndroidAssetAccessor.class.getName();

	public static AssetManager assetManager;

	/**
	 * Opening another file replaces this stream.
	 */
	static InputStream in;

	public static int open(String file) {
		if (assetManager != null) {
			try {
				in = assetManager.open(file);
				return 1;
			} catch (IOException e) {
				Log.e(TAG, "couldn't open file " + file);
				return -1;
			}
		}

		return -1;
	}

	public static void close(int fd) {

		try {
			in.close();
		} catch (IOException e) {

		}
	}

	public static int read(int fd, byte[] bytes) {

		int read = -1;

		if (fd == 1) {
			try {
				read = in.read(bytes);
			} catch (IOException e) {
				Log.e(TAG, e.getLocalizedMessage());
			}
		}

		return read;
	}

}
