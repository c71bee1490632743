package com.selnolix.market.v5.tools;

import java.text.DecimalFormat;

public class Format {
	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/**
	 * A byte count in the largest unit it reaches, with two decimals, e.g. 1610612736 gives
	 * "1.50GB" and 512 gives "512B".
	 */
	public static String getSizeString(long size) {
		// DecimalFormat uses the default locale, so the decimal mark may be a comma.
		DecimalFormat df = new DecimalFormat("0.00");
		// The thresholds are inclusive, so exactly 1024 gives "1.00KB". A negative size falls
		// through to plain bytes, e.g. -5 gives "-5B".
		if (size >= GB)
			return df.format((double) size / GB) + "GB";
		else if (size >= MB)
			return df.format((double) size / MB) + "MB";
		else if (size >= KB)
			return df.format((double) size / KB) + "KB";
		return size + "B";
	}
}
