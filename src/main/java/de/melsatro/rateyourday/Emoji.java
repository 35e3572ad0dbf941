/*
 * Reads and writes one boolean preference, the emoji colour switch, in the app's shared preference
 * file.
 */
package de.melsatro.rateyourday;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Emoji
{
    public static final String  COLOR_ENABLED = "emojiColorEnabled";

    public static final String TAG = "Emoji";


    public static boolean isEmojiColorEnabled(Context context)
    {
        boolean res;
        SharedPreferences settings = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);

        try
        {
            // A missing key gives false. If getBoolean throws, for example because the key holds
            // another type, the fallback is true instead.
            res = settings.getBoolean(COLOR_ENABLED, false);
        }
        catch (Exception e)
        {
            Log.e(TAG, "Couldn't load COLOR_ENABLED from SharedPreferences: \n" + e);
            res = true;
        }

        return res;
    }

    public static void setEmojiColorEnabled(Context context, boolean b)
    {
        SharedPreferences settings          = context.getSharedPreferences(Constant.SHARED_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor   editor   = settings.edit();

        editor.putBoolean(COLOR_ENABLED, b);
        editor.commit();
    }

}
