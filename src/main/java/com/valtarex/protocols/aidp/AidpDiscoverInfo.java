/*
 * Holds one device's discovery data: a model code, a MAC address, IPv4 address, mask and gateway,
 * a hostname, an IPv6 prefix length and a bitmask of supported address-assignment modes. Per-mode
 * queries test single bits of that mask. Only the prefix length can change after construction.
 */
package com.valtarex.protocols.aidp;

import com.valtarex.lib.net.IpAddress;
import com.valtarex.lib.net.MacAddress;
import com.valtarex.protocols.snmp.AsnObject;

public class AidpDiscoverInfo {

	private int model;
	MacAddress macAddress;
	IpAddress ipAddress;
	IpAddress subnetMask;
	IpAddress gateway;
	/**
	 * Defaults kept by the five-argument constructor are an empty hostname, static IPv4 only (mode
	 * 1) and a prefix length of 64.
	 */
	String hostname = "";
	int supportedModes = 1;
	int networkPrefixLength = 64;
	/**
	 * Each mode is a distinct bit, so modes combine by addition; 5 means static IPv4 plus static
	 * IPv6.
	 */
	public static final int MODE_STATIC_IPV4 = 1;
	public static final int MODE_DYNAMIC_IPV4 = 2;
	public static final int MODE_STATIC_IPV6 = 4;
	public static final int MODE_DYNAMIC_IPV6 = 8;

	/**
	 * Keeps the field defaults and leaves instanceCount unchanged.
	 */
	public AidpDiscoverInfo(int model, MacAddress macAddress,
			IpAddress ipAddress, IpAddress subnetMask, IpAddress gateway) {
		super();
		this.model = model;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
	}

	public AidpDiscoverInfo(int model, MacAddress macAddress,
			IpAddress ipAddress, IpAddress subnetMask, IpAddress gateway,
			String hostname, int networkPrefixLength, int supportedModes) {
		super();
		this.model = model;
		this.macAddress = macAddress;
		this.ipAddress = ipAddress;
		this.subnetMask = subnetMask;
		this.gateway = gateway;
		this.hostname = hostname;
		this.supportedModes = supportedModes;
		this.networkPrefixLength = networkPrefixLength;
		if (AsnObject.countingEnabled) {
			instanceCount++;
		}
	}

	public int getModel() {
		return model;
	}

	public MacAddress getMacAddress() {
		return macAddress;
	}

	public IpAddress getIpAddress() {
		return ipAddress;
	}

	public IpAddress getSubnetMask() {
		return subnetMask;
	}

	public IpAddress getGateway() {
		return gateway;
	}

	public String getHostname() {
		return hostname;
	}

	public int getSupportedModes() {
		return supportedModes;
	}

    public boolean isStaticIpv4Supported()
    {
        // Masks one bit. With supportedModes 6 (2 + 4), this test returns false, while the dynamic
        // IPv4 and static IPv6 tests return true.
        return (supportedModes & MODE_STATIC_IPV4) == MODE_STATIC_IPV4;
    }

    public boolean isDyanmicIpv4Supported()
    {
        return (supportedModes & MODE_DYNAMIC_IPV4) == MODE_DYNAMIC_IPV4;
    }

    public boolean isStaticIpv6Supported()
    {
        return (supportedModes & MODE_STATIC_IPV6) == MODE_STATIC_IPV6;
    }

    public boolean isDyanmicIpv6Supported()
    {
        return (supportedModes & MODE_DYNAMIC_IPV6) == MODE_DYNAMIC_IPV6;
    }

	public void setNetworkPrefixLength(int networkPrefixLength) {
		this.networkPrefixLength = networkPrefixLength;
	}

	public int getNetworkPrefixLength() {
		return networkPrefixLength;
	}

	/**
	 * Shared by all instances; only the eight-argument constructor raises it, and only while
	 * AsnObject.countingEnabled is set.
	 */
	public static int instanceCount = 0;
}
