package com.comm.util.http;

/**
 * Base of HttpClient; it declares nothing.
 */
public abstract class IHttp {
}
