/*
 * Copies one stream into another byte by byte through buffers, closes both, and returns the count;
 * I/O failures are logged and rethrown as MetaStoreException.
 */
package org.belbelia.util.compat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.belbelia.Log;
import org.belbelia.MetaStoreException;

public class StreamUtil {

    public static final long copy(InputStream is, OutputStream os) {
        long copied = 0L;
        // If either stream is null, nothing is read or closed, and 0 is returned.
        if (is != null && os != null) {
            BufferedInputStream bis = new BufferedInputStream(is);
            BufferedOutputStream bos = new BufferedOutputStream(os);
            try {
                int c;
                while ((c = bis.read()) != -1) {
                    bos.write(c);
                    copied++;
                }
                // Flushing inside the try means a failed final write is wrapped and thrown,
                // whereas errors from close below are dropped.
                bos.flush();
            } catch (IOException ex) {
                Log.warning(StreamUtil.class.getName(), "io error");
                throw new MetaStoreException(ex);
            } finally {
                // Closing the buffered wrappers also closes the caller's streams.
                try {
                    bis.close();
                } catch (IOException ignore) {
                }
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
        }
        return copied;
    }
}
