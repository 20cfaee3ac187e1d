/*
 * Wires the episode detail screen's views and click handlers into its activity. The constructor
 * looks up each view by id in the source view and assigns it to the activity's field, then
 * attaches debouncing listeners that call the activity's save, play and share methods. unbind
 * reverses this by nulling the fields and detaching the listeners before letting the base binding
 * clear its own. The base binding runs first, so its views are bound before these.
 */
package org.dalneto.android.activities;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;

public class EpisodeDetailActivity_ViewBinding extends BaseEqualizerActivity_ViewBinding {
  /**
   * Cleared by unbind, where a null value marks the binding as already released.
   */
  private EpisodeDetailActivity target;

  /**
   * The three clickable views are kept only so unbind can remove their listeners.
   */
  private View saveClickView;

  private View playClickView;

  private View shareClickView;

  @UiThread
  public EpisodeDetailActivity_ViewBinding(EpisodeDetailActivity target) {
    // When only the activity is given, views are looked up in its window's decor view, which holds
    // the whole inflated layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EpisodeDetailActivity_ViewBinding(final EpisodeDetailActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup throws if the id is absent from the layout or the view has another
    // type, so a layout change fails here at bind time rather than leaving a null field for later.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.gradient = Utils.findRequiredView(source, R.id.toolbar_gradient, "field 'gradient'");
    target.toolbarWrapper = Utils.findRequiredViewAsType(source, R.id.toolbar_wrapper, "field 'toolbarWrapper'", RelativeLayout.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.back_button, "field 'backButton'", ImageView.class);
    target.topImageView = Utils.findRequiredViewAsType(source, R.id.top_image_view, "field 'topImageView'", ImageView.class);
    target.bottomView = Utils.findRequiredViewAsType(source, R.id.bottom_view, "field 'bottomView'", LinearLayout.class);
    target.episodeTitleTextView = Utils.findRequiredViewAsType(source, R.id.episode_title, "field 'episodeTitleTextView'", TextView.class);
    target.authorsTextView = Utils.findRequiredViewAsType(source, R.id.authors_text_view, "field 'authorsTextView'", TextView.class);
    target.verticalView = Utils.findRequiredView(source, R.id.vertical_view, "field 'verticalView'");
    target.lengthTextView = Utils.findRequiredViewAsType(source, R.id.length_text_view, "field 'lengthTextView'", TextView.class);
    target.airDateTextView = Utils.findRequiredViewAsType(source, R.id.air_date_text_view, "field 'airDateTextView'", TextView.class);
    target.recentListenedTextView = Utils.findRequiredViewAsType(source, R.id.recent_listened_text_view, "field 'recentListenedTextView'", TextView.class);
    // The save button is both a field and a click target, so it is looked up once and then cast,
    // and the same view serves both uses.
    view = Utils.findRequiredView(source, R.id.save_status_image_button, "field 'saveStatusImageButton' and method 'setStatusOfSaveImageButton'");
    target.saveStatusImageButton = Utils.castView(view, R.id.save_status_image_button, "field 'saveStatusImageButton'", ImageButton.class);
    saveClickView = view;
    // The debouncing listener ignores a click that arrives while a previous one is still being
    // handled, so a double tap does not toggle the saved state twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setStatusOfSaveImageButton();
      }
    });
    target.playImageView = Utils.findRequiredViewAsType(source, R.id.play_image_view, "field 'playImageView'", ImageView.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description_text_view, "field 'descriptionTextView'", TextView.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.details_scroll_view, "field 'scrollView'", ScrollView.class);
    target.afterSingleAuthorVerticalView = Utils.findRequiredView(source, R.id.after_single_author_vertical_view, "field 'afterSingleAuthorVerticalView'");
    target.singleAuthorTextView = Utils.findRequiredViewAsType(source, R.id.single_author_text_view, "field 'singleAuthorTextView'", TextView.class);
    // Play and share have only click handlers and no fields on the activity.
    view = Utils.findRequiredView(source, R.id.detail_play_button, "method 'playOnDemandEpisode'");
    playClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playOnDemandEpisode();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_image_view, "method 'shareEpisode'");
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareEpisode();
      }
    });
  }

  @Override
  public void unbind() {
    EpisodeDetailActivity target = this.target;
    // A second unbind fails at once instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to views of a layout that is going away.
    target.toolbar = null;
    target.toolbarTitle = null;
    target.gradient = null;
    target.toolbarWrapper = null;
    target.backButton = null;
    target.topImageView = null;
    target.bottomView = null;
    target.episodeTitleTextView = null;
    target.authorsTextView = null;
    target.verticalView = null;
    target.lengthTextView = null;
    target.airDateTextView = null;
    target.recentListenedTextView = null;
    target.saveStatusImageButton = null;
    target.playImageView = null;
    target.descriptionTextView = null;
    target.scrollView = null;
    target.afterSingleAuthorVerticalView = null;
    target.singleAuthorTextView = null;

    // Removing the listeners keeps the views from calling back into the released activity.
    saveClickView.setOnClickListener(null);
    saveClickView = null;
    playClickView.setOnClickListener(null);
    playClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;

    // Base bindings are cleared last, the reverse of the constructor, where they were made first.
    super.unbind();
  }
}
