/*
 * Receives the structure URL and app key, or the failure.
 */
package com.lanmetra.thechurchapp.api;

public interface AppKeyResolutionDelegate {
	void AppKeyResolved(String structureUrl, String appKey);
	void AppKeyResolutionError(Exception e);
}
