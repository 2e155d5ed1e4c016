package com.bribetia.letisgoagent;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
