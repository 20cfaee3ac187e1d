package org.dalneto.android.events;

public class NewEpisodesRetrievedEvent {
    // An empty marker class signalling that new episodes are available.
}
