/*
 * Setup information, currently only the structure URL read from the answer.
 */
package com.lanmetra.thechurchapp.api;

public class AppInfo {
	public String structureUrl;
}
