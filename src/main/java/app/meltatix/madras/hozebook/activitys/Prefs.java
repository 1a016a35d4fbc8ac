/*
 * Activity that, on creation, reads a fixed set of string and boolean keys from the app's default
 * shared preferences into local variables. Absent keys yield the defaults given in each call,
 * empty string for strings and false for booleans, and nothing read here is passed on or stored
 * elsewhere.
 */
package app.meltatix.madras.hozebook.activitys;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

/**
 * PreferenceActivity and PreferenceManager from android.preference are deprecated in the
 * framework, so the class-level suppression covers both.
 */
@SuppressWarnings("deprecation")
public class Prefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The framework requires super.onCreate to run; skipping it makes the activity fail with
        // SuperNotCalledException.
        super.onCreate(savedInstanceState);


        // The default file is the one any other code shares when it also calls
        // getDefaultSharedPreferences, so values written there are what these lookups see.
        SharedPreferences shareprefs =   PreferenceManager.getDefaultSharedPreferences(this);
        // getString throws ClassCastException if a key was stored with a non-string type.
        String id=shareprefs.getString("id", "");
        String username=shareprefs.getString("username", "");
        String fullname=shareprefs.getString("fullname", "");
        String gender=shareprefs.getString("gender", "");
        String age=shareprefs.getString("age", "");
        String email=shareprefs.getString("email", "");
        String tel=shareprefs.getString("tel", "");
        String national_code=shareprefs.getString("national_code", "");
        String birthday=shareprefs.getString("birthday", "");
        String city=shareprefs.getString("city", "");
        String state=shareprefs.getString("state", "");
        String postal_code=shareprefs.getString("postal_code", "");
        String address=shareprefs.getString("address", "");
        String avatar=shareprefs.getString("avatar", "");
        String date=shareprefs.getString("date", "");
        String ax=shareprefs.getString("ax", "");
        String token=shareprefs.getString("token", "");
        String  loveSound=shareprefs.getString("loveSound", "");
        // getBoolean likewise throws ClassCastException if the key holds a non-boolean value.
        boolean  login=shareprefs.getBoolean("login", false);
        boolean  nightmod=shareprefs.getBoolean("nightmod", false);
        String  sath2Paye=shareprefs.getString("sath2Paye", "");
        String  sath3Paye=shareprefs.getString("sath3Paye", "");
        boolean  first=shareprefs.getBoolean("first", false);
        boolean  firstLearn=shareprefs.getBoolean("firstLearn", false);
    }

}
