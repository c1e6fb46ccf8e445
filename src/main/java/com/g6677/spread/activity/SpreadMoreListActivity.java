/*
 * Shows a list of promoted apps fetched from the spread server, and opens the chosen app's store
 * or web address. onCreate builds the views and then calls requestMore, whose reply goes through
 * resortAndPickApp into applist, which MoreAdapter reads to draw the rows. A row click reports the
 * click to the server and opens the address when that request ends or after a three-second timer,
 * whichever comes first. openUrl checks startedOpenUrl and clickedApp so that only the first of
 * these opens anything. Subclasses supply backgrounds, images and text styles through the abstract
 * hooks.
 */
package com.g6677.spread.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.g6677.game.spread.R;
import com.g6677.spread.SpreadApi;
import com.g6677.spread.constance.Constance;
import com.g6677.spread.service.NetService;
import com.g6677.spread.service.NetServiceDelegate;
import com.g6677.spread.util.LanguageUtil;
import com.g6677.spread.util.SpreadUtil;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SpreadMoreListActivity extends Activity {
	

	protected ViewGroup root = null;
	protected ViewGroup topbar = null;
	protected Button closeButton = null;
	protected TextView titleTextView = null;
	protected ListView contentListView = null;
	
	protected MoreAdapter adapter = null;
	/**
	 * Stays null until the first good reply. resortAndPickApp creates it and only appends to it,
	 * and the adapter treats null as an empty list.
	 */
	protected List<JSONObject> applist = null;
	
	/**
	 * Set to false on each row click and to true by the first openUrl that passes its check, so
	 * the later of the timer and the reply does nothing.
	 */
	private boolean startedOpenUrl = false;
	/**
	 * The app of the latest click; a timer or reply left from an earlier click opens nothing.
	 */
	private JSONObject clickedApp;

	/**
	 * Built on the thread that creates the activity, so the Timer thread hands the app over here
	 * and openUrl runs on the UI thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			openUrl((JSONObject)msg.obj);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.spread_more_list_acitivity);
		setupViews();
		requestMore();
	}
	
	private void setupViews(){
		root = findViewById(R.id.main_bg);
		topbar = findViewById(R.id.topbar);
		closeButton = findViewById(R.id.close_button);
		titleTextView = findViewById(R.id.title_textview);
		contentListView = findViewById(R.id.content_listview);
		
		//设置背景
		root.setBackgroundDrawable(getMainBG());
		topbar.setBackgroundDrawable(getTopbarBG());
		
		//设置close按钮
		closeButton.setBackgroundDrawable(getCloseButtonImage());
		closeButton.setText(LanguageUtil.getStringByKey("back"));
		// Darkens the background with a translucent black filter on press and clears it on
		// release. Returning false lets the click listener still fire.
		closeButton.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Drawable image = closeButton.getBackground();
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					image.setColorFilter(0x77000000,Mode.SRC_ATOP);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					image.setColorFilter(0x00000000,Mode.SRC_ATOP);
				}
				closeButton.setBackgroundDrawable(image);
				return false;
			}
		});
		closeButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setCloseButtonStyle(closeButton);	//将外部样式应用到button
		
		//设置标题
		titleTextView.setText(LanguageUtil.getStringByKey("more_app"));
		//应用列表
		adapter = new MoreAdapter();
		contentListView.setAdapter(adapter);
		contentListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				// The row position indexes applist directly, matching getItemId, which returns the
				// position.
				final JSONObject app = applist.get(position);
				startedOpenUrl = false;
				clickedApp = app;
				
				// Each click gets its own timer, so cancelling it in the callbacks below cannot
				// affect the timer of another click.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask(){
					@Override
					public void run() {
						Message msg = new Message();
						msg.obj = app;
						handler.sendMessage(msg);
					}
				};
				
				NetService service = new NetService();
				service.setDelegate(new NetServiceDelegate(){
					@Override
					public void didReceiveResponse(String data,NetService service) {
						// Cancelling stops the three-second task from firing after a reply.
						// Success, failure and cancel all open the app the same way.
						if(timer != null)	timer.cancel();
						openUrl(app);
					}
					@Override
					public void didFailToReceiveResponse(String exception,NetService service) {
						if(timer != null)	timer.cancel();
						openUrl(app);
					}
					@Override
					public void didCancelUrlConnection(NetService service) {
						if(timer != null)	timer.cancel();
						openUrl(app);
					}
				});
				HashMap<String,String> params = new HashMap<String,String>();
				//alertType,action,clickAppId
				params.put("alertType", "4");
				params.put("action", "adsClick");
				try {
					params.put("clickAppId",app.getString("appID"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// The click report adds alertType 4, action adsClick and clickAppId to the common
				// request string. If appID is missing, clickAppId is left out and the request is
				// still sent.
				String url = NetService.appendUrlWithParams(NetService.getCommonRequestStringComponent(SpreadMoreListActivity.this), params);
				service.sendHttpRequest(url, Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
				
				//请求发送后3秒内未返回则直接打开地址,请求返回时取消timer
				timer.schedule(task, 3000);
				
				// Shown after the request is sent. openUrl dismisses it when it opens the address.
				SpreadUtil.showLoadingIndicatorInView(SpreadMoreListActivity.this,LanguageUtil.getStringByKey("loading"), LanguageUtil.getStringByKey("wait"));
			}
		});
	}
	
	/**
	 * Acts only for the latest clicked app and only once per click. Example: if A is clicked and
	 * then B, A's timer later arrives with A, which is not clickedApp, so nothing opens.
	 */
	private void openUrl(JSONObject app){
		 if(!startedOpenUrl && app == clickedApp){
			//关闭加载指示器
			SpreadUtil.dismissLoadingIndicatorFromView(this);
			//取得app地址
			String realWebAddr = null;
			try{
				String webaddr = app.getString("appAddress");
				//如果以market://开头,则是android native地址，用市场app打开
				//如果渠道类型是亚马逊，则使用webaddr加载
				if(SpreadApi.getInstance().isAmazon() == false
						&& webaddr.startsWith("market://details?id=") == false){
					realWebAddr = "market://details?id=" + app.getString("appID");
				}
				else{
					realWebAddr = webaddr;
				}
				//打开地址
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(realWebAddr));
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
			}catch(JSONException ex){
				// If a key is missing, nothing opens, but startedOpenUrl still becomes true, so
				// the other path for this click opens nothing either.
				ex.printStackTrace();
			}
			
			//标记为启动
			startedOpenUrl = true;
		}
	}
	
	/**
	 * Shows the loading indicator, then fetches the app list. Each of the three callbacks
	 * dismisses the indicator; failure also shows a toast, and cancel ends quietly.
	 */
	private void requestMore(){
		SpreadUtil.showLoadingIndicatorInView(this,LanguageUtil.getStringByKey("loading"), LanguageUtil.getStringByKey("wait"));
		String url = NetService.getMoreRequestUrl(this);
		NetService service = new NetService();
		service.setDelegate(new NetServiceDelegate(){
			@Override
			public void didReceiveResponse(String data, NetService service) {
				try {
					JSONObject obj = new JSONObject(data);
					// Only status 1 fills the list. Any other status, or a body that does not
					// read as the expected JSON, shows the connection error toast.
					if(obj.getInt("status") == 1){
						JSONArray appList = obj.getJSONArray("appList");
						resortAndPickApp(appList);
						adapter.notifyDataSetChanged();
					}
					else{
						Toast.makeText(SpreadMoreListActivity.this,LanguageUtil.getStringByKey("connection_error"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SpreadMoreListActivity.this,LanguageUtil.getStringByKey("connection_error"), Toast.LENGTH_LONG).show();
				}
				// Reached after both the success branch and the error branches, so the indicator
				// closes either way.
				SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
			}
			@Override
			public void didFailToReceiveResponse(String exception, NetService service) {
				SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
				Toast.makeText(SpreadMoreListActivity.this,LanguageUtil.getStringByKey("connection_error"), Toast.LENGTH_LONG).show();
			}
			@Override
			public void didCancelUrlConnection(NetService service) {
				SpreadUtil.dismissLoadingIndicatorFromView(SpreadMoreListActivity.this);
			}
		});
		service.sendHttpRequest(url, Constance.HTTP_REQUEST_TIME_OUT_INTERVAL);
	}
	
	/**
	 * Skips installed apps and groups runs of consecutive apps with equal appWeight. It shuffles
	 * each run and appends the runs in server order. Example: weights 5,5,3,3,3 give the two 5s in
	 * random order, then the three 3s in random order. Equal weights that are not adjacent form
	 * separate runs. A JSON error drops the current run but keeps the runs already appended.
	 */
	private void resortAndPickApp(JSONArray appList){
		if(applist == null){
			applist = new ArrayList<JSONObject>();
		}
		List<JSONObject> applistByWeight = new ArrayList<JSONObject>();
		// -1 marks that no app has been kept yet, so the first app never flushes an empty run.
		int lastAppWeight = -1;
		try{
			for(int i=0;i<appList.length();++i){
				JSONObject app = appList.getJSONObject(i);
				if(SpreadUtil.checkApkExist(this,app.getString("appID"))){
					continue;
				}
				if(lastAppWeight != -1 && lastAppWeight != app.getInt("appWeight")){
					// addAll copies the elements before clear, so clearing the buffer leaves
					// applist intact.
					applist.addAll(shuffle(applistByWeight));
					applistByWeight.clear();
				}
				applistByWeight.add(app);
				lastAppWeight = app.getInt("appWeight");
			}
			// Flushes the last run, which the loop never reaches because no later weight change
			// follows it.
			applist.addAll(shuffle(applistByWeight));
			applistByWeight.clear();
		}
		catch(JSONException ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Collections.shuffle reorders the given list in place, and the same list is returned.
	 */
	private List<JSONObject> shuffle(List<JSONObject> list){
		Collections.shuffle(list);
		return list;
	}
	
	
	private class MoreAdapter extends BaseAdapter{
		
		Drawable cellBGImage = null;
		Drawable cellBGImage2 = null;
		Drawable freeButtonImage = null;
		
		/**
		 * The three drawables are fetched once and shared by every row this adapter draws.
		 */
		public MoreAdapter(){
			//从外部获取样式
			cellBGImage = getCellBGImage1();
			cellBGImage2 = getCellBGImage2();
			freeButtonImage = getCellFreeButtonImage();
		}
	

		@Override
		public int getCount() {
			if(applist != null){
				return applist.size();
			}
			else{
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if(applist != null){
				return applist.get(position);
			}
			else{
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so every field below is set again for the new position.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.spread_more_list_item, null);
			}
			
			final JSONObject app = applist.get(position);
			try{
				//设置条目背景图
				ViewGroup cell = convertView.findViewById(R.id.cell);
				// Even positions (0, 2, …) use the first background and odd ones use the second.
				cell.setBackgroundDrawable((position % 2 == 0) ? cellBGImage : cellBGImage2);
				
				//设置图标
				WebImageView icon = convertView.findViewById(R.id.icon);
				icon.setScaleType(ImageView.ScaleType.FIT_XY);
				// reset is called before the new URL is set and loaded, because a recycled row
				// still holds the previous row's icon.
				icon.reset();
				icon.setImageUrl(app.getString("moreIconUrl"));
				icon.loadImage();
				
				//设置程序名称
				TextView app_name = convertView.findViewById(R.id.app_name);
				app_name.setText(app.getString("appName"));
				setAppNameStyle(app_name);	//设置外部样式
				
				//设置免费按钮
				Button free_button = convertView.findViewById(R.id.free_button);
				free_button.setBackgroundDrawable(freeButtonImage);
				free_button.setText(LanguageUtil.getStringByKey("free"));
				setFreeButtonStyle(free_button);	//设置外部样式
				
			}
			catch(JSONException ex){
				// If a key is missing, the fields after it keep whatever the recycled row showed
				// before.
				ex.printStackTrace();
			}
			
			return convertView;
		}
		
	}
	
	
	//外置样式
	public abstract Drawable getMainBG();
	public abstract Drawable getTopbarBG();
	public abstract Drawable getCloseButtonImage();
	/**
	 * Called after the default background, text and listeners are set, so a subclass can override
	 * them.
	 */
	public abstract void setCloseButtonStyle(Button button);
	public abstract Drawable getCellBGImage1();
	public abstract Drawable getCellBGImage2();
	public abstract Drawable getCellFreeButtonImage();
	/**
	 * Called for each row in getView after the name text is set.
	 */
	public abstract void setAppNameStyle(TextView text);
	/**
	 * Called for each row after the free button's background and text are set.
	 */
	public abstract void setFreeButtonStyle(Button button);
	
	
}
