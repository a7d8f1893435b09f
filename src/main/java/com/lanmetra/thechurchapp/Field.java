package com.lanmetra.thechurchapp;

import java.io.Serializable;

/**
 * One named value shown on the location detail screen.
 */
public class Field implements Serializable {
	public String name = "";
	public String value = "";
}
