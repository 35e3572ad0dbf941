/*
 * Stores two backup settings, an auto-backup flag and a destination URI, in the app's shared
 * preferences, and copies the whole preference map to or from a content URI using Java object
 * serialization. saveSharedPreferencesToFile writes pref.getAll() as one serialized Map.
 * loadSharedPreferencesFromFile reads that Map back, replaces the preferences with it and then
 * records the source as the backup URI. doBackup ties these together: when the flag is set, it
 * writes to the stored URI and reports the outcome in a toast on the activity returned by
 * MainActivity.getActivity(), so that activity must already exist.
 */
package de.melsatro.rateyourday;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Map;

public class Backup
{
    /**
     * Both keys live in the same preference file as the app data, so a backup includes them and a
     * restore overwrites them.
     */
    public static final String AUTO_BACKUP      = "rateyourdayautobackup";
    public static final String AUTO_BACKUP_URI  = "rateyourdayautobackupuri";

    /**
     * Returns false when the flag has never been stored.
     */
    public static boolean isAutoBackup(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);

        return settings.getBoolean(AUTO_BACKUP, false);
    }

    public static void setAutoBackup(Context context, boolean b)
    {
        SharedPreferences settings          = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor   editor   = settings.edit();

        editor.putBoolean(AUTO_BACKUP, b);
        // commit() writes synchronously, so a read or backup that follows already sees the new
        // value.
        editor.commit();
    }

    public static void setBackupUri(Context context, String uri)
    {
        SharedPreferences settings          = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor   editor   = settings.edit();

        editor.putString(AUTO_BACKUP_URI, uri);
        editor.commit();
    }

    public static String getBackupUri(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);

        return settings.getString(AUTO_BACKUP_URI, "");
    }

    public boolean saveSharedPreferencesToFile(Context context, Uri dst)
    {
        ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // When either storage permission is missing on API 23 or later, a request with code 101 is
        // sent through the current MainActivity. The request is asynchronous, so this method still
        // goes on to write; MainActivity.onRequestPermissionsResult calls doBackup again once read
        // access is granted.
        if (ContextCompat.checkSelfPermission(MainActivity.getActivity(),
            Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(MainActivity.getActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {

            if (Build.VERSION.SDK_INT > 22)
            {
                ActivityCompat.requestPermissions(
                    MainActivity.getActivity(),
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
            }
        }

        ObjectOutputStream output = null;

        try
        {
            // The destination is opened through the content resolver, so a URI returned by a
            // document picker can be written to. The whole map is serialized as one object, which
            // is the format loadSharedPreferencesFromFile reads back.
            OutputStream fileOutput = context.getContentResolver().openOutputStream(dst);
            output = new ObjectOutputStream(fileOutput);
            SharedPreferences pref = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
            output.writeObject(pref.getAll());

            // The finally block runs before this value reaches the caller, flushing and closing
            // the object stream so the serialized bytes reach the destination.
            return true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (output != null)
                {
                    output.flush();
                    output.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }

        // Reached after any exception while opening or writing; the cause is only printed.
        return false;
    }

    @SuppressWarnings ("ResultOfMethodCallIgnored")
    public boolean loadSharedPreferencesFromFile(Context context, Uri src)
    {
        // res becomes true only after the commit, so every failing path returns false and leaves
        // the backup URI unchanged.
        boolean  res          = false;
        String         srcString = src.toString();
        ObjectInputStream input  = null;
        InputStream fileInput = null;

        try
        {
            fileInput = context.getContentResolver().openInputStream(src);
            input = new ObjectInputStream(fileInput);
            // Nothing in this editor takes effect until commit, so if reading the file fails the
            // current preferences stay as they are, despite clear().
            SharedPreferences.Editor prefEdit = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE).edit();
            prefEdit.clear();
            Map<String, ?> entries = (Map<String, ?>) input.readObject();
            for (Map.Entry<String, ?> entry : entries.entrySet())
            {
                Object    v   = entry.getValue();
                String    key = entry.getKey();
                // Each value is copied by its runtime type. Values of any other type, such as
                // string sets, are dropped from the restored preferences.
                if (v instanceof Boolean)
                    prefEdit.putBoolean(key, (Boolean) v);
                else if (v instanceof Float)
                    prefEdit.putFloat(key, (Float) v);
                else if (v instanceof Integer)
                    prefEdit.putInt(key, (Integer) v);
                else if (v instanceof Long)
                    prefEdit.putLong(key, (Long) v);
                else if (v instanceof String)
                    prefEdit.putString(key, ((String) v));
            }

            prefEdit.commit();
            res = true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // Closing the object stream also closes the stream it wraps, so the raw input is
                // closed directly only when the object stream was never built.
                if (input != null)
                {
                    input.close();
                }
                else if (fileInput != null)
                {
                    fileInput.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        // Done after the commit so the file just read replaces the restored map's own URI entry;
        // restoring from file B whose saved URI pointed to A leaves B as the target.
        if (res)
        {
            setBackupUri(context, srcString);
        }

        return res;
    }

    /**
     * Returns whether auto backup is enabled, not whether the write worked; success or failure
     * shows only as a green or red toast.
     */
    public boolean doBackup(Context context)
    {
        if (isAutoBackup(context))
        {
            MainActivity mainActivity = MainActivity.getActivity();
            String uri = Backup.getBackupUri(context);

            if (saveSharedPreferencesToFile(context, Uri.parse(uri)))
            {
                MainActivity.customToast(mainActivity, context.getResources().getString(R.string.toast_auto_backup_done),
                    Toast.LENGTH_LONG, Color.GREEN, Color.WHITE);
            }
            else
            {
                MainActivity.customToast(mainActivity, context.getResources().getString(R.string.toast_auto_backup_failed),
                    Toast.LENGTH_LONG, Color.RED, Color.WHITE);
            }

            return true;
        }

        return false;
    }
}
