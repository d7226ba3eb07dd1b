package com.altania.e1.core.constant;

/**
 * What of the Message that ends an operation on the caller's Handler. The values differ from every
 * TefDefines code.
 */
public class Returns {
	public static final int SUCCESS = 0;
	public static final int ERROR = -1;
}
