/*
 * Receives the structure URL from setup, or the failure.
 */
package com.lanmetra.thechurchapp.api;

public interface SetupDelegate {
	void SetupLoaded(String structureUrl);
	void SetupLoadError(Exception ex);
}
