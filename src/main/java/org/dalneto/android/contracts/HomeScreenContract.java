/*
 * Home screen pair: the presenter checks for unseen episodes and the view receives the ids of
 * programs that have them.
 */
package org.dalneto.android.contracts;

import android.content.Context;

import java.util.Set;

public interface HomeScreenContract {

    interface View {
        Context getContext();

        void onDetectProgramsWithUnseenEpisodes(Set<String> programIds);
    }

    interface Presenter {
        void checkForUnseenEpisodes();
    }
}
