/*
 * Shows a full-screen list of thirteen category labels and reports the chosen one to the host
 * activity. newInstance packs the caller, top menu and current category into arguments. onCreate
 * unpacks them and reads the login key, sending the user to LoginActivity when none is stored.
 * onCreateView binds each label to a tag from arCaTag, highlights the current category, and routes
 * every tap to ViewCate, which hands the tag to ChildMainActivity.changeCategory and closes the
 * dialog. The host must implement OnListFragmentInteractionListener and be a ChildMainActivity.
 */
package kr.co.pelriza.pelriza.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.LoginActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.util.EtcUtility;

public class CategorySelectDlg extends DialogFragment {

    private static final String ARG_PARAM1 = "whocall";
    private static final String ARG_PARAM2 = "mTopMenu";
    private static final String ARG_PARAM3 = "mTopCate";
    private String mWhocall, mTopCate;
    private int mTopMenu;
    private OnListFragmentInteractionListener mListener;
    private ImageView mImgCancel;
    /**
     * One slot per entry of arCaTag, filled by index in onCreateView.
     */
    private TextView[] tCa = new TextView[13];
    private NestedScrollView mNestedScrollView;

    int[] textViewLocation = new int[2];

    ProgressDialog progressDialog;
    View.OnClickListener caListener;

    private int scrollposition = 0;

    /**
     * Tags passed to changeCategory; their order must match the order of the label view ids.
     */
    final String[] arCaTag = {
            "re",
            "ko",
            "en",
            "sc",
            "no",
            "ma",
            "es",
            "ft",
            "so",
            "ae",
            "hs",
            "cs",
            "pc"
    };

    private String mID = null;
    private String mAccessKey = null;
    Context context;
    View view;

    private HashMap<String, String> mPostParam = new HashMap<>();

    public CategorySelectDlg() {
        // Required empty public constructor
    }

    public static CategorySelectDlg newInstance(String whocall, int topmenu, String topcate) {
        CategorySelectDlg fragment = new CategorySelectDlg();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, whocall);
        args.putInt(ARG_PARAM2, topmenu);
        args.putString(ARG_PARAM3, topcate);
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the style set in newInstance with a translucent full-screen theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        if (getArguments() != null) {
            mWhocall = getArguments().getString(ARG_PARAM1);
            mTopMenu = getArguments().getInt(ARG_PARAM2);
            mTopCate = getArguments().getString(ARG_PARAM3);
        }

        String accessKey = EtcUtility.getAccessKey(getActivity());
        // With no stored key the dialog is dismissed and the id and key become empty strings, so
        // the map below still gets values.
        if (accessKey == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            dismiss();
            mID = "";
            mAccessKey = "";
        } else {
            // The stored key splits on commas into the user id and the access key.
            String keys[] = accessKey.split(",");
            mID = keys[0];
            mAccessKey = keys[1];
        }

        mPostParam.clear();
        mPostParam.put("user_id", mID);
        mPostParam.put("access_key", mAccessKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.dialog_category_select, container);
        context = view.getContext();

        mImgCancel = view.findViewById(R.id.imgCancel);
        mImgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });
        mNestedScrollView = view.findViewById(R.id.nested_scroll_view);
        caListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewCate(view);
            }
        };
        // Category views have consecutive ids starting at R.id.re
        for (int i = 0; i < arCaTag.length; i++) {
            {
                tCa[i] = view.findViewById(R.id.re + i);
                // The tag, not the view id, is what ViewCate reports.
                tCa[i].setTag(arCaTag[i]);
                tCa[i].setOnClickListener(caListener);

            }
        }

        // mTopCate must be non-null here. Only the first matching label is enlarged, whitened and
        // bolded, and a category not in arCaTag highlights none.
        for (int k = 0; k < arCaTag.length; k++) {
            if (mTopCate.equals(arCaTag[k])) {
                tCa[k].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tCa[k].setTextColor(Color.parseColor("#ffffff"));
                tCa[k].setTypeface(tCa[k].getTypeface(), Typeface.BOLD);
                break;
            }
        }

        // Runs after the highlight, so the last label, "pc", is always drawn in #ffcc33, even when
        // it is the current category and was just set white.
        tCa[arCaTag.length - 1].setTextColor(Color.parseColor("#ffcc33"));
        return view;
    }

    /**
     * The cast requires the host to be ChildMainActivity; the dialog closes after the category
     * change.
     */
    public void ViewCate(View view) {
        ((ChildMainActivity) getActivity()).changeCategory(view.getTag().toString());
        getDialog().dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a context that lacks the listener fails at once with a RuntimeException.
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ChildObj item);
    }
}
