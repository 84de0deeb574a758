/*
 * Subclasses inherit an onCreate that reads the theme id from Configure and applies it ahead of
 * the superclass setup.
 */
package com.lorrinor.ezetc.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrinor.ezetc.configure.Configure;

/**
 * An activity in the theme the user chose (Configure's theme id), set before its views are made.
 */
public class AppThemeCompatActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The id is read anew on each creation, so a theme change applies to activities created
        // after it.
        setTheme(new Configure(this).getThemeId());
        super.onCreate(savedInstanceState);
    }
}
