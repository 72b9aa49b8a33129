/*
 * Covers registering a child from the home screen: with no child, a gate dialog leads to the
 * register form. Its checks and its gender, birth date and photo steps are exercised before one
 * save creates exactly one server child, which becomes the current child. Photos come through
 * Robolectric's shadow activity: the test answers the gallery pick and the crop intent itself. A
 * second test recreates the form and checks that the colour passed in its intent reaches the saved
 * record.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.Manifest;
import android.app.*;
import android.content.*;
import android.graphics.*;
import android.net.*;
import android.os.*;
import android.provider.*;
import android.view.*;
import android.widget.*;
import com.google.gson.*;
import java.io.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.*;
import kr.co.pelriza.pelriza.*;
import kr.co.pelriza.pelriza.model.CurData;

@RunWith(RobolectricTestRunner.class)
public class RegisterChildTest {
    private final BackendServer server = TestHost.start(Home.data(0));

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /** The gallery's and the crop app's part: a picked image, then a cropped JPEG written where the app asked. */
    static void photo(Activity host, Runnable tapCamera) throws Exception {
        crop(host, tapCamera, true, Activity.RESULT_OK);
    }

    /** As photo, but the crop app answers result: having written its JPEG if that is RESULT_OK; with write false, leaving no file at all. */
    static void crop(Activity host, Runnable tapCamera, boolean write, int result) throws Exception {
        // Storage permissions are granted up front; the test then expects the camera tap to start
        // an ACTION_PICK activity directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapCamera.run();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The gallery answers with a fixed media URI; once the looper idles, the app has started
        // the crop intent, whose EXTRA_OUTPUT names the file it expects back.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        TestHost.idle();
        Intent crop = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File file = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // With write false, delete can only succeed if the app created the file before launching
        // the crop; with RESULT_OK a 20×20 JPEG is written there, otherwise the file is left as
        // the app made it.
        if (!write) assertTrue(file.delete());
        else if (result == Activity.RESULT_OK) try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host).receiveResult(crop, result, null);
        TestHost.idle();
    }

    /** The register form: its checks, then name, boy, birth date and photo; saved. */
    private JsonObject register(View form, Activity host) throws Exception {
        TextView name = form.findViewById(R.id.edtName);
        name.setText("가");
        // A one-letter name is refused first; the padded name then passes, and the next refusal is
        // the missing birth date, so no child reaches the server.
        form.findViewById(R.id.txtSave).performClick();
        assertEquals("아이 이름은 2자 이상입니다", Home.alert(DialogInterface.BUTTON_NEGATIVE));
        name.setText(" 다온 ");
        form.findViewById(R.id.genderM).performClick();
        form.findViewById(R.id.txtSave).performClick();
        assertEquals("아이 생년월일을 입력해 주세요", Home.alert(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, TestHost.records(server, "children").size());

        // The month argument is zero-based: 2020, 2, 14 shows as 2020-03-14.
        TestHost.birth(form.findViewById(R.id.txtBirth), 2020, 2, 14);
        assertEquals("2020-03-14", ((TextView) form.findViewById(R.id.txtBirth)).getText().toString());
        photo(host, () -> form.findViewById(R.id.imgCamera).performClick());
        assertNotNull(((ImageView) form.findViewById(R.id.imgPhoto)).getDrawable());
        TestHost.idleFor(1000); // a new crop file name
        crop(host, () -> form.findViewById(R.id.imgCamera).performClick(), true, Activity.RESULT_CANCELED);
        // Save is tapped twice in a row; the wait, a short real sleep and another idle give a
        // second request time to arrive, so the count check shows only one was sent.
        form.findViewById(R.id.txtSave).performClick();
        form.findViewById(R.id.txtSave).performClick();
        TestHost.idleUntil("registered", () -> TestHost.records(server, "children").size() > 0);
        Thread.sleep(300);
        TestHost.idle();
        assertEquals("a second tap sends nothing", 1, TestHost.records(server, "children").size());
        JsonObject c;
        synchronized (server.state()) {
            c = server.state().getAsJsonArray("children").get(0).getAsJsonObject();
        }
        assertEquals("다온", c.get("childname").getAsString());
        // A boy is stored as sex 1.
        assertEquals("1", c.get("sex").getAsString());
        assertEquals("2020-03-14", c.get("birthdate").getAsString());
        assertFalse("a cancelled crop keeps the photo", c.get("photo").getAsString().isEmpty());
        // The new child becomes current only after further work, hence the wait before comparing
        // cidx.
        TestHost.idleUntil("current child", () -> CurData.getCurchild() != null);
        assertEquals(c.get("cidx").getAsInt(), CurData.getCurchild().getCidx().intValue());
        return c;
    }

    @Test
    public void noChildLeadsThroughTheGateToRegistrationWhichChecksAndAddsTheCurrentChild() throws Exception {
        ChildMainActivity home = Home.start();
        // The gate dialog is found by its confirm button; confirming it and answering the Protect
        // dialog yes opens ChildRegisterActivity.
        Dialog none = Home.dialogWith(R.id.bt_confirm);
        assertEquals("아이 등록", ((TextView) none.findViewById(R.id.title)).getText().toString());
        none.findViewById(R.id.bt_confirm).performClick();
        TestHost.answer(Home.shownDialog(home, "Protect").getView(), true);
        ChildRegisterActivity reg = (ChildRegisterActivity) TestHost.next(home);
        // Coming from the gate, the saved colour is 1, and the form closes itself after saving.
        assertEquals(1, register(reg.getWindow().getDecorView(), reg).get("color").getAsInt());
        assertTrue(reg.isFinishing());
    }

    @Test
    public void aRecreatedFormKeepsItsColour() throws Exception {
        Home.start();
        // Opened directly with color 3 and then recreated, the form must still save colour 3, so
        // the extra survives recreation.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChildRegisterActivity.class).putExtra("whocall", "1").putExtra("color", 3);
        org.robolectric.android.controller.ActivityController<ChildRegisterActivity> form = Robolectric.buildActivity(ChildRegisterActivity.class, intent).setup();
        form.recreate();
        assertEquals(3, register(form.get().getWindow().getDecorView(), form.get()).get("color").getAsInt());
    }
}
