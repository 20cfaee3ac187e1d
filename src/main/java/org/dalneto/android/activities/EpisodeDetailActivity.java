/*
 * Shows one episode, passed in the Intent extra "episode", with its metadata, description and
 * play, save and share buttons. onCreate reads the episode and makes the toolbar transparent. It
 * then plays the entry animations and registers a scroll listener that fades the toolbar in or out
 * as the play button crosses the toolbar's bottom edge, and finally fills the views. Otto playback
 * events switch the play button between play and pause. The save button toggles the saved state,
 * and removing downloaded content goes through DeleteEpisodeDelegate, whose callback refreshes the
 * icon. Pressing back returns the episode id as the activity result.
 */
package org.dalneto.android.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;

import java.util.List;

import org.dalneto.android.BackgroundAlphaAnimation;
import org.dalneto.android.DeleteEpisodeDelegate;
import org.dalneto.android.PlaybackQueueManager;
import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsCmsIdScreen;
import org.dalneto.android.analytics.AnalyticsKeys;
import org.dalneto.android.application.WnycApplication;
import org.dalneto.android.events.OttoEvent;
import org.dalneto.android.models.DownloadStatus;
import org.dalneto.android.models.Episode;
import org.dalneto.android.models.Program;
import org.dalneto.android.utils.DateUtils;
import org.dalneto.android.utils.WnycUtils;

public class EpisodeDetailActivity extends BaseEqualizerActivity implements DeleteEpisodeDelegate.Callback, AnalyticsCmsIdScreen {

	/**
	 * Regex matching opening img tags that carry a class attribute; configureViews strips these
	 * from the body before the HTML is rendered.
	 */
	private final static String IMAGE_STRING_TO_REMOVE = "<img class[^>]*>";
    private final static String EMPTY = "";

	@BindView(R.id.toolbar)
	Toolbar toolbar;
	@BindView(R.id.toolbar_title)
	TextView toolbarTitle;
	@BindView(R.id.toolbar_gradient)
	View gradient;
	@BindView(R.id.toolbar_wrapper)
	RelativeLayout toolbarWrapper;
	@BindView(R.id.back_button)
	ImageView backButton;
	@BindView(R.id.top_image_view)
	ImageView topImageView;
	@BindView(R.id.bottom_view)
	LinearLayout bottomView;
	@BindView(R.id.episode_title)
	TextView episodeTitleTextView;
	@BindView(R.id.authors_text_view)
	TextView authorsTextView;
	@BindView(R.id.vertical_view)
	View verticalView;
	@BindView(R.id.length_text_view)
	TextView lengthTextView;
	@BindView(R.id.air_date_text_view)
	TextView airDateTextView;
	@BindView(R.id.recent_listened_text_view)
	TextView recentListenedTextView;
	@BindView(R.id.save_status_image_button)
	ImageButton saveStatusImageButton;
	@BindView(R.id.play_image_view)
	ImageView playImageView;
	@BindView(R.id.description_text_view)
	TextView descriptionTextView;
	@BindView(R.id.details_scroll_view)
	ScrollView scrollView;
	@BindView(R.id.after_single_author_vertical_view)
	View afterSingleAuthorVerticalView;
	@BindView(R.id.single_author_text_view)
	TextView singleAuthorTextView;

	private DeleteEpisodeDelegate deleteEpisodeDelegate;
	private Program program;
	private Episode episode;
	/**
	 * Play button's top relative to the toolbar's bottom at the last scroll event; it starts at 1
	 * so the first sign change can be detected.
	 */
	private int previousTop = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		equalizerView.setVisibility(View.INVISIBLE);

		deleteEpisodeDelegate = new DeleteEpisodeDelegate(this, this);

		// The episode Parcelable is required; without it the activity closes before any view is
		// filled.
		episode = getIntent().getExtras().getParcelable("episode");
		if (episode == null) {
			finish();
			return;
		}
		program = episode.getProgram();

		setSupportActionBar(toolbar);
		setupToolbar();

		// clear the pending transition
		overridePendingTransition(0, 0);

		startAnimation();

		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {
					@Override
					public void onScrollChanged() {

						final int[] location = new int[2];
						playImageView.getLocationInWindow(location);

						int statusBarHeight = 0;
						int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

						if (resourceId > 0) {
							statusBarHeight = getResources().getDimensionPixelSize(resourceId);
						}

						// Window y of the play button minus the status bar and action bar heights,
						// so the value turns negative once the button scrolls under the toolbar.
						final int playImageViewTop = location[1] - (statusBarHeight + getSupportActionBar().getHeight());

						// A product of zero or less means the sign changed: for example,
						// previousTop 12 and new top -3 give -36, and since -3 < 12 the toolbar
						// fades in; going back from -3 to 5 gives -15 and it fades out.
						if (previousTop * playImageViewTop <= 0) {
							startAlphaAnimation(playImageViewTop < previousTop);
						}
						previousTop = playImageViewTop;
					}
				});

		configureViews();
	}

	@Override
	public void onStart() {
		toolbar.setVisibility(View.VISIBLE);
		super.onStart();
	}

    /**
     *    Below are 4 possible cases and respective return values for author List:
     *
     *    0: empty string
     *    1: "By Author1"
     *    2: "By Author1 and Author2"
     *    3+: "By Author1, Author2, and Author3"
     */
    @NonNull
    private String getFormattedAuthorsString(List<String> authorsList) {
        String authorsString;
        if (authorsList == null || authorsList.size() == 0) {
            authorsString = EMPTY;
        }
        else if (authorsList.size() <= 2) {
            authorsString = "By " + TextUtils.join(" and ", authorsList);
        } else {
            // take last author out of list of authors
            String lastAuthor = authorsList.remove(authorsList.size() - 1);
            // "By author1, author2, and author3" string, with Oxford Comma
            authorsString = "By " + TextUtils.join(", ", authorsList) + ", and " + lastAuthor;
        }

        return authorsString;
    }

	/**
	 * Separator visibility tracks whether an item precedes each field: authorSet becomes true only
	 * for a single author or a shown length. A separator is made visible only when such an item
	 * comes before it.
	 */
	private void configureViews() {
		setBackgroundImage();
		afterSingleAuthorVerticalView.setVisibility(View.GONE);
		verticalView.setVisibility(View.GONE);

		boolean authorSet = false;

		List<String> authors = episode.getEpisodeAttributes().getAuthorsAsArray();

		// One author goes to singleAuthorTextView and counts as a preceding item; several authors
		// go to authorsTextView and do not set authorSet.
		if (authors != null && authors.size() != 0) {
			if (authors.size() == 1) {
				authorsTextView.setVisibility(View.GONE);
                singleAuthorTextView.setText(getFormattedAuthorsString(authors));
				authorSet = true;
			} else {
				singleAuthorTextView.setVisibility(View.GONE);
				authorsTextView.setText(getFormattedAuthorsString(authors));
			}
		}
		else {
			authorsTextView.setVisibility(View.GONE);
			singleAuthorTextView.setVisibility(View.GONE);
		}

		// Duration is split into minutes and seconds, so 125 gives 2 and 5 before formatting.
		String minutes = WnycUtils.formatDigitString(episode.getEpisodeAttributes().getDuration() / 60);
		String seconds = WnycUtils.formatDigitString(episode.getEpisodeAttributes().getDuration() % 60);

		// When both parts format as "00" the length view is hidden and no separator is added after
		// the author.
		if (minutes.equals("00") && seconds.equals("00")) {
			lengthTextView.setVisibility(View.GONE);
		} else {
			if (authorSet) {
				afterSingleAuthorVerticalView.setVisibility(View.VISIBLE);
			}
			lengthTextView.setText(minutes + ":" + seconds);
			authorSet = true;
		}

		episodeTitleTextView.setText(Html.fromHtml(episode.getEpisodeAttributes().getTitle()));
		// The news date is parsed with the ISO-like pattern and shown as, for example, "Mar 4,
		// 2015".
		airDateTextView.setText(DateUtils.formatDateString(episode.getEpisodeAttributes().getNewsDate(),
				"yyyy-MM-dd'T'HH:mm:ss", "MMM d, yyyy"));
		descriptionTextView.setText(
				Html.fromHtml(episode.getEpisodeAttributes().getBody().replaceAll(IMAGE_STRING_TO_REMOVE, "")));
		// LinkMovementMethod makes links in the rendered description tappable.
		descriptionTextView.setMovementMethod(LinkMovementMethod.getInstance());
		setImageStatusOfSaveButton();
		// A last-listen time of 0 means the episode was never listened to, so the recent-listened
		// text is left unset.
		if (episode.getLastListenMillis() != 0) {
			if (authorSet) {
				verticalView.setVisibility(View.VISIBLE);
			}
			recentListenedTextView.setText(DateUtils.getDaysAgoListenEpisode(this, episode.getLastListenMillis()));
		}
	}

	private void setupToolbar() {
		// Make toolbar background fully transparent
		toolbar.setContentInsetsAbsolute(0, 0);
		toolbar.getBackground().setAlpha(0);
		gradient.getBackground().setAlpha(0);
		backButton.setVisibility(View.VISIBLE);

		View wnycHeaderLogoView = toolbar.findViewById(R.id.home_image_view);
		wnycHeaderLogoView.setVisibility(View.GONE);

		View wnycHeaderView = toolbar.findViewById(R.id.toolbar_header);
		wnycHeaderView.setVisibility(View.GONE);

		toolbarTitle.setText(episode.getProgramTitle().toUpperCase());
		toolbarTitle.setTextColor(getResources().getColor(R.color.transparent));
		backButton.setColorFilter(getResources().getColor(R.color.white));
	}

	private void startAlphaAnimation(boolean fadeIn) {
		// Animates background alpha between 0 and 254 on the toolbar wrapper, title and back
		// button.
		BackgroundAlphaAnimation animation = new BackgroundAlphaAnimation(
				fadeIn ? 0 : 254, fadeIn ? 254 : 0,
				toolbarWrapper, toolbarTitle,
				toolbar.findViewById(R.id.back_button), getResources()
				.getDrawable(R.drawable.ic_back));

		animation.setDuration(250);
		// setFillAfter keeps the final alpha after the 250 ms run, so the toolbar stays faded in
		// or out.
		animation.setFillAfter(true);
		toolbar.startAnimation(animation);
	}

	/**
	 * The bottom panel slides in over 200 ms. Only when that ends does the play button fade in,
	 * and it becomes VISIBLE after its fade finishes.
	 */
	private void startAnimation() {
		Animation bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		bottomUp.setDuration(200);
		bottomUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				bottomView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				bottomView.setVisibility(View.VISIBLE);

				Animation playImageAnimation = AnimationUtils.loadAnimation(EpisodeDetailActivity.this, R.anim.fade_in);
				playImageAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						playImageView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

				playImageView.startAnimation(playImageAnimation);
			}
		});

		bottomView.startAnimation(bottomUp);
	}

	public void setBackgroundImage() {
		WnycUtils.setWallpaperImage(this, program, topImageView);
	}

	/**
	 * Hands the episode id back to the caller with RESULT_OK.
	 */
	private void setResult() {
		Intent data = new Intent();
		data.putExtra("episodeId", episode.getId());
		setResult(Activity.RESULT_OK, data);
	}

	@Override
	public void onBackPressed() {
		setResult();
		finish();
	}

	@Override
	public void onStop() {
		toolbar.setVisibility(View.GONE);
		super.onStop();
	}

	@Override
	public void onEpisodeDeleted(Episode deletedEpisode) {
		setImageStatusOfSaveButton();
	}

	@Subscribe
	public void playbackStatusEvent(OttoEvent.PlaybackStatusEvent playbackStatusEvent) {
		updateEqualizerUi(playbackStatusEvent);

		boolean isCurrentPlayer = false;
		Episode currentEpisode = playbackStatusEvent.getCurrentEpisode();
		if (playbackStatusEvent.isPlaying() && currentEpisode != null) {
			isCurrentPlayer = episode.getId().equals(currentEpisode.getId());
		}

		playImageView.setImageResource(isCurrentPlayer ? R.drawable.btn_home_pause_black : R.drawable.ic_btn_home_play_dark);

		// The first event after the service is lost triggers a rebind, so later clicks can query
		// playerService.
		if (playerService == null) {
			bindPlayerService();
		}
	}

	@OnClick(R.id.detail_play_button)
	void playOnDemandEpisode() {
		// If this episode is already playing, a PlayPauseEvent toggles it. Otherwise the queue is
		// cleared and StreamingActivity starts this episode on demand.
		if (playerService != null && playerService.isCurrentlyPlayingEpisode(episode.getId())) {
			WnycApplication.BUS.post(new OttoEvent.PlayPauseEvent());
		} else {
			String screenToTrack = getWNYCAnalyticsScreenName();

			analyticsLogger.logPlayedOnDemand(screenToTrack, episode);

			PlaybackQueueManager.getInstance().clearEpisodeQueue();
			Intent intent = new Intent(this, StreamingActivity.class);
			intent.putExtra("isOnDemandProgram", true);
			intent.putExtra("program", program);
			intent.putExtra("episode", episode);
			startActivity(intent);
		}
	}

	@OnClick(R.id.save_status_image_button)
	public void setStatusOfSaveImageButton() {
		// isSaved holds the target state, the opposite of the current one.
		boolean isSaved = !episode.isSaved();
		int toastMessage = R.string.saved_episode_toast;
		if (!isSaved) {
			// An episode that exists only remotely can be unsaved directly. Any other download
			// status opens the delete dialog instead, and onEpisodeDeleted then updates the icon.
			if (episode.getDownloadStatus() == DownloadStatus.REMOTE_ONLY) {
				toastMessage = R.string.unsaved_episode_toast;
			} else {
				deleteEpisodeDelegate.showDeleteSavedContentDialog(episode);
				return;
			}
		}else{
			analyticsLogger.logAddStory("Android Story Screen", episode);
		}

		// The new state is persisted before the toast and the icon refresh, so the icon reads the
		// updated value.
		episode.setSaved(isSaved, this);
		episode.update(this);
		deleteEpisodeDelegate.showToast(toastMessage);
		setImageStatusOfSaveButton();
	}

	public void setImageStatusOfSaveButton() {
		int imageId = episode.isSaved() ? R.drawable.btn_episodecell_saved : R.drawable.btn_episodecell_save;
		saveStatusImageButton.setImageResource(imageId);
	}

	@OnClick(R.id.share_image_view)
	public void shareEpisode() {
		analyticsLogger.logShareStory("Android Story Screen", episode);

		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		// The share text is built from the episode title and URL through a string resource with
		// two arguments.
		String shareText = getResources().getString(R.string.share_string_on_demand,
				episode.getEpisodeAttributes().getTitle(),
				episode.getEpisodeAttributes().getEpisodeUrl());
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		startActivity(Intent.createChooser(sharingIntent, this.getResources().getString(R.string.share_via)));
	}

	@Override protected int getContentView() {
		return R.layout.activity_episode_detail;
	}

	@Override public AnalyticsKeys.ScreenName getAnalyticsScreenName() {
		return AnalyticsKeys.ScreenName.EPISODE;
	}

	@Override public String getWNYCAnalyticsScreenName() {
		return "Android Story Screen";
	}

	@Override public void onServiceDisconnected(ComponentName name) {
		super.onServiceDisconnected(name);

		playImageView.setImageResource(R.drawable.ic_btn_home_play_dark);
	}

    @Override
    public Integer getCmsId() {
        // Episode ids that are not numeric, such as "abc", make parseInt throw, and null is
        // returned as the CMS id.
        try {
            return Integer.parseInt(episode.getId());
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getItemType() {
        return episode.getType();
    }
}
