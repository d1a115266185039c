/*
 * Checks the onboarding tour shown after a login through the login screen, the pager a logged-out
 * person sees, and the backgrounds the server hands out. The tour is shown on the first login and
 * stays hidden on the next, through the SAW_TUTORIAL preference its close button sets. The
 * background test reads the first pixel of each served image and of each shown bitmap and compares
 * them at 16-bit precision.
 */
package com.brisavik.sodexocard;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.TutorialActivity;
import com.brisavik.sodexocard.Adapters.BigTutorialAdapter;
import com.brisavik.sodexocard.Fragments.DashboardFragment;
import com.brisavik.sodexocard.Fragments.TutorialFragment;
import com.brisavik.sodexocard.Models.Constants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The onboarding tour after the first login, the logged-out intro pager and the backgrounds the
 * server hands out for both screens.
 */
public class IntroJobsTest extends JobTest {

    @Test
    public void firstLoginShowsTheTourOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        TutorialActivity activity = loginAs("andrei.popescu@example.com", "Parola123");

        View tour = activity.findViewById(R.id.tutorial_wrapper);
        assertEquals(View.VISIBLE, tour.getVisibility());
        ViewPager pager = (ViewPager) activity.findViewById(R.id.tutorial_pager);
        assertTrue(pager.getAdapter() instanceof BigTutorialAdapter);
        // Nine tour pages, the first showing its first tutorial picture.
        assertEquals(9, pager.getAdapter().getCount());
        assertEquals(R.mipmap.android_tutorial_1,
                shadowOf(((android.widget.ImageView) pager.findViewById(R.id.big_tutorial_image)).getDrawable()).getCreatedFromResId());
        // Closing hides the tour and stores SAW_TUTORIAL, which the second login reads to keep it
        // hidden.
        tap(activity.getWindow().getDecorView(), R.id.tutorial_close);
        assertEquals(View.GONE, tour.getVisibility());
        assertTrue(context.getSharedPreferences(Constants.SHARED_PREFERENCES, 0).getBoolean(Constants.SAW_TUTORIAL, false));

        TutorialActivity again = loginAs("andrei.popescu@example.com", "Parola123");
        assertEquals(View.GONE, again.findViewById(R.id.tutorial_wrapper).getVisibility());
    }

    @Test
    public void introPagerTurnsItsPages() {
        View intro = waitForScreen(launch(), TutorialFragment.class).getView();
        ViewPager pager = (ViewPager) intro.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());

        // Jumping without scrolling, then settling, lets the pager lay out the new page; the test
        // reads its last child as that page.
        pager.setCurrentItem(2, false);
        settle();
        assertEquals(context.getString(R.string.tutorial_page3_title),
                ((TextView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.tutorial_title)).getText().toString());
        // The dot of the current page is green and the others are white.
        assertEquals(R.mipmap.green_dot, shadowOf(intro.findViewById(R.id.page2).getBackground()).getCreatedFromResId());
        assertEquals(R.mipmap.white_dot, shadowOf(intro.findViewById(R.id.page0).getBackground()).getCreatedFromResId());
    }

    /**
     * The intro shows the first background, the dashboard the second (Glide keeps 16 bits a pixel).
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backgroundsComeFromTheServer() throws Exception {
        View intro = waitForScreen(launch(), TutorialFragment.class).getView();
        assertEquals(served(0), shown(intro.findViewById(R.id.brisavik_image)));

        // The stored session makes the second launch open on the dashboard.
        signedIn("ion.georgescu@example.com", "Parola000");
        View dashboard = waitForScreen(launch(), DashboardFragment.class).getView();
        assertEquals(served(1), shown(dashboard.findViewById(R.id.container1)));
    }

    private int served(int index) throws Exception {
        String path;
        synchronized (server.store()) {
            path = server.store().backgrounds.get(index).path;
        }
        // The background path is a URL that ImageIO reads; only pixel (0, 0) is compared.
        return rgb565(ImageIO.read(new URL(path)).getRGB(0, 0));
    }

    private int shown(final View view) {
        // The image loads after the screen appears, so the bitmap is awaited before it is read.
        waitFor(() -> view.getBackground() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) view.getBackground()).getBitmap();
        return rgb565(bitmap.getPixel(0, 0));
    }

    private static int rgb565(int argb) {
        // Keeps the top 5 bits of red, 6 of green and 5 of blue, so both sides lose the same bits:
        // 0xFFFF8040 gives 31<<11 | 32<<5 | 8 = 64520.
        return (argb >> 19 & 0x1f) << 11 | (argb >> 10 & 0x3f) << 5 | (argb >> 3 & 0x1f);
    }
}
