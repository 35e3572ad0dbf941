/*
 * Runs backup export and import from start to finish through the settings screen, with Robolectric
 * answering the document picker with a file in a JUnit temporary folder. The picking helper taps a
 * button, checks the picker intent it started and its request code, then returns a result that
 * points at the file. The reading helper deserializes that file as one Java map, so each test can
 * compare the backup with the shared preferences. Order matters: settings must be open before a
 * picker button can be tapped, and an export must run before the auto backup switch shows.
 */
package de.melsatro.rateyourday;

import static de.melsatro.rateyourday.Screen.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BackupTest
{
    /**
     * A fresh folder for each test, so every backup file starts empty and nothing carries over
     * between tests.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** Opens the settings, taps export or import and answers the document picker with the document. */
    private static void pick(MainActivity a, int button, String action, int request, File document)
    {
        tap(a, button);
        // Takes the next intent started for a result; the asserts pin its action and request code
        // (1 for export, 2 for import).
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(request, started.requestCode);
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        // Runs the work queued on the main looper by the result, so the write or read is done
        // before the caller asserts.
        idle();
    }

    private static Map<?, ?> read(File document) throws Exception
    {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(document)))
        {
            // Expects the backup to hold a single serialized object, a map from preference key to
            // value; any other stream content throws here.
            return (Map<?, ?>) in.readObject();
        }
    }

    @Test
    public void exportThenImportRestoresEveryEntry() throws Exception
    {
        prefs().edit().putString("mood_2021_0_3", "good").putString("text_2021_0_3", "Snow")
            .putBoolean("thisDay_important2021_0_3", true).putBoolean(Emoji.COLOR_ENABLED, true).commit();
        File document = folder.newFile("ryd_backup");
        MainActivity a = start();
        tap(a, R.id.ivSettings);
        // Copied before the export, so later edits to the preferences leave this snapshot as it
        // was.
        Map<String, ?> before = new HashMap<>(prefs().getAll());
        assertEquals(View.GONE, a.findViewById(R.id.switchSettingsFragment_autoBackup).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.txtSettingsFragment_autoBackup).getVisibility());

        pick(a, R.id.btnSettingsFragment_backupExport, Intent.ACTION_CREATE_DOCUMENT, 1, document);
        assertEquals(before, read(document));
        // The export is expected to remember the chosen document as the backup location.
        assertEquals(Uri.fromFile(document).toString(), Backup.getBackupUri(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.switchSettingsFragment_autoBackup).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.txtSettingsFragment_autoBackup).getVisibility());

        // Changes one entry, removes one and adds one, so the import has to overwrite, re-add and
        // drop entries to match the snapshot.
        prefs().edit().putString("mood_2021_0_3", "bad").remove("text_2021_0_3").putString("mood_2021_0_4", "ok").commit();
        pick(a, R.id.btnSettingsFragment_backupImport, Intent.ACTION_OPEN_DOCUMENT, 2, document);
        Map<String, Object> expected = new HashMap<>(before);
        // The snapshot was taken before the export stored the backup location, so the restored
        // preferences should hold that one key in addition.
        expected.put(Backup.AUTO_BACKUP_URI, Uri.fromFile(document).toString());
        assertEquals(expected, prefs().getAll());
    }

    @Test
    public void autoBackupWritesOnEverySave() throws Exception
    {
        File document = folder.newFile("ryd_backup");
        MainActivity a = start();
        tap(a, R.id.ivSettings);
        pick(a, R.id.btnSettingsFragment_backupExport, Intent.ACTION_CREATE_DOCUMENT, 1, document);
        // Possible only after the export, because the switch stays hidden until a backup location
        // exists, as the first test checks.
        tap(a, R.id.switchSettingsFragment_autoBackup);
        assertTrue(Backup.isAutoBackup(a));
        a.onBackPressed();
        idle();

        // Back on the day editor, where the mood tapped here is stored as "neutral".
        tap(a, R.id.ivThisDayFragment_cOk);
        ((EditText) a.findViewById(R.id.txtThisDayFragment_dayText)).setText("Quiet");
        tap(a, R.id.ivThisDayFragment_save);
        assertEquals("Auto backup done", latestToast());
        assertEquals("neutral", read(document).get("mood_" + today()));
        assertEquals("Quiet", read(document).get("text_" + today()));

        // Android asks for the storage permissions; granting them runs the backup again
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        // The file is deleted first, so the read below shows that the permission callback wrote it
        // again.
        assertTrue(document.delete());
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals("neutral", read(document).get("mood_" + today()));

        // A location under a folder that doesn't exist makes the write fail; the test expects the
        // failure toast and no folder created.
        Backup.setBackupUri(a, Uri.fromFile(new File(folder.getRoot(), "gone/ryd_backup")).toString());
        tap(a, R.id.ivThisDayFragment_save);
        assertEquals("Auto backup failed", latestToast());
        assertFalse(new File(folder.getRoot(), "gone").exists());
    }
}
