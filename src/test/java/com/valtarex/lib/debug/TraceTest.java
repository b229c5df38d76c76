package com.valtarex.lib.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TraceTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop()
    {
        Trace.stopLogging();
    }

    private List<String> logTo(File file, Properties p) throws Exception
    {
        p.setProperty("trace.file", "true");
        Trace.startLogging(file.getPath(), p);
        Trace.logInfo("CtxOne", "info line");
        Trace.logFine("CtxOne", "fine line");
        Trace.logError("CtxTwo", "error line");
        Trace.logInfo("Other", "unrelated message");
        Trace.logInfo("LongContext", "long context");
        Trace.stopLogging();
        return Files.readAllLines(file.toPath());
    }

    private static boolean has(List<String> lines, String text)
    {
        for (String l : lines)
        {
            if (l.contains(text))
            {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fileOutputHonoursLevelsFieldsAndContextWidth() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("trace.info", "true");
        p.setProperty("trace.error", "true");
        p.setProperty("trace.fields", "time context");
        p.setProperty("trace.context.width", "6");
        List<String> lines = logTo(tmp.newFile("a.log"), p);

        assertTrue(has(lines, "[Other ] unrelated message"));
        assertTrue(has(lines, "[Long..] long context"));
        assertTrue(has(lines, "ERROR: ERROR LINE"));
        assertFalse(has(lines, "fine line"));
        // the time field, but not the date
        assertTrue(lines.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} \\[.*"));

        p.setProperty("trace.fine", "true");
        p.setProperty("trace.fields", "none");
        lines = logTo(tmp.newFile("b.log"), p);
        assertTrue(has(lines, "fine line"));
        assertTrue(lines.contains("info line"));
    }

    @Test
    public void appendKeepsTheOldEntries() throws Exception
    {
        File f = tmp.newFile("c.log");
        Properties p = new Properties();
        p.setProperty("trace.info", "true");
        logTo(f, p);
        int first = Files.readAllLines(f.toPath()).size();
        p.setProperty("trace.file.append", "true");
        assertTrue(logTo(f, p).size() > first);
        p.setProperty("trace.file.append", "false");
        assertEquals(first, logTo(f, p).size());
    }

    @Test
    public void filtersKeepOrDropMatchingEntries() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("trace.info", "true");
        p.setProperty("trace.filter", "inclusive");
        p.setProperty("trace.filter.context", "ctxone");
        List<String> lines = logTo(tmp.newFile("d.log"), p);
        assertTrue(has(lines, "info line"));
        assertFalse(has(lines, "unrelated message"));

        p.setProperty("trace.filter", "exclusive");
        p.remove("trace.filter.context");
        p.setProperty("trace.filter.message", "UNRELATED");
        lines = logTo(tmp.newFile("e.log"), p);
        assertTrue(has(lines, "info line"));
        assertFalse(has(lines, "unrelated message"));
    }

    @Test
    public void fileRotatesAtTheSizeLimit() throws Exception
    {
        File first = tmp.newFile("f.log");
        File rotated = new File("trace1.log");
        try
        {
            Properties p = new Properties();
            p.setProperty("trace.info", "true");
            p.setProperty("trace.file", "true");
            p.setProperty("trace.fields", "");
            p.setProperty("trace.file.size", "1");
            p.setProperty("trace.file.count", "3");
            Trace.startLogging(first.getPath(), p);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 100; i++)
            {
                sb.append("0123456789");
            }
            for (int i = 0; i < 1000; i++)
            {
                Trace.logInfo("", sb.toString());
            }
            Trace.logInfo("", "after rotation");
            Trace.stopLogging();
            assertTrue(first.length() >= 1000000 - 100);
            assertTrue(Files.readAllLines(rotated.toPath()).contains("after rotation"));
        }
        finally
        {
            rotated.delete();
        }
    }

    @Test
    public void defaultConfigFileTurnsOnTheConsole() throws Exception
    {
        // startLogging(null) reads the trace.properties shipped in the project root
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try
        {
            Trace.startLogging(null);
            Trace.logInfo("Console", "to the console");
            Trace.stopLogging();
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(buf.toString().contains("to the console"));
        assertTrue(buf.toString().contains("java.version    = " + System.getProperty("java.version")));
    }

    @Test
    public void streamsMatchingThePatternAreCaptured() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("trace.info", "true");
        p.setProperty("trace.file", "true");
        p.setProperty("trace.streams", "modem-.*");
        Trace.startLogging(tmp.newFile("g.log").getPath(), p);
        assertFalse(Trace.isStreamLogged("printer", "1"));
        StringWriter target = new StringWriter();
        TraceWriter w = new TraceWriter("modem", "1", target);
        File captured = new File(w.fileName);
        try
        {
            assertTrue(w.fileName.startsWith("modem-1") && w.fileName.endsWith(".txt"));
            w.write("AT\r\n");
            w.close();
            assertEquals("AT\r\n", target.toString());
            assertEquals("AT\r\n", new String(Files.readAllBytes(captured.toPath())));

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            TraceOutputStream os = new TraceOutputStream("modem", "2", bytes);
            os.write(new byte[] { 1, 2, 3 });
            os.close();
            File capturedBytes = new File(os.fileName);
            assertTrue(os.fileName.endsWith(".bin"));
            assertEquals(3, capturedBytes.length());
            capturedBytes.delete();
        }
        finally
        {
            captured.delete();
        }
    }

    @Test
    public void assertionsLogOnlyWhenEnabled() throws Exception
    {
        Properties p = new Properties();
        p.setProperty("trace.info", "true");
        p.setProperty("trace.error", "true");
        p.setProperty("trace.stacktrace", "true");
        p.setProperty("trace.asserts", "true");
        File f = tmp.newFile("h.log");
        p.setProperty("trace.file", "true");
        Trace.startLogging(f.getPath(), p);
        Assert.assertion(false, "first broken");
        Assert.setEnabled(false);
        Assert.assertion(false, "second broken");
        Trace.stopLogging();
        List<String> lines = Files.readAllLines(f.toPath());
        assertTrue(has(lines, "FIRST BROKEN"));
        assertTrue(has(lines, "at com.valtarex.lib.debug.TraceTest"));
        assertFalse(has(lines, "SECOND BROKEN"));
    }
}
