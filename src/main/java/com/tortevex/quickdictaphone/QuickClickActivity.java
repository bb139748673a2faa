/*
 * A full-screen promotional screen that shows one of two images, with a next button that opens the
 * store listing matching the image. chooseBitmap reads a show counter from settings through
 * MainActivity.getValue and uses its parity to pick the image and set type. It then saves the
 * incremented counter, so successive opens alternate between the two. The next button's listener
 * reads type when tapped, and the back button simply finishes the activity.
 */
package com.tortevex.quickdictaphone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

public class QuickClickActivity extends Activity {

    private static String TAG = "QuickDictaphone:Premium";
    private static final String SETTINGS =  "QuickDictaphone:Settings";

    /**
     * Either 0 or 1, set by chooseBitmap. It selects which store listing the next button opens.
     */
    int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "Executing onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        // Orientation is locked while this screen is shown and set back to sensor-driven in
        // onDestroy.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

        goFullScreen();
        // Must run after setContentView, because it looks up imageView1 in the inflated layout.
        chooseBitmap();

        ImageButton buttonBack = findViewById(R.id.button_back);
        OnClickListener backclickListener = new OnClickListener() {
            @Override
            public void onClick(View viewClicked) {
                QuickClickActivity.this.finish();
            }
        };
        buttonBack.setOnClickListener(backclickListener);

        ImageButton buttonNext = findViewById(R.id.button_next);
        OnClickListener nextclickListener = new OnClickListener() {
            @Override
            public void onClick(View viewClicked) {
                // Type 0 pairs with the premium image and type 1 with the update image, matching
                // the choice made in chooseBitmap.
                if(type == 0) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortevex.quickclickgold"));
                    startActivity(browserIntent);
                } else {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tortevex.fotoshot"));
                    startActivity(browserIntent);
                }
            }
        };
        buttonNext.setOnClickListener(nextclickListener);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Executing onDestroy");
        super.onDestroy();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onStop() {
        Log.d(TAG, "onStop");
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty, menu);
        return true;
    }

    private void chooseBitmap() {
        String counter = MainActivity.getValue(SETTINGS + ":productshow", this);

        // An empty stored value is treated as the first show.
        if (counter.trim().isEmpty()) {
            counter = "1";
        }
        // A value that does not parse as an int falls back to 1, the same as the empty case.
        int ini = 1;
        try {
            ini = Integer.parseInt(counter);
        } catch (NumberFormatException nfe) {
            // keep the default
        }

        // alternate between the two products on each show
        if(ini % 2 == 0) {
            type = 1;
            ((ImageView) findViewById(R.id.imageView1))
                    .setImageResource(R.drawable.update);
        } else {
            type = 0;
            ((ImageView) findViewById(R.id.imageView1))
                    .setImageResource(R.drawable.premium);
        }

        // Example: a stored "3" is odd, so type 0 and the premium image are used and "4" is saved;
        // the next open therefore shows the other image. An empty value gives type 0 and saves
        // "2".
        ini++;
        MainActivity.saveValue(SETTINGS + ":productshow", Integer.toString(ini), this);
    }

    private void goFullScreen() {
        try {
            // getActionBar can return null under a theme without an action bar. Catching Throwable
            // turns that failure into a log line only.
            getActionBar().hide();
        } catch (Throwable t) {
            Log.d(TAG, "Exception in getActionBar.hide");
        }
        try {
            // Hides the status bar so the promotional image fills the screen.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } catch (Throwable t) {
            Log.d(TAG, "Exception in getWindow.setFlags");
        }
    }
}
