package com.valtarex.lib.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

public class NetTest
{
    @Test
    public void ipAddressConvertsBetweenItsForms() throws Exception
    {
        IpAddress ip = new IpAddress("10.1.2.3");
        assertEquals("10.1.2.3", ip.toString());
        assertEquals(0x0A010203L, ip.getLong());
        assertEquals(ip, new IpAddress(0x0A010203L));
        assertEquals(ip, new IpAddress(new byte[] { 10, 1, 2, 3 }));
        assertEquals("10.1.2.3", IpAddress.getString(0x0A010203L));
        assertTrue(new IpAddress("0.0.0.0").isZeroAddress());
        assertTrue(new IpAddress("255.255.255.255").isAll255Address());
        try
        {
            new IpAddress(new byte[] { 1, 2, 3 });
            fail();
        }
        catch (ExceptionInvalidArgument expected)
        {
        }
    }

    @Test
    public void ipv4TextNeedsThreeDots()
    {
        assertTrue(IpAddress.isValid("192.0.2.1"));
        assertFalse(IpAddress.isValid("3232235777")); // a number InetAddress would take
        assertFalse(IpAddress.isValid("192.168"));
        assertTrue(IpAddress.isValid("::1"));
        assertFalse(IpAddress.isValid(0x100000000L));
    }

    @Test
    public void networkHelpersAgreeInAllThreeForms() throws Exception
    {
        String a = "192.168.10.77";
        String m = "255.255.255.0";
        assertEquals("192.168.10.0", IpAddress.getNetworkAddress(a, m));
        assertEquals("0.0.0.77", IpAddress.getHostAddress(a, m));
        assertEquals("192.168.10.1", IpAddress.getFirstAddressOnNetwork(a, m));
        assertEquals("192.168.10.254", IpAddress.getLastAddressOnNetwork(a, m));
        assertEquals("192.168.10.255", IpAddress.getBroadcastAddress(a, m));

        long la = IpAddress.getLong(a);
        long lm = IpAddress.getLong(m);
        assertEquals(IpAddress.getLong("192.168.10.255"), IpAddress.getBroadcastAddress(la, lm));
        assertEquals(IpAddress.getLong("192.168.10.254"), IpAddress.getLastAddressOnNetwork(la, lm));
        assertArrayEquals(IpAddress.getBytes("192.168.10.1"),
            IpAddress.getFirstAddressOnNetwork(IpAddress.getBytes(a), IpAddress.getBytes(m)));
        assertArrayEquals(IpAddress.getBytes("192.168.10.0"),
            IpAddress.getNetworkAddress(IpAddress.getBytes(a), IpAddress.getBytes(m)));
        assertEquals(new IpAddress("192.168.10.255"), new IpAddress(a).getBroadcastAddress(new IpAddress(m)));
        try
        {
            IpAddress.getNetworkAddress(-1L, lm);
            fail();
        }
        catch (ExceptionInvalidArgument expected)
        {
        }
    }

    @Test
    public void macAddressReadsTheUsualForms() throws Exception
    {
        MacAddress mac = new MacAddress(new byte[] { 0, 0x1b, 0x2c, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc });
        assertEquals("00:1B:2C:AA:BB:CC", mac.toString());
        assertEquals(mac, new MacAddress("00-1b-2c-aa-bb-cc"));
        assertEquals(mac, new MacAddress("001b.2caa.bbcc"));
        assertEquals(mac, new MacAddress("001B2CAABBCC"));
        assertEquals(mac.hashCode(), new MacAddress("00:1B:2C:AA:BB:CC").hashCode());
        assertArrayEquals(new byte[] { 0, 0x1b, 0x2c, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc }, mac.getBytes());
        assertFalse(mac.equals(new MacAddress("00:1B:2C:AA:BB:CD")));
        for (String bad : new String[] { "00:1B:2C:AA:BB", "00:1B:2C:AA:BB:CG" })
        {
            try
            {
                new MacAddress(bad);
                fail(bad);
            }
            catch (ExceptionInvalidArgument expected)
            {
            }
        }
    }

    @Test
    public void interfaceInfoListsTheLoopbackThroughTheNativeLibrary() throws Exception
    {
        assertTrue(NetworkingNativeLibrary.isLoaded());
        InterfaceInfo[] all = InterfaceInfo.getAll();
        assertNotNull(all);
        byte[] loopback = { 127, 0, 0, 1 };
        InterfaceInfo lo = InterfaceInfo.get(loopback);
        assertNotNull(lo);
        assertTrue(lo.isUp());
        assertTrue(lo.isLoopbackRunning());
        assertFalse(lo.isBroadcastSupported());
        assertNull(lo.getBroadcastIp());
        assertArrayEquals(new byte[] { (byte) 255, 0, 0, 0 }, lo.getNetmask());
        assertTrue(lo.isInNetwork(new byte[] { 127, 1, 2, 3 }));
        assertFalse(lo.isInNetwork(new byte[] { 10, 0, 0, 1 }));
        assertNull(InterfaceInfo.get(new byte[] { (byte) 203, 0, 113, 9 }));
    }
}
