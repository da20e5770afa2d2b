/*
 * Builds non-cancelable alert dialogs from a type code and a title and content map, and reports an
 * event code to the hosting activity when the dialog closes. newInstance packs the type, the map
 * and an event code into the fragment arguments, and onCreateDialog reads them back to build the
 * dialog. The button pressed decides which event code onDismiss hands to
 * AbstractBaseActivity.onDialogEvent. The last dialog built is kept in a static field for
 * isDialogShowing.
 */
package com.rentevel.ydt.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.rentevel.ydt.R;
import com.rentevel.ydt.activity.AbstractBaseActivity;

import java.util.HashMap;

public class CommonDialogFragment extends DialogFragment {

    /**
     * Type codes read by onCreateDialog: 1 gives a single OK button, 2 gives OK and cancel.
     */
    public static class DialogType {
        public static final int COMMON_DIALOG_1 = 0x01;
        public static final int COMMON_DIALOG_2 = 0x02;
    };

    /**
     * Event codes for onDialogEvent; only a type 2 dialog confirmed with OK reports one other than
     * DO_NOTHING.
     */
    public static class DialogEventType {
        public static final int DO_NOTHING = 0x00;

        public static final int DELETE_CHECKED_FRIENDS = 0x01;

        public static final int DELETE_ALL_FRIENDS = 0x02;

        public static final int DELETE_CHECKED_HISTORIES = 0x03;

        public static final int DELETE_ALL_HISTORIES = 0x04;
    };

    private static final String KEY_TYPE = "dialogType";
    private static final String KEY_PARAMS = "dialogParameter";
    private static final String KEY_EVENT = "dialogEvent";

    /**
     * Starts as DO_NOTHING, so closing a type 1 dialog, or a type 2 dialog by cancel, reports no
     * action.
     */
    private int mOnDismissEventType = DialogEventType.DO_NOTHING;
    private HashMap<String, String> mOnDismissEventParam = null;

    /**
     * Static, so it follows the most recently created dialog across every instance of this
     * fragment.
     */
    private static Dialog gCurrentDialog;

    /**
     * Values go into the arguments Bundle so they are available again when the platform recreates
     * the fragment; dialogParams must not be null, since onCreateDialog calls get on it for both
     * types.
     */
    public static CommonDialogFragment newInstance(int dialogType, int eventType, HashMap<String, String> dialogParams) {

        CommonDialogFragment f = new CommonDialogFragment();

        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, dialogType);
        args.putSerializable(KEY_PARAMS, dialogParams);
        args.putInt(KEY_EVENT, eventType);

        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get DialogType and Parameters
        int dialogType = getArguments().getInt(KEY_TYPE);
        @SuppressWarnings("unchecked")
        HashMap<String, String> dialogParam = (HashMap<String, String>) getArguments().getSerializable(KEY_PARAMS);

        Dialog result = null;
        // The fragment sets its own flag on the dialog when it is shown, so it is cleared here too.
        setCancelable(false);

        // A type other than 1 or 2 matches no case, leaving result null, which is still stored and
        // returned.
        switch (dialogType) {
        case DialogType.COMMON_DIALOG_1: {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(dialogParam.get("title"));
            builder.setMessage(dialogParam.get("content"));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    CommonDialogFragment.this.dismiss();
                }
            });
            result = builder.create();
            result.setCanceledOnTouchOutside(false);
            break;
        }
        case DialogType.COMMON_DIALOG_2: {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(dialogParam.get("title"));
            builder.setMessage(dialogParam.get("content"));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // The event code is read from the arguments only here, so it takes effect just
                    // for a confirmed dialog.
                    mOnDismissEventType = getArguments().getInt(KEY_EVENT);
                    CommonDialogFragment.this.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    mOnDismissEventType = DialogEventType.DO_NOTHING;
                    CommonDialogFragment.this.dismiss();
                }
            });
            result = builder.create();
            result.setCanceledOnTouchOutside(false);
            break;
        }
        }
        gCurrentDialog = result;
        return result;
    }

    private ProgressDialog generateProgressDialog(int message) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(message));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return dialog;
    }

    /**
     * The cast means the host must be an AbstractBaseActivity; once the fragment is detached the
     * event is dropped. mOnDismissEventParam is never assigned in this class, so the handler
     * receives null.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() != null) {
            ((AbstractBaseActivity) getActivity()).onDialogEvent(mOnDismissEventType, mOnDismissEventParam);
        }
    }

    /**
     * False before any dialog exists; afterwards it reflects the last created dialog's own
     * isShowing state.
     */
    public static final boolean isDialogShowing() {
        return gCurrentDialog == null ? false : gCurrentDialog.isShowing();
    }
}
