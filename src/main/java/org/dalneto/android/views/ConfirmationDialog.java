/*
 * Dialog fragment that shows a title and body from string resources with one visible positive
 * button. Its factory stores the host tag and the resource ids in the fragment arguments, which
 * onCreateView reads. The DialogHost listener is not in the arguments and must be set with setHost
 * after creation. A button click reports to the host, if one is set, with the stored tag, then
 * dismisses the dialog.
 */
package org.dalneto.android.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.dalneto.android.R;

/** Title, body and buttons; the buttons are reported to the host with the host tag given. */
public class ConfirmationDialog extends DialogFragment {

    /**
     * Receives button presses; the host string lets one receiver tell several dialogs apart.
     */
    public interface DialogHost {
        void onPositiveAction(@Nullable ConfirmationDialog dialog, @Nullable String host);

        void onNegativeAction(@Nullable ConfirmationDialog dialog, @Nullable String host);
    }

    /**
     * Keys into the arguments bundle, which the fragment framework keeps when it recreates the
     * dialog.
     */
    private static final String ARG_HOST = "host";
    private static final String ARG_TITLE = "title";
    private static final String ARG_BODY = "body";

    @BindView(R.id.title) TextView titleView;
    @BindView(R.id.body) TextView bodyView;
    @BindView(R.id.negative_button) Button negativeActionButton;

    /**
     * Kept only in this field, so a recreated dialog has no host until setHost is called again,
     * and its clicks only dismiss.
     */
    private DialogHost host;

    /** A dialog with only the positive action. */
    public static ConfirmationDialog newSingleActionInstance(@Nullable String host, @StringRes int titleResId,
                                                             @StringRes int bodyResId) {
        Bundle args = new Bundle();
        args.putString(ARG_HOST, host);
        args.putInt(ARG_TITLE, titleResId);
        args.putInt(ARG_BODY, bodyResId);
        ConfirmationDialog dialog = new ConfirmationDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setHost(DialogHost host) {
        this.host = host;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_confirmation, container, false);
        ButterKnife.bind(this, view);
        // getInt relies on the factory having set both resource ids.
        titleView.setText(getArguments().getInt(ARG_TITLE));
        bodyView.setText(getArguments().getInt(ARG_BODY));
        // only single-action dialogs are made
        negativeActionButton.setVisibility(View.GONE);
        return view;
    }

    @OnClick(R.id.positive_button)
    void onPositiveAction() {
        // With no host set, the click only dismisses the dialog.
        if (host != null) {
            host.onPositiveAction(this, getArguments().getString(ARG_HOST));
        }
        dismiss();
    }

    @OnClick(R.id.negative_button)
    void onNegativeAction() {
        if (host != null) {
            host.onNegativeAction(this, getArguments().getString(ARG_HOST));
        }
        dismiss();
    }
}
