/*
 * Shows a title-less dialog built from dialog_label_info whose close text dismisses it.
 * newInstance is the way to create it: it stores two strings under "whocall" and "target" and sets
 * the style before the dialog is shown.
 */
package kr.co.pelriza.pelriza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import kr.co.pelriza.pelriza.R;

/**
 * Explains the labels above the rows of the recommended menu.
 */
public class LabelInfoDlg extends DialogFragment {

    private static final String ARG_PARAM1 = "whocall";
    private static final String ARG_PARAM2 = "target";

    public LabelInfoDlg() {
        // Required empty public constructor
    }

    public static LabelInfoDlg newInstance(String whocall, String target) {
        LabelInfoDlg fragment = new LabelInfoDlg();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, whocall);
        args.putString(ARG_PARAM2, target);
        fragment.setArguments(args);
        // The style has to be set before the dialog is created, which is why it is applied here
        // rather than in onCreateView.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_label_info, container, false);
        view.findViewById(R.id.txtClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
