/*
 * Gives subclasses a presenter field that is filled in onCreate after the base class's onCreate
 * has run, so the presenter exists before onCreateView.
 */
package org.dalneto.android.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.dalneto.android.presenters.PresenterConfiguration;

/** Fragment with a presenter, made when the fragment is created. */
public abstract class WnycBaseMvpFragment<P> extends WnycBaseFragment {

	protected P presenter;

	/**
	 * Called once per onCreate with a new PresenterConfiguration, and must not return null.
	 */
	@NonNull
	public abstract P createPresenter(PresenterConfiguration presenterConfiguration);

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		presenter = createPresenter(new PresenterConfiguration());
	}
}
