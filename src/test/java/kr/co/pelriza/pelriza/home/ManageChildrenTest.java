/*
 * Walks the child management screen for a member with three children. The home selector hides its
 * add row at three. ChildEditActivity lists the children and refuses its add button with a toast
 * while full. A rename must not carry a photo picked for another row, and a cropped photo is saved
 * to the server and to the current child. Deleting child 71 after a confirm makes 72 current. A
 * bad base URL turns delete and save into a failure toast. With two children left, add goes
 * through the gate to ChildRegisterActivity.
 */
package kr.co.pelriza.pelriza.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.*;
import android.content.*;
import android.net.*;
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
import kr.co.pelriza.pelriza.config.ConstValue;
import kr.co.pelriza.pelriza.model.CurData;

@RunWith(RobolectricTestRunner.class)
public class ManageChildrenTest {
    private final BackendServer server = TestHost.start(Home.data(3));

    @After
    public void stop() {
        TestHost.stop(server);
    }

    /**
     * Returns a copy of the server's record for cidx, read under the server state's lock, or null
     * once it is deleted. The test polls this with idleUntil.
     */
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

        // Built directly rather than from the selector, whose add row is hidden with three
        // children.
        ChildEditActivity edit = Robolectric.buildActivity(ChildEditActivity.class, new Intent().setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).setup().get();
        RecyclerView list = edit.findViewById(R.id.list);
        TestHost.idleUntil("child list", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        assertEquals(Home.NAMES[1], ((TextView) TestHost.cell(list, 1).findViewById(R.id.edtName)).getText().toString());

        // At three children, add shows a toast and opens no gate.
        edit.findViewById(R.id.btnAdd).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(Home.shownDialog(edit, "Protect"));

        // Photos are set on rows 2 and 0 through RegisterChildTest's helpers before row 1 is
        // renamed. Saving row 1 must then carry only its new name, leaving child 72's photo empty.
        RegisterChildTest.crop(edit, () -> TestHost.cell(list, 2).findViewById(R.id.imgCamera).performClick(), false, Activity.RESULT_OK);
        RegisterChildTest.photo(edit, () -> TestHost.cell(list, 0).findViewById(R.id.imgCamera).performClick());
        ((TextView) TestHost.cell(list, 1).findViewById(R.id.edtName)).setText("바다반");
        TestHost.cell(list, 1).findViewById(R.id.txtModify).performClick();
        TestHost.idleUntil("renamed", () -> child(72).get("childname").getAsString().equals("바다반"));
        assertEquals("row 0's photo is not row 1's", "", child(72).get("photo").getAsString());

        // Saving reloads the list, so the test waits for three items before touching cells again.
        TestHost.idleUntil("list reloaded", () -> list.getAdapter().getItemCount() == 3);
        TestHost.cell(list, 0).findViewById(R.id.imgCamera).performClick();
        Intent pick = shadowOf(edit).getNextStartedActivity();
        // With activity checks on, the crop screen started after the pick finds no handler. Row 0
        // gets no photo, and saving reports no changes.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        TestHost.cell(list, 0).findViewById(R.id.txtModify).performClick();
        assertEquals("no crop app, no photo to save", "수정사항이 없습니다.", ShadowToast.getTextOfLatestToast());

        RegisterChildTest.photo(edit, () -> TestHost.cell(list, 0).findViewById(R.id.imgCamera).performClick());
        TestHost.cell(list, 0).findViewById(R.id.txtModify).performClick();
        TestHost.idleUntil("photo uploaded", () -> !child(71).get("photo").getAsString().isEmpty());
        assertEquals(Home.NAMES[0], child(71).get("childname").getAsString());
        // Child 71 is current, so its stored photo must follow the upload.
        TestHost.idleUntil("current child's photo", () -> child(71).get("photo").getAsString().equals(CurData.getCurchild().getPhoto()));

        TestHost.idleUntil("list reloaded", () -> list.getAdapter().getItemCount() == 3);
        // Deletes current child 71; afterwards 72 must be the current child.
        TestHost.cell(list, 0).findViewById(R.id.txtDel).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("deleted", () -> child(71) == null);
        TestHost.idle();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(72, CurData.getCurchild().getCidx().intValue());

        String refused = "서버연결에 실패하였습니다.\n나중에 다시 시도하여 주세요.";
        // Appending "x/" sends requests to a path the server refuses, so both delete and save show
        // the failure toast and the list keeps two items.
        ConstValue.BASE_URL = server.baseUrl() + "x/";
        TestHost.cell(list, 0).findViewById(R.id.txtDel).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestHost.idleUntil("delete refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // Resets the toast so that the edit wait cannot match the delete's earlier toast.
        ShadowToast.reset();
        ((TextView) TestHost.cell(list, 0).findViewById(R.id.edtName)).setText("바다반반");
        TestHost.cell(list, 0).findViewById(R.id.txtModify).performClick();
        TestHost.idleUntil("edit refused", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, list.getAdapter().getItemCount());
        // A second screen built while the URL is bad never loads its list. Its add button must
        // still open the gate.
        ChildEditActivity unloaded = Robolectric.buildActivity(ChildEditActivity.class).setup().get();
        unloaded.findViewById(R.id.btnAdd).performClick();
        assertNotNull("a list not loaded still adds through the gate", Home.shownDialog(unloaded, "Protect"));
        // Restores the base URL before the final add goes to the server.
        ConstValue.BASE_URL = server.baseUrl();

        // With two children, add opens the gate. The right answer starts ChildRegisterActivity.
        edit.findViewById(R.id.btnAdd).performClick();
        TestHost.answer(Home.shownDialog(edit, "Protect").getView(), true);
        assertEquals(ChildRegisterActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }
}
