/*
 * Shows one notification's title and message taken from Intent extras, and calls
 * NotificationDao.updateStatusById with its id while the page is set up; the back button only
 * closes the screen.
 */
package com.evlafen.movie.activity.system;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.dao.notification.NotificationDao;

public class NotificationDetailActivity extends BaseMenuActivity {
	private TextView title_tv;
	private TextView msg_title_tv;
	private TextView message_tv;
	private ImageButton back_ib;
	/**
	 * Read from the id extra, which defaults to 0 when absent; 0 is still passed to
	 * updateStatusById.
	 */
	private int id;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_detail);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		title_tv = (TextView) this.findViewById(R.id.title_tv);		
		msg_title_tv = (TextView) this.findViewById(R.id.title);
		message_tv = (TextView) this.findViewById(R.id.message_tv);
		back_ib = (ImageButton) this.findViewById(R.id.back_ib);
	}

	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("通知详情");
		Intent i = getIntent();
		id = i.getIntExtra("id", 0);		
		String title = i.getStringExtra("title");
		String message = i.getStringExtra("message");
	
		// Missing or empty extras are shown as empty text.
		if(TextUtils.isEmpty(title)){
			title = "";
		}
		if(TextUtils.isEmpty(message)){
			message = "";
		}
		
		// The status update runs on the UI thread before the text is filled in.
		NotificationDao notDao = new NotificationDao(context);
		notDao.updateStatusById(id);
		
		msg_title_tv.setText(title);
		message_tv.setText(message);
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		back_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NotificationDetailActivity.this.finish();
			}
		});
	}
}
