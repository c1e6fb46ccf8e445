/*
 * Checks UnityNativeAd's main and exit containers against a content layout and an ad view built
 * here. The containers must show and hide separately and take theme colours and button placement
 * from JSON. They must also take their position from a rectangle and leave the ad's own click
 * handling alone. setUpContainers gives each test a fresh pair and puts an ad view, with a title
 * and a call-to-action button, into the main one.
 */
package com.g6677.android.phairsalon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralerix.diguo.template.UnityNativeAd;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/**
 * The native ad containers as the game calls them, with the layout it hands in.
 */
public class NativeAdTest extends GameTestBase {
    private UnityNativeAd nativeAd;
    private RelativeLayout content;
    private RelativeLayout adView;
    private TextView title;
    private Button callToAction;

    @Before
    public void setUpContainers() throws Exception {
        MaternityDoctor activity = launch();
        nativeAd = UnityNativeAd.getInstance();
        // UnityNativeAd is one shared instance that GameTestBase does not reset, so both container
        // fields are nulled here; the tests then expect new containers inside this test's content
        // layout.
        for (String container : new String[] {"nativeAd", "nativeAdExit"}) {
            java.lang.reflect.Field field = UnityNativeAd.class.getDeclaredField(container);
            field.setAccessible(true);
            field.set(nativeAd, null);
        }
        content = new RelativeLayout(activity);
        nativeAd.setContentLayout(content);
        // the ad view that the ad network puts into the container
        adView = new RelativeLayout(activity);
        title = new TextView(activity);
        title.setId(R.id.native_title);
        callToAction = new Button(activity);
        callToAction.setId(R.id.native_cta);
        adView.addView(title);
        // The button gets explicit 10×10 params so that a theme's change to its width can be seen.
        adView.addView(callToAction, new RelativeLayout.LayoutParams(10, 10));
        nativeAd.getNativeAd().addView(adView);
    }

    @Test
    public void theContainersShowAndHideApart() {
        nativeAd.showNativeAd("main", null);
        nativeAd.hideNativeAdExit(false);
        assertEquals(View.VISIBLE, nativeAd.getNativeAd().getVisibility());
        assertEquals(View.GONE, nativeAd.getNativeAdExit().getVisibility());
        assertNotSame(nativeAd.getNativeAd(), nativeAd.getNativeAdExit());
        assertSame(content, nativeAd.getNativeAdExit().getParent());
        nativeAd.hideNativeAd(false);
        nativeAd.showNativeAdExit("exit", "{}");
        assertEquals(View.GONE, nativeAd.getNativeAd().getVisibility());
        assertEquals(View.VISIBLE, nativeAd.getNativeAdExit().getVisibility());
    }

    @Test
    public void theThemeColoursTheAdWithoutAlphaAndSkipsColourStrings() throws Exception {
        // color_bg 0x803366CC keeps its RGB with alpha made opaque, giving 0x3366CC. The string
        // "#FF0000" is skipped, so the title keeps a new TextView's default colour. 0x00FF00
        // becomes opaque green, and button position 1 makes the button full width.
        nativeAd.showNativeAd("main", new JSONObject().put("color_bg", 0x803366CC).put("color_title", "#FF0000")
                .put("color_button_title", 0x00FF00).put("color_button_pos", 1).toString());
        assertEquals(Color.rgb(0x33, 0x66, 0xCC), ((ColorDrawable) adView.getBackground()).getColor());
        assertEquals(new TextView(content.getContext()).getCurrentTextColor(), title.getCurrentTextColor());
        assertEquals(Color.GREEN, callToAction.getCurrentTextColor());
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, callToAction.getLayoutParams().width);
    }

    @Test
    public void theButtonGoesLeftOrRightAtItsOwnWidth() throws Exception {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) callToAction.getLayoutParams();
        // Position 0 gives the button its own width and aligns it left; position 2 then aligns it
        // right on the same params object.
        nativeAd.setNativeTheme(nativeAd.getNativeAd(), new JSONObject().put("color_button_pos", 0));
        assertEquals(RelativeLayout.LayoutParams.WRAP_CONTENT, lp.width);
        assertTrue(lp.getRules()[RelativeLayout.ALIGN_PARENT_LEFT] != 0);
        nativeAd.setNativeTheme(nativeAd.getNativeAd(), new JSONObject().put("color_button_pos", 2));
        assertTrue(lp.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
    }

    @Test
    public void theRectIsMeasuredUpFromTheScreensBottom() {
        Point size = new Point();
        content.getContext().getSystemService(android.view.WindowManager.class).getDefaultDisplay().getRealSize(size);
        // The first three values become leftMargin, a top margin counted up from the screen's real
        // bottom, and width. 10.7 truncates to 10, and on a 1920 px tall screen y 400 gives a
        // topMargin of 1520; width 300 is kept.
        nativeAd.setNativeAdRect(nativeAd.getNativeAd(), 10.7f, 400f, 300f, 250f);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) nativeAd.getNativeAd().getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(size.y - 400, lp.topMargin);
        assertEquals(300, lp.width);
    }

    @Test
    public void aClickOnTheAdStillReachesItsOwnListener() {
        final int[] clicks = {0};
        // The title's own listener must still fire once, and the title must stay clickable after
        // the ad is shown.
        title.setOnClickListener(v -> clicks[0]++);
        nativeAd.showNativeAd("main", null);
        title.performClick();
        assertEquals(1, clicks[0]);
        assertTrue(title.isClickable());
    }
}
