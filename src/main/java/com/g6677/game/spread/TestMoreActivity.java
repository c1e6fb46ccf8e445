package com.g6677.game.spread;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import com.g6677.spread.activity.SpreadMoreListActivity;

/**
 * The hooks leave the views as they are and return no images, so the base class's own handling
 * decides how the list looks; only the close button gets a plain background, which its touch
 * feedback tints.
 */
public class TestMoreActivity extends SpreadMoreListActivity {

	@Override
	public Drawable getMainBG() {
		return null;
	}

	@Override
	public Drawable getTopbarBG() {
		return null;
	}

	@Override
	public Drawable getCloseButtonImage() {
		return new ColorDrawable(0xFFB0BEC5);
	}

	@Override
	public void setCloseButtonStyle(Button button) {

	}

	@Override
	public void setAppNameStyle(TextView name) {

	}

	@Override
	public Drawable getCellFreeButtonImage() {
		return null;
	}

	@Override
	public void setFreeButtonStyle(Button button) {

	}

	@Override
	public Drawable getCellBGImage1() {
		return null;
	}

	@Override
	public Drawable getCellBGImage2() {
		return null;
	}

}
