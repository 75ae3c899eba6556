package com.Jalvotro.smartphone.util;

import android.util.Base64;

/**
 * Decodes the Base64 text of an SDP, such as the SPS and PPS of sprop-parameter-sets.
 */
public class Base64Coder {

	public static byte[] decode(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}
}
