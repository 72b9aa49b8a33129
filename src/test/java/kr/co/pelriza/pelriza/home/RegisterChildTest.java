package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import kr.co.pelriza.pelriza.ChildMainActivity;
import kr.co.pelriza.pelriza.ChildRegisterActivity;
import kr.co.pelriza.pelriza.ChildRegisterDlg;
import kr.co.pelriza.pelriza.R;
import kr.co.pelriza.pelriza.TestHost;
import kr.co.pelriza.pelriza.model.CurData;

@RunWith(RobolectricTestRunner.class)
public class RegisterChildTest {
    private final BackendServer server = TestHost.start(Home.data(0));

    @After
    public void stop() {
        server.stop();
    }

    /** The gallery's and the crop app's part: a picked image, then a cropped JPEG written where the app asked. */
    static void photo(Activity host, Runnable tapCamera) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tapCamera.run();
        Intent pick = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        shadowOf(Looper.getMainLooper()).idle();
        Intent crop = shadowOf(host).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void birth(View txtBirth) {
        txtBirth.performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(2020, 2, 14);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void noChildLeadsThroughTheGateToRegistrationWhichChecksAndAddsTheCurrentChild() throws Exception {
        ChildMainActivity home = Home.start();
        Dialog none = Home.dialogWith(R.id.bt_confirm);
        assertEquals("아이 등록", ((TextView) none.findViewById(R.id.title)).getText().toString());
        none.findViewById(R.id.bt_confirm).performClick();
        Home.answer(Home.shownDialog(home, "Protect"), true);
        ChildRegisterActivity reg = (ChildRegisterActivity) Home.next(home);
        TextView name = reg.findViewById(R.id.edtName);

        name.setText("가");
        reg.findViewById(R.id.txtSave).performClick();
        assertEquals("아이 이름은 2자 이상입니다", Home.alert(DialogInterface.BUTTON_NEGATIVE));
        name.setText(" 다온 ");
        reg.findViewById(R.id.genderM).performClick();
        reg.findViewById(R.id.txtSave).performClick();
        assertEquals("아이 생년월일을 입력해 주세요", Home.alert(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0, Home.count(server, "children"));

        birth(reg.findViewById(R.id.txtBirth));
        assertEquals("2020-03-14", ((TextView) reg.findViewById(R.id.txtBirth)).getText().toString());
        photo(reg, () -> reg.findViewById(R.id.imgCamera).performClick());
        assertNotNull(((ImageView) reg.findViewById(R.id.imgPhoto)).getDrawable());
        reg.findViewById(R.id.txtSave).performClick();
        TestHost.idleUntil("registered", reg::isFinishing);

        JsonObject c;
        synchronized (server.state()) {
            c = server.state().getAsJsonArray("children").get(0).getAsJsonObject();
        }
        assertEquals("다온", c.get("childname").getAsString());
        assertEquals("1", c.get("sex").getAsString());
        assertEquals("2020-03-14", c.get("birthdate").getAsString());
        assertEquals(1, c.get("color").getAsInt());
        assertFalse(c.get("photo").getAsString().isEmpty());
        assertEquals(c.get("cidx").getAsInt(), CurData.getCurchild().getCidx().intValue());
    }

    @Test
    public void theRegisterDialogChecksAndAddsTheCurrentChildLikeTheScreen() throws Exception {
        ChildMainActivity home = Home.start();
        ChildRegisterDlg.newInstance("1", "").show(home.getSupportFragmentManager(), "ChildRegister");
        View dlg = Home.shownDialog(home, "ChildRegister").getView();
        TextView name = dlg.findViewById(R.id.edtName);
        name.setText("가");
        dlg.findViewById(R.id.txtSave).performClick();
        assertEquals("아이 이름은 2자 이상입니다", Home.alert(DialogInterface.BUTTON_NEGATIVE));
        name.setText("나래");
        dlg.findViewById(R.id.txtSave).performClick();
        assertEquals("아이 생년월일을 입력해 주세요", Home.alert(DialogInterface.BUTTON_NEGATIVE));

        birth(dlg.findViewById(R.id.txtBirth));
        photo(home, () -> dlg.findViewById(R.id.imgCamera).performClick());
        assertNotNull(((ImageView) dlg.findViewById(R.id.imgPhoto)).getDrawable());
        dlg.findViewById(R.id.txtSave).performClick();
        TestHost.idleUntil("registered", () -> Home.count(server, "children") == 1);
        TestHost.idleUntil("dialog closed", () -> Home.shownDialog(home, "ChildRegister") == null);
        JsonObject c;
        synchronized (server.state()) {
            c = server.state().getAsJsonArray("children").get(0).getAsJsonObject();
        }
        assertEquals("나래", c.get("childname").getAsString());
        assertEquals("2020-03-14", c.get("birthdate").getAsString());
        assertFalse(c.get("photo").getAsString().isEmpty());
        assertEquals(c.get("cidx").getAsInt(), CurData.getCurchild().getCidx().intValue());
    }
}
