/*
 * A full-screen dialog where the user enters a YouTube link and a title and saves them as a pick
 * for the current child. It splits the stored access key into an id and a key. When a link is
 * passed in, it pre-fills that link and asks the server for the video's title. On Send it checks
 * both fields and posts them; a successful save hands the new video to the ChildMainActivity host
 * through addPick and closes the dialog, and errors show in an alert. The host must implement
 * OnListFragmentInteractionListener or attaching throws.
 */
package kr.co.pelriza.pelriza.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.VideoObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YoutubeInfoDlg extends DialogFragment {
    /**
     * Argument keys; onCreate copies the three values into mWhocall, mTarget and mUrl.
     */
    private static final String ARG_PARAM1 = "whocall";
    private static final String ARG_PARAM2 = "target";
    private static final String ARG_PARAM3 = "url";

    private String mWhocall;
    private String mTarget;
    private String mUrl;

    private OnListFragmentInteractionListener mListener;

    /**
     * mID and mAccessKey are the two comma-separated parts of the stored access key and are sent
     * with each save.
     */
    private String mID;
    private String mAccessKey;

    private EditText mEdtLink;
    private EditText mEdtTitle;
    private TextView mTxtClose;
    private TextView mTxtSend;

    /**
     * Holds the server message of the last failed save; saveVideoPick clears it at the start of
     * each request.
     */
    private String mErrMsg = null;
    /**
     * Shared by the title lookup and the save request; each one clears it before filling it.
     */
    private HashMap<String, String> mPostParam = new HashMap<>();
    private ApiInterface apiInterface;

    Context context;
    View view;
    boolean bprogress = false;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public YoutubeInfoDlg() {
    }

    public static YoutubeInfoDlg newInstance(String whocall, String target, String url) {
        YoutubeInfoDlg fragment = new YoutubeInfoDlg();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, whocall );
        args.putString(ARG_PARAM2, target);
        args.putString(ARG_PARAM3, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the title bar and uses a translucent full-screen theme in place of the default
        // dialog look.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        if (getArguments() != null) {
            mWhocall = getArguments().getString(ARG_PARAM1);
            mTarget = getArguments().getString(ARG_PARAM2);
            mUrl = getArguments().getString(ARG_PARAM3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.dialog_youtube_info, container, false);
        context = view.getContext();
        String accessKey = EtcUtility.getAccessKey(context);
        if( accessKey == null ) {
            // With no access key the dialog is dismissed, but the rest of this method still runs,
            // so the views are bound and returned.
            dismiss();
        }
        else
        {
            // The key is read as "id,key": "abc,123" gives mID "abc" and mAccessKey "123".
            String[] keys = accessKey.split(",");
            mID = keys[0];
            mAccessKey = keys[1];
        }
        mEdtLink = view.findViewById(R.id.edtLink);
        mEdtTitle = view.findViewById(R.id.edtTitle);
        if( mUrl != null )
        {
            mEdtLink.setText(mUrl);
            // The link field is filled first, and the title field is filled later, when the lookup
            // answers.
            getyoutubetitle(mUrl);
        }
        mTxtClose = view.findViewById(R.id.txtClose); mTxtClose.setOnClickListener(onButtonClick);
        mTxtSend = view.findViewById(R.id.txtSend); mTxtSend.setOnClickListener(onButtonClick);


        return view;
    }

    /**
     * On rscode 1 the server's msg becomes the title text; a failed lookup leaves the title field
     * as it is for manual entry.
     */
    public void getyoutubetitle( String url )
    {
        mPostParam.clear();
        mPostParam.put("url", url);
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.getyoutubetitle(mPostParam).enqueue(new Callback<WrapReturnObj>() {
            @Override
            public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                if (response.isSuccessful()) {
                    WrapReturnObj wrap = response.body();
                    if (wrap.rscode == 1 ) {
                        mEdtTitle.setText(wrap.msg);
                    }
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj> call, Throwable t) {
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            // Attaching to a host that does not implement the listener fails at once rather than
            // later.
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



    /**
     * With bExit true, pressing OK also closes this dialog; every call here passes false, so only
     * the alert closes.
     */
    private void showDialog( String msg, final boolean bExit )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.global_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if( bExit ) {
                    getDialog().dismiss();
                }
            }
        });
        builder.show();
    }

    private boolean validateInfo() {
        String youtubeurl = mEdtLink.getText().toString().trim();
        String youtubetitle = mEdtTitle.getText().toString().trim();
        // After trimming, the link must be at least 5 characters long: "abcd" is rejected before
        // any request.
        if( TextUtils.isEmpty(youtubeurl) || youtubeurl.length() < 5) {
            showDialog( "유튜브 URL 링크 주소를 입력해 주세요.",false);
            return false;
        }
        if( TextUtils.isEmpty(youtubetitle) ) {
            showDialog( "영상 제목을 입력해 주세요.",false);
            return false;
        }
        return true;
    }




    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int nControlID = v.getId();
            switch (nControlID) {
                case R.id.txtClose:
                    getDialog().dismiss();
                    break;
                case R.id.txtSend:
                    // The keyboard is hidden before validation, so any alert that follows appears
                    // without it.
                    EtcUtility.hideKeyboard(context);
                    if( !validateInfo() ) break;
                    saveVideoPick();
                    break;
            }
        }
    };

    public void saveVideoPick( )
    {
        // bprogress is true while the save request is outstanding. Every callback path of a dialog
        // still shown sets it back to false.
        bprogress = true;
        mPostParam.clear();
        mErrMsg = null;

        int ichildidx = 0;
        // With no current child, the pick is saved with child index 0.
        if( CurData.getCurchild() != null ) ichildidx = CurData.getCurchild().getCidx();
        mPostParam.put("user_id", mID);
        mPostParam.put("access_key", mAccessKey);

        // The trimmed values are captured here, so the callback reports the title as it was sent
        // even if the field changes meanwhile.
        final String _myurl = mEdtLink.getText().toString().trim();
        final String _youtubename = mEdtTitle.getText().toString().trim();

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.savevideopick( mPostParam, ichildidx, _myurl, _youtubename ).enqueue(new Callback<WrapReturnObj<VideoObj>>() {
            @Override
            public void onResponse(Call<WrapReturnObj<VideoObj>> call, Response<WrapReturnObj<VideoObj>> response) {
                // A dialog closed before the answer has nothing left to update.
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    WrapReturnObj wrap = response.body();
                    if (wrap.rscode == 1 ) {
                        // On success the server returns the new video's vIdx and videoId, which
                        // are passed with the typed title to the host's addPick.
                        VideoObj dobj = (VideoObj)wrap.data;
                        ((ChildMainActivity)getActivity()).addPick( dobj.vIdx, _youtubename, dobj.videoId );
                        getDialog().dismiss();
                        bprogress = false;
                    } else {
                        bprogress = false;
                        // A rejected save shows the server's own message.
                        mErrMsg = wrap.msg;
                        showDialog( mErrMsg, false);
                    }
                } else {
                    bprogress = false;
                    // mErrMsg was cleared at the start of the request, so an HTTP error shows the
                    // generic error text.
                    if( mErrMsg == null ) mErrMsg = getString(R.string.global_occur_error);
                    showDialog( mErrMsg, false);
                }
            }
            @Override
            public void onFailure(Call<WrapReturnObj<VideoObj>> call, Throwable t) {
                if (!isAdded()) return;
                bprogress = false;
                if( mErrMsg == null ) mErrMsg = getString(R.string.global_occur_error);
                showDialog( mErrMsg, false);
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ChildObj item);
    }
}
