package com.solrafen.carlogoquiz;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Some tools for streams.
 */
public class StreamUtils {
    /**
     * Reads everything from an input stream and returns it.
     * @return All data from the stream.
     */
    static byte[] readAll(InputStream stream) throws IOException {
        // Copies the stream in 10 KB reads until read() returns -1 at the end or reads 0 bytes.
        // The stream is left open for the caller.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[10240];
        int count = 0;

        while ((count = stream.read(buf, 0, buf.length)) > 0) {
            baos.write(buf, 0, count);
        }

        return baos.toByteArray();
    }
}
