/*
 * Polls the JVM's thread bean from its own thread until the display is disposed or the thread is
 * interrupted.
 */
package com.miratra.sc.application;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;

import org.eclipse.swt.widgets.Display;

import talvatra.Logger;

/**
 * Looks for deadlocked threads every ten seconds while the display lives, and logs each
 * deadlock once with the threads' stacks.
 */
final class DeadlockDetectorThread extends Thread {
	private static final long INTERVAL_MS = 10_000;

	private final Display display;
	private final Logger log;

	DeadlockDetectorThread(AppBootstrap owner, String name, Display display, Logger log) {
		super(name);
		this.display = display;
		this.log = log;
	}

	@Override
	public void run() {
		ThreadMXBean threads = ManagementFactory.getThreadMXBean();
		boolean reported = false;
		while (!display.isDisposed()) {
			long[] ids = threads.findDeadlockedThreads();
			// The reported flag suppresses repeats: a log is written only when a deadlock is found
			// after a check that found none, so a lasting deadlock is logged once, but one that
			// clears and recurs is logged again.
			if (ids != null && !reported) {
				StringBuilder sb = new StringBuilder("Deadlock detected:\n");
				for (ThreadInfo info : threads.getThreadInfo(ids, true, true)) {
					sb.append(info);
				}
				log.error(sb.toString());
			}
			reported = ids != null;
			try {
				Thread.sleep(INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
