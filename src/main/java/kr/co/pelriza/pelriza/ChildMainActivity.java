/*
 * Runs the main video-browsing screen for the signed-in user's current child. After onCreate
 * confirms membership, it asks one list endpoint for up to 21 horizontal rows, chosen by a top
 * menu (1, 2 or 3) and a category tag, and each row can then page in more items on its own. Row
 * state lives in parallel arrays indexed by row number, and row 20 is the pick row. One bProgress
 * flag is shared by the list requests and the favorite and pick requests: each sets it before
 * enqueuing, and every callback path clears it. Dialogs, returning screens, shared links and push
 * intents lead back into changeCategory, changeChild and fetchVideos to reload the rows, or open
 * the player through watchVideo and watchV2Video.
 */
package kr.co.pelriza.pelriza;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.facebook.shimmer.Shimmer;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.Serializable;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kr.co.pelriza.pelriza.adapter.KireVideoV2Adapter;
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.fragment.CategorySelectDlg;
import kr.co.pelriza.pelriza.fragment.ChildSelectDlg;
import kr.co.pelriza.pelriza.fragment.LabelInfoDlg;
import kr.co.pelriza.pelriza.fragment.ProtectDlg;
import kr.co.pelriza.pelriza.fragment.YoutubeInfoDlg;
import kr.co.pelriza.pelriza.model.AdObj;
import kr.co.pelriza.pelriza.model.ChildObj;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.UserObj;
import kr.co.pelriza.pelriza.model.VideoListObj;
import kr.co.pelriza.pelriza.model.VideoObj;
import kr.co.pelriza.pelriza.model.WrapReturnObj;
import kr.co.pelriza.pelriza.util.APIClient;
import kr.co.pelriza.pelriza.util.ActivityResultEvent;
import kr.co.pelriza.pelriza.util.ApiInterface;
import kr.co.pelriza.pelriza.util.BusProvider;
import kr.co.pelriza.pelriza.util.EtcUtility;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChildMainActivity extends AppCompatActivity implements ChildSelectDlg.OnListFragmentInteractionListener, CategorySelectDlg.OnListFragmentInteractionListener,YoutubeInfoDlg.OnListFragmentInteractionListener, DialogInterface.OnDismissListener {
    /**
     * Static reference to the most recently created instance, assigned in onCreate. onResume
     * starts the protect screen through it, and showPopDialog and delPickDialog build their
     * dialogs on it, so those dialogs attach to whichever instance set it last.
     */
    public static Context context;
    Context mContext;
    ApiInterface apiInterface;
    /**
     * Busy flag for the list, favorite and pick requests on this screen. While it is true,
     * fetchVideos and the favorite and pick methods refuse with a toast, and loadMore returns
     * without any message.
     */
    boolean bProgress;
    View.OnClickListener caListener;
    /**
     * Request code for the search and video screens. onActivityResult has no case for it, so
     * results from those screens act only through the resultCode 100 and RESULT_CANCELED checks
     * that run before the switch.
     */
    private static final int REQUEST_VIEWCNT = 500;
    /**
     * CLOSE_ME finishes this screen and REFRESH_ME reloads the rows when the launched screen
     * returns RESULT_OK. REFRESH_PAYED is the code used to open the payment screen and matches no
     * switch case.
     */
    public static final int CLOSE_ME  = 400;
    public static final int REFRESH_ME  = 600;
    public static final int REFRESH_PAYED  = 700;

    /**
     * Glide manager bound to this activity's lifecycle. eventBanner checks that it is set before
     * showing the banner dialog, which loads its image through it.
     */
    public RequestManager glideReqManager;

    private View decorView;
    private int uiOption;

    private TextView mTxtCategory;
    private ImageView mImgCategory, mImgSearch, mImgReport,mImgReddot;
    private CircleImageView mImgChild;
    private LinearLayout mLayLabelInfo;


    //스켈레톤UI
    private ShimmerFrameLayout mShimmerViewContainer00;
    private ShimmerFrameLayout mShimmerViewContainer20;
    /**
     * Skeleton placeholders for ten items, looked up and resized only when isTaller is true;
     * otherwise these slots stay null.
     */
    private ImageView[] mImgThumbnailShimmer = new ImageView[10];
    private TextView[] mTxtTitleShimmer = new TextView[10];
    private TextView[] mTxtStitleShimmer = new TextView[10];

    /**
     * Index i of RCV, layoutManager, listOfvideo, adapter, mLayList, mTxtLabel and curpage all
     * describe row i, for 21 rows. Row 20 is the pick row, which gets adapter type 2 and a blank
     * header item in menus 1 and 3.
     */
    private RecyclerView RCV[] = new RecyclerView[21];
    private LinearLayoutManager layoutManager[] = new LinearLayoutManager[21];
    /**
     * Each slot stays null until the first successful mainlist response replaces it with the
     * server's list. After that, loadMore appends to the same list object that the row's adapter
     * holds.
     */
    private List<VideoObj> listOfvideo[] = new ArrayList[21];
    /**
     * Scratch slots for a loadMore response; all 21 are filled, but only the requested row's entry
     * is read.
     */
    private List<VideoObj> Result[] = new ArrayList[21];
    private KireVideoV2Adapter adapter[] = new KireVideoV2Adapter[21];
    /**
     * Playlist used by watchVideo and watchV2Video when mcurRelatedType is not 1. It is created
     * empty in onCreate, so any position passed in must be valid for its current contents.
     */
    List<VideoObj> listOfvideoRelated;//관련영상일경우 플레이리스트
    LinearLayout mLayList[] = new LinearLayout[21];
    TextView mTxtLabel[] = new TextView[21];
    /**
     * Page number per row. fetchVideos resets every row to 1, and loadMore raises one row by one,
     * then lowers it again when that page comes back empty or is refused. Every request sends all
     * 21 values as page0 to page20.
     */
    int curpage[] = new int[21];
    /**
     * Page size sent with every mainlist request.
     */
    public final int PER_PAGE = 50;
    private HashMap<String, String> mPageParam = new HashMap<>();
    /**
     * 1 plays from the tapped row's own list; any other value plays from listOfvideoRelated.
     */
    public int mcurRelatedType = 1; // 1:일반목록
    int curVideopos = -1;
    //태그
    final String[] arCaTag = {"re", "ko", "en", "sc", "no", "ma", "es", "ft", "so","ae","hs","cs","pc"};
    final String[] arCaName = {"추천 콘텐츠", "한글", "영어", "과학", "자연관찰", "수학", "영어동요","동화","사회관계","예술경험","건강안전","동요","부모의 PICK"};
    /**
     * Current top menu and category tag; the screen starts on menu 1 with tag "re". changeCategory
     * sets both before fetching, and fetchVideos sets them itself only for menu 3.
     */
    private int mTopMenu = 1;// 1:추천,2:카테고리,3:픽
    private String mTopCate = "re";

    /**
     * Deep-link target read from the launching intent in onCreate. onResume plays it once and then
     * blanks it.
     */
    String vurl;
    int vidx;

    /**
     * Filled by getUserParam in onCreate and sent as the user parameters of every list, favorite
     * and pick request.
     */
    HashMap<String, String> mUserParam = new HashMap<>();
    /**
     * Result of getUserParam. 0 sends the user to the login screen in onCreate and makes the
     * favorite and pick methods refuse with a toast.
     */
    private int mIsMember = 0;//회원여부

    /**
     * Set by the first back press and cleared by a delayed runnable 2000 ms later. A second press
     * while it is set lets the activity close.
     */
    boolean doubleBackToExitPressedOnce = false;
    View view;
    /**
     * True on tablets and on near-square screens. It selects the larger skeleton sizes in onCreate
     * and is passed to every row adapter.
     */
    boolean isTaller = false;

    //FCM수신
    private String mFCMAction = "";
    /**
     * Push-message action and text, taken from intent extras in onCreate and onNewIntent.
     * fcmActionGo reads the action and showBirthDialog shows the text.
     */
    private String mFCMMessage = "";

    //디바이스정보, FCM TOKEN
    private HashMap<String, String> mDeviceParam = new HashMap<>();
    private String mFcmToken = "";

    private final String PopupNameSPreferences = "Day";
    /**
     * Two-digit day of month computed in onCreate, for example "07". The hide-for-today button
     * stores it under the "Day" preference key.
     */
    private String strSDFormatDay = "0";
    private int video_pick_limit = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_main);
        mContext = this;
        context = this;

        // getUserParam both fills mUserParam and returns the membership value, so it must run
        // before any API call is built.
        mIsMember = new EtcUtility().getUserParam(this, mUserParam);
        glideReqManager = Glide.with(this);

        //회원이 아닌경우 로그인 화면으로 보냄
        if (mIsMember == 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        // The token request runs in the background. The listener is registered against this
        // activity, so it is dropped if the activity stops before the result arrives; whatever
        // value lands is what later fetches send as m_did.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                mFcmToken = instanceIdResult.getToken();
            }
        });
        bProgress = false;

        //딥링크 처리
        Intent intent = getIntent();
        // Deep-link extras. A missing vidx reads as 0, and a missing vurl leaves vurl null, which
        // onResume skips.
        vurl = intent.getStringExtra("vurl");
        vidx = intent.getIntExtra("vidx", 0);


        //테블릿 확인
        DisplayMetrics dm = new DisplayMetrics();

        WindowManager windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);

        float dplong = dm.heightPixels;
        float dpshort = dm.widthPixels;
        float rate = dplong / dpshort;

        // The ratio is height over width in pixels. Portrait 1536 by 2048 gives 1.33, below 1.5,
        // so isTaller is set, while 1080 by 2340 gives 2.17 and is not. Landscape 2048 by 1536
        // gives 0.75, above 0.7, and is set, while 2340 by 1080 gives 0.46 and is not.
        if ((dplong > dpshort) && (rate < 1.5f)) {
            isTaller = true;
        }
        if ((dplong < dpshort) && (rate > 0.7f)) {
            isTaller = true;
        }

        // The tablet resource flag sets isTaller regardless of the ratio.
        if (getResources().getBoolean(R.bool.isTablet)) {
            isTaller = true;
        }

        //appbar설정
        decorView = getWindow().getDecorView();
        // uiOption keeps the current flags and adds hide-navigation, fullscreen and sticky
        // immersive. onWindowFocusChanged reapplies it whenever focus returns.
        uiOption = this.getWindow().getDecorView().getSystemUiVisibility();

        // Each flag is added only on API levels that define it.
        if (Build.VERSION.SDK_INT >= 14) {
            uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        if (Build.VERSION.SDK_INT >= 16) {
            uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= 19) {
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        decorView.setSystemUiVisibility(uiOption);


        mTxtCategory = findViewById(R.id.txtCategory);
        mImgCategory = findViewById(R.id.imgCategory);
        mImgReddot = findViewById(R.id.imgReddot);
        // Text and icon share onButtonClick, which opens the category dialog for both.
        mTxtCategory.setOnClickListener(onButtonClick);
        mImgCategory.setOnClickListener(onButtonClick);

        mImgSearch = findViewById(R.id.imgSearch);
        mImgChild = findViewById(R.id.imgChild);
        mImgReport = findViewById(R.id.imgReport);
        mLayLabelInfo = findViewById(R.id.layLabelInfo);

        mImgSearch.setOnClickListener(onButtonClick);
        mImgChild.setOnClickListener(onButtonClick);
        mImgReport.setOnClickListener(onButtonClick);
        mLayLabelInfo.setOnClickListener(onButtonClick);

        listOfvideoRelated = new ArrayList<VideoObj>();


        // Skeleton views are found by adding i to the first ID. This needs imgThumbnail00 to
        // imgThumbnail09, txtTitle00 to txtTitle09 and txtTitle10 to txtTitle19 to be consecutive
        // generated IDs in that order.
        if (isTaller) {
            for (int i = 0; i < 10; i++) {
                mImgThumbnailShimmer[i] = findViewById(R.id.imgThumbnail00 + i);
                mTxtTitleShimmer[i] = findViewById(R.id.txtTitle00 + i);
                mTxtStitleShimmer[i] = findViewById(R.id.txtTitle10 + i);

                // Sizes are dp values scaled by density. At density 2.0 the thumbnail becomes 800
                // by 440 pixels, and the two title lines become 700 and 320 pixels wide.
                float density = mImgThumbnailShimmer[i].getContext().getResources().getDisplayMetrics().density;

                ViewGroup.LayoutParams layoutParams = mImgThumbnailShimmer[i].getLayoutParams();
                layoutParams.width = (int) (400 * density);
                layoutParams.height = (int) (220 * density);
                mImgThumbnailShimmer[i].setLayoutParams(layoutParams);

                ViewGroup.LayoutParams titleParams = mTxtTitleShimmer[i].getLayoutParams();
                titleParams.width = (int) (350 * density);
                mTxtTitleShimmer[i].setLayoutParams(titleParams);

                ViewGroup.LayoutParams stitleParams = mTxtStitleShimmer[i].getLayoutParams();
                stitleParams.width = (int) (160 * density);
                mTxtStitleShimmer[i].setLayoutParams(stitleParams);
            }
        }
        //스켈레톤UI
        mShimmerViewContainer20 = findViewById(R.id.shimmer_view_container_20);
        // Both skeleton containers use the same top-to-bottom sweep of 500 ms, and showShimmer and
        // stopShimmer toggle them together.
        Shimmer shimmer20 = new Shimmer.ColorHighlightBuilder()
                .setDirection(Shimmer.Direction.TOP_TO_BOTTOM)
                .setDuration(500L)
                .setHighlightColor(Color.parseColor("#282828"))
                .build();
        mShimmerViewContainer20.setShimmer(shimmer20);


        mShimmerViewContainer00 = findViewById(R.id.shimmer_view_container_00);
        Shimmer shimmer00 = new Shimmer.ColorHighlightBuilder()
                .setDirection(Shimmer.Direction.TOP_TO_BOTTOM)
                .setDuration(500L)
                .setHighlightColor(Color.parseColor("#282828"))
                .build();
        mShimmerViewContainer00.setShimmer(shimmer00);

        // Rows are bound by the same ID offset scheme: RCV00 to RCV20, layList00 to layList20 and
        // txtLabel00 to txtLabel20. These first adapters hold null lists and are not attached to
        // any RecyclerView; fetchVideos builds and attaches fresh ones when data arrives.
        for (int i = 0; i < 21; i++) {
            RCV[i] = findViewById(R.id.RCV00 + i);
            layoutManager[i] = new LinearLayoutManager(this);
            layoutManager[i].setOrientation(LinearLayoutManager.HORIZONTAL);
            RCV[i].setLayoutManager(layoutManager[i]);

            if (i == 20) {
                adapter[i] = new KireVideoV2Adapter(listOfvideo[i], mContext, 2, mTopMenu, i,isTaller);
            } else {
                adapter[i] = new KireVideoV2Adapter(listOfvideo[i], mContext, 1, mTopMenu, i, isTaller);
            }
            mLayList[i] = findViewById(R.id.layList00 + i);
            mTxtLabel[i] = findViewById(R.id.txtLabel00 + i);
        }

        // Rows load only when CurData already holds a user; otherwise the screen stays empty until
        // another path calls fetchVideos.
        if (CurData.getUser() != null) {
            fetchVideos(mTopMenu, mTopCate);
        }

        // true only refreshes the child photo, so the fetch above is not repeated.
        changeChild(true);
        Intent newintent = getIntent();
        // Push extras on a cold start are handled here; onNewIntent handles them while the
        // activity is already running.
        if (newintent.hasExtra("fcm_action")) {
            mFCMAction = newintent.getStringExtra("fcm_action");
            mFCMMessage = newintent.getStringExtra("fcm_message");
            fcmActionGo();
        }

        // The red dot shows unless the preference holds exactly "0". The empty default shows it,
        // and changeCategory writes "0" when PICK is opened.
        String reddot = getSharedPreferences("pref.pelriza", MODE_PRIVATE).getString("red_dot", "");
        if(reddot.equals("0")){
            mImgReddot.setVisibility(View.GONE);
        } else {
            mImgReddot.setVisibility(View.VISIBLE);
        }

        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
        strSDFormatDay = sdfDay.format(date);
        String savedDay = getSharedPreferences("pref.pelriza", MODE_PRIVATE).getString("Day", "0");

        // Only day numbers are compared. A stored "0" on first run, or "15" against today's "16",
        // gives a non-zero difference and requests the banner, while a stored "15" matches any
        // later 15th.
        if(Integer.parseInt(strSDFormatDay) - Integer.parseInt(savedDay) != 0 ) {
            eventBanner();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Plays the deep link with position -1 and relatedVideo 1. It then clears both the field
        // and the intent extra, so later resumes, including the return from the player, do not
        // replay it.
        if (vurl != null && !vurl.equals("")) { //딥링크 처리
            watchVideo(vurl, vidx, -1, 1);
            vurl = "";
            this.getIntent().removeExtra("vurl");
        }

        //설정후 돌아온경우
        if (getApplication() instanceof KireApplication) {
            // A TimerSetting of 1 opens the protect screen once and is reset to 0. commit writes
            // synchronously, so the next resume already reads 0.
            if (getSharedPreferences("pref.pelriza", MODE_PRIVATE).getInt("TimerSetting", 0) == 1) {
                    Intent protectIntent = new Intent(context, ProtectingActivity.class);
                    context.startActivity(protectIntent);
                    SharedPreferences.Editor editor = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE).edit();
                    editor.putInt("TimerSetting", 0);
                    editor.commit();
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "뒤로 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT).show();

        // The handler runs on the main thread after 2000 ms, so the second press must come within
        // two seconds to exit.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * fetchVideos calls this before each request, and every response path stops it again.
     */
    public void showShimmer() {
        mShimmerViewContainer20.setVisibility(View.VISIBLE);
        mShimmerViewContainer20.startShimmer();
        mShimmerViewContainer00.setVisibility(View.VISIBLE);
        mShimmerViewContainer00.startShimmer();
    }

    /**
     * Stops the animation and removes both placeholders so the rows underneath show.
     */
    public void stopShimmer() {

        mShimmerViewContainer20.stopShimmer();
        mShimmerViewContainer20.setVisibility(View.GONE);

        mShimmerViewContainer00.stopShimmer();
        mShimmerViewContainer00.setVisibility(View.GONE);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        // Immersive flags are reapplied each time the window regains focus, for example after a
        // dialog closes.
        if (hasFocus) {
            decorView.setSystemUiVisibility(uiOption);
        }
    }

    private View.OnClickListener onButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Category text and icon share one case. Search opens for a REQUEST_VIEWCNT result,
            // and the report icon starts MainActivity with CLEAR_TOP without finishing this
            // screen.
            switch (v.getId()) {
                case R.id.txtCategory:
                case R.id.imgCategory:
                    CategorySelectDlg.newInstance("1", mTopMenu, mTopCate).show(getSupportFragmentManager(),"CategorySel");
                    break;
                case R.id.imgSearch:
                    Intent searchintent = new Intent(ChildMainActivity.this, SearchActivity.class);
                    startActivityForResult(searchintent, REQUEST_VIEWCNT);
                    break;
                case R.id.imgReport:
                    Intent reportintent = new Intent(ChildMainActivity.this, MainActivity.class);
                    reportintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(reportintent);
                    break;
                case R.id.imgChild:
                    ChildSelectDlg.newInstance("1","").show(getSupportFragmentManager(),"ChildSel");
                    break;
                case R.id.layLabelInfo:
                    LabelInfoDlg.newInstance("1","").show(getSupportFragmentManager(), "LabelInfo");
                    break;
            }
        }
    };

    /**
     * Confirm dialog with cancel and confirm buttons. dialogtype 1 opens the protect dialog; any
     * other value opens the payment screen for a REFRESH_PAYED result.
     */
    private void showModalDialog(String title, String content, boolean bFinish, int dialogtype) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_confirm);
        dialog.show();

        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);

        dialog.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View m) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.bt_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dialogtype == 1){
                    ProtectDlg.newInstance("1", 1, 1).show(getSupportFragmentManager(), "Protect");
                    dialog.dismiss();
                } else {
                    Intent DeviceIntent = new Intent(ChildMainActivity.this, PaymentActivity.class);
                    DeviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(DeviceIntent, REFRESH_PAYED);
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Reloads every row from page 1 for the given menu and tag. The parameters shadow the fields
     * of the same names; callers pass the fields, and only the menu 3 branch writes them back. The
     * label-info bar shows only on menu 1.
     */
    public void fetchVideos(int mTopMenu, String mTopCate) {
        if (mTopMenu == 1) {//추천콘텐츠
            mLayLabelInfo.setVisibility(View.VISIBLE);
        } else {
            mLayLabelInfo.setVisibility(View.GONE);
        }

        if (mTopMenu == 3) {
            // This runs before the busy and network checks, so opening the PICK menu always stores
            // pickprotect "2" even if the fetch is refused. changeCategory only shows the protect
            // dialog when the value is "1". The screen's menu becomes PICK here too, as the protect
            // dialog opens PICK through this call.
            this.mTopMenu = 3;
            this.mTopCate = mTopCate;
            SharedPreferences.Editor editor = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE).edit();
            editor.putString("pickprotect", "2");
            editor.commit();
            mTxtCategory.setText("부모의 PICK");
        }
        // A call made while another request is in flight is dropped with a toast, not queued.
        if (bProgress) {
            Toast.makeText(this, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_LONG).show();
            return;
        }

        // The connectivity check runs before bProgress is set, so a refusal here leaves the flag
        // clear.
        if (!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n" +
                    "인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n", Toast.LENGTH_LONG).show();
            return;
        }
        // From here on, every exit path clears bProgress and stops the skeleton.
        bProgress = true;
        showShimmer();

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        if (CurData.getUser() == null) {
            stopShimmer();
            bProgress = false;
            Toast.makeText(this, "로그인을 하세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Pages go back to 1 and the current rows are emptied at once, so stale items vanish while
        // loading. The null checks cover the first fetch, when the lists and some adapters may
        // still be null.
        for (int i = 0; i < 21; i++) {
            curpage[i] = 1;
            mTxtLabel[i].setText("");
            if (listOfvideo[i] != null) {
                listOfvideo[i].clear();
            }
            if (adapter[i] != null) adapter[i].notifyDataChanged();
        }
        // Without a current child, the registration prompt opens and the request still goes out
        // with child index 0.
        int childIdx = 0;
        if (CurData.getCurchild() != null) {
            childIdx = CurData.getCurchild().getCidx();
        } else {
            showModalDialog("아이 등록", getString(R.string.error_child_notexist), false, 1);
        }

        // All 21 page values are sent; here every one is "1".
        mPageParam.clear();
        for (int i = 0; i < 21; i++) {
            mPageParam.put("page" + i, curpage[i] + "");
        }
        mDeviceParam.clear();
        mDeviceParam.put("m_did", mFcmToken);
        mDeviceParam.put("user_agent", EtcUtility.getUserAgent(this));
        mDeviceParam.put("device_id", EtcUtility.getDeviceId(this));
        mDeviceParam.put("device_name", EtcUtility.getDeviceInfo(this));
        mDeviceParam.put("m_os", "G");

        apiInterface.mainlist(mUserParam, childIdx, PER_PAGE, mTopMenu, mTopCate,2, mPageParam, mDeviceParam)
                .enqueue(new Callback<WrapReturnObj<VideoListObj>>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj<VideoListObj>> call, Response<WrapReturnObj<VideoListObj>> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            if (obj.rscode == 1) {
                                // The server's lists replace the old ones, so fresh adapters are
                                // built below; adapters made earlier still point at the previous
                                // list objects.
                                VideoListObj videoObj = (VideoListObj) obj.data;
                                stopShimmer();
                                listOfvideo[0] = videoObj.list0;
                                listOfvideo[1] = videoObj.list1;
                                listOfvideo[2] = videoObj.list2;
                                listOfvideo[3] = videoObj.list3;
                                listOfvideo[4] = videoObj.list4;
                                listOfvideo[5] = videoObj.list5;
                                listOfvideo[6] = videoObj.list6;
                                listOfvideo[7] = videoObj.list7;
                                listOfvideo[8] = videoObj.list8;
                                listOfvideo[9] = videoObj.list9;
                                listOfvideo[10] = videoObj.list10;
                                listOfvideo[11] = videoObj.list11;
                                listOfvideo[12] = videoObj.list12;
                                listOfvideo[13] = videoObj.list13;
                                listOfvideo[14] = videoObj.list14;
                                listOfvideo[15] = videoObj.list15;
                                listOfvideo[16] = videoObj.list16;
                                listOfvideo[17] = videoObj.list17;
                                listOfvideo[18] = videoObj.list18;
                                listOfvideo[19] = videoObj.list19;
                                listOfvideo[20] = videoObj.list20;

                                String labels[] = {videoObj.list0_label, videoObj.list1_label, videoObj.list2_label, videoObj.list3_label, videoObj.list4_label, videoObj.list5_label,
                                        videoObj.list6_label, videoObj.list7_label, videoObj.list8_label, videoObj.list9_label, videoObj.list10_label, videoObj.list11_label,
                                        videoObj.list12_label, videoObj.list13_label, videoObj.list14_label, videoObj.list15_label, videoObj.list16_label, videoObj.list17_label,
                                        videoObj.list18_label, videoObj.list19_label, videoObj.list20_label};

                                // Each row shows only if it has at least one item. In menus 1 and
                                // 3, row 20 is shown anyway, with a blank VideoObj inserted at
                                // index 0 and adapter type 2, so an empty pick list still has size
                                // 1. Menu 2 hides row 20 and leaves its old adapter in place, and
                                // menu 3 uses type 3 for rows 0 to 19.
                                for (int i = 0; i < 21; i++) {
                                    mLayList[i].setVisibility(View.VISIBLE);
                                    if (listOfvideo[i].size() < 1) {
                                        mLayList[i].setVisibility(View.GONE);
                                    }
                                    mTxtLabel[i].setText(labels[i]);
                                    if (mTopMenu == 1) {
                                        if (i == 20) {
                                            mLayList[i].setVisibility(View.VISIBLE);
                                            listOfvideo[i].add(0, new VideoObj());
                                            adapter[i] = new KireVideoV2Adapter(listOfvideo[i], mContext, 2, mTopMenu, i,isTaller);
                                        } else {
                                            adapter[i] = new KireVideoV2Adapter(listOfvideo[i], mContext, 1, mTopMenu, i, isTaller);
                                        }
                                    } else if (mTopMenu == 2) {
                                        if (i == 20) {
                                            mLayList[i].setVisibility(View.GONE);
                                        } else {
                                            adapter[i] = new KireVideoV2Adapter(listOfvideo[i], mContext, 1, mTopMenu, i, isTaller);
                                        }
                                    } else if (mTopMenu == 3) {
                                        if (i == 20) {
                                            mLayList[i].setVisibility(View.VISIBLE);
                                            listOfvideo[i].add(0, new VideoObj());
                                            adapter[i] = new KireVideoV2Adapter(listOfvideo[i], mContext, 2, mTopMenu, i,isTaller);
                                        } else {
                                            adapter[i] = new KireVideoV2Adapter(listOfvideo[i], mContext, 3, mTopMenu, i,isTaller);
                                        }
                                    }

                                    // labelType is a final copy of i for the listener. The load is
                                    // posted to that row's RecyclerView, so it runs on a later
                                    // main-thread pass rather than inside the adapter's callback.
                                    // It passes the menu and tag this fetch was called with.
                                    final int labelType = i;
                                    adapter[i].setLoadMoreListener(new KireVideoV2Adapter.OnLoadMoreListener() {
                                        @Override
                                        public void onLoadMore() {
                                            RCV[labelType].post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    loadMore(mTopMenu, mTopCate, labelType);
                                                }
                                            });
                                        }
                                    });
                                    adapter[i].setMode(1);
                                    RCV[i].setAdapter(adapter[i]);
                                    adapter[i].notifyDataSetChanged();
                                }
                                // The flag clears only after all rows are bound.
                                bProgress = false;
                            } else {
                                // A non-1 rscode shows the server's own message.
                                stopShimmer();
                                bProgress = false;
                                Toast.makeText(ChildMainActivity.this, obj.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            stopShimmer();
                            Toast.makeText(ChildMainActivity.this, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                            bProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj<VideoListObj>> call, Throwable t) {
                        bProgress = false;
                        stopShimmer();
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(ChildMainActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ChildMainActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Fetches the next page for one row only, with the menu and tag supplied by the row's
     * listener. A busy call returns without any message.
     */
    public void loadMore(int mTopMenu, String mTopCate, final int labelType) {
        if (bProgress) return;
        if (!ConstValue.isConnected(this)) {
            Toast.makeText(this, "네트워크 연결상태가 좋지 않습니다.\n" +
                    "인터넷 연결상태를 확인하시고 다시 시도해 주세요. \n.", Toast.LENGTH_LONG).show();
            return;
        }
        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);

        UserObj user = CurData.getUser();
        if (user == null) {
            bProgress = false;
            Log.e(this.getLocalClassName(), "로그인 상태로 호출했으나 사용자 정보없음");
            return;
        }
        // With a user but no child, the flag is cleared and no request goes out.
        if (CurData.getUser() != null && CurData.getCurchild() == null) {
            bProgress = false;
            return;
        }

        // Only this row advances. If row 3 is on page 1, page3 becomes "2" and the other 20 values
        // are sent unchanged.
        curpage[labelType]++;

        mPageParam.clear();
        for (int i = 0; i < 21; i++) {
            mPageParam.put("page" + i, curpage[i] + "");
        }

        // Reuses mDeviceParam as built by the last fetchVideos.
        apiInterface.mainlist(mUserParam, CurData.getCurchild().getCidx(), PER_PAGE, mTopMenu, mTopCate,2, mPageParam, mDeviceParam)
                .enqueue(new Callback<WrapReturnObj<VideoListObj>>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj<VideoListObj>> call, Response<WrapReturnObj<VideoListObj>> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            VideoListObj videoObj = (VideoListObj) obj.data;

                            if (obj.rscode == 1) {
                                Result[0] = videoObj.list0;
                                Result[1] = videoObj.list1;
                                Result[2] = videoObj.list2;
                                Result[3] = videoObj.list3;
                                Result[4] = videoObj.list4;
                                Result[5] = videoObj.list5;
                                Result[6] = videoObj.list6;
                                Result[7] = videoObj.list7;
                                Result[8] = videoObj.list8;
                                Result[9] = videoObj.list9;
                                Result[10] = videoObj.list10;
                                Result[11] = videoObj.list11;
                                Result[12] = videoObj.list12;
                                Result[13] = videoObj.list13;
                                Result[14] = videoObj.list14;
                                Result[15] = videoObj.list15;
                                Result[16] = videoObj.list16;
                                Result[17] = videoObj.list17;
                                Result[18] = videoObj.list18;
                                Result[19] = videoObj.list19;
                                Result[20] = videoObj.list20;

                                // An empty page rolls the counter back and calls
                                // setMoreDataAvailable(false) on that row's adapter. The next
                                // fetchVideos replaces the adapter altogether.
                                if (Result[labelType].size() < 1) {
                                    curpage[labelType]--;
                                    bProgress = false;
                                    adapter[labelType].setMoreDataAvailable(false);
                                    adapter[labelType].notifyDataChanged();
                                    return;
                                }
                                // New items are appended to the list the adapter already holds, so
                                // notifyDataChanged redraws them without rebinding.
                                listOfvideo[labelType].addAll(Result[labelType]);
                                adapter[labelType].notifyDataChanged();
                                bProgress = false;
                            } else {
                                // A refused page rolls the counter back, so the next attempt asks
                                // for the same page; the HTTP-error branch below does the same.
                                curpage[labelType]--;
                                bProgress = false;
                                Toast.makeText(ChildMainActivity.this, "오류가 있습니다.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            curpage[labelType]--;
                            Toast.makeText(ChildMainActivity.this, "서버연결이 원활하지 않습니다.", Toast.LENGTH_SHORT).show();
                            bProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj<VideoListObj>> call, Throwable t) {
                        bProgress = false;
                        if (t instanceof SocketTimeoutException) {
                            Toast.makeText(ChildMainActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(ChildMainActivity.this, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * With mcurRelatedType 1 this only records the position and starts nothing; otherwise it plays
     * the item at videopos in listOfvideoRelated.
     */
    public void watchVideo(int videopos, int relatedVideo) {
        if (mcurRelatedType == 1) {
            curVideopos = videopos;
        } else {
            watchVideo(listOfvideoRelated.get(videopos).videoId, listOfvideoRelated.get(videopos).vIdx, videopos, relatedVideo);
        }
    }

    public void watchVideo(String videoId, int vidx, int pos, int relatedVideo) {
        // Opens the player for a REQUEST_VIEWCNT result; CLEAR_TOP removes activities above any
        // player already in the task.
        Intent intent = new Intent(mContext, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("videoId", videoId);
        intent.putExtra("vidx", vidx);
        intent.putExtra("pos", pos);
        intent.putExtra("relatedvideo", relatedVideo);
        startActivityForResult(intent, REQUEST_VIEWCNT);
    }

    /**
     * Works like watchVideo, but also sends a whole list; with mcurRelatedType 1, that is the
     * tapped row's list, and the position is recorded first.
     */
    public void watchV2Video(int videopos, int relatedVideo, List<VideoObj> listOfvideo) {
        if (mcurRelatedType == 1) {
            curVideopos = videopos;
            watchV2Video(listOfvideo.get(videopos).videoId, listOfvideo.get(videopos).vIdx, videopos, relatedVideo, listOfvideo);
        } else {
            watchV2Video(listOfvideoRelated.get(videopos).videoId, listOfvideoRelated.get(videopos).vIdx, videopos, relatedVideo, listOfvideoRelated);
        }
    }

    public void watchV2Video(String videoId, int vidx, int pos, int relatedVideo, List<VideoObj> listOfvideo) {
        Intent intent = new Intent(mContext, VideoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("videoId", videoId);
        intent.putExtra("vidx", vidx);
        intent.putExtra("pos", pos);
        intent.putExtra("relatedvideo", relatedVideo);
        // The list is cast to Serializable for the extra, so the List passed in must implement it,
        // or the cast throws.
        intent.putExtra("listOfvideo", (Serializable) listOfvideo);
        startActivityForResult(intent, REQUEST_VIEWCNT);
    }

    @Override
    protected void onPause() {
        // Only the animation stops; visibility is left for stopShimmer.
        mShimmerViewContainer20.stopShimmer();
        mShimmerViewContainer00.stopShimmer();
        super.onPause();
    }

    /**
     * Child selections reaching this callback cause no action here.
     */
    @Override
    public void onListFragmentInteraction(ChildObj item) {

    }

    private String mYoutubeUrl = "";
    YoutubeInfoDlg mYoutubeInfodialog;
    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return this new intent for the checks below. Shared text opens
        // the info dialog only when it starts with the short-link prefix and a child exists. A
        // dialog already shown under the same tag is dismissed first, so only one stays open.
        super.onNewIntent(intent);
        setIntent(intent);

        String sharedType = getIntent().getType();
        mYoutubeUrl = "";
        // Without braces, only the next assignment is guarded; the block after it repeats the null
        // check.
        if (sharedType != null)
            mYoutubeUrl = getIntent().getExtras().getString(Intent.EXTRA_TEXT);
            if (sharedType != null){
                if ((mYoutubeUrl != null) && (mYoutubeUrl.startsWith("https://youtu.be"))) {
                    if(CurData.getCurchild() == null){
                        showPopDialog("아이를 먼저 등록해 주세요.", false);
                    } else {
                        Fragment fragment = getSupportFragmentManager().findFragmentByTag("YoutubeInfo");
                        if (null != fragment) {
                            ((DialogFragment) fragment).dismiss();
                        }
                        mYoutubeInfodialog =  YoutubeInfoDlg.newInstance("1", "", mYoutubeUrl);
                        mYoutubeInfodialog.show(getSupportFragmentManager(),"YoutubeInfo");

                    }
                }
            }

        //FCM연동
        Intent newintent = getIntent();
        // Both fields are overwritten on every new intent, but fcmActionGo runs only when the
        // action extra is present.
        mFCMAction = newintent.getStringExtra("fcm_action");
        mFCMMessage = newintent.getStringExtra("fcm_message");
        if (newintent.hasExtra("fcm_action")) {
            fcmActionGo();
        }
    }

    /**
     * "Birth" is the only action acted on; any other action does nothing.
     */
    private void fcmActionGo() {
        if (mFCMAction.equals("Birth")) {
            showBirthDialog();
        }
    }

    public void showPopDialog(String description, boolean autoClose) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(description);
        builder.setNegativeButton(getString(R.string.global_close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * The animation loops while the dialog is open; the dismiss listener ends the loop and pauses
     * it, so it does not keep running after the dialog closes.
     */
    public void showBirthDialog() {
        final Dialog birthdialog = new Dialog(this);
        birthdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        birthdialog.setContentView(R.layout.dialog_happy);
        birthdialog.setCancelable(true);

        if (birthdialog.getWindow() != null) {
            birthdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        final LottieAnimationView birthlottie = birthdialog.findViewById(R.id.happybirth);
        // Attributes are copied from the dialog window, set to wrap the content, and applied after
        // show.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(birthdialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        birthlottie.playAnimation();
        birthlottie.loop(true);

        TextView txtBirth = birthdialog.findViewById(R.id.txtBirth);

        // The text is the push message kept in mFCMMessage.
        txtBirth.setText(mFCMMessage);

        birthdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                birthlottie.loop(false);
                birthlottie.pauseAnimation();
            }
        });

        birthdialog.show();

        birthdialog.getWindow().setAttributes(params);

    }

    //이벤트 배너(주기설정)
    public void showEventDialog(final int eventId, String ad_url, String ad_img) {
        // Shows the banner image from the event image folder. A non-empty ad_url only makes the
        // image tappable: a tap opens the click-report endpoint in the browser, not ad_url itself.
        Dialog eventdialog = new Dialog(this);
        eventdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        eventdialog.setContentView(R.layout.dialog_event);
        eventdialog.setCancelable(true);

        if (eventdialog.getWindow() != null) {
            eventdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(eventdialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        ImageView imgEvent = eventdialog.findViewById(R.id.imgEvent);
        TextView txtToday = eventdialog.findViewById(R.id.txtToday);
        TextView txtClose = eventdialog.findViewById(R.id.txtClose);

        glideReqManager.load(ConstValue.WEB_BASE_URL + "userfolder/event_img/" + ad_img).into(imgEvent);
        if(!ad_url.equals("")) {
            imgEvent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // userId stays 0 when there is no user or no member ID. A user with ID 42
                    // tapping event 7 opens the endpoint with user_id=42 and idx=7.
                    int userId = 0;
                    if(CurData.getUser() != null) {
                        if(CurData.getUser().getMid() != null) {
                            userId = CurData.getUser().getMid();
                        }
                    }
                    Uri uri = Uri.parse(ConstValue.BASE_URL + "kireapi/api_report/eventbanner_click/").buildUpon()
                            .appendQueryParameter("user_id", userId + "").appendQueryParameter("idx", eventId + "").build();
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
        }

        txtToday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 오늘 날짜(일)를 저장해 당일에는 다시 표시하지 않음
                SharedPreferences.Editor editor = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE).edit();
                // onCreate compares this stored day with the current one, so the banner is not
                // requested again until the day number changes.
                editor.putString("Day", strSDFormatDay);
                editor.commit();
                eventdialog.dismiss();
            }
        });
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventdialog.dismiss();
            }
        });
        eventdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        eventdialog.show();

        // Size attributes are applied after show, as in showBirthDialog.
        eventdialog.getWindow().setAttributes(params);
    }

    /**
     * Shows the current child's photo, or the default icon when there is no child or the photo
     * name is empty. With bActOn false it then reloads every row, which is how onActivityResult
     * refreshes the lists.
     */
    public void changeChild(boolean bActOn) {
        ChildObj child = CurData.getCurchild();
        if (child == null) {
            mImgChild.setImageResource(R.drawable.profile_ico);
        } else {
            if (child.getPhoto() != null && !child.getPhoto().equals("")) {
                Glide.with(this).load(ConstValue.CHILD_PHOTO_URL + child.getPhoto()).into(mImgChild);//사진이미지 변경
            } else {
                mImgChild.setImageResource(R.drawable.profile_ico);
            }
        }

        if (!bActOn) {
            fetchVideos(mTopMenu, mTopCate);
        }
    }

    /**
     * Maps a tag from arCaTag to a menu: "re" gives 1, "pc" gives 3, anything else gives 2.
     * A blocked PICK entry puts mTopCate and mTopMenu back, so the menu becomes PICK only once
     * the protect dialog is passed and fetchVideos opens it.
     */
    public void changeCategory(String type) {
        // The previous values are kept so a blocked PICK entry can put them back.
        String prevCate = mTopCate;
        int prevMenu = mTopMenu;
        mTopCate = type;
        if (mTopCate.equals("re")) {
            mTopMenu = 1;
        } else if(mTopCate.equals("pc")) {
            mTopMenu = 3;

            // Opening PICK stores "0" for red_dot, so the dot stays hidden on later launches too.
            SharedPreferences.Editor redot = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE).edit();
            redot.putString("red_dot", "0");
            redot.commit();
            mImgReddot.setVisibility(View.GONE);

            // Only the stored value "1" diverts to the protect dialog, and fetchVideos writes "2"
            // whenever menu 3 loads.
            mPICKProtect = KireApplication.getAppContext().getSharedPreferences("pref.pelriza", MODE_PRIVATE).getString("pickprotect", "");
            if(mPICKProtect.equals("1")) {
                mTopCate = prevCate;
                mTopMenu = prevMenu;
                ProtectDlg.newInstance("1",6,1).show(getSupportFragmentManager(),"Protect");
                return;
            }
        } else {
            mTopMenu = 2;
        }
        // A tag not in arCaTag leaves the label text unchanged; "sc" matches index 3 and shows
        // arCaName[3].
        for (int i = 0; i < arCaTag.length; i++) {
            if (type.equals(arCaTag[i])) {
                mTxtCategory.setText(arCaName[i]);
                break;
            }
        }
        fetchVideos(mTopMenu, mTopCate);
    }

    /**
     * Checks run in this order: membership, current child, busy flag. A non-member's tapped item
     * is set back to 0 and redrawn; the other refusals leave it as it is.
     */
    public void addFavorites(int vidx, int pos, int labeltype) {
        if (mIsMember == 0) {
            Toast.makeText(mContext, "로그인 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            listOfvideo[labeltype].get(pos).setFavorites(0);
            adapter[labeltype].notifyDataChanged();
            return;
        }
        if (CurData.getCurchild() == null) {
            Toast.makeText(mContext, "아이 등록을 먼저 한 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (bProgress) {
            Toast.makeText(this, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        int childIdx = 0;
        if (CurData.getCurchild() != null) {
            childIdx = CurData.getCurchild().getCidx();
        }

        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.favorites_bychild(mUserParam, vidx, childIdx)
                .enqueue(new Callback<WrapReturnObj>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            // bProgress clears as soon as any successful HTTP response arrives,
                            // before rscode is checked.
                            bProgress = false;
                            if (obj.rscode == 1) {
                                listOfvideo[labeltype].get(pos).setFavorites(1);
                                adapter[labeltype].notifyDataChanged();
                                // On menu 1, a favorite whose tapped item has a positive vIdx is
                                // copied to the front of row 1. Row 1 is shown again if it had
                                // been hidden for being empty.
                                if (mTopMenu == 1) {
                                    if (listOfvideo[labeltype].get(pos).vIdx > 0) {
                                        if (mLayList[1].getVisibility() == View.GONE)
                                            mLayList[1].setVisibility(View.VISIBLE);
                                        if (vidx != -1) {//관련영상에서 즐겨찾기 추가할떄 메인리스트에도 추가되도록
                                            String stitle = listOfvideo[labeltype].get(pos).stitle;
                                            String vtitle = listOfvideo[labeltype].get(pos).vtitle;
                                            String videoId = listOfvideo[labeltype].get(pos).videoId;
                                            // The copy uses the vidx argument and the tapped
                                            // item's titles and videoId; a vidx of -1 adds
                                            // nothing.
                                            listOfvideo[1].add(0, new VideoObj("", vidx, stitle, "", "", vtitle, videoId, 0, 0, 0, "", 1, "", 0));
                                            adapter[1].notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                // A refused add clears the tapped item's flag and shows the server
                                // message.
                                listOfvideo[labeltype].get(pos).setFavorites(0);
                                adapter[labeltype].notifyDataChanged();
                                Toast.makeText(mContext, obj.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                            bProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                        // A network failure only clears the busy flag; the tapped item keeps
                        // whatever flag it had.
                        bProgress = false;
                    }
                });
    }

    /**
     * Uses the same checks as addFavorites. On success on menu 1, row 1 loses the video, and rows
     * 0 to 19 clear the flag on every entry with the same vidx; row 20 is not scanned.
     */
    public void delFavorites(int vidx, int pos, int labeltype) {
        if (mIsMember == 0) {
            Toast.makeText(mContext, "로그인 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            listOfvideo[labeltype].get(pos).setFavorites(0);
            adapter[labeltype].notifyDataChanged();
            return;
        }
        if (CurData.getCurchild() == null) {
            Toast.makeText(mContext, "아이 등록을 먼저 한 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (bProgress) {
            Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        int childIdx = 0;
        if (CurData.getCurchild() != null) {
            childIdx = CurData.getCurchild().getCidx();
        }

        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.unfavorites_bychild(mUserParam, vidx, childIdx)
                .enqueue(new Callback<WrapReturnObj>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            bProgress = false;
                            if (obj.rscode == 1) {
                                listOfvideo[labeltype].get(pos).setFavorites(0);
                                adapter[labeltype].notifyDataChanged();
                                if (mTopMenu == 1) {
                                    if (listOfvideo[1].size() > 0) {
                                        // When tapped in row 1, the entry at pos is removed by
                                        // position, and then the flags are cleared.
                                        if (labeltype == 1) {//top10에서 즐겨찾겨 삭제 버튼 눌렀을때
                                            if (pos != -1) {//관련영상에서 즐겨찾기 삭제할때 메인리스트에도 삭제되도록
                                                listOfvideo[1].remove(pos);
                                                adapter[1].notifyDataSetChanged();
                                            }
                                            for (int j = 0; j < 20; j++) {
                                                for (int i = 0; i < listOfvideo[j].size(); i++) {
                                                    if (listOfvideo[j].get(i).getvIdx() == vidx) {
                                                        listOfvideo[j].get(i).setFavorites(0);
                                                        adapter[j].notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                            // Row 1 hides once its last item is removed.
                                            if (listOfvideo[1].size() < 1)
                                                mLayList[1].setVisibility(View.GONE);
                                        } else {//top10이외의 스트림에서 즐겨찾기 삭제할때 top10스트림에서도 삭제되도록,
                                            // When tapped elsewhere, the first row-1 entry with
                                            // the same vidx is removed. For example, tapping vidx
                                            // 77 in row 4 removes the first 77 in row 1 and clears
                                            // the flag on every 77 in rows 0 to 19.
                                            for (int i = 0; i < listOfvideo[1].size(); i++) {
                                                if (listOfvideo[1].get(i).getvIdx() == vidx) {
                                                    listOfvideo[1].remove(i);
                                                    adapter[1].notifyDataSetChanged();
                                                    break;
                                                }
                                            }
                                            for (int j = 0; j < 20; j++) {
                                                for (int i = 0; i < listOfvideo[j].size(); i++) {
                                                    if (listOfvideo[j].get(i).getvIdx() == vidx) {
                                                        listOfvideo[j].get(i).setFavorites(0);
                                                        adapter[j].notifyDataSetChanged();
                                                    }
                                                }
                                            }
                                            if (listOfvideo[1].size() < 1)
                                                mLayList[1].setVisibility(View.GONE);
                                        }
                                    }
                                }
                            } else {
                                // A refused removal only shows the server message; the item's flag
                                // is not changed here.
                                Toast.makeText(mContext, obj.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                            bProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                        bProgress = false;
                    }
                });
    }

    /**
     * Inserts at index 1 so the header placeholder at index 0 of row 20 stays first. Entries with
     * vidx 0 or less, or an empty videoId, are ignored, and so is menu 2, which shows no row 20.
     */
    public void addPick(int vidx, String vtitle, String videoId) {//추천이외 카테고리에서 PICK 추가 버튼을 눌렀을때 맨위에도 추가되도록
        if (vidx > 0 && !videoId.equals("") && mTopMenu != 2) {
            listOfvideo[20].add(1, new VideoObj("", vidx, "", "", "", vtitle, videoId, 0, 0,  0,"",0,"",0));
            adapter[20].notifyDataSetChanged();
        }
    }

    /**
     * Asks for confirmation; only the confirm button calls delPick, with the same vidx, pos and
     * labeltype.
     */
    public void delPickDialog(final int vidx, int pos, final int labeltype, String description, boolean bFinish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setMessage(description);
        builder.setNegativeButton("취소", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delPick(vidx, pos, labeltype);
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Removes a pick on the server. pos is an index into row 20, not into labeltype's row; with
     * pos -1 the server call still runs, but nothing changes locally.
     */
    public void delPick(int vidx, int pos, int labeltype) {//즐겨찾기, PICK
        if (mIsMember == 0) {
            Toast.makeText(mContext, "로그인 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            listOfvideo[labeltype].get(pos).setFavorites(0);
            adapter[labeltype].notifyDataChanged();
            return;
        }
        if (CurData.getCurchild() == null) {
            Toast.makeText(mContext, "아이 등록을 먼저 한 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (bProgress) {
            Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        int childIdx = 0;
        if (CurData.getCurchild() != null) {
            childIdx = CurData.getCurchild().getCidx();
        }

        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.delpick(mUserParam, vidx, childIdx)
                .enqueue(new Callback<WrapReturnObj>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj> call, Response<WrapReturnObj> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            bProgress = false;
                            if (obj.rscode == 1) {
                                if (pos != -1) {
                                    // Removal is by position, so pos must still point at the same
                                    // entry of row 20 when the response arrives.
                                    listOfvideo[20].remove(pos);
                                    adapter[20].notifyDataSetChanged();
                                    // On menu 3, every entry with this vidx in rows 0 to 19 loses
                                    // its flag.
                                    if (mTopMenu == 3) {
                                        for (int j = 0; j < 20; j++) {
                                            for (int i = 0; i < listOfvideo[j].size(); i++) {
                                                if (listOfvideo[j].get(i).getvIdx() == vidx) {
                                                    listOfvideo[j].get(i).setFavorites(0);//PICK삭제한 영상 회색으로 변하게
                                                    adapter[j].notifyDataSetChanged();
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, obj.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                            bProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj> call, Throwable t) {
                        bProgress = false;
                    }
                });
    }

    /**
     * Adds a pick for the tapped video. On success on menu 3, the server returns the picked video.
     * Its vIdx, title and videoId, not the tapped item's, are inserted at index 1 of row 20, after
     * the header placeholder.
     */
    public void addPickFavorites(int vidx, int pos, int labeltype) {
        if (mIsMember == 0) {
            Toast.makeText(mContext, "로그인 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            listOfvideo[labeltype].get(pos).setFavorites(0);
            adapter[labeltype].notifyDataChanged();
            return;
        }
        if (CurData.getCurchild() == null) {
            Toast.makeText(mContext, "아이 등록을 먼저 한 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (bProgress) {
            Toast.makeText(this, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        int childIdx = 0;
        if (CurData.getCurchild() != null) {
            childIdx = CurData.getCurchild().getCidx();
        }

        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.pickfavorites_bychild(mUserParam, vidx, childIdx)
                .enqueue(new Callback<WrapReturnObj<VideoObj>>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj<VideoObj>> call, Response<WrapReturnObj<VideoObj>> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            bProgress = false;
                            if (obj.rscode == 1) {
                                listOfvideo[labeltype].get(pos).setFavorites(1);
                                adapter[labeltype].notifyDataChanged();
                                if (mTopMenu == 3) {
                                    if (listOfvideo[labeltype].get(pos).vIdx > 0) {
                                        if (vidx != -1) {//관련영상에서 즐겨찾기 추가할떄 메인리스트에도 추가되도록
                                            VideoObj videoObj = (VideoObj) obj.data;
                                            int pickVidx = videoObj.vIdx;
                                            String vtitle = videoObj.vtitle;
                                            String videoId = videoObj.videoId;
                                            listOfvideo[20].add(1, new VideoObj("", pickVidx, "", "", "", vtitle, videoId,0, 0, 0, "", 0, "", 0));
                                            adapter[20].notifyDataSetChanged();
                                        }
                                    }
                                }
                            } else {
                                listOfvideo[labeltype].get(pos).setFavorites(0);
                                adapter[labeltype].notifyDataChanged();
                                Toast.makeText(mContext, obj.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                            bProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj<VideoObj>> call, Throwable t) {
                        bProgress = false;
                    }
                });
    }

    /**
     * Removes a pick. obj.data is cast and read before the menu check, so a success response must
     * carry a video. On menu 3, when tapped outside row 20, the first row-20 entry with the
     * server's vIdx is removed.
     */
    public void delPickFavorites(int vidx, int pos, int labeltype) {
        if (mIsMember == 0) {
            Toast.makeText(mContext, "로그인 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            listOfvideo[labeltype].get(pos).setFavorites(0);
            adapter[labeltype].notifyDataChanged();
            return;
        }
        if (CurData.getCurchild() == null) {
            Toast.makeText(mContext, "아이 등록을 먼저 한 후 이용해 주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (bProgress) {
            Toast.makeText(mContext, "처리 중 입니다. 잠시만 기다려주세요.", Toast.LENGTH_SHORT).show();
            return;
        }

        int childIdx = 0;
        if (CurData.getCurchild() != null) {
            childIdx = CurData.getCurchild().getCidx();
        }

        bProgress = true;

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.unpickfavorites_bychild(mUserParam, vidx, childIdx)
                .enqueue(new Callback<WrapReturnObj<VideoObj>>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj<VideoObj>> call, Response<WrapReturnObj<VideoObj>> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            bProgress = false;
                            if (obj.rscode == 1) {
                                listOfvideo[labeltype].get(pos).setFavorites(0);
                                adapter[labeltype].notifyDataChanged();
                                VideoObj videoObj = (VideoObj) obj.data;
                                int pickVidx = videoObj.vIdx;
                                if (mTopMenu == 3) {
                                    if (labeltype != 20) {//PICK 목록 이외에서 해제했을 때 PICK 목록에서도 삭제
                                        for (int i = 0; i < listOfvideo[20].size(); i++) {
                                            if (listOfvideo[20].get(i).getvIdx() == pickVidx) {
                                                listOfvideo[20].remove(i);
                                                adapter[20].notifyDataSetChanged();
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                Toast.makeText(mContext, obj.msg, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(mContext, "서버연결이 원활하지 않습니다. 나중에 다시 시도하세요.", Toast.LENGTH_LONG).show();
                            bProgress = false;
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj<VideoObj>> call, Throwable t) {
                        bProgress = false;
                    }
                });
    }

    /**
     * Requests the current banner and shows it only when rscode is 1, idx is non-zero and the
     * image name is non-empty; HTTP errors and failures are ignored without a message.
     */
    public void eventBanner() {

        apiInterface = APIClient.getApiClient().create(ApiInterface.class);
        apiInterface.eventbanner("G")
                .enqueue(new Callback<WrapReturnObj<AdObj>>() {
                    @Override
                    public void onResponse(Call<WrapReturnObj<AdObj>> call, Response<WrapReturnObj<AdObj>> response) {
                        if (response.isSuccessful()) {
                            WrapReturnObj obj = response.body();
                            if (obj.rscode == 1) {
                                AdObj adObj = (AdObj) obj.data;
                                if (glideReqManager != null && adObj.idx != 0 && !(adObj.ad_img.equals(""))) {
                                    showEventDialog(adObj.idx, adObj.ad_url, adObj.ad_img);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<WrapReturnObj<AdObj>> call, Throwable t) {

                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 100 from any request opens MainActivity and closes this screen; the return
        // skips everything after it.
        if (resultCode == 100) {
            Intent reportintent = new Intent(this, MainActivity.class);
            reportintent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(reportintent);
            finish();
            return;
        }
        // Any cancelled child screen reloads the child and lists here, before the switch below
        // runs.
        if (resultCode == Activity.RESULT_CANCELED) {
            changeChild(false);
        }

        // Case 300 reloads only on RESULT_OK. CLOSE_ME finishes and REFRESH_ME reloads, each only
        // on RESULT_OK. Request 1112 is forwarded unchanged as an ActivityResultEvent on the
        // shared bus for its subscribers.
        switch (requestCode) {
            case 200://아이등록/변경후에 다시 activity로 복귀
                if (resultCode == Activity.RESULT_CANCELED) {
                    changeChild(false);
                }

                break;
            case 300:
                if (resultCode == Activity.RESULT_OK) {
                    changeChild(false);
                }

                break;
            case CLOSE_ME:
                if (resultCode == Activity.RESULT_OK) {
                    finish();
                }
                break;
            case REFRESH_ME:
                if (resultCode == Activity.RESULT_OK) {
                    fetchVideos(mTopMenu, mTopCate);
                }
                break;
            case 1112:
                BusProvider.getInstance().post(new ActivityResultEvent(requestCode, resultCode, data));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Starts as "2" and is overwritten from the pickprotect preference each time changeCategory
     * handles "pc".
     */
    private String mPICKProtect = "2";
}
