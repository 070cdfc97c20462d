/*
 * Requests a garbage collection, which the runtime may ignore.
 */
package com.brironix.enjoyphoto;

public class Utils {
	public static void freeMemory() {
		System.gc();
	}
}
