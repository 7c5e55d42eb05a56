// Stand-in for the ZenGame SDK's error (the sign-in and billing service can't be had here).
package com.zengame.platform.exception;

public class ZenException extends Exception {
	public ZenException(String message) {
		super(message);
	}
}
