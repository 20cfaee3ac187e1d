package org.dalneto.android.models;

public enum BroadcastType {

    ON_DEMAND, LIVE_STREAM

}
