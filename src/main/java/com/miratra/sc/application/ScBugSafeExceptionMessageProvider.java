package com.miratra.sc.application;

import talvatra.ErrorReporter;

/**
 * Gives the text of an error for reports with the user's home directory replaced by "~".
 */
final class ScBugSafeExceptionMessageProvider implements ErrorReporter.MessageProvider {
	static final ScBugSafeExceptionMessageProvider INSTANCE = new ScBugSafeExceptionMessageProvider();

	private ScBugSafeExceptionMessageProvider() {
	}

	@Override
	public String getMessage(Throwable t) {
		String message = t.getClass().getName() + ": " + t.getMessage();
		String home = System.getProperty("user.home");
		return home == null || home.isEmpty() ? message : message.replace(home, "~");
	}
}
