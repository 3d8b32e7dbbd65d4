/*
 * Robolectric tests of the track list screen, reached from the writer's navigation menu. setUp
 * creates two track files through TestSupport, opens DBListActivity through the nav_db_files item,
 * and idles the main looper so the list is filled before a test reads its cards. The tests cover
 * opening a track on the map and selecting several files with confirmed deletion. They also cover
 * copying the selection into a folder chosen through the document-tree picker, including a copy
 * that ends after the activity is destroyed.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DBListFragmentTest {
    private Application mApp;
    private File mFirst, mSecond;
    private ActivityController<DBListActivity> mController;
    private DBListActivity mActivity;
    private RecyclerView mList;

    @Before
    public void setUp() {
        mApp = TestSupport.host();
        // a.db has two tagged points and b.db has one; the time checks below expect a.db to span
        // 60000 to 120000 ms.
        mFirst = TestSupport.track("a.db", new double[]{55.0, 37.0}, new double[]{55.1, 37.1});
        mSecond = TestSupport.track("b.db", new double[]{56.0, 38.0});
        WriterActivity writer = Robolectric.buildActivity(WriterActivity.class).setup().get();
        mController = TestSupport.open(writer, R.id.nav_db_files, DBListActivity.class);
        mActivity = mController.get();
        // Idling runs the posted work that fills the RecyclerView; looking up cards before this
        // would find no children.
        shadowOf(Looper.getMainLooper()).idle();
        mList = mActivity.findViewById(R.id.DBListRecyclerView);
    }

    private View card(int position) {
        // Child index matches adapter position here because every row is laid out, as the count of
        // 2 in the first test confirms.
        return mList.getChildAt(position);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    // A card per file with its times; a click makes it current and opens the map
    @Test
    public void listShowsTheFilesAndAClickOpensTheMap() {
        assertEquals(2, mList.getChildCount());
        assertEquals("a.db", text(card(0), R.id.DBNameTextView));
        // Both times are compared through the shared app format, so the check holds in any locale
        // and time zone.
        assertEquals(PhotoLab.dateFormat.format(60_000L), text(card(0), R.id.BegDateTextView));
        assertEquals(PhotoLab.dateFormat.format(120_000L), text(card(0), R.id.EndDateTextView));

        // b.db is the second card because the list is sorted by name.
        card(1).performClick();
        // A plain click with nothing selected makes the file current and starts MaperActivity.
        assertEquals(mSecond.getAbsolutePath(), PhotoLab.get(mApp).getParams().getDBFileName());
        assertEquals(MaperActivity.class.getName(),
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    // Selection counts in the title; delete asks first, and Yes clears a deleted current track
    @Test
    public void selectedFilesAreDeletedOnlyAfterYes() {
        PhotoLab.get(mApp).setCurrentDB(mFirst);
        // A long click starts selection mode, and the title then shows the selected count out of
        // the total.
        card(0).performLongClick();
        assertEquals("1 из 2", mActivity.getTitle().toString());
        // While selection is active, a click toggles a card instead of opening the map, and the
        // next click deselects card 1 so only a.db remains.
        card(1).performClick();
        assertEquals("2 из 2", mActivity.getTitle().toString());
        card(1).performClick();

        // Answering No must leave every file in place.
        answerDelete(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(mFirst.exists());

        answerDelete(DialogInterface.BUTTON_POSITIVE);
        assertFalse(mFirst.exists());
        assertTrue(mSecond.exists());
        // Deleting the track that was current also clears the stored current path.
        assertNull(PhotoLab.get(mApp).getParams().getDBFileName());
        // The adapter no longer holds the deleted row, so only b.db is left.
        assertEquals(1, mList.getAdapter().getItemCount());
    }

    private void answerDelete(int button) {
        // Both answers go through the menu item, and the confirmation message is checked each time
        // before the button is pressed.
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_delete);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.del_request), shadowOf(dialog).getMessage());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The selected files are copied into the picked folder with the same bytes
    @Test
    public void copyWritesTheSelectedFilesIntoThePickedFolder() throws Exception {
        File storage = TestSupport.storage();
        card(0).performLongClick();
        card(1).performClick();
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_copy);
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // Returning a tree URI under TestSupport.STORAGE answers the picker as if its root folder
        // had been picked, and the byte checks below read the copies from storage.
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(TestSupport.STORAGE, "root")));
        shadowOf(Looper.getMainLooper()).idle();

        for (File file : new File[]{mFirst, mSecond})
            assertArrayEquals(Files.readAllBytes(file.toPath()),
                    Files.readAllBytes(new File(storage, file.getName()).toPath()));
        // The title returns to the plain list title, which shows that selection mode ended with
        // the copy.
        assertEquals(mApp.getString(R.string.db_files), mActivity.getTitle().toString());
    }

    // Leaving the screen by Home while a copy runs: the copy still ends, with no screen to report to
    @Test
    public void copyEndsAfterTheScreenIsLeft() throws Exception {
        File storage = TestSupport.storage();
        card(0).performLongClick();
        shadowOf(mActivity).clickMenuItem(R.id.menu_item_copy);
        Intent picker = shadowOf(mActivity).getNextStartedActivityForResult().intent;
        shadowOf(mActivity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri(TestSupport.STORAGE, "root")));
        // Home finishes the activity while the copy may still be running, and the controller then
        // takes it through to destroy before the looper runs.
        shadowOf(mActivity).clickMenuItem(android.R.id.home);
        assertTrue(mActivity.isFinishing());
        mController.pause().stop().destroy();
        // Idling after destroy lets the copy finish, and the assertion then checks that the file
        // still arrived byte for byte.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(Files.readAllBytes(mFirst.toPath()),
                Files.readAllBytes(new File(storage, mFirst.getName()).toPath()));
    }
}
