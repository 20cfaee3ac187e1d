/*
 * Six broadcast kinds as plain enum constants, with no fields or behavior of their own.
 */
package org.dalneto.android.models;

public enum BroadcastType {

    ON_DEMAND, LIVE_STREAM, LIVE_RELAY, PROGRAM, OVERNIGHT_MUSIC, PODCAST

}
