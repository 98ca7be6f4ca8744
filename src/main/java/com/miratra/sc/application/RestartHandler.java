package com.miratra.sc.application;

/**
 * Restarts the program, or ends it where it can't restart itself.
 */
public interface RestartHandler {
	boolean canRestart();

	void restart();
}
