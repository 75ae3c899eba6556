package com.Jalvotro.smartphone.util;

import java.util.Random;

/**
 * Picks ports for RTP. RTP takes an even port and RTCP the odd one above it.
 */
public class DataUtil {

	private static final Random random = new Random();

	/** An even port from 10000 to 59998. */
	public static int randomPort() {
		return 10000 + 2 * random.nextInt(25000);
	}
}
