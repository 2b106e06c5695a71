/*
 * Shows a static information page whose title and version line are filled in code, and logs
 * analytics events through traceEvent when the back button or hardware back key is used or when
 * the website or phone text gains focus. The views are looked up in getViewFromPage, and initPage
 * and setEvent rely on those fields being assigned first.
 */
package com.evlafen.movie.activity.user;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.util.FunctionUtil;

import org.json.JSONObject;

public class AboutUsActivity extends BaseMenuActivity {

	private TextView title_tv;
	private TextView version_tv;
	private TextView phone_tv;
	private TextView website_tv;
	private ImageButton back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_about_us);
		setUpViews();
	}
	
	@Override
	protected void getViewFromPage() {
		super.getViewFromPage(); 
		title_tv = (TextView)findViewById(R.id.title_tv);
		version_tv = (TextView)findViewById(R.id.version_tv);
		phone_tv = (TextView)findViewById(R.id.phone_tv);
		website_tv = (TextView)findViewById(R.id.website_tv);
		back = (ImageButton)findViewById(R.id.back_ib);
	}
	
	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("关于我们");
		// A null result leaves the version view with its layout text; an object without
		// curVersionName gives an empty name after the label, since optString falls back to "".
		JSONObject versionObj = FunctionUtil.getEvlafenVersion(context);
		if (null != versionObj){
			String versionName = versionObj.optString("curVersionName");
			version_tv.setText("当前软件版本：" + versionName);
		}
	}
	
	@Override
	protected void setEvent() {
		super.setEvent();
		
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// finish only marks the activity to close, so the event call below still runs.
				finish();
				traceEvent("关于我们_返回");
			}
		});
		
		website_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					traceEvent("关于我们_网址");
					// Dropping focus right after logging lets the next focus arrival fire this
					// listener and log again.
					website_tv.clearFocus();
				}
			}
		});
		
		phone_tv.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					traceEvent("关于我们_电话");
					phone_tv.clearFocus();
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			traceEvent("关于我们_手机返回");
		}
		// Every key still goes to the base class, so normal back handling is kept and this
		// override only adds the log.
		return super.onKeyDown(keyCode, event);
	}
}
