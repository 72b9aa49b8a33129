/*
 * Shows a parenting-style result screen to a member. onCreate first loads stored user data through
 * EtcUtility and closes at once for non-members. It then maps the "parenting_result" intent extra
 * to an image, Korean and English labels, and an info page loaded in a WebView. The close button
 * and the toolbar's up arrow both simply finish the activity.
 */
package kr.co.pelriza.pelriza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.HashMap;

import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.util.EtcUtility;

import okhttp3.RequestBody;

public class ParentingResultActivity extends AppCompatActivity {
    private Context context;
    private Button mBtnClose;
    private ImageView mImgParentingResult;
    private TextView mTxtKoParentingResult, mTxtEnParentingResult;
    private WebView mWebView;
    private String mParentingResult = "";
    HashMap<String, String> mUserParam = new HashMap<>();
    HashMap<String, RequestBody> mUserRB	= new HashMap<>();
    int mIsMember = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parenting_result);

        context = this;

        EtcUtility oEtcUtil = new EtcUtility();
        // The return value of getUserParam decides membership. Any value below 1 ends the activity
        // before the toolbar and views are set up, so everything below runs only for members.
        mIsMember = oEtcUtil.getUserParam(this, mUserParam);
        oEtcUtil.getUserRB(this, mUserRB);
        if (mIsMember < 1) {
            finish();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mBtnClose = findViewById(R.id.btnClose);
        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mImgParentingResult = findViewById(R.id.imgParentingResult);
        mTxtKoParentingResult = findViewById(R.id.txtKoParentingResult);
        mTxtEnParentingResult = findViewById(R.id.txtEnParentingResult);
        mWebView = findViewById(R.id.webview);

        Intent intent = getIntent();
        // The caller must supply this extra. A null value would make the string switch below
        // throw.
        mParentingResult = intent.getStringExtra("parenting_result");

        // Only "A", "B" and "C" are handled. Any other code leaves the image and texts as the
        // layout defines them, but the web page is still requested with that code.
        switch (mParentingResult) {
            case "A":
                mImgParentingResult.setImageResource(R.drawable.pps250);
                mTxtKoParentingResult.setText("허용적 양육태도");
                mTxtEnParentingResult.setText("Permissive Parenting Style");
                break;
            case "B":
                mImgParentingResult.setImageResource(R.drawable.aps250);
                mTxtKoParentingResult.setText("권위주의적 양육태도");
                mTxtEnParentingResult.setText("Authoritarian Parenting Style");
                break;
            case "C":
                mImgParentingResult.setImageResource(R.drawable.bps250);
                mTxtKoParentingResult.setText("민주적/균형잡힌 양육태도");
                mTxtEnParentingResult.setText("Democratic/Balanced Parenting Style");
                break;
        }

        WebSettings oWS = mWebView.getSettings();
        oWS.setJavaScriptEnabled(true);
        oWS.setDomStorageEnabled(true);
        oWS.setDatabaseEnabled(true);

        // A minimum of 1 keeps the WebView from enlarging the page's small text to a larger floor
        // size.
        oWS.setMinimumFontSize(1);
        oWS.setMinimumLogicalFontSize(1);

        // For example, result "B" loads WEB_BASE_URL followed by "parentinginfo/?mc=B".
        String strURL = ConstValue.WEB_BASE_URL + "parentinginfo/?mc=" + mParentingResult;

        mWebView.loadUrl(strURL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home id is the up arrow enabled in onCreate. It closes the screen just like the
        // close button.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
