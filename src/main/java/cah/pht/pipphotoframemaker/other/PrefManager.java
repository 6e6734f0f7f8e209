/*
 * Keeps one flag in the "pip_photo_pref" preferences. The static pref is set only in the
 * constructor, so a PrefManager must be created before either static method is called.
 */
package cah.pht.pipphotoframemaker.other;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers that assets/PIPPhoto.zip has been extracted, so later picks skip unzipping.
 */
public class PrefManager {
    private static final String PREF_NAME = "pip_photo_pref";
    private static final String KEY_ASSETS_EXTRACT = "assets_extract";
    private static SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isAssetsExtract() {
        return pref.getBoolean(KEY_ASSETS_EXTRACT, false);
    }

    public static void setAssetsExtract() {
        // commit writes before it returns.
        pref.edit().putBoolean(KEY_ASSETS_EXTRACT, true).commit();
    }
}
