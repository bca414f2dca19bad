/*
 * Finds a local IPv4 address by walking the network interfaces in the order the platform lists
 * them and returning the first one that is not loopback.
 */
package com.sollenix.duobao.model.utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils {

	/** 本机第一个非回环的IPv4地址 */
	public static String getLocalIpAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					// IPv6 addresses are skipped even when they are the only non-loopback ones.
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no interface has such an address or the lookup throws, so callers get an
		// empty string.
		return "";
	}
}
