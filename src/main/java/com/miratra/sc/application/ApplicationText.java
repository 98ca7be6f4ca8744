package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;

/**
 * Texts of the application shared by several messages.
 */
public final class ApplicationText {
	private ApplicationText() {
	}

	/**
	 * Appends the clause telling how to raise the memory limit (the Java heap size given to the
	 * program at start).
	 */
	public static void appendMemoryLimitHint(@NotNull StringBuilder builder) {
		builder.append("please raise the memory limit (the -Xmx option of the Java command line, e.g. -Xmx4g)");
	}
}
