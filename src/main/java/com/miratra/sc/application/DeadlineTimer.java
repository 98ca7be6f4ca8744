/*
 * Schedules one deadline that logs an error and exits with status 1.
 */
package com.miratra.sc.application;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import talvatra.LoggerFactory;

/**
 * Ends the program when the evaluation's final deadline passes while it runs.
 */
public final class DeadlineTimer {
	private static Timer timer;

	private DeadlineTimer() {
	}

	public static synchronized void schedule(long deadlineMillis) {
		// A new call cancels the prior timer, so only the latest deadline stands; a deadline
		// already in the past fires at once.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer("evaluation-deadline", true);
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				LoggerFactory.getLogger("sc.license").error("The evaluation period is over.");
				System.exit(1);
			}
		}, new Date(deadlineMillis));
	}
}
