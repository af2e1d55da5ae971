package com.ellavio.transmedical_driver.Activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ellavio.transmedical_driver.Utils.LocaleHelper;

/**
 * Base of the app's screens: each one is created in the language chosen on the login screen.
 */
public class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LocaleHelper.applyStoredLanguage(this);
        super.onCreate(savedInstanceState);
    }
}
