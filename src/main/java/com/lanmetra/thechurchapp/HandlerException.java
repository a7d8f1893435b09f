/*
 * A checked exception that carries only a message and no cause.
 */
package com.lanmetra.thechurchapp;

public class HandlerException extends Exception {
	public HandlerException(String message) {
		super(message);
	}
}
