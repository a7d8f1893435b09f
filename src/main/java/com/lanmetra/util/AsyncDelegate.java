/*
 * Reports a named task's result, or that it failed.
 */
package com.lanmetra.util;

public interface AsyncDelegate {
	void onTaskCompleted(String task, Object result);

	void onTaskFailed(String task);
}
