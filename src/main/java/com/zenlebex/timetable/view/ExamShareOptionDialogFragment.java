/*
 * Shows a dialog with three buttons: share an exam with location, share it without location, or
 * cancel. onCreateDialog inflates the layout and lets ButterKnife attach the click listeners,
 * which call back into the public methods here. A share choice dismisses the dialog, then reports
 * a type code to the listener set through setOnShareListener, if one is set.
 */
package com.zenlebex.timetable.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.blueware.agent.android.api.v2.TraceFieldInterface;
import com.blueware.agent.android.background.ApplicationStateMonitor;
import com.blueware.agent.android.instrumentation.Instrumented;
import com.zenlebex.youjia.R;

@Instrumented
public class ExamShareOptionDialogFragment extends DialogFragment implements TraceFieldInterface {

    private OnShareListener mListener;

    public void onCancel() {
        dismiss();
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // A null root is passed because the dialog, not a parent view, hosts this layout.
        View v = inflater.inflate(R.layout.exam_share_options, null);
        // Bind the click handlers and set the layout for the dialog
        ButterKnife.inject(this, v);
        builder.setView(v);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reports the start to the application state monitor; onStop reports the matching stop.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();

        ApplicationStateMonitor.getInstance().activityStopped();
    }

    public void setOnShareListener(OnShareListener l) {
        mListener = l;
    }

    public void shareWithLocation() {
        dismiss();
        if (mListener != null) {
            // Type 1 means with location; shareWithoutLocation reports 2.
            mListener.onShare(1);
        }
    }

    public void shareWithoutLocation() {
        dismiss();
        if (mListener != null) {
            mListener.onShare(2);
        }
    }

    public interface OnShareListener {
        void onShare(int shareType);
    }
}
