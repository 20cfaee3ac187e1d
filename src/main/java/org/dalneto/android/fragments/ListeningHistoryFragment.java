/*
 * Shows the listening history as a vertical list, and shows the nested scroll view instead when
 * there are no entries. Each resume starts a database loader. When it finishes, its entries go to
 * the adapter and the loader is destroyed, so the next resume queries the database again instead
 * of redelivering the old result. The hosting context must implement ProgramCallback, which is
 * passed to the adapter.
 */
package org.dalneto.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import org.dalneto.android.R;
import org.dalneto.android.adapters.HistoryAdapter;
import org.dalneto.android.callbacks.ProgramCallback;
import org.dalneto.android.database.loaders.ListeningHistoryLoader;
import org.dalneto.android.models.ListeningHistoryEntry;

public class ListeningHistoryFragment extends WnycBaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LISTENING_HISTORY_LOADER_ID = 0;

    @BindView(R.id.history_recycler_view)
    RecyclerView historyRecyclerView;

    @BindView(R.id.nested_scrollview)
    NestedScrollView nestedScrollView;

    private HistoryAdapter<ListeningHistoryEntry> historyAdapter;
    private ProgramCallback programCallback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement ProgramCallback fails here with a ClassCastException.
        programCallback = (ProgramCallback) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after onAttach so the adapter receives the callback. It lives as long as the
        // fragment and is reattached whenever the view is rebuilt.
        historyAdapter = new HistoryAdapter<>(getActivity(), programCallback);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_listening_history, container, false);
        ButterKnife.bind(this, rootView);



        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        historyRecyclerView.setLayoutManager(linearLayoutManager);
        historyRecyclerView.setHasFixedSize(true);

        historyRecyclerView.setAdapter(historyAdapter);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because onLoadFinished destroys the loader, this creates a new one on every resume.
        getLoaderManager().initLoader(LISTENING_HISTORY_LOADER_ID, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new ListeningHistoryLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor dataCursor) {
        // The entries come from the loader's getEntries rather than from the cursor.
        List<ListeningHistoryEntry> entries = ((ListeningHistoryLoader) loader).getEntries();
        updateEntries(entries);
        // Destroying the loader after delivery makes the next initLoader run a fresh query.
        getLoaderManager().destroyLoader(LISTENING_HISTORY_LOADER_ID);

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private void updateEntries(List<ListeningHistoryEntry> entries) {

        // A null or empty list shows the scroll view and hides the list. The adapter still
        // receives the list, including null.
        if (entries == null || entries.isEmpty()) {
            nestedScrollView.setVisibility(View.VISIBLE);
            historyRecyclerView.setVisibility(View.GONE);
        } else {
            nestedScrollView.setVisibility(View.GONE);
            historyRecyclerView.setVisibility(View.VISIBLE);
        }

        historyAdapter.updateHistoryEntries(entries);
    }
}
