/*
 * Runs the home screen, which swaps the Listen, Saved and History fragments in one container and
 * opens a slide-in menu dialog. Menu choices arrive in onItemSelected, which closes the menu and
 * then swaps a fragment, starts another activity or opens the donation page. Playback questions
 * from the fragments are answered from the player service the base activity holds. Playback status
 * events from the event bus refresh the equalizer and the Listen fragment's tile, which is found
 * by the tag showScreen gave it.
 */
package org.dalneto.android.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import org.dalneto.android.R;
import org.dalneto.android.ToolbarHost;
import org.dalneto.android.adapters.WnycMenuAdapter;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.animations.MenuAnimation;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.callbacks.InternetConnectionListener;
import org.dalneto.android.callbacks.LiveStreamPlaybackCallback;
import org.dalneto.android.callbacks.NavigationItemSelectedCallback;
import org.dalneto.android.callbacks.ProgramCallback;
import org.dalneto.android.callbacks.ViewScheduleCallback;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.fragments.HistoryFragment;
import org.dalneto.android.fragments.ListenFragment;
import org.dalneto.android.fragments.SavedEpisodesFragment;
import org.dalneto.android.models.LiveStream;
import org.dalneto.android.models.Program;
import org.dalneto.android.models.WnycNavItem;
import org.dalneto.android.services.AudioPlayerService;

/**
 * The home screen: hosts the Listen, Saved and History screens and opens the menu.
 */
public class HomeActivity extends BaseEqualizerActivity implements ProgramCallback, LiveStreamPlaybackCallback,
        ViewScheduleCallback, InternetConnectionListener, ToolbarHost, NavigationItemSelectedCallback {

    /**
     * Opened with a view intent, so whatever app handles web links shows the page.
     */
    private static final String DONATE_URL = "https://pledge.donate.example/donate/app-main-mobile/onestep/?utm_medium=app&utm_source=android&utm_content=radio&utm_campaign=radio_donate";

    @BindView(R.id.toolbar_bottom_rule)
    View toolbarBottomRule;

    /**
     * The menu dialog and its views are set by openMenu and reused by closeMenu, so closeMenu
     * works only after the menu has been opened once.
     */
    private Dialog menuDialog;
    private View menuRootView;
    private ListView navItemListView;
    private RelativeLayout cancelView;

    @Override
    protected int getContentView() {
        return R.layout.activity_home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the fragment manager restores the shown fragment itself, and replacing
        // it here would throw that screen away and always go back to Listen.
        if (savedInstanceState == null) {
            showScreen(new ListenFragment(), ListenFragment.TAG);
        }
    }

    private void showScreen(Fragment fragment, String tag) {
        // replace removes whatever fragment the container holds, so only one screen is present,
        // and its tag is what playbackStatusEvent looks up.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, tag).commit();
    }

    @OnClick(R.id.home_image_view)
    public void openMenu() {
        analyticsLogger.logOpenMenu(getWNYCAnalyticsScreenName());
        // A new dialog and adapter are built on each open, so nothing from a previous menu is
        // kept.
        menuDialog = new Dialog(this, R.style.MenuDialog);
        menuDialog.setContentView(R.layout.dialog_menu);
        menuRootView = menuDialog.findViewById(R.id.menu_background);
        navItemListView = menuDialog.findViewById(R.id.nav_item_list_view);
        cancelView = menuDialog.findViewById(R.id.cancel_view);
        cancelView.setOnClickListener(v -> closeMenu());
        menuDialog.show();
        MenuAnimation.openMenuAnimation(this, menuRootView, navItemListView, cancelView,
                new WnycMenuAdapter(this, getResources().getStringArray(R.array.nav_items), this));
    }

    private void closeMenu() {
        MenuAnimation.closeMenuAnimation(menuDialog, menuRootView, navItemListView, cancelView);
    }

    @Override
    public void onItemSelected(WnycNavItem item) {
        // The menu closes for every selection, including a null item, before anything else
        // happens.
        closeMenu();
        if (item == null) {
            return;
        }
        analyticsLogger.logMenuItemClicked(item.getUiName(this));
        switch (item) {
            case HOME:
                showScreen(new ListenFragment(), ListenFragment.TAG);
                break;
            case SAVED:
                showScreen(new SavedEpisodesFragment(), SavedEpisodesFragment.TAG);
                break;
            case HISTORY:
                showScreen(new HistoryFragment(), HistoryFragment.TAG);
                break;
            case SETTINGS:
                startActivity(new Intent(this, AboutWnycActivity.class));
                break;
            case DONATE:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(DONATE_URL)));
                break;
            default:
        }
    }

    @Override
    public void showProgram(Program program, ImageView sharedImageView) {
        analyticsLogger.logShowClicked(program);
        Intent intent = new Intent(this, ProgramActivity.class);
        intent.putExtra("program", program);
        startActivity(intent);
    }

    @Override
    public LiveStream getCurrentLiveStream() {
        // The player service may not be bound yet. In that case there is no current stream, and
        // the flag queries below answer false.
        return playerService != null ? playerService.getLiveStream() : null;
    }

    @Override
    public boolean isPlayerPlaying() {
        return playerService != null && playerService.isPlayerPlaying();
    }

    @Override
    public boolean isLiveStream() {
        return playerService != null && playerService.isLiveStream();
    }

    /**
     * Pauses or resumes the stream the player service is playing, or starts the player service
     * on another stream as the player screen does.
     */
    @Override
    public void onPlayPauseButtonClicked(LiveStream liveStream) {
        // Only a tap on the stream the live player already holds toggles it through a play/pause
        // event. For example, a tap on another station, or a tap while an on-demand episode plays,
        // falls through and starts the service with the tapped stream.
        if (playerService != null && playerService.isPlayerAlive() && playerService.isLiveStream()
                && LiveStream.isSameLiveStream(liveStream, playerService.getLiveStream())) {
            WnycApplication.BUS.post(new OttoEvent.PlayPauseEvent());
            return;
        }
        Intent intent = new Intent(getApplicationContext(), AudioPlayerService.class);
        // The extra carries the LiveStream object itself under this key.
        intent.putExtra("liveStreamUrl", liveStream);
        startService(intent);
    }

    @Override
    public void onNoInternetConnection() {
        noInternetSnackbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClickGoToSavedEpisodes() {
        showScreen(new SavedEpisodesFragment(), SavedEpisodesFragment.TAG);
    }

    @Override
    public View getToolbarBottomRule() {
        return toolbarBottomRule;
    }

    /**
     * Called by the event bus for each playback status event once the activity is registered with
     * it.
     */
    @Subscribe
    public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent event) {
        updateEqualizerUi(event);
        // The lookup returns null when another screen fills the container, and then only the
        // equalizer updates.
        ListenFragment listenFragment = (ListenFragment) getSupportFragmentManager().findFragmentByTag(ListenFragment.TAG);
        if (listenFragment != null) {
            // The live stream is passed only when no on-demand episode is current. While an
            // episode plays the tile gets null, so it does not show that playback as its own
            // stream's.
            listenFragment.updateTile(event.getCurrentEpisode() == null ? event.getLiveStream() : null,
                    event.isPlaying(), event.isAlive());
        }
    }

    @Override
    public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
        return AnalyticsKeys.ScreenName.HOME;
    }

    @Override
    public String getWNYCAnalyticsScreenName() {
        // The name sent with the menu-open log in openMenu.
        return "Android Home Screen";
    }
}
