/*
 * Checks that a login saved through EtcUtility outlives the in-memory user. The access key and the
 * request parameters are rebuilt from storage, and CurData.getUser() brings back the member once
 * curuser is cleared. deleteUserInfo then removes all of it.
 */
package kr.co.pelriza.pelriza.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.co.pelriza.pelriza.KireApplication;
import kr.co.pelriza.pelriza.model.CurData;
import kr.co.pelriza.pelriza.model.UserObj;

/** The stored login that every screen's requests rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoredLoginTest {

    @Test
    public void storedLoginComesBackAfterCachesClearAndDeleteEndsIt() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof KireApplication);

        EtcUtility.updateUserInfo(context, 7, "tok7", "엄마", "mom@example.com");
        CurData.setUser(new UserObj(7, "mom@example.com", "엄마", "", "", "", "82", "01012345678", "", "tok7", "", 0));
        // With curuser cleared, the getUser calls below can only answer from stored data, so they
        // show the user is restored rather than cached.
        CurData.curuser = null;

        // The key joins the user id and the token with a comma: 7 and "tok7" give "7,tok7".
        assertEquals("7,tok7", EtcUtility.getAccessKey(context));
        HashMap<String, String> param = new HashMap<>();
        assertEquals(1, new EtcUtility().getUserParam(context, param));
        assertEquals("7", param.get("user_id"));
        assertEquals("tok7", param.get("access_key"));
        assertEquals(Integer.valueOf(7), CurData.getUser().getMid());
        assertEquals("mom@example.com", CurData.getUser().getMemail());

        EtcUtility.deleteUserInfo(context);
        assertNull(EtcUtility.getAccessKey(context));
        HashMap<String, String> none = new HashMap<>();
        // Once the login is deleted, getUserParam returns 0 and adds no entries.
        assertEquals(0, new EtcUtility().getUserParam(context, none));
        assertTrue(none.isEmpty());
    }
}
