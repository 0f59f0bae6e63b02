/*
 * Holds the platform server's base address, read once from the system properties when the class
 * loads, and the order URL built from it.
 */
package com.android.splus.sdk.apiinterface;

/**
 * The platform server's addresses, from the "splus.url" setting.
 */
public class APIConstants {

	public static final String SPLUS_URL = System.getProperty("splus.url", "http://127.0.0.1:8080");

	/** Where orders go when the channel sets no other order URL. */
	public static final String PAY_VIVI_URL = SPLUS_URL + "/pay/order";
}
