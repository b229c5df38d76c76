package com.valtarex.lib;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

import com.valtarex.lib.debug.Trace;

/**
 * Every class of the build initializes: the string tables of the first commit
 * decode their blanked entries without throwing.
 */
public class ClassLoadingTest
{
    @Test
    public void everyClassInitializes() throws Exception
    {
        Path root = Paths.get(Trace.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        List<String> names;
        try (Stream<Path> files = Files.walk(root.resolve("com/valtarex")))
        {
            names = files.map(p -> root.relativize(p).toString())
                .filter(n -> n.endsWith(".class"))
                .map(n -> n.substring(0, n.length() - 6).replace(File.separatorChar, '.'))
                .collect(Collectors.toList());
        }
        assertTrue(names.size() > 40);
        List<String> failed = new java.util.ArrayList<String>();
        for (String name : names)
        {
            try
            {
                Class.forName(name, true, getClass().getClassLoader());
            }
            catch (Throwable t)
            {
                failed.add(name + ": " + (t.getCause() == null ? t : t.getCause()));
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
