/*
 * A cancelable dialog that loads a privacy policy page into a WebView, with a close button. The
 * page address is read from app meta-data under PrivacyPolicy_URL. showPrivacyPolicy builds and
 * shows a new dialog on each call, and the views are set up in onCreate. Back, the close button
 * and dismiss each call UISupport's hideSystemUI before the dialog closes.
 */
package com.g6677.game.spread;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tinypiece.android.common.app.FAppUtil;
import com.tinypiece.android.common.support.UISupport;

public class SpreadPrivacyPolicy extends Dialog {
	
	protected static final String PrivacyPolicy_URL_META_DATA_KEY = "PrivacyPolicy_URL";
	
	protected Context context;
	protected WebView ppWebView;
	
	public SpreadPrivacyPolicy(Context context) {
		super(context, R.style.spread_dialog);
		this.context = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.spread_privacy_policy);
	    this.setCancelable(true);
	    
	    Button btClose = findViewById(R.id.pp_close_button);
        btClose.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {    			
    			hidePP();
   	     	}
	    });
        TextView title = findViewById(R.id.pp_title_textview);
        title.setText(R.string.privacy_policy);
        
        ppWebView = findViewById(R.id.ppWebView);
		// The meta-data is read each time a dialog is created, so the address comes from the
		// manifest rather than from code.
		String pp_url=FAppUtil.getMetaData(context, PrivacyPolicy_URL_META_DATA_KEY);
        ppWebView.loadUrl(pp_url);
        
        ppWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Followed links load inside this same WebView instead of being handed to another
                // app. Returning true marks each URL as handled here.
                view.loadUrl(url);
                return true;
            }
        });
	}
	
	@Override
	public void onBackPressed () {
		UISupport.getInstance().hideSystemUI();
        super.onBackPressed();
	}
	
	@Override
	public void dismiss () {
		UISupport.getInstance().hideSystemUI();
        super.dismiss();
	}
	
	public void showPP () {
    	window = this.getWindow();
    	show();
    }
    
    public void hidePP () {
    	// This path calls hideSystemUI once here and again inside dismiss.
    	UISupport.getInstance().hideSystemUI();
    	dismiss();
    }
    
    private Window window = null;
    
    public static void showPrivacyPolicy(Context context) {
    	SpreadPrivacyPolicy pp = new SpreadPrivacyPolicy(context);
    	pp.showPP();
    }

}
