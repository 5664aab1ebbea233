/*
 * Holds byte-size constants in a class that cannot be instantiated. MB is 1,048,576.
 */
package com.lorlalin.core.utils;

public class ByteConstants {
	
	public static final int KB = 1024;
	
	public static final int MB = KB * KB;
	
	private ByteConstants() {}

}
