package com.selnolix.market.v5.download.common;

import android.net.Uri;

import java.io.FileInputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;

/**
 * File and URL helpers of the download service (the same logic as ForceUpgradeThread's).
 */
public class Utils {

	/** The URL with its last path segment encoded; null when it has no path. */
	public static String getUTF8Name(String url) {
		String ustring = null;
		String prefix = null;

		int index = url.lastIndexOf("/");
		// index > 0 rejects a URL with no slash at all and one whose only slash is the first
		// character.
		if (index > 0) {
			ustring = Uri.encode(url.substring(index + 1));
			prefix = url.substring(0, index);
		}

		if (ustring != null && prefix != null)
			return prefix + "/" + ustring;
		return null;
	}

	/** The file's MD5 in upper-case hex; null when it cannot be read. */
	public static String getMD5(String inputFile) {
		DigestInputStream dis = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			dis = new DigestInputStream(new FileInputStream(inputFile), md);
			byte[] buffer = new byte[64 * 1024];
			// Reading through the DigestInputStream feeds the digest, and the bytes themselves are
			// discarded.
			while (dis.read(buffer) > 0)
				;
			byte[] digest = dis.getMessageDigest().digest();
			char[] hexDigits = "0123456789ABCDEF".toCharArray();
			char[] hex = new char[digest.length * 2];
			int index = 0;
			for (byte b : digest) {
				// After widening, & 0xf keeps only the low nibble of the shifted value, so a
				// negative byte still works. For example, 0xAB gives A and then B.
				hex[index++] = hexDigits[b >>> 4 & 0xf];
				hex[index++] = hexDigits[b & 0xf];
			}
			return new String(hex);
		} catch (Exception e) {
		} finally {
			try {
				if (dis != null)
					dis.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/** The name without its last suffix ("a.apk.temp" gives "a.apk"); null when it has none. */
	public static String stripFileSuffix(String oldName, String suffix) {
		try {
			// Everything from the last dot is cut whatever suffix is passed. A name with no dot
			// makes substring throw and gives null.
			return oldName.substring(0, oldName.lastIndexOf("."));
		} catch (Exception e) {
			return null;
		}
	}
}
