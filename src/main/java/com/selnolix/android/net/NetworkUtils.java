/*
 * Declares static helpers that convert between InetAddress, int and string forms, work out
 * netmasks and prefix lengths, ping a host and look up a local IP. The public constructor and
 * every method body throw a RuntimeException, so any call fails, and the class keeps no state.
 */
package com.selnolix.android.net;

import java.net.InetAddress;
import java.util.Collection;

public class NetworkUtils {

	public NetworkUtils() { throw new RuntimeException("stub"); }
	public static int inetAddressToInt(InetAddress inetAddress) { throw new RuntimeException("stub"); }

	public static InetAddress intToInetAddress(int hostAddress) { throw new RuntimeException("stub"); }

	public static String getLocalIP() { throw new RuntimeException("stub"); }

	public static String trimV4AddrZeros(String addr) { throw new RuntimeException("stub"); }

	/**
	 * IllegalArgumentException is unchecked, so this throws clause does not force callers to catch
	 * it. The body throws a RuntimeException on every input anyway.
	 */
	public static InetAddress numericToInetAddress(String addrString)
			throws IllegalArgumentException { throw new RuntimeException("stub"); }

	public static InetAddress hexToInet6Address(String addrHexString)
			throws IllegalArgumentException { throw new RuntimeException("stub"); }

	public static String[] makeStrings(Collection<InetAddress> addrs) { throw new RuntimeException("stub"); }

	public static InetAddress getNetworkPart(InetAddress address, int prefixLength) { throw new RuntimeException("stub"); }

	public static int prefixLengthToNetmaskInt(int prefixLength) { throw new RuntimeException("stub"); }

	public static int netmaskIntToPrefixLength(int netmask) { throw new RuntimeException("stub"); }

	public static boolean pingHost(String host, int timeout) { throw new RuntimeException("stub"); }

	public static boolean addressTypeMatches(InetAddress left, InetAddress right) { throw new RuntimeException("stub"); }
}
