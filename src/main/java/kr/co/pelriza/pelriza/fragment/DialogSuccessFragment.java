package kr.co.pelriza.pelriza.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import kr.co.pelriza.pelriza.R;

/**
 * Full-screen success panel added over android.R.id.content. Arguments: mType "Email" with mEmail
 * (the ID found by phone), or "Coupon" with mMsg (the server's message). The button closes the
 * screen; Back removes only the panel.
 */
public class DialogSuccessFragment extends Fragment {

    private String mType = "";
    private String mEmail = "";
    private String mMsg = "";

    public DialogSuccessFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString("mType", "");
            mEmail = getArguments().getString("mEmail", "");
            mMsg = getArguments().getString("mMsg", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_success, container, false);
        TextView txtTitle = view.findViewById(R.id.txtSuccessTitle);
        TextView txtMsg = view.findViewById(R.id.txtSuccessMsg);
        TextView txtOk = view.findViewById(R.id.txtSuccessOk);

        if (mType.equals("Email")) {
            txtTitle.setText("아이디 찾기 완료");
            txtMsg.setText("회원님의 아이디는\n" + mEmail + "\n입니다.");
            txtOk.setText("로그인하기");
        } else {
            txtTitle.setText("쿠폰 등록 완료");
            txtMsg.setText(mMsg);
        }

        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().finish();
            }
        });
        return view;
    }
}
