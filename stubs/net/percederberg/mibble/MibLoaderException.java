/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * thrown when a MIB file cannot be loaded, with the log of the problems.
 */
package net.percederberg.mibble;

import java.io.File;

public class MibLoaderException extends Exception {
    private final MibLoaderLog log;

    public MibLoaderException(File file, MibLoaderLog log) {
        super("cannot load " + file.getName() + ": " + log);
        this.log = log;
    }

    public MibLoaderLog getLog() {
        return log;
    }
}
