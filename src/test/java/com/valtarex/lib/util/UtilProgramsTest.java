/*
 * Runs the command-line utilities in-process and checks what they print. run swaps System.out for
 * a buffer around one call, and props writes a properties file into the per-test temporary folder.
 * The compare and report tests pass such files to the main methods and search the captured text.
 * The resource test resolves bundles from the test classpath. The version test packs the build's
 * version.properties into a new jar and reads it back through VersionInfo.
 */
package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valtarex.lib.debug.VersionInfo;

/**
 * The lib programs: PropertiesCompare, PropertiesReport, ResourceManager and VersionInfo.
 */
public class UtilProgramsTest
{
    /**
     * The rule gives each test a fresh folder and deletes it afterwards, so files written by one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Captures everything r prints to System.out and returns it as one string, decoded with the
     * platform charset.
     */
    private static String run(Runnable r)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush is on, so text written through println has reached buf by the time it is read.
        System.setOut(new PrintStream(buf, true));
        try
        {
            r.run();
        }
        finally
        {
            // Restoring in finally keeps later tests printing to the console even when r throws.
            System.setOut(out);
        }
        return buf.toString();
    }

    private File props(File dir, String name, String text) throws Exception
    {
        // Creates nested folders such as left/sub; the result is ignored because the folder may
        // already exist.
        dir.mkdirs();
        File f = new File(dir, name);
        // ISO-8859-1 is the encoding java.util.Properties assumes when it loads from a byte
        // stream.
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    @Test
    public void propertiesCompareReportsEachDifference() throws Exception
    {
        File a = props(tmp.getRoot(), "a.properties", "same=1\nchanged=old\nremoved=x\n");
        File b = props(tmp.getRoot(), "b.properties", "same=1\nchanged=new\nadded=y\n");
        String report = run(() -> PropertiesCompare.main(new String[] { a.getPath(), b.getPath() }));
        // a holds three keys; against b there is one key added, one removed and one changed, which
        // makes three differences.
        assertTrue(report.contains("Size of first file:  3"));
        assertTrue(report.contains("Added:   added=y"));
        assertTrue(report.contains("Removed: removed=x"));
        assertTrue(report.contains("Changed: changed\n  first:  old\n  second: new"));
        assertTrue(report.contains("Differences: 3"));

        // A third argument of "false" prints only the keys, so the added line ends right after the
        // key name.
        String quiet = run(() -> PropertiesCompare.main(new String[] { a.getPath(), b.getPath(), "false" }));
        assertTrue(quiet.contains("Added:   added\n"));

        String none = run(() -> PropertiesCompare.main(new String[] { a.getPath(), a.getPath() }));
        assertTrue(none.contains("No differences"));

        // The second path names no file, and the report says so instead of throwing.
        String missing = run(() -> PropertiesCompare.main(new String[] { a.getPath(), "no.properties" }));
        assertTrue(missing.contains("The second file could not be loaded"));
    }

    @Test
    public void propertiesReportComparesTheLeftAndRightFolders() throws Exception
    {
        File root = tmp.getRoot();
        // Files with the same relative path under left and right are paired, including those in
        // subfolders.
        props(new File(root, "left/sub"), "x.properties", "k=1\n");
        props(new File(root, "right/sub"), "x.properties", "k=2\n");
        props(new File(root, "left"), "only.properties", "k=1\n");
        String report = run(() -> PropertiesReport.main(new String[] { root.getPath() }));
        assertTrue(report.contains("Properties report"));
        assertTrue(report.contains(new File(root, "right/sub/x.properties").getPath()));
        assertTrue(report.contains("Changed: k"));
        // A file present only on the left is reported by name, not compared.
        assertTrue(report.contains("File only.properties has no counterpart on the right"));
    }

    @Test
    public void resourceManagerFallsBackFromLocaleToLanguageToEnglish() throws Exception
    {
        String base = "com.valtarex.lib.util.Labels";
        // Bundle A gives one text for Canadian French and its base text for Germany. B gives its
        // French text for Canadian French. C gives the English text for Germany.
        assertEquals("Salut", ResourceManager.getManager(base + "A", Locale.CANADA_FRENCH).getString("greeting"));
        assertEquals("Base", ResourceManager.getManager(base + "A", Locale.GERMANY).getString("greeting"));
        assertEquals("Bonjour", ResourceManager.getManager(base + "B", Locale.CANADA_FRENCH).getString("greeting"));
        assertEquals("Hello", ResourceManager.getManager(base + "C", Locale.GERMANY).getString("greeting"));
        // An unknown key, or any key of a bundle that cannot be found, comes back as the key
        // wrapped in exclamation marks.
        assertEquals("!missing!", ResourceManager.getManager(base + "C").getString("missing"));
        assertEquals("!greeting!", ResourceManager.getManager("no.such.Bundle").getString("greeting"));
    }

    @Test
    public void versionInfoReadsTheEntryTheBuildWrites() throws Exception
    {
        File jar = tmp.newFile("valtarex.jar");
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
        {
            out.putNextEntry(new JarEntry("version.properties"));
            // The entry is copied from target/classes, so the resources must be built before this
            // test runs.
            out.write(Files.readAllBytes(Paths.get("target/classes/version.properties")));
        }
        VersionInfo info = new VersionInfo(jar.getPath());
        assertEquals("Valtarex", info.getCompanyName());
        assertEquals("valtarex.jar", info.getArchiveName());
        assertEquals("com.valtarex", info.getPackage());
        assertEquals("valtarex.jar", info.getFilename());
        assertEquals("1.0.0", info.getVersion());
        assertTrue(info.getDateBuilt().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // A zero-length file is not a readable archive, and its version reads as "unknown".
        assertEquals("unknown", new VersionInfo(tmp.newFile("empty.jar").getPath()).getVersion());
    }
}
