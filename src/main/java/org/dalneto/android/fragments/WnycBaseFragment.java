package org.dalneto.android.fragments;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.dalneto.android.R;
import org.dalneto.android.analytics.AnalyticsManager;
import org.dalneto.android.analytics.AnalyticsScreen;
import org.dalneto.android.utils.WnycSharedPreferences;

public abstract class WnycBaseFragment extends Fragment {

	protected WnycSharedPreferences sharedPreferences;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		sharedPreferences = WnycSharedPreferences.getInstance(context);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this instanceof AnalyticsScreen) {
			AnalyticsManager.setScreenName(((AnalyticsScreen) this).getAnalyticsScreenName());
		}
	}

	/** Shows the title in the host's toolbar in place of the station logo. */
	protected void setTitle(int titleResId) {
		TextView toolbarTitle = getActivity().findViewById(R.id.toolbar_title);
		toolbarTitle.setText(titleResId);
		toolbarTitle.setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.toobar_wnyc_logo).setVisibility(View.GONE);
	}

	/** Shows the station logo in the host's toolbar in place of a title. */
	protected void setImageLogo() {
		getActivity().findViewById(R.id.toolbar_title).setVisibility(View.GONE);
		getActivity().findViewById(R.id.toobar_wnyc_logo).setVisibility(View.VISIBLE);
	}
}
