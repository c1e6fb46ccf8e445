package com.g6677.game.spread;

import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.TextView;

import com.g6677.spread.activity.SpreadMoreListActivity;

/**
 * Every hook returns null or leaves the view as it is, so the base class's own handling decides
 * how the list looks.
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
		return null;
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
