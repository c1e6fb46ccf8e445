/*
 * A non-cancelable dialog that shows a promoted app's icon, name and description with submit and
 * cancel buttons. Setters and listener registrations may be called before the dialog is created:
 * they only store values in fields. onCreate then inflates layoutRes, finds the views, and replays
 * the stored text, icon address and listeners. Touch listeners swap each button's image on press
 * and release. The icon is fetched on a background thread and posted back through a Handler
 * created on the constructing thread.
 */
package com.g6677.game.spread;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralerix.diguo.template.StringUtils;
import com.g6677.spread.util.SpreadUtil;

public class SpreadDialog extends Dialog {
	
	private final Handler mHandler = new Handler();
	
	protected ImageButton cancelBtn;
	protected ImageButton submitBtn;
	protected ImageView iconView;
	protected TextView nameTextView;
	protected TextView descTextView;
	
	protected Context context;
	/**
	 * Inflated only in onCreate, so changing it after the dialog has been created has no effect.
	 */
	protected int layoutRes;
	
	protected String iconUrl;
	protected String nameText;
	protected String descText;
	
	private View.OnClickListener submitListener;
	private View.OnClickListener cancelListener;

	public SpreadDialog(Context context) {
		super(context, R.style.spread_dialog);
		this.context = context;
		layoutRes = R.layout.spread_dialog;
		this.setCancelable(false);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(layoutRes);
        
        cancelBtn = findViewById(R.id.cancelBtn);
		cancelBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton) v).setImageDrawable(context.getResources().getDrawable(R.drawable.ui_anniu_1));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton) v).setImageDrawable(context.getResources().getDrawable(R.drawable.ui_anniu_2));
				}
				// Returning false lets normal click handling continue, so the stored submit and
				// cancel listeners still fire after the image swap.
				return false;
			}
		});
		
		submitBtn = findViewById(R.id.submitBtn);
		submitBtn.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					((ImageButton) v).setImageDrawable(context.getResources().getDrawable(R.drawable.ui_anniu_4));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					((ImageButton) v).setImageDrawable(context.getResources().getDrawable(R.drawable.ui_anniu_3));
				}
				return false;
			}
		});
		
		// Listeners are attached only here. A listener registered after onCreate is stored but
		// never applied to the button.
		submitBtn.setOnClickListener(submitListener);
		cancelBtn.setOnClickListener(cancelListener);
		
		nameTextView = findViewById(R.id.nameText);
		descTextView = findViewById(R.id.descText);
		iconView = findViewById(R.id.iconTitle);
		
		// Replays the values stored before creation. The icon download starts only at this point,
		// because setAppIcon skips it while iconView is null.
		setDescText(descText);
		setAppName(nameText);
		setAppIcon(iconUrl);
	}
	
	public void setAppName(String appName) {
		nameText = appName;
		if (nameTextView != null) {
			nameTextView.setText(nameText);
		}
		
	}
	
	public void setDescText(String descText) {
		this.descText = descText;
		if (descTextView != null) {
			descTextView.setText(this.descText);
		}
	}
	
	public void setAppIcon(final String iconUrl) {
		this.iconUrl = iconUrl;
		Log.d("AD", "appIcon URL : " + iconUrl);
		// Before onCreate iconView is null, so only the address is kept. An empty address starts
		// no download.
		if (iconView != null && StringUtils.isNotEmpty(this.iconUrl)) {
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {					
					final Bitmap bitmap = SpreadUtil.getHttpBitmap(iconUrl);
					// A null bitmap from a failed fetch leaves the current image unchanged.
					if (bitmap != null) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								iconView.setImageBitmap(bitmap);								
							}
						});
					}
				}
			}).start();
			
		}
	}
	
	/**
	 * Only stores the submit listener; onCreate attaches it to the submit button.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		submitListener = listener;
	}
	
	/**
	 * Only stores the cancel listener; onCreate attaches it to the cancel button.
	 */
	public void setCancelOnClickListener(View.OnClickListener listener) {
		cancelListener = listener;
	}

}
