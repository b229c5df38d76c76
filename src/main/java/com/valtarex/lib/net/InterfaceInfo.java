package com.valtarex.lib.net;

import com.valtarex.lib.debug.Trace;

import java.util.Arrays;

/**
 * Contains network interface information.
 */
public class InterfaceInfo {

    // whether or not the native library was loaded successfully
    private static final boolean loaded = NetworkingNativeLibrary
            .isLoaded();

    // contains the log message strings
    private static final String strings[] = { decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")) };

    // the IP address
    private byte[] ip;
    // the broadcast IP address
    private byte[] broadcastIp;
    // the network mask
    private byte[] netmask;
    // true if the interface is up; otherwise false
    private boolean up;
    // true if broadcast is supported; otherwise false
    private boolean broadcastSupported;
    // true if loopback is running; otherwise false
    private boolean loopbackRunning;
    // true if point to point is supported; otherwise false
    private boolean pointToPoint;
    // true if multicast is supported; otherwise false
    private boolean multicastSupported;

    private InterfaceInfo(byte[] ip, byte[] broadcastIp, byte[] netmask,
            boolean up, boolean broadcastSupported, boolean loopbackRunning,
            boolean pointToPoint, boolean multicastSupported) {
        this.ip = ip;
        this.broadcastIp = broadcastIp;
        this.netmask = netmask;
        this.up = up;
        this.broadcastSupported = broadcastSupported;
        this.loopbackRunning = loopbackRunning;
        this.pointToPoint = pointToPoint;
        this.multicastSupported = multicastSupported;
    }

    /**
     * Returns the IP address.
     *
     * @return the IP address
     */
    public byte[] getIp() {
        return ip;
    }

    /**
     * Returns the broadcast IP address.
     *
     * @return the broadcast IP address
     */
    public byte[] getBroadcastIp() {
        return broadcastIp;
    }

    /**
     * Returns the netmask.
     *
     * @return the netmask
     */
    public byte[] getNetmask() {
        return netmask;
    }

    /**
     * Returns true information if the given IP is in same network of the
     * InterfaceInfo object.
     *
     * @param ip
     *            the IP address
     * @return true if the IP address is in subnet
     */
    public boolean isInNetwork(byte[] ip) {
        boolean c = MacAddress.c;
        if (this.ip == null || netmask == null || ip == null)
            return false;

        if ((this.ip.length != netmask.length)
                || (this.ip.length != ip.length)) {
            /*
             * lengths of the addresses and the netmask are different
             */
            return false;
        }

        for (int i = 0; i < ip.length; i++) {
            if ((ip[i] & netmask[i]) != (this.ip[i] & netmask[i])) {
                return false;
            }
            if (c) {
                break;
            }
        }

        return true;
    }

    /**
     * Is the interface 'up'?
     *
     * @return true if the network interface is up; otherwise false
     */
    public boolean isUp() {
        return up;
    }

    /**
     * Is the loop back running?
     *
     * @return true if the loop back is running; otherwise false
     */
    public boolean isLoopbackRunning() {
        return loopbackRunning;
    }

    /**
     * Is this interface point to point?
     *
     * @return true if the interface is point to point; otherwise false
     */
    public boolean isPointToPoint() {
        return pointToPoint;
    }

    /**
     * Is multicast supported?
     *
     * @return true if multicast is supported; otherwise false
     */
    public boolean isMulticastSupported() {
        return multicastSupported;
    }

    /**
     * Is broadcast supported?
     *
     * @return true if broadcast supported; otherwise false
     */
    public boolean isBroadcastSupported() {
        return broadcastSupported;
    }

    /**
     * Makes a native call to get information about all of the interfaces on the
     * network.
     *
     * @return the array of interface objects
     */
    private static native InterfaceInfo[] nativeGetAll();

    /**
     * Retrieves information on all of the interfaces of the network. If an
     * error occurs it is logged and null is returned.
     *
     * @return the array of interface objects
     */
    public static InterfaceInfo[] getAll() {
        if (loaded) {
            try {
                return nativeGetAll();
            } catch (Throwable t) {
                Trace.logError(strings[3],
                        strings[2], t);
                if (!MacAddress.c) {
                    return null;
                }
            }
        }
        Trace
        .logError(strings[0],
                strings[1]);
        return null;
    }

    /**
     * Returns information for the interface associated with the given IP.
     *
     * @param ip
     *            the IP address
     * @return null if an error occurs; otherwise the interface information for
     *         the given IP
     */
    public static InterfaceInfo get(byte[] ip) {
        boolean c = MacAddress.c;
        InterfaceInfo interfaces[] = getAll();

        if (interfaces == null) {
            return null;
        }

        for (int i = 0; i < interfaces.length; i++) {
            InterfaceInfo info = interfaces[i];

            byte[] infoIP = info.getIp();

            if ((infoIP != null) && (ip != null)
                    && Arrays.equals(ip, infoIP)) {
                return info;
            }
            if (c) {
                break;
            }
        }

        return null;
    }

    // first step of decoding the stored strings
    private static char[] toChars(String s) {
        char chs[] = s.toCharArray();
        if (chs.length == 1)
        {
            chs[0]=(char)(chs[0] ^ 63);
        }
        return chs;
    }

    // second step of decoding the stored strings
    private static String decode(char[] chs) {
        for (int i = 0; i < chs.length; i++)
        {
            chs[i] = (char) (chs[i] ^ (switch (i % 5)
            {
            case 0:
                yield '\37';
            case 1:
                yield '\100';
            case 2:
                yield '\56';
            case 3:
                yield '4';
            default:
                yield '?';
            }));
        }
        return new String(chs).intern();
    }
}
