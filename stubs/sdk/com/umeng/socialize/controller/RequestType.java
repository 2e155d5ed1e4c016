package com.umeng.socialize.controller;

/**
 * Stand-in for the Umeng share SDK's RequestType (no registry serves that SDK): the kind of
 * service asked of UMServiceFactory.
 */
public enum RequestType {
	SOCIAL
}
