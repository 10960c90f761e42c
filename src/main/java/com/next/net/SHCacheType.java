package com.next.net;

/**
 * NONE asks the server every time; PERSISTENT keeps a good reply and answers from it the next time.
 */
public enum SHCacheType {
	/**
	 * SHPostTaskM keys a PERSISTENT reply by URL plus the whole encoded body, identication
	 * included.
	 */
	NONE, PERSISTENT
}
