/*
 * Copies every byte written to a wrapped OutputStream into a separate .bin file, but only when
 * Trace reports that the stream is logged for the given context. The constructor decides once
 * whether the copy file is opened. Each write goes to the wrapped stream first and then, if the
 * copy is still open, to the file. A failed write to the copy closes it and clears fileStream, so
 * later calls touch only the wrapped stream. Errors on the copy are logged through Trace and never
 * thrown, while errors from the wrapped stream reach the caller.
 */
package com.valtarex.lib.debug;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TraceOutputStream extends OutputStream {
    /**
     * Receives every write, flush and close before the copy does; no method checks it for null.
     */
    OutputStream    wrapped = null;
    /**
     * Copy file; null when the stream is not logged, when opening failed, or after the copy was
     * closed, and every method checks it before use.
     */
    FileOutputStream    fileStream = null;
    /**
     * Path of the copy, used only in log messages; stays null when the stream is not logged.
     */
    String          fileName;
    
    /**
     * Log texts looked up by position; each index is used at exactly one call site, and index 2 is
     * the copy file's suffix.
     */
    private static final String[] messages = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        ".bin", // 2
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };
    
    /**
     * A copy is opened only if Trace.isStreamLogged accepts the stream and context, at
     * Trace.getFullStreamName plus .bin, which FileOutputStream creates or truncates; if opening
     * fails the error is logged and the object acts as a plain pass-through.
     */
    public TraceOutputStream(String stream, Object context, OutputStream wrapped) {
        this.wrapped = wrapped;
        if (Trace.isStreamLogged(stream, context)) {
            fileName = Trace.getFullStreamName(stream, context) + messages[2];
            try {
                fileStream = new FileOutputStream(fileName);
                Trace.logInfo(messages[0], messages[3] + fileName);
            } catch ( IOException ioException ) {
                Trace.logError(messages[1], messages[4] +
                    fileName, ioException);
            }
        }
    }

    /**
     * Only the wrapped stream is flushed; FileOutputStream writes straight to the file, so the
     * copy holds no buffered bytes.
     */
    @Override
    public void flush() throws IOException {
        wrapped.flush();
    }

    @Override
    public void close() throws IOException {
        // The copy is closed whether or not closing the wrapped stream fails: the catch closes it
        // and rethrows, and the normal path closes it afterward.
        try {
            wrapped.close();
        } catch ( Throwable throwable ) {
            if ( fileStream != null ) {
                try {
                    fileStream.close();
                    // Clearing the field makes a later write or a second close() skip the copy
                    // instead of using a closed stream.
                    fileStream = null;
                    Trace.logInfo(messages[29], messages[26] +
                        fileName);
                } catch ( IOException ioException ) {
                    Trace.logError(messages[28], messages[24] +
                        fileName, ioException);
                }
            }
            // Rethrowing a Throwable compiles here because the try block can only throw
            // IOException or unchecked exceptions, which close() is allowed to throw.
            throw throwable;
        }
        // Reached only after the wrapped stream closed normally; a failure closing the copy is
        // logged, not thrown.
        if ( fileStream != null ) {
            try {
                fileStream.close();
                fileStream = null;
                Trace.logInfo(messages[30], messages[27] +
                    fileName);
            } catch ( IOException ioException ) {
                Trace.logError(messages[23], messages[25] +
                    fileName, ioException);
            }
        }
    }

    @Override
    public void write(int b) throws IOException {
        // An IOException from the wrapped stream propagates before the copy is touched, so the
        // copy never gets a byte the wrapped stream refused.
        wrapped.write(b);
        if ( fileStream != null ) {
            try {
                fileStream.write(b);
            } catch ( IOException ioException ) {
                // A failed copy write turns copying off for good: the copy is closed and the field
                // cleared, so the error is logged once and later writes go only to the wrapped
                // stream.
                Trace.logError(messages[22], messages[17] +
                    fileName, ioException);
                try {
                    fileStream.close();
                    fileStream = null;
                    Trace.logInfo(messages[19], messages[21] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[20], messages[18] +
                        fileName, ioException2);
                }
            }
        }
    }

    @Override
    public void write(byte b[]) throws IOException {            
        wrapped.write(b);
        if ( fileStream != null ) {
            try {
                fileStream.write(b);
            } catch ( IOException ioException ) {
                Trace.logError(messages[5], messages[10] +
                    fileName, ioException);
                try {
                    fileStream.close();
                    fileStream = null;
                    Trace.logInfo(messages[7], messages[9] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[6], messages[8] +
                        fileName, ioException2);
                }
            }
        }
    }

    @Override
    public void write(byte b[], int off, int len) throws IOException {
        // Both targets get the same slice, so the copy stays byte-for-byte equal to what the
        // wrapped stream accepted.
        wrapped.write(b, off, len);
        if ( fileStream != null ) {
            try {
                fileStream.write(b, off, len);
            } catch ( IOException ioException ) {
                Trace.logError(messages[12], messages[15] +
                    fileName, ioException);
                try {
                    fileStream.close();
                    fileStream = null;
                    Trace.logInfo(messages[13], messages[11] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[14], messages[16] +
                        fileName, ioException2);
                }
            }
        }
    }
    /**
     * Flips the only char of a one-character input with a fixed value; input of any other length
     * is returned unchanged.
     */
    private static char[] encodeChars(String in)
    {
        char[] testBytes = in.toCharArray();
        if (testBytes.length == 1)
            testBytes[0] ^= 26;
        return testBytes;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result so equal texts share one String instance.
     */
    private static String decodeString(char[] in)
    {
        for (int i = 0, j = in.length; i < j; ++i)
            in[i] ^= i % 5 == 0 ? 'i' : i % 5 == 1 ? '6' : i % 5 == 2 ? 'w' : i % 5 == 3 ? '!' : 26;
        return new String(in).intern();
    }

}
