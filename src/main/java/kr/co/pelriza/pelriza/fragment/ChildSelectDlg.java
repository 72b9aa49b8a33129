/*
 * Lists the user's children so one can be picked, and offers a button to add another. onCreate
 * reads the login key into mPostParam. onCreateView wires the add button and a tap listener on the
 * RecyclerView, then getChilds fetches the list through the childlist call and fills the adapter.
 * A tap stores the chosen child in CurData and calls ChildMainActivity.changeChild(false) when the
 * selection differs, then closes the dialog. The reply also sets the next free color for a new
 * child and hides the add button once three children exist.
 */
package kr.co.pelriza.pelriza.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.ChildEditActivity;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.LoginActivity;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.adapter.ChildListAdapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildSelectDlg extends DialogFragment {

    private static final String ARG_PARAM1 = "whocall";
    private static final String ARG_PARAM2 = "target";
    private String mParam1;
    private String mParam2;

    private OnListFragmentInteractionListener mListener;
    private ChildListAdapter adapter;
    private LinearLayout childadd;

    private List<ChildObj> childList;
    Context context;
    View view;
    /**
     * Adapter position of the last tapped row, used to index childList.
     */
    int rvposition;

    private HashMap<String, String> mPostParam = new HashMap<>();
    private ApiInterface apiInterface;

    private RecyclerView recyclerView;

    private String mID = null;
    private String mAccessKey = null;

    /**
     * Lowest color from 1 to 5 not used by any listed child; it stays 1 until a reply is
     * processed.
     */
    Integer newcolor = 1;
    public ChildSelectDlg() {
        // Required empty public constructor
    }

    public static ChildSelectDlg newInstance(String whocall, String target) {
        ChildSelectDlg fragment = new ChildSelectDlg();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, whocall);
        args.putString(ARG_PARAM2, target);
        fragment.setArguments(args);
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        String accessKey = EtcUtility.getAccessKey(getActivity());
        // Without a stored key the login screen opens, the dialog closes, and empty strings keep
        // the request map filled.
        if (accessKey == null) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            dismiss();
            mID = "";
            mAccessKey = "";
        } else {
            // The stored key splits on commas: element 0 is the user id and element 1 the access
            // key.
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
        view = inflater.inflate(R.layout.dialog_i_select, container);
        childadd = view.findViewById(R.id.childadd);
        childadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // context is assigned further down in onCreateView, which finishes before any
                // click can reach this listener.
                Intent intent = new Intent(context, ChildEditActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Request code 200; the dialog closes right after starting the editor.
                startActivityForResult(intent, 200);
                dismiss();
            }
        });

        context = view.getContext();
        recyclerView = view.findViewById(R.id.list);

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setHasFixedSize(true);

        // RecyclerView Click Event
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            // Reports true only for a completed single tap, so scrolls and flings do not select a
            // child.
            GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener(){

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });

            @Override
            public void onRequestDisallowInterceptTouchEvent (boolean disallowIntercept){}

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // findChildViewUnder returns null when the touch falls between or outside rows,
                // and then nothing happens.
                view = rv.findChildViewUnder(e.getX(), e.getY());

                if(view != null && gestureDetector.onTouchEvent(e)) {
                    rvposition = rv.getChildAdapterPosition(view);
                    // childList is set by getChilds before the adapter exists, so any row that can
                    // be tapped has a matching entry.
                    ChildObj cobj = childList.get(rvposition);

                    if (CurData.getCurchild() == null) {
                        CurData.setCurchild(cobj);
                        ((ChildMainActivity)getActivity()).changeChild(false);
                    } else {
                        // Ids are compared as int values, since == on two boxed objects would
                        // compare references. Tapping the child already selected only closes the
                        // dialog.
                        if ((cobj != null) && (cobj.getCidx().intValue() != CurData.getCurchild().getCidx().intValue())) {
                            CurData.setCurchild(cobj);
                            ((ChildMainActivity)getActivity()).changeChild(false);
                        }
                    }

                    dismiss();
                }
                // Returning false keeps the touch stream going to the rows and the list, even
                // after a selection.
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }
        });
        getChilds();

        return view;
    }

    public void getChilds() {

        // Without a connection a long toast is shown and no request is made, leaving the list
        // empty.
        if (!(ConstValue.isConnected(getActivity()))) {
            Toast.makeText(getActivity(), "네트워크 연결상태가 좋지 않습니다.\n인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }

        Call<List<ChildObj>> childobj;
        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        childobj = apiInterface.childlist(mPostParam);
        childobj.enqueue(new Callback<List<ChildObj>>() {
            @Override
            public void onResponse(Call<List<ChildObj>> call, Response<List<ChildObj>> response) {
                if (response.isSuccessful()) {
                    childList = response.body();
                    // A null or empty list leaves the RecyclerView without an adapter and the add
                    // button visible.
                    if ((childList == null) || (childList.size() <= 0)) {
                    } else {
                        adapter = new ChildListAdapter(childList, mListener, getActivity());
                        recyclerView.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // Pick the first color (1..5) not yet used by a child
                        int[][] colorSlots = new int[5][2];
                        // Column 0 holds the color value and column 1 a used flag. For children
                        // with colors 1, 3 and 3, slots 1 and 3 are marked, the second 3 finds its
                        // slot taken and marks nothing, and the search below sets newcolor to 2.
                        colorSlots[0][0] = 1;
                        colorSlots[0][1] = 0;
                        colorSlots[1][0] = 2;
                        colorSlots[1][1] = 0;
                        colorSlots[2][0] = 3;
                        colorSlots[2][1] = 0;
                        colorSlots[3][0] = 4;
                        colorSlots[3][1] = 0;
                        colorSlots[4][0] = 5;
                        colorSlots[4][1] = 0;
                        for (int i = 0; i < childList.size(); i++) {
                            int color = childList.get(i).color;
                            for (int j = 0; j < colorSlots.length; j++) {
                                // A color outside 1 to 5 matches no slot and is ignored.
                                if ((colorSlots[j][1] != 1) && (colorSlots[j][0] == color)) {
                                    colorSlots[j][1] = 1;
                                    break;
                                }
                            }
                        }

                        // If all five colors are taken, no slot is free and newcolor keeps its
                        // previous value.
                        for (int i = 0; i < colorSlots.length; i++) {
                            if (colorSlots[i][1] != 1) {
                                newcolor = colorSlots[i][0];
                                break;
                            }
                        }
                        // Three or more children hide the add button, and nothing here shows it
                        // again.
                        if (childList.size() > 2){
                            childadd.setVisibility(View.GONE);
                        }
                    }
                } else if (getActivity() != null) {
                    // Toasts need an attached activity, so a reply arriving after the dialog is
                    // gone shows nothing.
                    Toast.makeText(getActivity(), "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<ChildObj>> call, Throwable t) {
                boolean isTimeout = t instanceof SocketTimeoutException;
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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
