/*
 * Stand-in for the mibble library class of the same name (no registry serves mibble):
 * the problems met while loading a MIB file.
 */
package net.percederberg.mibble;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class MibLoaderLog {
    private final List<String> entries = new ArrayList<String>();

    void add(String entry) {
        entries.add(entry);
    }

    boolean isEmpty() {
        return entries.isEmpty();
    }

    public void printTo(PrintWriter out) {
        for (String entry : entries) {
            out.println(entry);
        }
    }

    public String toString() {
        return String.join("; ", entries);
    }
}
