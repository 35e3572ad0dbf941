/*
 * Shows each screen in one content frame that fragment transactions swap, and keeps a static
 * reference to itself so Backup and the fragments can reach it. On creation it opens MainFragment
 * at today's date, or at the date loaded from Notification when the launch intent carries the
 * notification content id. Saving a day goes through an interstitial ad: showInterstitial either
 * shows a loaded ad or loads one behind a progress dialog, and the listener's onAdClosed performs
 * MainFragment.saveDay. The activity also receives the picker results for backup export and import
 * and the storage-permission result that Backup requests.
 */
package de.melsatro.rateyourday;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import de.melsatro.rateyourday.fragments.MainFragment;
import de.melsatro.rateyourday.fragments.SettingsFragment;
import de.melsatro.rateyourday.interfaces.KeyboardVisibilityListener;
import de.melsatro.rateyourday.utils.KeyboardUtil;

import java.util.Calendar;

public class MainActivity extends AppCompatActivity
{
    public static final String TAG = "MainActivity";

    /**
     * Set in onCreate and not cleared here, so it points to the most recently created instance;
     * getActivity returns null before any onCreate has run.
     */
    private static MainActivity mainActivity;
    private BottomNavigationView    navigation;
    private InterstitialAd          mInterstitialAd;
    protected ProgressDialog        pDialog;
    /**
     * True while a save waits for an ad to load; onAdLoaded and onAdFailedToLoad act only when it
     * is set.
     */
    private boolean doSaving = false;

    private KeyboardVisibilityListener mKeyboardVisibilityListener;

    public static MainActivity getActivity()
    {
        return mainActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //this is needed to make vector icons visible
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Assigned before the notification date loads below, which reach this activity through
        // getActivity().
        mainActivity = this;
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        /*
         * AdMob init
         */
        MobileAds.initialize(this, getResources().getString(R.string.ads_appId));
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();

        //open calendar at current day
        Calendar now = Calendar.getInstance();
        int year  = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        int day   = now.get(Calendar.DAY_OF_MONTH);
        int startContent = Constant.CONTENTID_OVERVIEW;

        Intent intent = getIntent();
        try
        {
            // getExtras() returns null when the intent has no extras; the exception is then caught
            // and the overview id stays.
            startContent = intent.getExtras().getInt(Constant.INTENT_CONTENTID, Constant.CONTENTID_OVERVIEW);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Couldn't get intent id: \n" + e);
        }

        // Only the notification id changes the date; the settings id or any other value still
        // opens MainFragment at today.
        if (startContent == Constant.CONTENTID_NOTIFICATION)
        {
            year  = Notification.loadNotificationYear(MainActivity.getActivity());
            month = Notification.loadNotificationMonth(MainActivity.getActivity());
            day   = Notification.loadNotificationDay(MainActivity.getActivity());
        }
        changeContent(MainFragment.newInstance(year, month, day));
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * The MainFragment overload is chosen when the argument's static type is MainFragment; both
     * replace whatever fragment sits in content_frame.
     */
    public void changeContent(MainFragment f)
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }

    public void changeContent(Fragment f)
    {
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
    }

    /**
     * Recreate the KeyboardVisibilityListener for the current MainFragment, if there is one
     */
    public void reloadKeyboardVisibilityListener()
    {
        if (MainFragment.getFragment() != null)
        {
            reloadKeyboardVisibilityListener(MainFragment.getFragment());
        }
    }

    /**
     * The new listener is kept in mKeyboardVisibilityListener and passes each keyboard visibility
     * change to the given fragment's hideNonEditText. Calling this again after a fragment swap
     * binds the new fragment.
     */
    public void reloadKeyboardVisibilityListener(final MainFragment mainFragment)
    {
        KeyboardUtil.setKeyboardVisibilityListener(this, mKeyboardVisibilityListener = new KeyboardVisibilityListener()
        {
            @Override
            public void onKeyboardVisibilityChanged(boolean shown)
            {
                mainFragment.hideNonEditText(shown);
            }
        });
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Backup backup = new Backup();
        // Request code 1 returns the destination picked for export. The preferences are written
        // there, and the URI becomes the auto-backup target whatever the write returned.
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                Uri dst = data.getData();
                backup.saveSharedPreferencesToFile(this, dst);
                Backup.setBackupUri(this, dst.toString());
            }
        }

        // Request code 2 returns the file picked for import; a successful load also stores that
        // file as the backup URI.
        if (requestCode == 2)
        {
            if (resultCode == RESULT_OK)
            {
                Uri src = data.getData();
                backup.loadSharedPreferencesFromFile(this, src);
            }
        }
        // Runs for every result, including cancelled ones, so an open settings screen shows the
        // current backup state again.
        if (SettingsFragment.getFragment() != null)
        {
            SettingsFragment.getFragment().checkBackup();
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults)
    {
        // Code 101 matches the request sent by Backup.saveSharedPreferencesToFile. Only the first
        // result, the read permission, is checked before the backup runs again.
        if (requestCode == 101)
        {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                Backup backup = new Backup();
                backup.doBackup(getActivity());
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*
    * google admob methods
    * */

    private InterstitialAd newInterstitialAd()
    {
        // This one ad object is reused; after each close, loadInterstitial fetches the next ad
        // into it.
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.ads_interstitialId));
        interstitialAd.setAdListener(new AdListener()
        {
            @Override public void onAdLoaded()
            {
                // Shows the ad only while a save waits; an ad loaded in advance, as in onCreate,
                // just stays loaded until showInterstitial is called.
                if (doSaving)
                {
                    showInterstitial();
                }
            }

            @Override public void onAdFailedToLoad(int errorCode)
            {
                // A waiting save goes on without an ad; the next save asks for one again.
                if (doSaving)
                {
                    onAdClosed();
                }
            }

            @Override public void onAdClosed()
            {
                // Every closed ad saves the current day, so the save always follows the user
                // dismissing an ad, whichever path showed it.
                MainFragment mainFragment = MainFragment.getFragment();
                // saveDay already replaces the screen with a fresh fragment for the same day.
                mainFragment.saveDay();
                loadInterstitial();

                hideDialog();
            }
        });

        return interstitialAd;
    }

    /**
     * This is the entry point for saving a day. With an ad already loaded, the ad is shown and
     * saving waits for onAdClosed. With none loaded, doSaving is set, the please-wait dialog
     * appears, and a new load starts whose listener either shows the ad or saves directly.
     */
    public void showInterstitial()
    {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded())
        {
            mInterstitialAd.show();
            hideDialog();
        }
        else
        {
            doSaving = true;
            pDialog.setMessage(getString(R.string.thisDay_saving_pleaseWait));
            loadInterstitial();
            showDialog();
        }
    }

    private void loadInterstitial()
    {
        // Load the next ad.
        AdRequest adRequest = new AdRequest.Builder()
            .setRequestAgent("android_studio:ad_template")
            .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * These guards let showDialog and hideDialog be called repeatedly without showing or
     * dismissing the dialog twice.
     */
    protected void showDialog()
    {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    protected void hideDialog()
    {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    //when set, the next loaded interstitial ad is shown right away
    public void setDoSaving(boolean doSaving)
    {
        this.doSaving = doSaving;
    }

    @Override
    public void onBackPressed()
    {
        // Rebuilds MainFragment for the date currently shown and does not call super, so the back
        // key does not close the activity.
        MainFragment newFragment = MainFragment.getFragment();
        changeContent(MainFragment.newInstance(newFragment.getYear(), newFragment.getMonth(),
            newFragment.getDay()));
    }

    /**
     * Inflates the toast_custom layout, applies the given background and text colours, and shows
     * it centred vertically; Backup uses it to report auto-backup results.
     */
    public static void customToast(Activity activity, String text, int length, int bgColor, int textColor)
    {
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_custom,
            activity.findViewById(R.id.toast_layout_root));

        TextView textTV = layout.findViewById(R.id.text);
        textTV.setText(text);
        layout.setBackgroundColor(bgColor);
        textTV.setTextColor(textColor);
        Toast toast = new Toast(activity);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(length);
        toast.setView(layout);
        toast.show();
    }
}
