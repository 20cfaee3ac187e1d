/*
 * Shows one program's episode list, whose program comes from the launching intent, and passes the
 * presenter's results into an EpisodesAdapter. Episode pages are fetched through a loader that is
 * rebuilt for each page request, and scrolling near the end of the list asks the presenter for the
 * next page. A scroll listener also fades the toolbar in or out as the program card crosses the
 * top edge, and it keeps a pinned air-date bar showing the date of the episode beneath it. Results
 * from the stream, detail and notification screens, Otto playback events and player-service
 * connection changes are all forwarded to the presenter or the adapter.
 */
package org.dalneto.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.Set;

import org.dalneto.android.BackgroundAlphaAnimation;
import org.dalneto.android.DeleteEpisodeDelegate;
import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.R;
import org.dalneto.android.adapters.EpisodesAdapter;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.application.Constants;
import org.dalneto.android.contracts.ProgramContract;
import org.dalneto.android.database.WnycDatabaseManager;
import org.dalneto.android.events.NewEpisodesRetrievedEvent;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;
import org.dalneto.android.net.loaders.WnycEpisodesLoader;
import org.dalneto.android.presenters.PresenterConfiguration;
import org.dalneto.android.presenters.ProgramPresenter;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.ImageResizeUtils;
import org.dalneto.android.utils.WnycUtils;

import timber.log.Timber;

public class ProgramActivity extends BaseMvpActivity<ProgramContract.Presenter> implements ProgramContract.View, DeleteEpisodeDelegate.Callback {
    private static final double SHIFT_PERCENTAGE = 0.35;
    @BindView(R.id.episode_recycler_view) RecyclerView episodeRecyclerView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.back_button) ImageView backButton;
    @BindView(R.id.toolbar_gradient) View gradient;
    @BindView(R.id.toolbar_title) TextView toolbarTitle;
    @BindView(R.id.toolbar_wrapper) RelativeLayout toolbarWrapper;
    @BindView(R.id.top_image_view) ImageView topImageView;
    @BindView(R.id.top_image_backup_container) ViewGroup topImageBackupContainer;
    @BindView(R.id.top_image_backup_text) TextView topImageBackupText;
    @BindView(R.id.air_date_text_container) FrameLayout airDateTextContainer;
    @BindView(R.id.air_date_text_view) TextView airDateTextView;
    @BindView(R.id.toobar_wnyc_logo) ImageView toolbarWnycLogo;

    /**
     * Holds -1 until the first scroll that finds a triangle view in the second child, and keeps
     * only that first measured offset.
     */
    private int startPosition = -1;
    /**
     * Holds the last seen offset of the program card. It starts positive, so the first scroll that
     * puts the card at or above the top triggers a fade.
     */
    private int previousTop = 1;
    private int recyclerViewHeight = 0;

    private Program program;
    private static final String EXTRA_EPISODES_PAGE = "episodes_page";
    private static final int LOADER_ID_WNYC_EPISODES = 0;
    private static final int EPISODES_PER_PAGE = 10;
    private EpisodesAdapter episodesAdapter;
    /**
     * Holds the episode that was first under the air-date bar when the bar was set up; the
     * downward-scroll push-up case skips this episode.
     */
    private Episode firstEpisode;
    public static final int REQUEST_CODE_ENABLE_NOTIFICATION = 366;

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.PROGRAM;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_ondemand_program;
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        Bundle extras = getIntent().getExtras();
        // The program is read before super.onCreate, so it is already set for any overridden
        // method the base setup calls. createPresenter and setupToolbar both depend on it.
        program = extras.getParcelable("program");
        super.onCreate(bundle);

        setSupportActionBar(toolbar);
        setupToolbar();
        setBackgroundImage();

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        Timber.i("What is episodeRecyclerView here: " + episodeRecyclerView);

        episodeRecyclerView.setHasFixedSize(true);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        episodeRecyclerView.setLayoutManager(linearLayoutManager);
        // Each scroll does three things: it fades the toolbar, requests the next page, and updates
        // the air-date bar.
        episodeRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                View firstView = recyclerView.getChildAt(0);
                View cardView = firstView.findViewById(R.id.program_card_view);
                if (cardView != null) {
                    // The gap is the card's top inside its row plus the row's top in the list, so
                    // it goes negative once the card passes the top edge.
                    int gap = cardView.getTop() + firstView.getTop();
                    // A product of zero or less means the gap has changed sign or reached zero
                    // since the last scroll. For example, previousTop 12 and gap -5 give -60, and
                    // -5 < 12 fades to black; previousTop -5 and gap 3 give -15, and 3 < -5 is
                    // false, so it fades back out.
                    if (previousTop * gap <= 0) {
                        startAlphaAnimation(gap < previousTop);
                    }
                    previousTop = gap;
                }

                View secondView = recyclerView.getChildAt(1);

                if (secondView != null) {
                    View triangleTopView = secondView.findViewById(R.id.triangle_top_view);
                    if (triangleTopView != null) {
                        int tempStartPosition = triangleTopView.getBottom() - getSupportActionBar().getHeight();
                        // Only the first measured value is kept; later scrolls compute the offset
                        // but leave startPosition unchanged.
                        if (startPosition == -1) startPosition = tempStartPosition;
                    }
                }

                // Paging waits while a load is running and until the first page has produced
                // episodes, so one scroll cannot start overlapping loads.
                if (!presenter.isLoading() && !presenter.getEpisodes().isEmpty()) {
                    // The next page loads when the first visible row is within EPISODES_PER_PAGE
                    // of the end. With 22 items and row 12 first visible, 12 + 10 >= 22 triggers a
                    // load.
                    if (linearLayoutManager.findFirstVisibleItemPosition() +
                            EPISODES_PER_PAGE >= linearLayoutManager.getItemCount()) {
                        presenter.loadNextPage();
                    }
                }
        setAirDateLockingUi(recyclerView, dy);
            }
        });

        episodesAdapter = new EpisodesAdapter(this, presenter.getEpisodes(), program, presenter);
        episodeRecyclerView.setAdapter(episodesAdapter);
        // The height is read in a posted task, which runs after the list has been laid out; during
        // onCreate it would still be 0.
        episodeRecyclerView.post(() -> {
            recyclerViewHeight = episodeRecyclerView.getHeight();
            episodesAdapter.updateRecyclerViewHeight(recyclerViewHeight);
        });

        presenter.loadFirstPage();
        presenter.checkForUnseenEpisodes();
    }

    /**
     * The first call that finds the bar hidden sets it up from the top row; after that, each
     * scroll moves or updates it according to the scroll direction.
     */
    private void setAirDateLockingUi(RecyclerView recyclerView, int dy) {
        if(airDateTextContainer.getVisibility() != View.VISIBLE) {
            setAirDateContainerForFirstTime(recyclerView);
        } else {
            lockBarBasedOnScrollDirection(recyclerView, dy);
        }
    }

    /**
     * A positive dy means the content moves up. In that case the row just below the bar can push
     * the bar up; otherwise the row at the very top can pull it back down.
     */
    private void lockBarBasedOnScrollDirection(RecyclerView recyclerView, int dy) {
        //set the margins of the date bar according to scroll direction as well
        if(dy > 0) {
            // The row at y equal to the bar's height is the one directly below the pinned bar.
            View childUnderLockBar = recyclerView.findChildViewUnder(0, airDateTextContainer.getHeight());
            RecyclerView.ViewHolder holderUnderLockBar = childUnderLockBar == null ? null : recyclerView.getChildViewHolder(childUnderLockBar);
            if (holderUnderLockBar instanceof EpisodesAdapter.EpisodeItemViewHolder) {
                EpisodesAdapter.EpisodeItemViewHolder episodeItemViewHolder =
                        (EpisodesAdapter.EpisodeItemViewHolder) holderUnderLockBar;
                Episode currentEpisode = episodeItemViewHolder.getEpisode();
                // When a later episode's own date header reaches the bar, the bar is shifted up by
                // the overlap. With a bar height of 40 and a row top of 15, the margin is -25, so
                // the bar's bottom meets the row at 15.
                if (!currentEpisode.equals(firstEpisode) &&
                        episodeItemViewHolder.isAirDateContainerVisible() &&
                        childUnderLockBar.getTop() <= airDateTextContainer.getHeight() &&
                        childUnderLockBar.getTop() >= 0) {
                    setMarginOfLockBar(childUnderLockBar.getTop() - airDateTextContainer.getHeight());
                } else {
                    // Otherwise the bar shows the date of the episode under it and returns to the
                    // top.
                    setAirDate(currentEpisode);
                    setMarginOfLockBar(0);
                }
            } else if(!(holderUnderLockBar instanceof EpisodesAdapter.AdViewHolder)) {
                airDateTextContainer.setVisibility(View.GONE);
            }
        } else {
            View firstChild = recyclerView.findChildViewUnder(0, 0);
            RecyclerView.ViewHolder viewHolder = firstChild == null ? null : recyclerView.getChildViewHolder(firstChild);
            View childUnderLockBar = recyclerView.findChildViewUnder(0, airDateTextContainer.getHeight());
            RecyclerView.ViewHolder holderUnderLockBar = childUnderLockBar == null ? null : recyclerView.getChildViewHolder(childUnderLockBar);
            if (viewHolder instanceof EpisodesAdapter.EpisodeItemViewHolder && holderUnderLockBar instanceof
                    EpisodesAdapter.EpisodeItemViewHolder) {
                EpisodesAdapter.EpisodeItemViewHolder episodeItemViewHolderUnderLockBar =
                        (EpisodesAdapter.EpisodeItemViewHolder) holderUnderLockBar;
                EpisodesAdapter.EpisodeItemViewHolder episodeItemViewHolder =
                        (EpisodesAdapter.EpisodeItemViewHolder) viewHolder;
                Episode currentEpisode = episodeItemViewHolder.getEpisode();
                // While scrolling back, the bar follows the bottom of the top row as that row
                // leaves the bar area, using the top row's date. With a bottom of 30 and a bar
                // height of 40, the margin is -10.
                if (episodeItemViewHolderUnderLockBar.isAirDateContainerVisible() &&
                        firstChild.getBottom() <= airDateTextContainer.getHeight() &&
                        firstChild.getBottom() >= 0) {
                    setAirDate(currentEpisode);
                    setMarginOfLockBar(firstChild.getBottom() - airDateTextContainer.getHeight());
                } else {
                    setMarginOfLockBar(0);
                }
            } else if (!(holderUnderLockBar instanceof EpisodesAdapter.AdViewHolder) &&
                    !(viewHolder instanceof EpisodesAdapter.AdViewHolder)) {
                airDateTextContainer.setVisibility(View.GONE);
            }
        }
    }

    private void setAirDateContainerForFirstTime(RecyclerView recyclerView) {
        // The bar is set up from whatever row sits at the top edge. If there is none, or it is not
        // an episode, the bar stays hidden and the next scroll tries again.
        View firstChild = recyclerView.findChildViewUnder(0, 0);
        if(firstChild == null) {
            airDateTextContainer.setVisibility(View.GONE);
            return;
        }
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(firstChild);
        if(viewHolder instanceof EpisodesAdapter.EpisodeItemViewHolder) {
            EpisodesAdapter.EpisodeItemViewHolder episodeItemViewHolder =
                    (EpisodesAdapter.EpisodeItemViewHolder) viewHolder;
            firstEpisode = episodeItemViewHolder.getEpisode();
            setAirDate(firstEpisode);
        } else {
            airDateTextContainer.setVisibility(View.GONE);
            airDateTextView.setVisibility(View.GONE);
        }
    }

    private void setAirDate(Episode currentEpisode) {
        airDateTextView.setVisibility(View.VISIBLE);
        airDateTextContainer.setVisibility(View.VISIBLE);
        // The news date is converted from an ISO-style date-time pattern to a month-day-year form
        // and uppercased, so the month abbreviation appears in capitals.
        String dateString = DateUtils.formatDateString(currentEpisode
                        .getEpisodeAttributes().getNewsDate(), "yyyy-MM-dd'T'HH:mm:ss",
                "MMM d, yyyy").toUpperCase();
        airDateTextView.setText(dateString);
        // The date text takes the program's own colour.
        airDateTextView.setTextColor(program.getAirDateColor(this));
    }

    private void setMarginOfLockBar(int margin) {
        WnycUtils.setTopMargin(airDateTextContainer, margin);
    }

    @NonNull
    @Override
    public ProgramContract.Presenter createPresenter(PresenterConfiguration presenterConfiguration) {
        WnycDatabaseManager dbManager = WnycDatabaseManager.getInstance(getApplicationContext());
        DeleteEpisodeDelegate deleteEpisodeDelegate = new DeleteEpisodeDelegate(this, this);
        PlaybackQueueManager playbackQueueManager = PlaybackQueueManager.getInstance();
        return new ProgramPresenter(this, presenterConfiguration, program, dbManager,
                deleteEpisodeDelegate, playbackQueueManager);
    }

    @Override
    public void onDetectUnseenEpisodes(@Nullable Set<String> unseenEpisodeGuids) {
        episodesAdapter.setUnseenEpisodes(unseenEpisodeGuids);
    }

    /**
     * The toolbar, gradient and title all start invisible: the backgrounds have alpha 0 and the
     * title colour is transparent. They appear only when startAlphaAnimation fades them in.
     */
    private void setupToolbar() {
        toolbar.setContentInsetsAbsolute(0, 0);
        toolbar.getBackground().setAlpha(0);
        gradient.getBackground().setAlpha(0);
        equalizerView.setVisibility(View.INVISIBLE);
        toolbar.findViewById(R.id.home_image_view).setVisibility(View.GONE);
        toolbarWnycLogo.setVisibility(View.GONE);
        toolbarTitle.setVisibility(View.VISIBLE);
        toolbarTitle.setText(program.getTitle().toUpperCase());
        toolbarTitle.setTextColor(getResources().getColor(R.color.transparent));
        backButton.setVisibility(View.VISIBLE);
        backButton.setColorFilter(getResources().getColor(R.color.white));
    }

    /**
     * When black is true, the animation runs from 0 to 254, and when false, from 254 to 0. It
     * takes 250 ms, and fillAfter keeps the final value once it finishes.
     */
    private void startAlphaAnimation(boolean black) {
        BackgroundAlphaAnimation animation = new BackgroundAlphaAnimation(black ? 0 : 254, black ?
                254 : 0, toolbarWrapper, toolbarTitle, backButton, getResources().getDrawable(R.drawable
                .ic_back));
        animation.setDuration(250);
        animation.setFillAfter(true);
        toolbar.startAnimation(animation);
    }

    private void setBackgroundImage() {
        // TextUtils.isEmpty treats both null and empty as missing, so either case shows the
        // title-text fallback.
        String imageUrl = ImageResizeUtils.resizedImageUrl(program.getImageUrl());
        if (TextUtils.isEmpty(imageUrl)) {
            showBackupBackground();
        } else {
            showBannerBackground(imageUrl);
        }
    }

    private void showBannerBackground(String imageUrl) {
        topImageView.setVisibility(View.VISIBLE);
        topImageBackupContainer.setVisibility(View.GONE);

        // The User-Agent header is added lazily to the image request.
        GlideUrl glideUrl = new GlideUrl(imageUrl, new LazyHeaders.Builder()
                .addHeader("User-Agent", Constants.USER_AGENT)
                .build());
        // The placeholder is shown while loading. If the download fails, the banner is replaced by
        // the title-text fallback.
        Glide.with(this)
                .load(glideUrl)
                .fitCenter()
                .placeholder(R.drawable.default_program_tile_bg)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super
                            GlideDrawable> glideAnimation) {
                        // getCurrent takes the drawable's current frame for the banner.
                        topImageView.setImageDrawable(resource.getCurrent());
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        showBackupBackground();
                    }
                });
    }

    private void showBackupBackground() {
        topImageView.setVisibility(View.GONE);
        topImageBackupContainer.setVisibility(View.VISIBLE);
        topImageBackupText.setText(program.getTitle());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is used by both the streaming and the detail screen. An OK result
            // passes back the episode id for the presenter to refresh.
            case 1: {
                if (resultCode == RESULT_OK) {
                    final String episodeId = data.getStringExtra("episodeId");
                    presenter.onReturnFromActivityDetail(episodeId);
                }
                break;
            }
            // This code is used only when showNotificationInfoScreen asks for confirmation; an OK
            // result turns notifications on for the program.
            case REQUEST_CODE_ENABLE_NOTIFICATION: {
                if (resultCode == RESULT_OK) {
                    presenter.enableEpisodeNotification();
                }
                break;
            }
        }
    }

    @Override
    public void loadWnycEpisodes(int nextPage) {
        final Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_EPISODES_PAGE, nextPage);
        // initLoader reuses an existing loader with the same id and ignores the new bundle.
        // onEpisodesLoadFinished destroys the loader after each result, so the next call builds a
        // fresh loader for the requested page.
        getSupportLoaderManager().initLoader(LOADER_ID_WNYC_EPISODES, bundle, new LoaderManager
                .LoaderCallbacks<List<Episode>>() {
            @NonNull
            @Override
            public Loader<List<Episode>> onCreateLoader(int id, @Nullable Bundle args) {
                return new WnycEpisodesLoader(ProgramActivity.this, program, args.getInt
                        (EXTRA_EPISODES_PAGE));
            }

            @Override
            public void onLoadFinished(@NonNull Loader<List<Episode>> loader, @NonNull
                                               List<Episode> data) {
                // The page number is read from the loader itself, so page 1 is reported as a
                // first-page load, which the presenter treats differently.
                final boolean isFirstPage = ((WnycEpisodesLoader) loader).getPage() == 1;
                onEpisodesLoadFinished(data, LOADER_ID_WNYC_EPISODES, isFirstPage);
            }

            @Override
            public void onLoaderReset(@NonNull Loader<List<Episode>> loader) {
                // No op.
            }
        });
    }

    private void onEpisodesLoadFinished(List<Episode> episodes, int loaderId, boolean
            isFirstPage) {
        // The results reach the presenter before the loader is destroyed.
        presenter.onEpisodesLoadFinished(episodes, isFirstPage);
        getSupportLoaderManager().destroyLoader(loaderId);
    }

    @Override
    public String getWNYCAnalyticsScreenName() {
        return "Android Show Screen";
    }

    @Override
    public void showEpisodeStreamScreen(Episode episode, Program currentProgram) {
        final Intent i = new Intent(ProgramActivity.this, StreamingActivity.class);
        i.putExtra("isOnDemandProgram", true);
        i.putExtra("program", currentProgram);
        i.putExtra("episode", episode);
        // Request code 1 routes the result back into onActivityResult's episode-refresh case.
        startActivityForResult(i, 1);
    }

    @Override
    public void showEpisodeDetailScreen(Episode episode) {
        analyticsLogger.logMoreInfoClicked(getWNYCAnalyticsScreenName(), episode);
        Intent i = new Intent(ProgramActivity.this, EpisodeDetailActivity.class);
        i.putExtra("episode", episode);
        startActivityForResult(i, 1);
    }

    @Override
    public void showNotificationInfoScreen(boolean requestConfirmation) {
        Intent i = new Intent(this, NotificationInfoActivity.class);
        // The result is requested only when confirmation is needed; otherwise the screen opens for
        // information only.
        if (requestConfirmation) {
            startActivityForResult(i, REQUEST_CODE_ENABLE_NOTIFICATION);
        } else
            startActivity(i);

    }

    @Override
    public void setScrollableProgramInfoCard(TextView descriptionText) {
        // A touch on the list lets the parent intercept again, so the list scrolls normally. A
        // touch on the description stops the parent from intercepting, so the text can scroll by
        // itself. Both listeners return false, so the events keep their normal handling.
        episodeRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionText.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });

        descriptionText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                descriptionText.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    @Override
    public void onNetworkConnectivityChanged(boolean isConnected) {
        episodesAdapter.updateConnection(isConnected);
    }

    @Override
    public void onLoadingStateChanged(boolean loading) {
        episodesAdapter.setLoadingFlag(loading);
    }

    @Override
    public void onProgramDataUpdated() {
        episodesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onEpisodeDataUpdated(int position) {
        // offset by the two header items above the episode list
        episodesAdapter.notifyItemChanged(position + 2);
    }

    @Override
    public void onEpisodeDeleted(Episode episode) {
        // The whole list is refreshed because the removal can shift every later row.
        episodesAdapter.notifyDataSetChanged();
    }

    /**
     * This is an Otto subscriber. The playback state goes to the adapter, and if no player service
     * is held yet, binding is started again.
     */
    @Subscribe
    public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
        //update equalizer view:
        updateEqualizerUi(event);
        Episode currentEpisode = event.getCurrentEpisode();
        boolean isPlaying = event.isPlaying();
        boolean isAlive = event.isAlive();
        episodesAdapter.updatePlayingEpisode(currentEpisode, isPlaying, isAlive);
        if (playerService == null) {
            bindPlayerService();
        }
    }

    @Subscribe
    public void onNewEpisodeRetrievedEvent(NewEpisodesRetrievedEvent event) {
        // Each newly retrieved batch triggers a fresh unseen check, whose result comes back
        // through onDetectUnseenEpisodes.
        presenter.checkForUnseenEpisodes();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        super.onServiceDisconnected(componentName);
        // The base handling runs first; then the adapter is told the service is gone so its rows
        // can reflect that.
        episodesAdapter.updateIsServiceDisconnected(true);
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        super.onServiceConnected(componentName, iBinder);
        // This mirrors onServiceDisconnected and clears the adapter's disconnected flag once the
        // base class has handled the connection.
        episodesAdapter.updateIsServiceDisconnected(false);
    }
}
