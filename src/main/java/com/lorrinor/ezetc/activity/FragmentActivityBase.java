/*
 * Hosts one fragment chosen by the launching intent, under a toolbar with an up button, and can
 * add a banner ad. The intent can carry forceClose, Ad (default true), Title, a serializable
 * Fragment and that fragment's Args bundle.
 */
package com.lorrinor.ezetc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.lorrinor.ezetc.R;

public class FragmentActivityBase extends AppThemeCompatActivity {
    public LinearLayout adContainer;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // finish only marks the activity to close; the rest of onCreate still runs and builds the
        // screen.
        if (intent.getExtras() != null && intent.getExtras().getBoolean("forceClose",
                false)) {
            finish();
        }

        setContentView(R.layout.fm_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AdView mAdView;

        if (intent.getBooleanExtra("Ad", true)) {
            adContainer = findViewById(R.id.container);
            LinearLayout.LayoutParams adContainerParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            LinearLayout innerLayout = new LinearLayout(this);
            innerLayout.setOrientation(LinearLayout.VERTICAL);
            // The ad wrapper is inserted at child index 2 of the container, so the layout must
            // already give the container at least two children; with fewer, addView throws.
            adContainer.addView(innerLayout, 2, adContainerParams);

            mAdView = new AdView(this);
            // A smart banner is requested and loaded right away, each time the activity is created
            // with Ad left true.
            mAdView.setAdSize(AdSize.SMART_BANNER);
            mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);

            innerLayout.addView(mAdView);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            String title = intent.getStringExtra("Title");
            // Without a Title extra, the action bar keeps its default title.
            if (title != null)
                actionBar.setTitle(title);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After a recreation the fragment manager already holds the tagged fragment, so that
        // fragment is reattached instead of a second copy being added.
        Fragment fragment = fm.findFragmentByTag("Fragment");
        if (fragment == null) {
            // The fragment instance itself travels as a serializable extra. Args is applied only
            // to a supplied fragment, and a plain empty Fragment fills the slot when none is
            // given.
            Fragment fg = (Fragment) intent.getSerializableExtra("Fragment");
            if (fg != null) {
                Bundle bundle = intent.getBundleExtra("Args");
                if (bundle != null)
                    fg.setArguments(bundle);
            } else
                fg = new Fragment();
            ft.add(R.id.fragment, fg, "Fragment");
        } else {
            ft.attach(fragment);
        }
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
