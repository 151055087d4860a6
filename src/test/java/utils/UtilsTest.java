/*
 * Checks the app's small helpers under Robolectric: time formatting, Intent extra defaults,
 * saving, copying, moving, renaming, sizing and deleting files along with their failures, toasts,
 * a two-button dialog, and a countdown button that saves its remaining time in
 * MyApplication.TimeMap. The file tests work in a JUnit temporary folder, so every path is built
 * from its root plus a trailing slash. Tests that change global state (the default time zone,
 * TimeMap) put it back in a finally block. Results that can arrive later, such as dialog callbacks
 * and countdown ticks, are polled with waitFor.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvovan.hehewan_app.AppTestCase;
import com.syvovan.hehewan_app.MyApplication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class UtilsTest extends AppTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void formatsTimesAndReadsIntentExtras() {
        // getStrTime formats in the default zone, so the zone is pinned to GMT+8 here and the old
        // one is put back afterwards.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            // 1291778220 is read as seconds: 14951 whole days from 1970 reach 8 December 2010, and
            // the 11820 s left over are 03:17 UTC, which is 11:17 at GMT+8.
            assertEquals("2010年12月08日 11:17", TimeUtils.getStrTime("1291778220"));
        } finally {
            TimeZone.setDefault(zone);
        }
        // The string default must win both for a key whose value is null and for a key that is
        // missing.
        Intent it = new Intent().putExtra("t", "趣游").putExtra("none", (String) null).putExtra("n", 5);
        assertEquals("趣游", IntentUtils.getStringExtra(it, "t", "游戏中"));
        assertEquals("游戏中", IntentUtils.getStringExtra(it, "none", "游戏中"));
        assertEquals("游戏中", IntentUtils.getStringExtra(it, "x", "游戏中"));
        assertEquals(5, IntentUtils.getIntExtra(it, "n", 7));
        assertEquals(7, IntentUtils.getIntExtra(it, "x", 7));
    }

    @Test
    public void filesAreSavedCopiedMovedRenamedSizedAndDeleted() throws Exception {
        String root = tmp.getRoot() + "/", f = root + "a/b/f.txt";
        // The folders a/b/ do not exist yet, so saveData must create them for the size check to
        // pass.
        SDFiletools.saveData(root + "a/b/", "f.txt", "hello".getBytes());
        assertEquals(5, SDFiletools.getFileSize(f));
        // Saving again under the same name replaces the file: the size is 2, not the 7 that
        // appending would give.
        SDFiletools.saveData(root + "a/b/", "f.txt", "hi".getBytes());
        assertEquals(2, SDFiletools.getFileSize(f));

        File copy = SDFiletools.copyTo(new File(f), root + "c/");
        assertEquals("hi", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(SDFiletools.renameTo(copy, "g.txt"));
        assertTrue(SDFiletools.fileExists(root + "c/g.txt"));

        File moved = SDFiletools.moveFile(new File(f), root + "m/");
        assertEquals(2, moved.length());
        assertFalse(SDFiletools.fileExists(f));
        assertEquals("f.txt", SDFiletools.getFileName(moved.getPath()));

        // The folder c still holds g.txt, so deleteFile must remove a non-empty folder together
        // with its contents.
        SDFiletools.deleteFile(new File(root + "c"));
        assertFalse(SDFiletools.fileExists(root + "c"));
    }

    /** Failures: a broken download, a move that can't happen, a folder not made yet. */
    @Test
    public void fileFailuresAreReportedAndMissingFoldersListed() throws Exception {
        String root = tmp.getRoot() + "/";
        // Only read(byte[], int, int) yields data, while read() reports end of stream, so the drop
        // is seen only by code that reads into a buffer.
        InputStream broken = new InputStream() { // one byte, then the connection drops
            boolean sent;

            @Override
            public int read() {
                return -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (sent) {
                    throw new IOException("connection reset");
                }
                sent = true;
                b[off] = 'x';
                return 1;
            }
        };
        // A read that fails partway must give -1 and leave no partial u.apk; a complete two-byte
        // stream then gives 1.
        assertEquals(-1, SDFiletools.saveTofile(root + "d/", "u.apk", broken, true));
        assertFalse(SDFiletools.fileExists(root + "d/u.apk"));
        assertEquals(1, SDFiletools.saveTofile(root + "d/", "u.apk", new ByteArrayInputStream("ok".getBytes()), false));

        try {
            SDFiletools.moveFile(new File(root + "none.txt"), root + "m/");
            fail("moved a file that is not there");
        } catch (IOException expected) {
        }

        // The folder new/ does not exist yet: namePathlist must create it and list nothing from
        // it, while p/ yields its one .png.
        SDFiletools.saveData(root + "p/", "a.png", "png".getBytes());
        assertEquals("[" + root + "p/a.png]",
                SDFiletools.namePathlist(new String[] {root + "new/", root + "p/"}, new String[] {".png"}).toString());
        assertTrue(new File(root + "new/").isDirectory());
    }

    @Test
    public void showsToastsAndDialogs() {
        Activity a = Robolectric.setupActivity(AppCompatActivity.class);
        BaseFun.makeToast(a, "");
        assertEquals(0, ShadowToast.shownToastCount());
        BaseFun.makeToast(a, "昵称不合法");
        assertEquals("昵称不合法", ShadowToast.getTextOfLatestToast());

        // A one-element array lets the anonymous callback, which can capture only effectively
        // final locals, record the chosen button.
        final String[] chosen = {null};
        BaseFun.showCustomDoubleDialog(a, "", "清除缓存？", "是", "否", new BaseFun.CustomDialogInterface() {
            public void onLeftProcess() {
                chosen[0] = "是";
            }

            public void onRightProcess() {
                chosen[0] = "否";
            }
        });
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("清除缓存？", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        assertFalse(shadowOf(d).isCancelable());
        // The negative button maps to onRightProcess, and its callback may run after the click
        // returns, so the result is polled.
        d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> "否".equals(chosen[0]));
    }

    /** Rule: the countdown ends re-enabled; saved on leaving, a new button resumes what is left. */
    @Test
    public void timeButtonCountsDownAndResumesFromTimeMap() {
        Context c = RuntimeEnvironment.getApplication();
        try {
            // setLenght is in milliseconds, so 1000 gives the one-second countdown that shows as
            // 1秒 below.
            TimeButton plain = new TimeButton(c).setLenght(1000).setTextBefore("获取");
            plain.StartTimeing(true); // no onCreate, so no listener
            waitFor(() -> plain.isEnabled());

            final boolean[] over = {false};
            TimeButton b = new TimeButton(c).setLenght(1000).setTextBefore("获取");
            b.onCreate(null, () -> over[0] = true);
            b.StartTimeing(true);
            assertFalse(b.isEnabled());
            assertEquals("1秒后重新获取~", b.getText().toString());
            waitFor(() -> over[0]);
            assertTrue(b.isEnabled());
            assertEquals("获取", b.getText().toString());

            TimeButton left = new TimeButton(c).setLenght(30000);
            left.StartTimeing(true);
            left.onDestroy();
            // Taking 10500 ms off the saved ctime counts as 10.5 s more having passed, which
            // leaves about 30000 - 10500 = 19500 ms, shown as 19.
            MyApplication.TimeMap.put("ctime", MyApplication.TimeMap.get("ctime") - 10500);
            TimeButton back = new TimeButton(c);
            back.onCreate(null, () -> { });
            assertFalse(back.isEnabled());
            assertEquals("19秒后重新获取~", back.getText().toString());
            // onCreate takes the saved state out of the map, so the same countdown is not resumed
            // twice.
            assertTrue(MyApplication.TimeMap.isEmpty());
            waitFor(() -> back.getText().toString().startsWith("18"));

            back.onDestroy();
            // Taking a further 60 s off puts the saved countdown past its end, so the next button
            // starts enabled.
            MyApplication.TimeMap.put("ctime", MyApplication.TimeMap.get("ctime") - 60000);
            TimeButton late = new TimeButton(c);
            late.onCreate(null, () -> { });
            assertTrue(late.isEnabled());
        } finally {
            // TimeMap is static, so it is reset to null for the tests that follow.
            MyApplication.TimeMap = null;
        }
    }
}
