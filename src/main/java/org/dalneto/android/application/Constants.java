/*
 * Holds the app-wide User-Agent string as a public constant.
 */
package org.dalneto.android.application;

public class Constants {
    public static final String USER_AGENT = "WNYC Android";
}
