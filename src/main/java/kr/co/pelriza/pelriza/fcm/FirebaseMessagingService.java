/*
 * Turns incoming data messages into notifications. onMessageReceived reads the JSON string in the
 * "msg" data entry and takes its integer type code "k". For notice and Q&A types it sends a
 * broadcast, then it passes the same string to sendPushNotification. That method parses it again,
 * decodes the text "m", picks the activity and extras to open from "k", and posts a notification
 * on one shared channel. Bad or incomplete JSON is caught and only printed, so no notification
 * appears. onNewToken forwards refreshed tokens to FirebaseInstanceIDService's sender.
 */
package kr.co.pelriza.pelriza.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.net.URLDecoder;

import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.KireApplication;
import kr.co.pelriza.pelriza.MainActivity;
import kr.co.pelriza.pelriza.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    private String mAccessKey;
    /**
     * Last parsed type code; both onMessageReceived and sendPushNotification overwrite it for
     * every message.
     */
    private int mType = 0;
    /**
     * Type codes arrive in "k".
     */
    private final int NOTI_ALL = 10;
    private final int NOTI_BIRTH = 20;
    private final int NOTI_NOTICE = 100;
    private final int NOTI_QPARENT = 200;
    private final int NOTI_REPORT = 210;
    private final int NOTI_TALKCOMMENT = 300;     // 300 이 포스트에 새 댓글이 등록되었습니다.
    private final int NOTI_TALKPOSTLIKE = 310;    // 310 음악치료사님께서 회원님의 게시글을 좋아합니다.
    private final int NOTI_TALKCOMMENTLIKE = 320; // 320 음악치료사님께서 회원님의 댓글를 좋아합니다.
    private final int NOTI_TALKCOMMENTCOMMENT = 330;  // 330 OO님 외 1명이 회원님의 게시글에 댓글을 썼습니다.
    private final int NOTI_TALKCOMMENTCOMMENTLIKE = 340;  // 340 OO님이 회원님이 쓴 댓글을 좋아합니다.
    private String mID;
    private String mMessage;

    public FirebaseMessagingService() {
        this.mType = 0;
    }

    /**
     * A plain new FirebaseInstanceIDService object serves here because sendRegistrationToServer
     * takes its Context only from the argument, which is this service.
     */
    @Override
    public void onNewToken(String token) {
        // firebase-messaging hands each refreshed token here; it is sent as onTokenRefresh sends it.
        new FirebaseInstanceIDService().sendRegistrationToServer(this, token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        String msg = message.getData().get("msg");
        // KM 메시지에 연속공지면 Binding 공지를 새로 갱신
        // type = 10 : 전체알림
        // type = 100 : 공지
        // type = 200 : Q&A
        // type = 300 : 톡게시판 댓글

        try {
            JSONObject json = new JSONObject(msg);
            // A message without an integer "k" throws here and is dropped before any broadcast.
            this.mType = json.getInt("k");
            // Notice and Q&A also broadcast to "kr.co.pelriza.pelriza.noticebroadcastreceiver"
            // before the notification is posted, so an open screen can refresh at once.
            if (mType == NOTI_NOTICE) {
                Intent intent = new Intent("kr.co.pelriza.pelriza.noticebroadcastreceiver");
                sendBroadcast(intent);
            } else if (mType == NOTI_QPARENT) {
                Intent intent = new Intent("kr.co.pelriza.pelriza.noticebroadcastreceiver");
                sendBroadcast(intent);
            }

            // The raw string is passed rather than the parsed object, so "k" is read a second time
            // inside.
            sendPushNotification(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendPushNotification(String json) {
        try {
            Intent intent;
            PendingIntent pendingIntent;

            JSONObject data = new JSONObject(json);
            mType = data.getInt("k");
            // If "m" is missing, the broadcast has already gone out but no notification is posted.
            // The one-argument decode turns "+" into a space and %XX escapes into characters.
            mMessage = URLDecoder.decode(data.getString("m"));

            long time = System.currentTimeMillis();
            // The mask keeps the low 28 bits of the clock, giving a non-negative int: for time
            // 0x18F2A3B4C5D the id is 0xA3B4C5D. It is both the notification id and the
            // PendingIntent request code. So within one 2^28 ms cycle (about 3.1 days), messages
            // at different milliseconds get separate notifications and separate pending intents,
            // and FLAG_UPDATE_CURRENT does not overwrite an earlier message's extras.
            int notify_id = (int) (time & 0xfffffff);

            SharedPreferences sharedPref = KireApplication.getAppContext()
                    .getSharedPreferences("pref.pelriza", Context.MODE_PRIVATE);
            // Only the notice and Q&A cases write through this editor; commit stores
            // "b_push_notice" synchronously before the notification is built.
            SharedPreferences.Editor editor = sharedPref.edit();

            switch (mType)
            {
                case NOTI_ALL:		// 전체
                    intent = new Intent(this, ChildMainActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
                    // and delivers the intent to it instead of stacking a new one; every branch
                    // sets the same three flags.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case NOTI_NOTICE:
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("fcm_action", "Notice");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    editor.putBoolean("b_push_notice", true);
                    editor.commit();
                    break;

                case NOTI_QPARENT:  // Q&A 답변
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("fcm_action", "QParent");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    editor.putBoolean("b_push_notice", true);
                    editor.commit();
                    break;

                case NOTI_REPORT:
                    intent = new Intent(this, MainActivity.class);
                    intent.putExtra("fcm_action", "Report");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case NOTI_BIRTH:
                    intent = new Intent(this, ChildMainActivity.class);
                    // Only the birthday case carries the decoded message text as an extra.
                    intent.putExtra("fcm_action", "Birth");
                    intent.putExtra("fcm_message", mMessage);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                case NOTI_TALKCOMMENT:			// 300 이 포스트에 새 댓글이 등록되었습니다.
                case NOTI_TALKPOSTLIKE:			// 310 음악치료사님께서 회원님의 게시글을 좋아합니다.
                case NOTI_TALKCOMMENTLIKE:		// 320 음악치료사님께서 회원님의 댓글를 좋아합니다.
                case NOTI_TALKCOMMENTCOMMENT:	// 330 OO님 외 1명이 회원님의 게시글에 댓글을 썼습니다.
                case NOTI_TALKCOMMENTCOMMENTLIKE:	// 340 OO님이 회원님이 쓴 댓글을 좋아합니다.

                    // All five talk-board codes share one target and action; which of them fired
                    // is not passed on.
                    intent = new Intent(this, ChildMainActivity.class);
                    intent.putExtra("fcm_action", "talk_noti");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;

                default:
                    // Any code not listed above opens ChildMainActivity with no extras, the same
                    // as NOTI_ALL.
                    intent = new Intent(this, ChildMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(this, notify_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
            }

            String channelId = "pelriza_channel_01";
            Uri ringUri;

            ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelId);
            mBuilder.setSmallIcon(R.drawable.push_logo);
            mBuilder.setContentTitle(getString(R.string.app_name));
            mBuilder.setContentText(mMessage);
            mBuilder.setAutoCancel(true);		// 노티 클릭시 자동 삭제
            mBuilder.setSound(ringUri);
            mBuilder.setContentIntent(pendingIntent);
            // BigTextStyle lets a long message expand past the single line the content text shows.
            NotificationCompat.BigTextStyle mStyle = new NotificationCompat.BigTextStyle(mBuilder);
            mStyle.bigText(mMessage);
            mBuilder.setStyle(mStyle);

            NotificationManager mManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            // 오레오 체크
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelName = "키리콘 채널";
                // Creating a channel whose id already exists does not change its importance, so
                // IMPORTANCE_HIGH applies only the first time; on older versions the builder's
                // channel id is ignored.
                NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                mManager.createNotificationChannel(channel);
            }
            mManager.notify(notify_id, mBuilder.build());


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
