package com.miratra.sc.application;

/**
 * Receives failed internal checks, such as an undisposed SWT resource.
 */
public interface AssertionHandler {
	void handle(String message, Error error);
}
