/*
 * The presenter is null until createPresenter returns. A new PresenterConfiguration is passed on
 * each onCreate, so a recreated activity gets a fresh presenter instead of the old one.
 */
package org.dalneto.android.activities;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.dalneto.android.presenters.PresenterConfiguration;

/** Screen with a presenter, made once the content view is bound. */
public abstract class BaseMvpActivity<P> extends BaseEqualizerActivity {

	protected P presenter;

	@NonNull
	public abstract P createPresenter(PresenterConfiguration presenterConfiguration);

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter(new PresenterConfiguration());
	}
}
