/*
 * Binds the views of one episode row to the fields of an EpisodesAdapter.EpisodeItemViewHolder and
 * attaches three click handlers; unbind undoes both. The constructor looks up each view by id
 * under the given root and assigns it to the holder. For the three clickable views, it also keeps
 * the raw View in a private field so unbind can detach the listener later. Each binding object
 * serves one holder once: unbind clears the target, and a second call throws.
 */
package org.dalneto.android.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import org.dalneto.android.R;
import org.dalneto.android.views.WnycEqualizerView;

public class EpisodesAdapter$EpisodeItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being populated; unbind sets this to null, which is how a repeated unbind is detected.
   */
  private EpisodesAdapter.EpisodeItemViewHolder target;

  /**
   * This field and the next two keep the clickable views so unbind can remove their listeners,
   * because the holder's own fields are nulled before that step.
   */
  private View view2131296581;

  private View view2131296573;

  private View view2131296772;

  @UiThread
  public EpisodesAdapter$EpisodeItemViewHolder_ViewBinding(final EpisodesAdapter.EpisodeItemViewHolder target,
      View source) {
    this.target = target;

    // Reused for the three views that need both a holder field and a listener, since the listener
    // goes on the View returned by findRequiredView.
    View view;
    // Each lookup searches under source and throws if the id is missing or the view is not of the
    // requested class, so a layout without one of these ids fails at bind time.
    target.equalizerViewIndicator = Utils.findRequiredViewAsType(source, R.id.equalizer_view_indicator, "field 'equalizerViewIndicator'", WnycEqualizerView.class);
    target.airDateTextView = Utils.findRequiredViewAsType(source, R.id.air_date_text_view, "field 'airDateTextView'", TextView.class);
    target.episodeTitleTextView = Utils.findRequiredViewAsType(source, R.id.episode_title_in_list, "field 'episodeTitleTextView'", TextView.class);
    target.recentListenedTextView = Utils.findRequiredViewAsType(source, R.id.recent_listened_text_view, "field 'recentListenedTextView'", TextView.class);
    target.recentListenedVerticalView = Utils.findRequiredView(source, R.id.recent_listened_vertical_view, "field 'recentListenedVerticalView'");
    target.dividerView = Utils.findRequiredView(source, R.id.divider, "field 'dividerView'");
    target.smallDividerView = Utils.findRequiredView(source, R.id.small_divider, "field 'smallDividerView'");
    target.lengthTextView = Utils.findRequiredViewAsType(source, R.id.length_text_view, "field 'lengthTextView'", TextView.class);
    // The description names both the field and the handler, so a failed lookup reports which
    // binding needed the view.
    view = Utils.findRequiredView(source, R.id.more_info_text_view, "field 'moreInfoTextView' and method 'onMoreInfoClicked'");
    target.moreInfoTextView = Utils.castView(view, R.id.more_info_text_view, "field 'moreInfoTextView'", TextView.class);
    view2131296581 = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still being
    // debounced, so a rapid double tap reaches onMoreInfoClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMoreInfoClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.episode_item_view, "field 'episodeItemView' and method 'onItemClicked'");
    // The row root is stored as a plain View with no cast.
    target.episodeItemView = view;
    view2131296573 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemClicked();
      }
    });
    target.episodeListenedIndicator = Utils.findRequiredView(source, R.id.episode_listen_indicator, "field 'episodeListenedIndicator'");
    view = Utils.findRequiredView(source, R.id.save_status_image_button, "field 'saveStatusImageButton' and method 'onSaveStatusClicked'");
    target.saveStatusImageButton = Utils.castView(view, R.id.save_status_image_button, "field 'saveStatusImageButton'", ImageButton.class);
    view2131296772 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Unlike the other two handlers, this one passes the clicked view on to the holder.
        target.onSaveStatusClicked(p0);
      }
    });
    target.newEpisodeIndicator = Utils.findRequiredView(source, R.id.episode_row_new_episode_indicator, "field 'newEpisodeIndicator'");
    target.airDateContainer = Utils.findRequiredViewAsType(source, R.id.air_date_text_container, "field 'airDateContainer'", FrameLayout.class);
    target.episodeDetailContainer = Utils.findRequiredViewAsType(source, R.id.episode_detail_container, "field 'episodeDetailContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpisodesAdapter.EpisodeItemViewHolder target = this.target;
    // Clearing target before any other work means a later call always hits this check, even if
    // something below throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.equalizerViewIndicator = null;
    target.airDateTextView = null;
    target.episodeTitleTextView = null;
    target.recentListenedTextView = null;
    target.recentListenedVerticalView = null;
    target.dividerView = null;
    target.smallDividerView = null;
    target.lengthTextView = null;
    target.moreInfoTextView = null;
    target.episodeItemView = null;
    target.episodeListenedIndicator = null;
    target.saveStatusImageButton = null;
    target.newEpisodeIndicator = null;
    target.airDateContainer = null;
    target.episodeDetailContainer = null;

    // Removing the listeners through the saved views releases the anonymous listeners, each of
    // which references target.
    view2131296581.setOnClickListener(null);
    view2131296581 = null;
    view2131296573.setOnClickListener(null);
    view2131296573 = null;
    view2131296772.setOnClickListener(null);
    view2131296772 = null;
  }
}
