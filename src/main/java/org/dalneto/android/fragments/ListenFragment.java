/*
 * Runs the home listening screen, which has a pager of live streams, a grid of on-demand programs
 * mixed with ad placeholders, and a horizontal row of recently listened programs. On each resume
 * it registers on the event bus and loads programs, first from the local database and then, when
 * that load finishes, from the server. It also fetches live streams and subscribes to network
 * connectivity changes. Pause and stop undo the bus registration, the pending stream refresh and
 * the network subscription. The shared `programs` list feeds the program grid, and
 * `connectionState` decides whether the no-connection panel shows. After each stream fetch,
 * `liveStreamCollection` sets when the next stream refresh runs.
 */
package org.dalneto.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.dalneto.android.R;
import org.dalneto.android.adapters.ProgramsAdapter;
import org.dalneto.android.adapters.RecentListenedAdapter;
import org.dalneto.android.adapters.StreamsAdapter;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.callbacks.InternetConnectionListener;
import org.dalneto.android.callbacks.LiveStreamPlaybackCallback;
import org.dalneto.android.callbacks.ProgramCallback;
import org.dalneto.android.callbacks.ViewScheduleCallback;
import org.dalneto.android.contracts.HomeScreenContract;
import org.dalneto.android.database.WnycDatabaseManager;
import org.dalneto.android.database.loaders.DBProgramsLoader;
import org.dalneto.android.events.NewEpisodesRetrievedEvent;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.models.ScheduledProgram;
import org.dalneto.android.net.RestClient;
import org.dalneto.android.net.loaders.ProgramsLoader;
import org.dalneto.android.presenters.HomeScreenPresenter;
import org.dalneto.android.presenters.PresenterConfiguration;
import org.dalneto.android.utils.AdvertisementUtils;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.views.StreamCounterIndicator;

/**
 * The hosting activity must implement ProgramCallback, LiveStreamPlaybackCallback,
 * ViewScheduleCallback and InternetConnectionListener, because onAttach casts the activity to each
 * of them.
 */
public class ListenFragment extends WnycBaseMvpFragment<HomeScreenContract.Presenter> implements HomeScreenContract.View,
        LoaderManager.LoaderCallbacks<List<Program>>, AnalyticsScreen {

    public static final String TAG = ListenFragment.class.getName();

    /**
     * Both loaders share this fragment's LoaderManager, so their ids must differ; the database
     * loader always runs before the network loader.
     */
    private static final int LOADER_ID_NET_PROGRAMS = 0;
    private static final int LOADER_ID_DB_PROGRAMS = 1;

    /**
     * This is the only message code that setNoConnectionHandler acts on.
     */
    private static final int SET_NO_INTERNET_CONNECTION_FRAGMENT = 1;
    /**
     * The adapter is built around this same list object in onCreate, so the list is cleared and
     * refilled in place rather than replaced. Besides real programs it holds ad placeholder
     * entries whose program name is null.
     */
    private final List<Program> programs = new ArrayList<>();

    /**
     * When this is non-null, checkProgramListForChanges copies the image URL from a matching
     * program in the new list onto it.
     */
    @Nullable
    private ScheduledProgram currentProgram;
    private StreamsAdapter streamsAdapter;
    private StreamCounterIndicator streamCounterIndicator;
    private ProgramsAdapter programsAdapter;
    private RecentListenedAdapter recentListenedAdapter;
    /**
     * This is assigned only when a stream fetch returns at least one stream, so an empty response
     * keeps the previous collection.
     */
    private List<LiveStream> liveStreamCollection;
    private InternetConnectionListener internetConnectionListener;

    private Handler handler;

    /**
     * Re-runs the whole stream fetch. liveStreamsScheduleUpdate posts it for the end of the
     * current show, and cleanupSubscriptions removes it.
     */
    private Runnable updateLiveStreamsRunnable = this::setStreamAdapter;

    private ViewScheduleCallback viewScheduleCallback;
    private ProgramCallback programCallback;
    private LiveStreamPlaybackCallback liveStreamPlaybackCallback;


    /**
     * The no-connection notice is sent as a message from onLoadFinished, so the listener runs
     * later on the handler's message loop rather than inside the loader callback.
     */
    private Handler setNoConnectionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SET_NO_INTERNET_CONNECTION_FRAGMENT) {
                internetConnectionListener.onNoInternetConnection();
            }
        }
    };

    @BindView(R.id.streams_viewpager)
    ViewPager streamsViewPager;
    @BindView(R.id.demand_program_grid_view)
    RecyclerView programRecyclerView;
    @BindView(R.id.recent_listened_recycler_view)
    RecyclerView recentListenedRecyclerView;
    @BindView(R.id.recent_listened_text_view)
    TextView recentListenedTextView;
    @BindView(R.id.no_live_program_warning)
    FrameLayout noLiveProgramDisplay;
    @BindView(R.id.go_to_saved_episodes_button)
    LinearLayout goToSavedEpisodeButton;
    @BindView(R.id.no_live_program_warning_text)
    TextView noLiveProgramWarningText;
    @BindView(R.id.no_live_program_title)
    TextView noLiveProgramTitle;
    @BindView(R.id.stream_counter_indicator)
    LinearLayout streamCounterIndicatorContainer;

    private Disposable networkSubscription;

    private boolean programsLoaded;
    /**
     * This stays null until the first connectivity event or call; setViews treats null like a
     * connected state.
     */
    private NetworkInfo.State connectionState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        final FragmentActivity activity = getActivity();
        try {
            programCallback = (ProgramCallback) activity;
        } catch(ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement OnDemandProgramCallback");
        }

        try {
            liveStreamPlaybackCallback = (LiveStreamPlaybackCallback) activity;
        } catch(ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement PlayOrPauseLiveStreamCallback");
        }
        try {
            viewScheduleCallback = (ViewScheduleCallback) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString() + " must implement ViewScheduleCallback");
        }

        // This cast is not wrapped, so a missing InternetConnectionListener fails with a plain
        // ClassCastException.
        internetConnectionListener = (InternetConnectionListener) activity;
    }

    @Override
    @NonNull
    public HomeScreenContract.Presenter createPresenter(PresenterConfiguration presenterConfiguration) {
        // The presenter calls back into this view, for example through
        // onDetectProgramsWithUnseenEpisodes.
        return new HomeScreenPresenter(this, presenterConfiguration, WnycDatabaseManager.getInstance(getContext()));
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This depends on programCallback, which onAttach has already set. Creating the adapter
        // here, not with the view, keeps it and its list across view recreation.
        programsAdapter = new ProgramsAdapter(getActivity(), programs, programCallback);

        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.listen_fragment, container, false);

        // Binds every @BindView field, so it must come before onViewCreated or onResume touch any
        // of those views.
        ButterKnife.bind(this, rootView);
        return rootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setImageLogo();
        recentListenedRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recentListenedRecyclerView.setLayoutManager(layoutManager);
        // The span size is the adapter's view type, so those type values double as widths in a
        // two-column grid. A type of 2 fills a whole row, while a type of 1 takes one column.
        int numSpans = 2;
        GridLayoutManager programLayoutManager = new GridLayoutManager(getContext(), numSpans);
        programLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return programsAdapter.getItemViewType(position);
            }
        });
        programRecyclerView.setLayoutManager(programLayoutManager);
        programRecyclerView.setNestedScrollingEnabled(false);
        programRecyclerView.setAdapter(programsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();


        configurePlayPauseButton(false);

        // Registration is paired with the unregister call in onPause, so bus events reach this
        // fragment only while it is resumed.
        WnycApplication.BUS.register(this);
        setViews();
        showRecentlyListenedPrograms();
        // The stream fetch and unseen-episode check run on every resume. The network subscription
        // is replaced, not stacked, because setNetworkSubscription disposes any earlier one.
        loadPrograms();
        setStreamAdapter();

        presenter.checkForUnseenEpisodes();
        setNetworkSubscription();
    }

    @Override
    public void onDestroy() {
        // Destroying both loaders means a newly created fragment starts fresh loads. Otherwise
        // initLoader would reuse a loader with the same id.
        getLoaderManager().destroyLoader(LOADER_ID_DB_PROGRAMS);
        getLoaderManager().destroyLoader(LOADER_ID_NET_PROGRAMS);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        WnycApplication.BUS.unregister(this);
        // onStop calls this again. On that second call the handler has nothing left to remove and
        // the subscription is already null, so it does nothing.
        cleanupSubscriptions();
        super.onPause();
    }


    private void cleanupSubscriptions() {
        // Passing null removes every pending callback and message on this handler, including the
        // scheduled stream refresh. It does not touch setNoConnectionHandler.
        handler.removeCallbacksAndMessages(null);
        if (networkSubscription != null) {
            networkSubscription.dispose();
            networkSubscription = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        cleanupSubscriptions();
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.HOME;
    }

    @Override
    public void onDetectProgramsWithUnseenEpisodes(Set<String> programIds) {
        programsAdapter.setProgramsWithNewEpisodes(programIds);
        // The recent adapter exists only when the saved recent list was non-null on the last
        // resume.
        if (recentListenedAdapter != null) {
            recentListenedAdapter.setProgramsWithNewEpisodes(programIds);
        }
    }

    /**
     * Rebuilds the adapter from the saved preferences on each resume. When there is no saved list,
     * the title and the row are hidden.
     */
    private void showRecentlyListenedPrograms() {
        recentListenedRecyclerView.setNestedScrollingEnabled(false);
        if (sharedPreferences.getRecentListenedPrograms() != null) {
            recentListenedTextView.setVisibility(View.VISIBLE);
            recentListenedRecyclerView.setVisibility(View.VISIBLE);
            recentListenedAdapter = new RecentListenedAdapter(getActivity(), sharedPreferences.getRecentListenedPrograms());
            recentListenedRecyclerView.setAdapter(recentListenedAdapter);
        } else {
            recentListenedTextView.setVisibility(View.GONE);
            recentListenedRecyclerView.setVisibility(View.GONE);
        }

    }


    /**
     * Schedules setStreamAdapter to run again when the current show of the stream chosen by
     * DateUtils.findNextLiveStream ends, which keeps a fetch-and-reschedule loop going. For
     * example, if the end is 2024-01-01T14:00:00 and it is now 13:45:00, the delay is 900000 ms.
     * Any earlier scheduled refresh is removed first, so only one is pending at a time.
     */
    private void liveStreamsScheduleUpdate() {
        handler.removeCallbacks(updateLiveStreamsRunnable);
        LiveStream nextStream = DateUtils.findNextLiveStream(liveStreamCollection);
        String currentShowEnd = nextStream.getLiveStreamInformation().getCurrentShow().getEnd();
        long differenceInMilli = DateUtils.getDateInMillis(currentShowEnd, "yyyy-MM-dd'T'HH:mm:ss") - DateUtils.currentTimeMillis();
        handler.postDelayed(updateLiveStreamsRunnable, differenceInMilli);
    }


    private void loadPrograms() {
        // first load from DB. At the end load from the server
        loadProgramsFromDb();
    }

    /**
     * initLoader reuses an existing loader with this id, which then redelivers its finished
     * result. Each delivery updates the list and then starts the server load, so the database
     * always runs first.
     */
    private void loadProgramsFromDb() {
        getLoaderManager().initLoader(LOADER_ID_DB_PROGRAMS, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                return new DBProgramsLoader(getContext());
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                // The program list comes from the loader's getResources rather than from the
                // cursor passed in.
                List<Program> resources = ((DBProgramsLoader) loader).getResources();
                updatePrograms(resources);
                loadProgramsFromServer();
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });

    }

    private void loadProgramsFromServer() {
        // This fragment is the callback, so results arrive in the onLoadFinished below.
        getLoaderManager().initLoader(LOADER_ID_NET_PROGRAMS, null, this);
    }

    @Override
    public Loader<List<Program>> onCreateLoader(int id, Bundle args) {
        return new ProgramsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<Program>> loader, List<Program> loadedPrograms) {

        // A non-empty result goes through updatePrograms. An empty or null result tells the
        // activity there is no connection only when nothing was loaded from the database.
        // Otherwise the cached list stays and only the views are refreshed.
        if (loadedPrograms != null && !loadedPrograms.isEmpty()) {
            updatePrograms(loadedPrograms);
        } else {
            if (programs.isEmpty()) {
                setNoConnectionHandler.sendEmptyMessage(SET_NO_INTERNET_CONNECTION_FRAGMENT);
            } else {
                setViews();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<List<Program>> loader) {
    }

    /**
     * Checks to see if we have a connection or have lost connection. If we gain or lose connection
     * then set the views accordingly
     *
     * @param connectionState the current network connection state. This will usually only be [connected]
     *                        or [not connected].
     */
    public void updateConnectivityState(NetworkInfo.State connectionState) {
        this.connectionState = connectionState;
        // On a disconnect with no programs shown, it retries the database load and skips setViews.
        // Any other state fetches the live streams again.
        if (connectionState.equals(NetworkInfo.State.DISCONNECTED)) {
            if (programs.isEmpty()) {
                loadProgramsFromDb();
                return;
            }
        } else { // We have reconnected to the internet, so get the live streams
            setStreamAdapter();
        }
        setViews();
    }

    private void updatePrograms(List<Program> newPrograms) {
        // Only entries with a program name count, so ad placeholders are left out. For example, 12
        // named programs plus 2 placeholders gives 12: a new list of 12 is accepted, a list of 11
        // is ignored, and null is never accepted.
        int programCount = 0; // the list holds ad placeholders too
        for (Program program : programs) {
            if (program.getProgramName() != null) programCount++;
        }
        boolean isMoreOrEqualPrograms = newPrograms != null && newPrograms.size() >= programCount;
        if (isMoreOrEqualPrograms) {
            programs.clear();
            programs.addAll(newPrograms);
            // The list is sorted by Program's natural order before placeholders go in, so the sort
            // does not move the placeholders. A fresh Program is inserted at intervals set by
            // ProgramsAdapter.ROWS_UNTIL_ADVERTISEMENT.
            Collections.sort(programs);
            AdvertisementUtils.insertAdvertisements(programs, new Program(), ProgramsAdapter.ROWS_UNTIL_ADVERTISEMENT);

            programsAdapter.notifyDataSetChanged();
        }
    }

    private void setNetworkSubscription() {
        // Disposes the earlier subscription so that repeated resumes do not leave several
        // observers running.
        if (networkSubscription != null) {
            networkSubscription.dispose();
        }

        networkSubscription = ReactiveNetwork.observeNetworkConnectivity(getContext().getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(networkConnectivity -> {
                    // Ignores any emission whose state matches the last one handled, so only real
                    // transitions reach updateConnectivityState.
                    if (connectionState != null && networkConnectivity.getState().compareTo(connectionState) == 0) {
                        return;
                    }
                    connectionState = networkConnectivity.getState();
                    updateConnectivityState(networkConnectivity.getState());
                });
    }

    /**
     * Compares the two lists by id, skipping unnamed entries. When an id in newList is absent from
     * oldList, removeDups true appends that program to oldList, and false removes it from newList.
     * It returns true if at least one such id was found.
     */
    private boolean checkProgramListForChanges(List<Program> oldList, List<Program> newList, boolean removeDups) {
        HashSet<Object> oldSet = new HashSet<>(oldList.size());

        boolean hasChanged = false;

        // Collect the ids of the programs already in the oldList
        for (Program p : oldList) {
            if (p.getProgramName() == null) {
                continue;
            }
            oldSet.add(p.getId());
        }

        for (Program p : newList) {
            // Skip programs without a name
            if (p.getProgramName() == null) {
                continue;
            }

            if (!oldSet.contains(p.getId())) {
                if (removeDups) {
                    oldList.add(p);
                } else {
                    newList.remove(p);
                }

                hasChanged = true;
            }
            // If the program is currently being listened to then update the image url
            if (currentProgram != null && p.getTitle().equals(currentProgram.getTitle())) {
                currentProgram.setImageUrl(p.getImageUrl());
            }
        }

        return hasChanged;
    }



    /**
     * The adapter and indicator are created only once. The indicator starts with the adapter's
     * count at that moment and is resized after each non-empty fetch. An empty response returns
     * early, so no next refresh gets scheduled.
     */
    private void setStreamAdapter() {
        if (streamsAdapter == null){
            streamsAdapter = new StreamsAdapter(getContext());
            streamsViewPager.setAdapter(streamsAdapter);
        }
        if (streamCounterIndicator == null){
            streamCounterIndicator = new StreamCounterIndicator(getContext(), streamsAdapter.getCount(),
                    streamCounterIndicatorContainer);
        }
        setViewPagerListener();
        // The lambda parameter has the same name as the field, which is why the assignment below
        // needs `this.`.
        RestClient.getCompleteLiveStreams(liveStreamCollection -> {

            if (liveStreamCollection.size() == 0) {
                return;
            }
            streamCounterIndicator.updateNumIndicators(liveStreamCollection.size());
            this.liveStreamCollection = liveStreamCollection;
            // The bus event is posted before the adapter receives the new collection.
            WnycApplication.BUS.post(new OttoEvent.UpdateLiveStreamsEvent());
            streamsAdapter.setLiveStreamCollection(this.liveStreamCollection);
            streamsAdapter.notifyDataSetChanged();
            liveStreamsScheduleUpdate();
        });
    }

    private void setViewPagerListener() {
        // Clearing first stops listeners from piling up, since every stream fetch registers one
        // again.
        streamsViewPager.clearOnPageChangeListeners();
        streamsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if(streamsAdapter.getCount() > 0) {
                    streamCounterIndicator.updateSelection(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }



    /**
     * Called from outside this fragment. The adapter exists only after the first setStreamAdapter
     * call, hence the null check.
     */
    public void updateTile(LiveStream liveStream, boolean isPlaying, boolean isPlayerAlive) {
        if(streamsAdapter != null)
            streamsAdapter.updatePlaying(liveStream, isPlaying, isPlayerAlive);
    }

    private void setViews() {
        // Only DISCONNECTED shows the no-connection panel and the saved-episodes button; null and
        // every other state hide them.
        if(connectionState == NetworkInfo.State.DISCONNECTED) {
            noLiveProgramDisplay.setVisibility(View.VISIBLE);
            goToSavedEpisodeButton.setVisibility(View.VISIBLE);
            noLiveProgramTitle.setText(R.string.live_no_connection_title);
            noLiveProgramWarningText.setText(R.string.live_no_connection_with_saved_episodes_text);
            streamCounterIndicatorContainer.setVisibility(View.GONE);
        } else {
            noLiveProgramDisplay.setVisibility(View.GONE);
            goToSavedEpisodeButton.setVisibility(View.GONE);
            streamCounterIndicatorContainer.setVisibility(View.VISIBLE);
        }

    }

    @Subscribe
    public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
        // The button is treated as playing only when playback is active and the event carries a
        // live stream.
        configurePlayPauseButton(event.isPlaying() && event.getLiveStream() != null);
    }

    @Subscribe
    public void onNewEpisodeRetrievedEvent(NewEpisodesRetrievedEvent event) {
        // Runs the same unseen-episode check as onResume whenever new episodes arrive.
        presenter.checkForUnseenEpisodes();
    }


    @OnClick(R.id.go_to_saved_episodes_button)
    public void onClickGoToSavedEpisodesButton() {
        internetConnectionListener.onClickGoToSavedEpisodes();
    }

    private void configurePlayPauseButton(boolean isPlaying) {
    }

    @Override
    public String getWNYCAnalyticsScreenName() {
        return "Android Home Screen";
    }
}
