/*
 * Intro screen that adds nothing to the library IntroActivity; onCreate only calls the superclass.
 */
package app.meltatix.madras.hozebook.activitys;

import android.os.Bundle;

import com.heinrichreimersoftware.materialintro.app.IntroActivity;

public class MainIntroActivity extends IntroActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
