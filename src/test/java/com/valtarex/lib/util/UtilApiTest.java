package com.valtarex.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.StreamCorruptedException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;
import com.valtarex.lib.exceptions.ExceptionNoValue;

public class UtilApiTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void threadLocalizationSearchesTheThreadsLocalesInOrder() throws Exception
    {
        String base = "com.valtarex.lib.util.LabelsB";
        ThreadLocalization.setLocales(new Locale[] { Locale.GERMAN, Locale.FRENCH });
        try
        {
            assertEquals("Bonjour", ThreadLocalization.getBundle(base).getString("greeting"));
            ThreadLocalization.setLocale(Locale.GERMAN);
            assertEquals("Base", ThreadLocalization.getBundle(base).getString("greeting"));
            // with a time zone set, no locales means the default locale
            ThreadLocalization.setTimeZone(TimeZone.getTimeZone("Pacific/Chatham"));
            ThreadLocalization.setLocales(new Locale[0]);
            assertEquals(Locale.getDefault(), ThreadLocalization.getLocale());
        }
        finally
        {
            ThreadLocalization.setLocales(null);
            ThreadLocalization.setTimeZone(null);
        }
    }

    @Test
    public void credentialsRouteUsernameAndPasswordKeys()
    {
        Credentials c = new Credentials();
        assertEquals("", c.getUsername());
        c.setAttribute(Credentials.USERNAME, "admin");
        c.setAttribute(Credentials.PASSWORD, "secret");
        c.setAttribute(Credentials.SSH2_PASS_PHRASE, "phrase");
        assertEquals("admin", c.getUsername());
        assertEquals("secret", c.getAttribute(Credentials.PASSWORD));
        assertEquals("phrase", c.getAttributeAsString(Credentials.SSH2_PASS_PHRASE));
        assertNull(c.getAttribute(Credentials.SSH2_PRIVATE_KEY));
        Credentials copy = (Credentials) c.clone();
        c.clearCredentials();
        assertEquals("admin", copy.getUsername());
        assertEquals("phrase", copy.getAttribute(Credentials.SSH2_PASS_PHRASE));
        assertEquals("", c.getPassword());
    }

    @Test
    public void comboModelStoreKeepsUniqueStringsWithinItsLimit() throws Exception
    {
        File f = new File(tmp.getRoot(), "history.txt");
        DefaultComboBoxModelStringStore store = new DefaultComboBoxModelStringStore(f.getPath(), true, 2);
        assertEquals(0, store.getSize());
        store.addElement(" one ");
        store.addElement("two");
        store.addElement("three");
        store.insertElementAt("two", 0);
        store.write();
        DefaultComboBoxModelStringStore again = new DefaultComboBoxModelStringStore(f.getPath(), true);
        assertEquals(Arrays.asList("two", "one"), Arrays.asList(again.getElementAt(0), again.getElementAt(1)));
        assertTrue(again.toString().startsWith("history.txt: "));
        try
        {
            new DefaultComboBoxModelStringStore(" ", false);
            fail();
        }
        catch (ExceptionInvalidArgument expected)
        {
        }
    }

    private static void put(byte[] b, int offset, String s)
    {
        byte[] v = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(v, 0, b, offset, v.length);
    }

    private static byte[] flashFile(String marker, int dataOffset)
    {
        byte[] b = new byte[Math.max(1024, dataOffset + 12)];
        put(b, 6, "2024-05-17");
        put(b, 16, "12:30:00");
        put(b, 56, marker);
        put(b, 59, "US");
        put(b, 61, "eng");
        put(b, 120, "4.2.1");
        b[154] = (byte) (dataOffset >> 8);
        b[155] = (byte) dataOffset;
        b[159] = 12; // data length
        byte[] blocks = { 0, 1, 0, 2, 0, 7, 0, 2, 0, 2, 0, 9 };
        System.arraycopy(blocks, 0, b, dataOffset, blocks.length);
        return b;
    }

    @Test
    public void flashFileHeaderReadsItsFieldsAndBlocks() throws Exception
    {
        FlashFileHeader h = new FlashFileHeader(new ByteArrayInputStream(flashFile("P", 1024)));
        assertEquals("4.2.1", h.getVersion());
        assertEquals("US", h.getCountry());
        assertEquals("eng", h.getLanguage());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-05-17 12:30:00"), h.getCreateDateTime());
        assertEquals(7, h.getProductOEMCode());
        assertEquals(9, h.getProductFamilyCode());
        assertEquals(1, h.getFlashFileType());
        // nothing verifies a signature
        assertFalse(h.isDigitalSignatureOK());
        assertEquals(2, new FlashFileHeader(new ByteArrayInputStream(flashFile("s", 1024))).getFlashFileType());
        // a data section that begins within the first 1024 bytes
        assertEquals(9, new FlashFileHeader(new ByteArrayInputStream(flashFile("P", 200))).getProductFamilyCode());
        // and one that begins after them
        assertEquals(9, new FlashFileHeader(new ByteArrayInputStream(flashFile("P", 1100))).getProductFamilyCode());
        try
        {
            new FlashFileHeader(new ByteArrayInputStream(flashFile("X", 1024)));
            fail();
        }
        catch (StreamCorruptedException expected)
        {
        }
    }

    private static String rpcFile(String signature)
    {
        StringBuilder line = new StringBuilder("HEADER LINE PREFIX   1.2.3.4");
        while (line.length() < 41)
        {
            line.append(' ');
        }
        line.append("Widget\0\0").append(signature).append("\0 ");
        return "text\n[RPC1K] start\nskipped\n" + line + "\n" + new String(new char[300]).replace('\0', '-') + "\n";
    }

    @Test
    public void rpc1kHeaderChecksTheSignature()
    {
        RPC1kHeader h = new RPC1kHeader(new ByteArrayInputStream(rpcFile("VALTAREX").getBytes(StandardCharsets.ISO_8859_1)));
        assertEquals("1.2.3.4", h.getVersion());
        assertTrue(h.isSignatureOK());
        assertEquals(Integer.parseInt(RPC1kHeader.RPC1K_FAMILY_CODE), h.getProductFamilyCode());
        h = new RPC1kHeader(new ByteArrayInputStream(rpcFile("OTHER").getBytes(StandardCharsets.ISO_8859_1)));
        assertFalse(h.isSignatureOK());
        assertEquals("The signature of the file is not valid", h.getSignatureMsg());
    }

    @Test
    public void blockingQueueWaitsAndTimesOut() throws Exception
    {
        final BlockingQueue q = new BlockingQueue();
        new Thread(() -> q.add("item")).start();
        assertEquals("item", q.remove());
        long start = System.currentTimeMillis();
        try
        {
            q.remove(100);
            fail();
        }
        catch (ExceptionNoValue expected)
        {
            assertTrue(System.currentTimeMillis() - start >= 90);
        }
        try
        {
            q.remove(0);
            fail();
        }
        catch (ExceptionInvalidArgument expected)
        {
        }
        q.add("next");
        assertEquals("next", q.remove(100));
    }

    @Test
    public void objectManagerFindsByIdentifierAndType()
    {
        ObjectManager m = new ObjectManager();
        Object a = new Object();
        Object b = new Object();
        m.registerObject("modem", 1, 0, a);
        m.registerObject("modem", 2, 0, b);
        m.registerObject(null, 1, 0, b);
        assertSame(a, m.findObjectsByIdAndType("modem", 1)[0].getObject());
        assertEquals(1, m.findObjectsByIdAndType(null, 1).length);
        m.unRegisterObject(b);
        assertEquals(1, m.getRegisteredObjects().length);
    }

    @Test
    public void classLoadingFindsClassesOrThrows() throws Exception
    {
        assertSame(UtilApiTest.class, ClassLoading.forName(UtilApiTest.class.getName()));
        try
        {
            ClassLoading.forName("no.such.Type");
            fail();
        }
        catch (ClassNotFoundException expected)
        {
        }
    }

    @Test
    public void continuousThreadRunsUntilStoppedThenCleansUp() throws Exception
    {
        final int[] runs = new int[2];
        ThreadContinuous t = new ThreadContinuous(1L)
        {
            protected void performTask()
            {
                if (++runs[0] == 3)
                {
                    stopThread();
                }
            }

            protected void cleanup()
            {
                runs[1]++;
            }
        };
        t.start();
        t.join(2000);
        assertEquals(3, runs[0]);
        assertEquals(1, runs[1]);
    }
}
