/*
 * A single shared banner view that shows one promoted app's name, icon and submit button, and
 * reports to SpreadApi when that content is first seen on screen. Both content setters go through
 * setNoContent, which sets hasData and, from it, the visibility and clickability of the child
 * views. showBackground decides whether the background bar stays visible when there is no data.
 * The icon is downloaded on a background thread and posted back through a Handler. checkBannerShow
 * reports at most once per shown name: a non-empty setAppName clears present, and the next check
 * that finds data and a fully visible ancestor chain sets it again and calls
 * normalBannerIsPresented.
 */
package com.g6677.game.spread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralerix.diguo.template.StringUtils;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.util.SpreadUtil;

public class SpreadBanner extends FrameLayout {
	
	private static SpreadBanner mInstance;
	
	/**
	 * Created on the constructing thread, so posted icon updates run on that thread's looper.
	 */
	private final Handler mHandler = new Handler();
	
	private ImageButton submitBtn;
	private TextView nameTextView;
	private ImageView iconView;
	private LinearLayout background;
	protected Context context;
	/**
	 * True while the most recent name or icon value was non-empty. It controls child visibility
	 * and whether the banner itself is clickable.
	 */
	protected boolean hasData = false;
	/**
	 * Marks that the current content has already been reported as presented. Only a non-empty
	 * setAppName resets it.
	 */
	protected boolean present = false;
	
	protected boolean showBackground = true;
	/**
	 * The latest icon address; a download for an earlier one is not shown.
	 */
	private String mIconUrl;
	
	/**
	 * The banner is built once from the first Context passed in, and contexts passed on later
	 * calls are ignored.
	 */
	public static synchronized SpreadBanner getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SpreadBanner(context);
		}
		return mInstance;
	}
	
	private SpreadBanner(Context context) {
		super(context);
		this.context = context;
		
		LayoutInflater lInflater = LayoutInflater.from(this.context);
		View view = lInflater.inflate(R.layout.spread_banner, null);
		this.addView(view);
		
		submitBtn = view.findViewById(R.id.submitBtn);
		nameTextView = view.findViewById(R.id.nameText);
		iconView = view.findViewById(R.id.iconTitle);
		background = view.findViewById(R.id.bar);
	}
	
	public void setAppName(String appName) {
		// A null or empty name hides the content but leaves present unchanged. A valid name
		// re-arms the presentation report.
		if (appName == null || !StringUtils.isNotEmpty(appName)) {
			setNoContent(true);
		}
		else {
			setNoContent(false);
			present = false;
		}
		if (nameTextView != null) {
			nameTextView.setText(appName);
		}
	}
	
	public void setAppIconBitmap(Bitmap icon) {
		iconView.setImageBitmap(icon);
	}
	
	public void setShowBackground(boolean showBackground) {
		this.showBackground = showBackground;
		// With the background option on, the bar stays visible even without data. With it off, the
		// bar follows hasData: for example, no data gives INVISIBLE.
		if (this.showBackground) {
			background.setVisibility(VISIBLE);
		}
		else {
			background.setVisibility(hasData ? VISIBLE : INVISIBLE);
		}
	}
	
	public void setAppIcon(final String iconUrl) {
		if (iconUrl != null && StringUtils.isNotEmpty(iconUrl)) {
			setNoContent(false);
		}
		else {
			setNoContent(true);
			return;
		}
		
		// Download the icon off the UI thread, then set it on the UI thread
		mIconUrl = iconUrl;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final Bitmap bitmap = SpreadUtil.getHttpBitmap(iconUrl);
				// A failed download returns null and leaves the current icon image in place.
				if (bitmap != null) {
					mHandler.post(new Runnable() {						
						@Override
						public void run() {
							if (iconUrl.equals(mIconUrl)) {
								iconView.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}).start();
	}
	
	public void setOnSubmitClickListener(View.OnClickListener listener) {
		submitBtn.setOnClickListener(listener);
		this.setOnClickListener(listener);
		// The banner itself is clickable only while there is data, whereas the icon and name are
		// made clickable regardless.
		setClickable(hasData);
		iconView.setClickable(true);
		nameTextView.setClickable(true);
		iconView.setOnClickListener(listener);
		nameTextView.setOnClickListener(listener);
	}
	
	public void checkBannerShow() {
		
		// Reports only when there is data, the banner is actually visible, and this content has
		// not been reported yet.
		if(!this.present && this.hasData && this.isVisibleRecursion()) {
			this.present = true;
			SpreadApi.getInstance().normalBannerIsPresented();
		}		
	}
	
	public boolean isVisibleRecursion() {
		ViewParent parent = this.getParent();
		// The banner must be attached and VISIBLE itself. Then every ViewGroup ancestor must also
		// be VISIBLE, and the walk stops at the first parent that is not a ViewGroup, such as the
		// view root.
		if (parent !=null && getVisibility() == VISIBLE) {
			while (parent!=null && parent instanceof ViewGroup) {
				ViewGroup pvp = (ViewGroup) parent;
				if (pvp.getVisibility()!= VISIBLE) {
					return false;
				}
				parent = parent.getParent();
			}
			return true;
		}
		return false;
	}
	
	private void setNoContent(boolean noContent) {
		// Whichever setter ran last decides hasData. For example, setAppName("x") followed by
		// setAppIcon(null) leaves the banner with no data.
		hasData = !noContent;
		setClickable(hasData);
		int visibility = hasData ? VISIBLE :INVISIBLE;
		iconView.setVisibility(visibility);
		nameTextView.setVisibility(visibility);
		submitBtn.setVisibility(visibility);
		if (showBackground) {
			background.setVisibility(VISIBLE);
		}
		else {
			background.setVisibility(visibility);
		}
	}
	
}
