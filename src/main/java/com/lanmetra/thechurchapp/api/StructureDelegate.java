/*
 * Receives a loaded structure text, or the exception that stopped it.
 */
package com.lanmetra.thechurchapp.api;

public interface StructureDelegate {
	void StructureLoaded(String structure);
	void StructureLoadError(Exception e);
}
