/*
 * Holds localized strings in memory keyed by string key and language, and resolves them for either
 * the user's chosen language or the device language. The user language is kept in private
 * SharedPreferences and loaded by initWithContext, which must run before any method that touches
 * the map or the preferences. A lookup with no stored string returns the key itself, and the
 * resource variants return the given name unchanged.
 */
package ZallaTix.OurResourceString;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class OurResourceString {
    /**
     * The only values getSystemLang can return.
     */
    public static final String LANG_ZH = "zh";
    public static final String LANG_EN = "en";
    public static final String LANG_RU = "ru";
    public static final String LANG_JP = "jp";

    private Context mContext = null;

    private final String SHARED_PREFERENCES_NAME = "OurResourceString";
    private final String SHARED_PREFERENCES_KEY_USER_LANG = "user_lang";

    private Map<OurResourceStringKey, String> mMapLocStrings = null;

    private String mUserLang = null;

    public OurResourceString()
    {
        // The map stays null until initWithContext, so setting, getting or resetting strings
        // before then throws a NullPointerException.
        mMapLocStrings = null;
    }

    public void initWithContext(Context ac)
    {
        mContext = ac;
        mMapLocStrings = new HashMap<>();

        SharedPreferences prePreferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String system_lang = getSystemLang();
        // A saved user choice wins; otherwise the current device language becomes the user
        // language without being saved.
        mUserLang = prePreferences.getString(SHARED_PREFERENCES_KEY_USER_LANG, system_lang);
    }

    public void resetLocString()
    {
        // Empties the strings of every language at once.
        mMapLocStrings.clear();
    }

    public void setLocString(String strStringKey, String strLang, String strLoc)
    {
        OurResourceStringKey rsKey = new OurResourceStringKey();
        rsKey.key = strStringKey;
        rsKey.lang = strLang;

        // A repeated key and language pair replaces the earlier string.
        mMapLocStrings.put(rsKey, strLoc);
    }

    public String getLocString(String strStringKey, String strLang)
    {
        // A null language skips the map and yields the key as given.
        if ( strLang == null )
            return strStringKey;

        String retStr = null;

        {
            OurResourceStringKey rsKey = new OurResourceStringKey();
            rsKey.key = strStringKey;
            rsKey.lang = strLang;

            retStr = mMapLocStrings.get(rsKey);
            // A missing translation falls back to the key text itself.
            if ( retStr == null )
                retStr = strStringKey;
        }

        return retStr;
    }

    public void setUserLang(String userLang)
    {
        mUserLang = userLang;

        SharedPreferences preferences = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SHARED_PREFERENCES_KEY_USER_LANG, mUserLang);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();

    }

    public String getUserLang()
    {
        return mUserLang;
    }

    public String getSystemLang()
    {
        Locale locale = Locale.getDefault();
        String androidLang = locale.getLanguage();
        String lang = checkAndroidLang(androidLang);

        return lang;
    }

    // get loc string of current user selected lang
    public String getUserLocString(String strStringKey)
    {
        String lang = mUserLang;
        String strRet = getLocString(strStringKey, lang);

        return strRet;
    }
    // get loc string of current android system lang
    public String getSystemLocString(String strStringKey)
    {
        // The device language is read on every call, so a locale change takes effect without
        // calling initWithContext again.
        String lang = getSystemLang();
        String strRet = getLocString(strStringKey, lang);

        return strRet;
    }

    // returns the given resource name unchanged, whatever the language
    public String getLocResource(String strResNameId, String strLang)
    {
        String ret = strResNameId;

        return ret;
    }


    // get loc resource id of current user selected lang
    public String getUserLocResource(String strResNameId)
    {
        String lang = mUserLang;
        String ret = getLocResource(strResNameId, lang);
        return ret;

    }
    // get loc resource id of current android system lang
    public String getSystemLocResource(String strResNameId)
    {
        String lang = getSystemLang();
        String ret = getLocResource(strResNameId, lang);
        return ret;
    }

    /**
     * Anything unrecognized falls back to zh. Locale.getLanguage reports Japanese as "ja", which
     * maps to LANG_JP.
     */
    private String checkAndroidLang(String androidLang)
    {
        return (androidLang.startsWith("zh")) ? LANG_ZH :
               (androidLang.startsWith("en")) ? LANG_EN :
               (androidLang.startsWith("ru")) ? LANG_RU :
               (androidLang.startsWith("ja")) ? LANG_JP :
                LANG_ZH;
    }
}
