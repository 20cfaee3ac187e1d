package org.dalneto.android.models;

/** The "link" block of the stories response; paging reads the pagination block instead. */
public class EpisodeLinks {
}
