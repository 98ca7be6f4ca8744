package com.miratra.sc.application;

import talvatra.AppConfig;
import talvatra.LoggerFactory;
import talvatra.HostPlatform;

/**
 * Decides whether the operating system's trust store is used for HTTPS (setting
 * {@code http.ssl.systemTrustStore}, on by default on Windows).
 */
final class TrustStoreCheck {
	private final AppBootstrap owner;

	TrustStoreCheck(AppBootstrap owner) {
		this.owner = owner;
	}

	boolean check(boolean debug) {
		boolean use = AppConfig.getBoolean("http.ssl.systemTrustStore", HostPlatform.isWindows());
		if (debug) {
			LoggerFactory.getLogger("sc.networking").info("system trust store for " + owner.getClass().getSimpleName() + ": " + use);
		}
		return use;
	}
}
