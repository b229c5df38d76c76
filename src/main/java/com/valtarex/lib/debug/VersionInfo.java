/*
 * Reads key=value lines from the version.properties entry of a jar or zip archive into a table.
 * Getters then look up fixed keys in that table. The constructor does all the reading, so any
 * failure shows only as a logged error and missing keys later. Each getter logs a trace line and
 * goes through getProperty. getProperty turns an absent key into an error log and the text
 * unknown. main reads a fixed archive and logs every field.
 */
package com.valtarex.lib.debug;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.jar.JarFile;

public class VersionInfo {
    /**
     * Filled only by the constructor; keys and values are trimmed Strings, and a later duplicate
     * key overwrites an earlier one.
     */
    private Hashtable properties;
    
    private static final String[] messages = {
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "company", // 2
        decodeString(encodeChars("")),
        "version.properties", // 4
        "valtarex.jar", // 5
        "Version: ", // 6
        decodeString(encodeChars("")),
        "Built with JDK: ", // 8
        "Package: ", // 9
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "Company: ", // 13
        "Archive: ", // 14
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "File name: ", // 17
        "jdk", // 18
        "Build date: ", // 19
        decodeString(encodeChars("")),
        "date", // 21
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "version", // 26
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "archive", // 29
        "filename", // 30
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "package", // 34
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        "unknown", // 37
        decodeString(encodeChars("")),
        decodeString(encodeChars("")),
        decodeString(encodeChars(""))
    };
    
    /** Creates a new VersionInfo Object.
     *
     * @param filename the file name of the jar or zip file 
     * containing the version entry to read
     */
    public VersionInfo(String filename) {
        // When Assert.traceAsserts is set, the loop below handles only the first line read and
        // then stops.
        boolean active = Assert.traceAsserts;
        properties = new Hashtable();
        // Try-with-resources closes the archive on every path, and with it the entry stream opened
        // from it.
        try (JarFile file = new JarFile(filename)) {
            InputStream stream = file.getInputStream(file.getJarEntry(messages[4]));
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            int equals;
            String key;
            String value;

            // Normal mode reads to end of input, skips lines without '=', and splits at the first
            // '=' only, so "name = a=b" stores key "name" with value "a=b".
            while (((line = reader.readLine()) != null) || active) {
                equals = line.indexOf("=");
                try {
                    if ((equals == -1) && !active)
                        continue;
                } catch (Exception e) {
                    throw e;
                }
                key = line.substring(0, equals).trim();
                value = line.substring(equals + 1).trim();
                properties.put(key, value);
                if (active)
                    break;
            }
        } catch (Exception e) {
            Trace.logError(messages[3], e.getMessage());
        }
    }

    /** Finds the given property read from the archive
     * @param key the key to look for
     */
    private String getProperty(String key) {
        // Hashtable holds no null values, so null means the key was never read; the caller then
        // gets unknown instead of null, along with an error log naming the key.
        Trace.logInfo(messages[36], messages[38]);
        String value = (String) properties.get(key);
        if (value == null) {
            Trace.logError(messages[40], messages[39] + key);
            value = messages[37];
        }
        return value;
    }

    /** Gets the company name
     * @return the company name
     */
    public String getCompanyName() {
        Trace.logInfo(messages[1], messages[0]);
        // Looks up key "company"; unknown if the archive had no such line.
        return getProperty(messages[2]);
    }

    /** Gets the archive name
     * @return the archive name
     */
    public String getArchiveName() {
        Trace.logInfo(messages[28], messages[27]);
        // Looks up key "archive".
        return getProperty(messages[29]);
    }

    /** Gets the package name
     * @return the package name
     */
    public String getPackage() {
        Trace.logInfo(messages[35], messages[33]);
        // Looks up key "package".
        return getProperty(messages[34]);
    }

    /** Gets the file name
     * @return the raw file name
     */
    public String getFilename() {
        Trace.logInfo(messages[31], messages[32]);
        // Looks up key "filename".
        return getProperty(messages[30]);
    }

    /** Gets the version
     * @return the version
     */
    public String getVersion() {
        Trace.logInfo(messages[24], messages[25]);
        // Looks up key "version".
        return getProperty(messages[26]);
    }

    /** Gets the build date
     * @return the build date in string representation
     */
    public String getDateBuilt() {
        Trace.logInfo(messages[22], messages[23]);
        // Looks up key "date", returned as the raw text from the file.
        return getProperty(messages[21]);
    }

    /** Logs the version properties of an archive
     * @param args unused
     */
    public static void main(String[] args) {
        VersionInfo inf;
        // The archive is read before Trace.startLogging runs; the getters below all log after it.
        inf = new VersionInfo(messages[5]);

        Trace.startLogging(null);
        Trace.logInfo(messages[12], messages[13] + inf.getCompanyName());
        Trace.logInfo(messages[20], messages[14] + inf.getArchiveName());
        Trace.logInfo(messages[10], messages[9] + inf.getPackage());
        Trace.logInfo(messages[15], messages[17] + inf.getFilename());
        Trace.logInfo(messages[16], messages[6] + inf.getVersion());
        // The JDK line reads key "jdk" through getProperty directly, since no public getter covers
        // it.
        Trace.logInfo(messages[7], messages[8] + inf.getProperty(messages[18]));
        Trace.logInfo(messages[11], messages[19] + inf.getDateBuilt());
        Trace.stopLogging();
    }
    /**
     * Flips the only char of a one-character input with a fixed value; input of any other length
     * is returned unchanged.
     */
    private static char[] encodeChars(String in)
    {
        char[] testBytes = in.toCharArray();
        if (testBytes.length == 1)
            testBytes[0] ^= 22;
        return testBytes;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result so equal texts share one String instance.
     */
    private static String decodeString(char[] in)
    {
        for (int i = 0, j = in.length; i < j; ++i)
            in[i] ^= i % 5 == 0 ? '$' : i % 5 == 1 ? 28 : i % 5 == 2 ? '+' : i % 5 == 3 ? 22 : 22;
        return new String(in).intern();
    }

}
