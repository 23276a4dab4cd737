/*
 * Checked exception that carries only a message string.
 */
package com.sybero.envialianetmovil.utils;

public class DinaException extends Exception {

	private static final long serialVersionUID = 1093943884144754068L;

	public DinaException(String strMsg) {
		super(strMsg);
	}
}
