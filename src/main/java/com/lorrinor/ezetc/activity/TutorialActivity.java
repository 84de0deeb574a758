/*
 * Shows a swipeable tutorial of full-page images with dot indicators. The type extra picks the
 * image set: 1 for the three main images, 2 for the four dynamic ones. The pager adapter and the
 * page listener both read pageType to count and fill the pages. On the last page, the finish
 * button takes the place of the skip text; either one closes the screen, and onDestroy then writes
 * a first-time flag to the Settings preferences.
 */
package com.lorrinor.ezetc.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import androidx.viewpager.widget.PagerAdapter;

import com.lorrinor.ezetc.R;

import java.util.ArrayList;
import java.util.List;

public class TutorialActivity extends Activity {

    public Button finishButton;
    public TextView skipText;

    /**
     * Read once from the intent; any value other than 1 or 2 gives zero pages.
     */
    public int pageType;
    /**
     * One dot per page, in page order, so page positions index it directly.
     */
    public List<ImageView> indicators = new ArrayList<>();
    public int mainImages[] = {
            R.drawable.main_tutorial1,
            R.drawable.main_tutorial2,
            R.drawable.main_tutorial3,
    };

    public int dynamicImages[] = {
            R.drawable.dynamic_tutorial1,
            R.drawable.dynamic_tutorial2,
            R.drawable.dynamic_tutorial3,
            R.drawable.dynamic_tutorial4
    };

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_tutorial);

        finishButton = (Button) findViewById(R.id.tutorial_finish);
        // Hidden until the last page is selected; the skip text starts out visible.
        finishButton.setVisibility(View.INVISIBLE);
        skipText = (TextView) findViewById(R.id.tutorial_skip);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout indicator = (LinearLayout) findViewById(R.id.tutorial_indicator);
        Bundle bundle = getIntent().getExtras();
        // getExtras must not be null here; a missing type reads as 0.
        pageType = bundle.getInt("type");
        int itemNum = 0;
        switch (pageType) {
            case 1:
                itemNum = mainImages.length;
                break;
            case 2:
                itemNum = dynamicImages.length;
                break;
        }
        ViewPager pager = (ViewPager) findViewById(R.id.tutorial_vp);

        TutorialPagerAdapter adapter = new TutorialPagerAdapter(this);
        pager.setAdapter(adapter);
        // Example: type 1 makes three dots and type 2 makes four. The type must be 1 or 2, because
        // with no dots the get(0) below has nothing to return.
        for (int i=0; i<itemNum; i++) {
            ImageView image = new ImageView(this);
            image.setImageResource(R.drawable.view_pager_indicator_off);
            image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Padding is given in pixels, not density-independent units.
            image.setPadding(5, 5, 5, 5);
            indicator.addView(image);
            indicators.add(image);
        }
        // The pager opens on page 0, so that page's dot starts lit.
        indicators.get(0).setImageResource(R.drawable.view_pager_indicator_on);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is lit, so exactly one stays on.
                for (int i=0; i<indicators.size(); i++) {
                    indicators.get(i).setImageResource(R.drawable.view_pager_indicator_off);
                }
                indicators.get(position).setImageResource(R.drawable.view_pager_indicator_on);

                int maxPage=0;
                switch (pageType) {
                    case 1:
                        maxPage = mainImages.length;
                        break;
                    case 2:
                        maxPage = dynamicImages.length;
                        break;
                }

                // Example: with type 2 the last position is 3, so selecting it shows the finish
                // button and hides the skip text; swiping back to 2 brings the skip text back.
                if (position == maxPage-1) {
                    finishButton.setVisibility(View.VISIBLE);
                    skipText.setVisibility(View.INVISIBLE);
                } else {
                    finishButton.setVisibility(View.INVISIBLE);
                    skipText.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onDestroy() {
        SharedPreferences preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // Any type other than 2 stores isFirstTime as true, while the dynamic tutorial stores
        // isFirstTimeDynamic as false; apply writes the change in the background.
        if (pageType != 2)
            editor.putBoolean("isFirstTime", true);
        else
            editor.putBoolean("isFirstTimeDynamic", false);
        editor.apply();
        super.onDestroy();
    }

    /**
     * As an inner class, the adapter reads pageType and the image arrays of the enclosing
     * activity, and it inflates each page from pager_item_tutorial when the pager asks for it.
     */
    public class TutorialPagerAdapter extends PagerAdapter {
        public LayoutInflater inflater;

        public TutorialPagerAdapter(Context ctx){
            this.inflater = LayoutInflater.from(ctx);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is its own inflated view, so a view matches only the object returned for
            // it.
            return view == o;
        }

        @Override
        public int getCount() {
            // Uses the same count rule as onCreate: 3 for type 1, 4 for type 2, otherwise 0.
            int maxPage=0;
            switch (pageType) {
                case 1:
                    maxPage = mainImages.length;
                    break;
                case 2:
                    maxPage = dynamicImages.length;
                    break;
            }
            return maxPage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added to the container.
            container.removeView((View) object);
        }

        public Object instantiateItem (ViewGroup container, int position) {
            View v = inflater.inflate(R.layout.pager_item_tutorial, container, false);

            int resource=0;
            switch (pageType) {
                case 1:
                    resource = mainImages[position];
                    break;
                case 2:
                    resource = dynamicImages[position];
                    break;
            }

            // A resource of 0 comes only from a type other than 1 or 2; the view is then returned
            // without being added to the container.
            if (resource == 0)
                return v;
            ImageView v2 = (ImageView) v.findViewById(R.id.tutorial_content);
            v2.setImageResource(resource);
            container.addView(v);
            return v;
        }
    }
}
