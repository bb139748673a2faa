/*
 * Checks QuickClickActivity's counter stored under the productshow key: each opening shows one
 * product image, updates the counter, and the next button opens the listing for the product shown
 * while back finishes the page. Consecutive openings alternate between the two images.
 */
package com.tortevex.quickdictaphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QuickClickActivityTest {

    private static final String COUNTER = "QuickDictaphone:Settings:productshow";

    @Test
    public void alternatesProductsAndOpensTheShownListing() {
        // With nothing stored, the first opening shows the premium image and leaves the counter at
        // "2".
        QuickClickActivity page = open(R.drawable.premium, "2");
        page.findViewById(R.id.button_next).performClick();
        assertEquals("market://details?id=com.tortevex.quickclickgold", shadowOf(page).getNextStartedActivity().getDataString());

        // The second opening sees "2", shows the update image and stores "3".
        page = open(R.drawable.update, "3");
        page.findViewById(R.id.button_next).performClick();
        assertEquals("market://details?id=com.tortevex.fotoshot", shadowOf(page).getNextStartedActivity().getDataString());
        page.findViewById(R.id.button_back).performClick();
        // isFinishing confirms the back button called finish.
        assertTrue(page.isFinishing());
    }

    @Test
    public void counterThatIsNoNumberRestarts() {
        // A counter that is not a number gives the same result as nothing stored: premium image,
        // counter "2".
        MainActivity.saveValue(COUNTER, "x", RuntimeEnvironment.getApplication());
        open(R.drawable.premium, "2");
    }

    private static QuickClickActivity open(int image, String stored) {
        QuickClickActivity page = Robolectric.setupActivity(QuickClickActivity.class);
        ImageView shown = page.findViewById(R.id.imageView1);
        assertEquals(image, shadowOf(shown.getDrawable()).getCreatedFromResId());
        // The counter is read back with the activity as context to check what the opening stored.
        assertEquals(stored, MainActivity.getValue(COUNTER, page));
        return page;
    }
}
