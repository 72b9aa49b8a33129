package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import androidx.recyclerview.widget.*;
import com.google.gson.*;
import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.shadows.*;
import backend.*;
import kr.co.pelriza.pelriza.*;
import kr.co.pelriza.pelriza.model.CurData;

@RunWith(RobolectricTestRunner.class)
public class ManageChildrenTest {
    private final BackendServer server = TestHost.start(Home.data(3));

    @After
    public void stop() {
        TestHost.stop(server);
    }

    private JsonObject child(int cidx) {
        synchronized (server.state()) {
            for (com.google.gson.JsonElement e : server.state().getAsJsonArray("children"))
                if (e.getAsJsonObject().get("cidx").getAsInt() == cidx) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    @Test
    public void childrenAreListedRenamedGivenAPhotoDeletedAndAddedThroughTheGate() throws Exception {
        ChildMainActivity home = Home.start();
        home.findViewById(R.id.imgChild).performClick();
        View select = Home.shownDialog(home, "ChildSel").getView();
        TestHost.idleUntil("3 children", () -> ((RecyclerView) select.findViewById(R.id.list)).getChildCount() == 3);
        assertFalse("no add row for a fourth child", select.findViewById(R.id.childadd).isShown());

        ChildEditActivity edit = Robolectric.buildActivity(ChildEditActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        RecyclerView list = edit.findViewById(R.id.list);
        TestHost.idleUntil("child list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Home.NAMES[1], ((TextView) TestHost.cell(list, 1).findViewById(R.id.edtName)).getText().toString());

        edit.findViewById(R.id.btnAdd).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(Home.shownDialog(edit, "Protect"));

        ((TextView) TestHost.cell(list, 1).findViewById(R.id.edtName)).setText("바다반");
        TestHost.cell(list, 1).findViewById(R.id.txtModify).performClick();
        TestHost.idleUntil("renamed", () -> child(72).get("childname").getAsString().equals("바다반"));

        RegisterChildTest.photo(edit, () -> TestHost.cell(list, 0).findViewById(R.id.imgCamera).performClick());
        TestHost.cell(list, 0).findViewById(R.id.txtModify).performClick();
        TestHost.idleUntil("photo uploaded", () -> !child(71).get("photo").getAsString().isEmpty());
        assertEquals(Home.NAMES[0], child(71).get("childname").getAsString());
        TestHost.idleUntil("current child's photo", () -> child(71).get("photo").getAsString().equals(CurData.getCurchild().getPhoto()));

        TestHost.idleUntil("list reloaded", () -> list.getAdapter().getItemCount() == 3);
        TestHost.cell(list, 0).findViewById(R.id.txtDel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("deleted", () -> child(71) == null);
        TestHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(72, CurData.getCurchild().getCidx().intValue());

        edit.findViewById(R.id.btnAdd).performClick();
        TestHost.answer(Home.shownDialog(edit, "Protect").getView(), true);
        assertEquals(ChildRegisterActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
