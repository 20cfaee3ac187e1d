/*
 * Finds which recently listened programs have unseen episodes and reports them to the home screen.
 * The program list comes from shared preferences. Each program is queried on an io thread, and the
 * set of matching program ids is delivered on the main thread. Errors are only logged.
 */
package org.dalneto.android.presenters;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dalneto.android.contracts.HomeScreenContract;
import org.dalneto.android.database.WnycDatabaseManager;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.RxUtils;
import org.dalneto.android.utils.WnycSharedPreferences;

public class HomeScreenPresenter implements HomeScreenContract.Presenter {

    private final HomeScreenContract.View view;
    private final WnycDatabaseManager dbManager;

    public HomeScreenPresenter(HomeScreenContract.View view, PresenterConfiguration configuration,
                               WnycDatabaseManager dbManager) {
        this.view = view;
        this.dbManager = dbManager;
    }

    /**
     * Looks up, among the recently listened programs, those that have episodes never seen
     * (last seen date 0) in the database and hands their ids to the view.
     */
    @Override
    public void checkForUnseenEpisodes() {
        List<Program> programs = WnycSharedPreferences.getInstance(view.getContext()).getRecentListenedPrograms();
        // A null list means there is nothing to check, so the view is not called at all.
        if (programs == null) {
            return;
        }
        // flatMap runs one query per program and keeps the id only when that query's result is
        // non-empty. collect into a HashSet drops duplicates and emits once, after every query
        // completes, so the view gets a single set, which may be empty.
        Observable.fromIterable(programs)
                .flatMap(program -> dbManager.getNewUnseenEpisodesForProgram(program.getId())
                        .filter(episodes -> !episodes.isEmpty())
                        .map(episodes -> program.getId()))
                .collect(HashSet<String>::new, Set::add)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(view::onDetectProgramsWithUnseenEpisodes, RxUtils.logError());
    }
}
