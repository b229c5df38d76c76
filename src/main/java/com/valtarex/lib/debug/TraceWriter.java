/*
 * Copies every character written to a wrapped Writer into a .txt file, but only when Trace reports
 * that the stream is logged for the given context. The constructor decides once whether the copy
 * file is opened. Each write goes to the wrapped writer first and then, if the copy is still open,
 * to the file. A failed write to the copy closes it and clears fileWriter, so later calls reach
 * only the wrapped writer. Errors from write or close on the copy are logged through Trace rather
 * than thrown. Errors from the wrapped writer reach the caller.
 */
package com.valtarex.lib.debug;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class TraceWriter extends Writer {
    /**
     * Receives every call before the copy does; no method checks it for null.
     */
    Writer    wrapped = null;
    /**
     * Copy file; null when the stream is not logged, when opening failed, or after the copy was
     * closed, and every method checks it before use.
     */
    FileWriter    fileWriter = null;
    /**
     * Path of the copy, used only in log messages; stays null when the stream is not logged.
     */
    String      fileName;
    
    /**
     * Log texts looked up by position; each index is used at exactly one call site, and index 1 is
     * the copy file's suffix.
     */
    private static final String[] messages = {
        decodeString(encodeChars("")),
        ".txt", // 1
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
    
    /** Create a new TraceWriter wrapping an existing writer.
     * @param stream ID of the trace stream
     * @param context context of the trace stream
     * @param writer the writer to wrap
     */
    public TraceWriter(String stream, Object context, Writer writer) {
        wrapped = writer;
        // The copy is opened only when Trace accepts the stream and context; if FileWriter fails
        // the error is logged and the object acts as a plain pass-through writer.
        if (Trace.isStreamLogged(stream, context)) {
            fileName = Trace.getFullStreamName(stream, context) + messages[1];
            try {
                // FileWriter creates or truncates the file and encodes with the platform default
                // charset, so the copy's bytes may differ from what the wrapped writer produces.
                fileWriter = new FileWriter(fileName);
                Trace.logInfo(messages[4], messages[2] +
                    fileName);
            } catch ( IOException ioException ) {
                Trace.logError(messages[3], messages[0] +
                    fileName, ioException);
            }
        }
    }

    @Override
    public void flush() throws IOException {
        // The copy is flushed too, because FileWriter buffers characters; unlike write failures,
        // an IOException from flushing the copy is thrown to the caller and does not close the
        // copy.
        wrapped.flush();
        if ( fileWriter != null ) {
            fileWriter.flush();
        }
    }

    @Override
    public void close() throws IOException {
        // The copy is closed whether or not closing the wrapped writer fails: the catch closes it
        // and rethrows, and the normal path closes it afterward.
        try {                
            wrapped.close();
        } catch ( Throwable throwable ) {
            if ( fileWriter != null ) {
                try {
                    fileWriter.close();
                    // Clearing the field makes later writes, flushes or a second close() skip the
                    // copy.
                    fileWriter = null;
                    Trace.logInfo(messages[24], messages[18] +
                        fileName);
                } catch ( IOException ioException ) {
                    Trace.logError(messages[22], messages[21] +
                        fileName, ioException);
                }
            }
            // Rethrowing a Throwable compiles because the try block can only throw IOException or
            // unchecked exceptions, both allowed by close().
            throw throwable;
        }
        // Reached only after the wrapped writer closed normally; a failure closing the copy is
        // logged, not thrown.
        if ( fileWriter != null ) {
            try {
                fileWriter.close();
                fileWriter = null;
                Trace.logInfo(messages[23], messages[19] +
                    fileName);
            } catch ( IOException ioException ) {
                Trace.logError(messages[20], messages[17] +
                    fileName, ioException);
            }
        }
    }

    @Override
    public void write(int c) throws IOException {
        // Writer.write(int) keeps only the low 16 bits as one char, so both targets receive the
        // same char; a failure here propagates before the copy is touched.
        wrapped.write(c);
        if ( fileWriter != null ) {
            try {
                fileWriter.write(c);
            } catch ( IOException ioException ) {
                // A failed copy write turns copying off for good: the error is logged once, the
                // copy is closed and the field cleared, and the caller sees no exception.
                Trace.logError(messages[39], messages[38] +
                    fileName, ioException);
                try {
                    fileWriter.close();
                    fileWriter = null;
                    Trace.logInfo(messages[41], messages[40] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[42], messages[37] +
                        fileName, ioException2);
                }
            }
        }
    }

    @Override
    public void write(char cbuf[]) throws IOException {
        // The whole array goes to both targets, so the copy matches what the wrapped writer
        // accepted.
        wrapped.write(cbuf);
        if ( fileWriter != null ) {
            try {
                fileWriter.write(cbuf);
            } catch ( IOException ioException ) {
                Trace.logError(messages[10], messages[7] +
                    fileName, ioException);
                try {
                    fileWriter.close();
                    fileWriter = null;
                    Trace.logInfo(messages[5], messages[8] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[9], messages[6] +
                        fileName, ioException2);
                }
            }
        }
    }

    @Override
    public void write(char cbuf[], int off, int len) throws IOException {
        // Both targets get the same slice; invalid off or len will normally make the wrapped
        // writer throw first, so the copy is left untouched.
        wrapped.write(cbuf, off, len);
        if ( fileWriter != null ) {
            try {
                fileWriter.write(cbuf, off, len);
            } catch ( IOException ioException ) {
                Trace.logError(messages[29], messages[27] +
                    fileName, ioException);
                try {
                    fileWriter.close();
                    fileWriter = null;
                    Trace.logInfo(messages[30], messages[26] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[28], messages[25] +
                        fileName, ioException2);
                }
            }
        }
    }

    @Override
    public void write(String str) throws IOException {
        // A String goes to both targets unchanged; each failure path follows the same log, close
        // and clear steps as the other writes.
        wrapped.write(str);
        if ( fileWriter != null ) {
            try {
                fileWriter.write(str);
            } catch ( IOException ioException ) {
                Trace.logError(messages[32], messages[34] +
                    fileName, ioException);
                try {
                    fileWriter.close();
                    fileWriter = null;
                    Trace.logInfo(messages[33], messages[31] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[36], messages[35] +
                        fileName, ioException2);
                }
            }
        }
    }

    @Override
    public void write(String str, int off, int len) throws IOException {
        // Writes the substring of len chars starting at off to both targets, wrapped writer first.
        wrapped.write(str, off, len);
        if ( fileWriter != null ) {
            try {
                fileWriter.write(str, off, len);
            } catch ( IOException ioException ) {
                Trace.logError(messages[15], messages[14] +
                    fileName, ioException);
                try {
                    fileWriter.close();
                    fileWriter = null;
                    Trace.logInfo(messages[11], messages[16] +
                        fileName);
                } catch ( IOException ioException2 ) {
                    Trace.logError(messages[12], messages[13] +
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
            testBytes[0] ^= 5;
        return testBytes;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result so equal texts share one String instance.
     */
    private static String decodeString(char[] in)
    {
        for (int i = 0, j = in.length; i < j; ++i)
            in[i] ^= i % 5 == 0 ? 29 : i % 5 == 1 ? '$' : i % 5 == 2 ? 'y' : i % 5 == 3 ? '=' : 5;
        return new String(in).intern();
    }

}
