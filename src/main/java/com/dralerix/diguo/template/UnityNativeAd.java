/*
 * Manages two native-ad containers, nativeAd and nativeAdExit, which are RelativeLayouts created
 * on first use inside contentlayout, so setContentLayout must come before any show, hide or get
 * call. Showing a container applies colors and button placement from a JSON config to its first
 * child and makes the container visible. It then wraps the click listeners already set on that
 * child and on its icon, title, text, call-to-action and main-image views. Those listeners are
 * read from View's private fields by reflection, along a path chosen by API level. setNativeAdRect
 * sizes and places an ad view against the screen height.
 */
package com.dralerix.diguo.template;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.g6677.game.spread.R;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityNativeAd {

	/**
	 * Parent view that receives both containers. It stays null until setContentLayout is called,
	 * and getNativeAd or getNativeAdExit throw NullPointerException before then.
	 */
	RelativeLayout contentlayout = null;

	/**
	 * Each container is created once by its getter and then reused; hiding only changes
	 * visibility, so its children stay in place.
	 */
	RelativeLayout nativeAd = null;
	RelativeLayout nativeAdExit = null;

    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final UnityNativeAd ourInstance = new UnityNativeAd();

    public static UnityNativeAd getInstance() {
        return ourInstance;
    }

    private UnityNativeAd() {
    }

    public void setContentLayout(RelativeLayout layout) {
        contentlayout = layout;
    }

    /**
     * From API 14 the click listener sits in a ListenerInfo object held by the View, and before
     * that directly on the View, so the lookup path differs. Both paths return null when the
     * listener cannot be read.
     */
    public View.OnClickListener getOnClickListener(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return getOnClickListenerV14(view);
        } else {
            return getOnClickListenerV(view);
        }
    }

    /**
     * Reads View's private mOnClickListener field; a missing field or class, or an access failure,
     * is logged and leaves the result null.
     */
    private View.OnClickListener getOnClickListenerV(View view) {
        View.OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        Field field;

        try {
            field = Class.forName(viewStr).getDeclaredField("mOnClickListener");
            field.setAccessible(true);

            retrievedListener = (View.OnClickListener) field.get(view);
        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException ex) {
            Log.e("Reflection", "Class Not Found.");
        }

        return retrievedListener;
    }

    private View.OnClickListener getOnClickListenerV14(View view) {
        View.OnClickListener retrievedListener = null;
        String viewStr = "android.view.View";
        String lInfoStr = "android.view.View$ListenerInfo";

        try {
            // Two steps: take the view's mListenerInfo object, then read that object's
            // mOnClickListener.
            Field listenerField = Class.forName(viewStr).getDeclaredField("mListenerInfo");
            Object listenerInfo = null;

            if (listenerField != null) {
                listenerField.setAccessible(true);
                listenerInfo = listenerField.get(view);
            }

            Field clickListenerField = Class.forName(lInfoStr).getDeclaredField("mOnClickListener");

            // When the view's mListenerInfo is null, no listener is read and the method returns
            // null.
            if (clickListenerField != null && listenerInfo != null) {
                retrievedListener = (View.OnClickListener) clickListenerField.get(listenerInfo);
            }
        } catch (NoSuchFieldException ex) {
            Log.e("Reflection", "No Such Field.");
        } catch (IllegalAccessException ex) {
            Log.e("Reflection", "Illegal Access.");
        } catch (ClassNotFoundException ex) {
            Log.e("Reflection", "Class Not Found.");
        }

        return retrievedListener;
    }

    // Chains the given listener in front of the view's existing click listener
    private void addOnClickListener(View view, final View.OnClickListener listener) {
        // Nothing is wrapped when listener is null or the view has no readable listener, so a view
        // without a click listener never gets the new one. Each call wraps whatever listener is
        // current, so calling this twice on one view runs listener twice per click.
        if (listener != null) {
            final View.OnClickListener clickListener = getOnClickListener(view);
            if (clickListener != null) {
                view.setClickable(true);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        listener.onClick(v);
                        clickListener.onClick(v);
                    }
                });
            }
        }
    }	

    /**
     * Only the container's first child is treated as the ad view, and an empty container is left
     * alone. One listener object is shared by the ad view and every child found by id; children
     * missing from the layout are skipped.
     */
    private void addOnClickListeners(RelativeLayout layout, final String placement) {
        if (layout.getChildCount() > 0) {
            View nativeAdView = layout.getChildAt(0);
            View.OnClickListener listener = new View.OnClickListener() {
                public void onClick(View view) {
                }
            };

            addOnClickListener(nativeAdView, listener);

            ImageView iconView = nativeAdView.findViewById(R.id.native_icon_image);
            if (iconView != null){
                addOnClickListener(iconView, listener);
            }
            TextView titleView = nativeAdView.findViewById(R.id.native_title);
            if (titleView != null) {
                addOnClickListener(titleView, listener);
            }
            TextView textView = nativeAdView.findViewById(R.id.native_text);
            if (textView != null) {
                addOnClickListener(textView, listener);
            }
            // Looked up as a TextView here but as a Button in setNativeTheme, so the native_cta
            // view must be a Button for both to work.
            TextView callToActionView = nativeAdView.findViewById(R.id.native_cta);
            if (callToActionView != null) {
                addOnClickListener(callToActionView, listener);
            }
            ImageView mainImageView = nativeAdView.findViewById(R.id.native_main_image);
            if (mainImageView != null) {
                addOnClickListener(mainImageView, listener);
            }
        }
    }

    /**
     * Keeps the low 24 bits as red, green and blue and makes the color opaque. For example,
     * 0x336699 gives red 51, green 102 and blue 153; any bits above bit 23 are dropped.
     */
    public int colorFromHexRGB(int rgb) {
        int red = (rgb & 0xff0000) >> 0x10;
        int green = (rgb & 0xff00) >> 8;
        int blue = rgb & 0xff;
        return Color.rgb(red, green, blue);
    }

    /**
     * Only the first child of nativeAd is themed, and an empty container is skipped. Each key is
     * optional and handled on its own, so a bad value for one key prints a stack trace and the
     * rest still apply. dict must not be null.
     */
    public void setNativeTheme(RelativeLayout nativeAd, JSONObject dict) {
        if (nativeAd.getChildCount() > 0) {
            View nativeAdView = nativeAd.getChildAt(0);
            if (nativeAdView == null) {
                return;
            }
            if (dict.has("color_bg")) {
                try {
                    nativeAdView.setBackgroundColor(colorFromHexRGB(dict.getInt("color_bg")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dict.has("color_title")) {
                try {
                    TextView textView = nativeAdView.findViewById(R.id.native_title);
                    if (textView != null) {
                    	textView.setTextColor(colorFromHexRGB(dict.getInt("color_title")));
                    } else {
                        Log.e("MoPubNative", "native_title not found!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dict.has("color_content")) {
                try {
                    TextView textView = nativeAdView.findViewById(R.id.native_text);
                    if (textView != null) {
                    	textView.setTextColor(colorFromHexRGB(dict.getInt("color_content")));
                    } else {
                        Log.e("MoPubNative", "native_text not found!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dict.has("color_button_bg")) {
                try {
                    // The generic findViewById casts to Button on assignment, so a native_cta view
                    // that is not a Button throws ClassCastException, which these catch blocks do
                    // not handle.
                    Button button = nativeAdView.findViewById(R.id.native_cta);
                    if (button != null) {
                        button.setBackgroundColor(colorFromHexRGB(dict.getInt("color_button_bg")));
                    } else {
                        Log.e("MoPubNative", "native_cta not found!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dict.has("color_button_title")) {
                try {
                    Button button = nativeAdView.findViewById(R.id.native_cta);
                    if (button != null) {
                        button.setTextColor(colorFromHexRGB(dict.getInt("color_button_title")));
                    } else {
                        Log.e("MoPubNative", "native_cta not found!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            if (dict.has("color_button_pos")) {
                try {
                    Button button = nativeAdView.findViewById(R.id.native_cta);
                    if (button != null) {
                        // Centers the button's text whatever the position value is.
                        button.setGravity(Gravity.CENTER);
                        int posType = dict.getInt("color_button_pos");
                        // 0 means wrap width aligned to the parent's left, 1 means full width, and
                        // any other value means wrap width aligned right; each side clears the
                        // other's rule from an earlier call. The cast needs the button's parent
                        // to be a RelativeLayout.
                        if (posType == 0) {
                        	((RelativeLayout.LayoutParams)button.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        	((RelativeLayout.LayoutParams)button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                        	((RelativeLayout.LayoutParams)button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        } else if (posType == 1) {
                        	((RelativeLayout.LayoutParams)button.getLayoutParams()).width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        } else {
                        	((RelativeLayout.LayoutParams)button.getLayoutParams()).width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        	((RelativeLayout.LayoutParams)button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
                        	((RelativeLayout.LayoutParams)button.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        }
                    } else {
                        Log.e("MoPubNative", "native_cta not found!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	//setAdRect
	public void setNativeAdRect(RelativeLayout adView, float posx, float posy, float width, float height) {
		// The game handler must be an Activity so that its window manager can be reached.
		Activity act = (Activity) PubShareService.getInstance().getGameHandler();

        Display display = act.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // From API 17, getRealSize gives the full display including system bars; before that,
        // getSize gives the area that apps can use.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(size);
        } else {
            display.getSize(size);
        }

		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams((int)width, (int)height);
		lps.leftMargin = (int)posx;
		// posy counts up from the bottom edge: on a display 1920 pixels high, posy 600 puts the
		// view's top at 1320. posx is used unchanged as the left margin.
		lps.topMargin = size.y - (int)posy;
		adView.setLayoutParams(lps);
	}

	public RelativeLayout getNativeAd() {
		if (nativeAd == null) {
			GameHandlerInterface act = PubShareService.getInstance().getGameHandler();
			// The game handler doubles as the Context for the new container, which starts
			// transparent and is added to contentlayout once.
			nativeAd = new RelativeLayout((Context) act);
			nativeAd.setBackgroundColor(Color.TRANSPARENT);
			contentlayout.addView(nativeAd);
		}
		return nativeAd;
	}

	public RelativeLayout getNativeAdExit() {
		if (nativeAdExit == null) {
			GameHandlerInterface act = PubShareService.getInstance().getGameHandler();
			nativeAdExit = new RelativeLayout((Context) act);
			nativeAdExit.setBackgroundColor(Color.TRANSPARENT);
			contentlayout.addView(nativeAdExit);
		}
		return nativeAdExit;
	}

    public void showNativeAd(String placementId, String configJson) {        
        Log.d("DiguoAD", "missing... showNativeAd");
        // A config of two characters or fewer, such as "{}", skips theming; malformed JSON prints
        // a stack trace, and the ad is still shown.
        if (configJson != null && configJson.length() > 2) {
            try {
                JSONObject dict = new JSONObject(configJson);
                setNativeTheme(getNativeAd(), dict);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getNativeAd().setVisibility(View.VISIBLE);
        // Runs on every show, so each call wraps the listeners again, as described at
        // addOnClickListener.
        addOnClickListeners(getNativeAd(), placementId);
    }

    public void hideNativeAd(boolean withAnimation) {
        // Hides the container at once with GONE, whatever withAnimation is, and keeps it for the
        // next show.
        getNativeAd().setVisibility(View.GONE);
    }

    public void showNativeAdExit(String placementId, String configJson) {        
        Log.d("DiguoAD", "missing... showNativeAdExit");
        if (configJson != null && configJson.length() > 2) {
            try {
                JSONObject dict = new JSONObject(configJson);
                setNativeTheme(getNativeAdExit(), dict);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        getNativeAdExit().setVisibility(View.VISIBLE);
        // The same wrapping as for the main ad, applied again on each show.
        addOnClickListeners(getNativeAdExit(), placementId);
    }

    public void hideNativeAdExit(boolean withAnimation) {
        // Same as hideNativeAd but for the exit container; withAnimation has no effect.
        getNativeAdExit().setVisibility(View.GONE);
    }
}
