/*
 * Shows the notifications kept by NotificationDao as a list and lets the user open one, delete one
 * with a long press, or delete all of them from the title-bar button. onResume reads every stored
 * notification and either shows the list through a NotificationListAdapter or shows tips_tv when
 * nothing is stored. Opening a row cancels the status-bar notification whose id is the row's
 * innerId and marks the row through updateStatusById. It then starts NotificationDetailActivity
 * with the row's title and message. Each delete first asks for confirmation in an AlertDialog,
 * then changes the DAO and refreshes the adapter to match.
 */
package com.evlafen.movie.activity.system;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.system.NotificationListAdapter;
import com.evlafen.movie.dao.notification.NotificationDao;
import com.evlafen.movie.util.FunctionUtil;
import com.evlafen.movie.widget.FlipperListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationListActivity extends BaseMenuActivity {

	private ImageButton back_ib;

	private ImageButton update_ib;

	private FlipperListView notification_lv;

	/**
	 * Created on the first onResume that finds stored notifications and attached to
	 * notification_lv. Click handlers read rows back from it by list position.
	 */
	private NotificationListAdapter adapter;

	/**
	 * Set in initPage. It cancels status-bar notifications using the same innerId that the DAO
	 * rows carry.
	 */
	private NotificationManager notificationManager;

	private TextView tips_tv,title_tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_notification_list);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		this.back_ib = (ImageButton) this.findViewById(R.id.back_ib);
		this.notification_lv = (FlipperListView) this
				.findViewById(R.id.notification_lv);
		// The generic right-hand title-bar button serves as the delete-all button here; initPage
		// gives it the delete icon.
		this.update_ib = (ImageButton) this.findViewById(R.id.right_ib);
		this.tips_tv = (TextView) this.findViewById(R.id.tips_tv);
		this.title_tv=(TextView)this.findViewById(R.id.title_tv);
	}

	@Override
	protected void initPage() {
		super.initPage();
		this.title_tv.setText("通知列表");
		this.update_ib.setImageResource(R.drawable.icon_delete);
		notificationManager = (NotificationManager) this.context
				.getSystemService(Context.NOTIFICATION_SERVICE);

	}

	private void setUnNotificationCount(JSONObject notification) {
		int status = notification.optInt("status");
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		this.back_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationListActivity.this.finish();
			}
		});
		this.notification_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Rows are JSONObjects that are expected to hold innerId, title and message.
				// optInt gives 0 and optString gives an empty string when a key is missing.
				JSONObject notification = (JSONObject) NotificationListActivity.this.adapter
						.getItem(position);
				int innerId = notification.optInt("innerId");
				// innerId is also the system notification id, so this removes the matching
				// status-bar entry if it is still shown.
				notificationManager.cancel(innerId);

				NotificationDao dao = new NotificationDao(
						NotificationListActivity.this.context);
				// The stored row is updated before the detail screen opens, so the next onResume
				// reloads it with the new status.
				dao.updateStatusById(innerId);

				String title = notification.optString("title");
				String message = notification.optString("message");
				Intent i = new Intent(NotificationListActivity.this.context,
						NotificationDetailActivity.class);
				i.putExtra("title", title);
				i.putExtra("message", message);
				NotificationListActivity.this
						.setUnNotificationCount(notification);
				NotificationListActivity.this.startActivity(i);
				traceEvent("通知列表_通知列表单击");
			}
		});
		this.notification_lv
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, final int position, long arg3) {
						AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
								NotificationListActivity.this.context);
						confirmBuilder
								.setTitle(
										NotificationListActivity.this
												.getResources().getString(
														R.string.soft_tips))
								.setMessage("确实要删除此条通知吗？删除不可恢复")
								.setPositiveButton(
										NotificationListActivity.this
												.getResources().getString(
														R.string.app_ok),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The row is only fetched when OK is pressed, using
												// the position captured at long-press time.
												JSONObject notification = (JSONObject) NotificationListActivity.this.adapter
														.getItem(position);
												int innerId = notification
														.optInt("innerId");
												NotificationDao dao = new NotificationDao(
														NotificationListActivity.this.context);
												try {
													dao.deleteByInnerId(innerId);
													// After a delete, the full list is read again from
													// the DAO instead of removing one row from the
													// adapter. A true judgeJsonArray result counts as no
													// notifications, the same test onResume uses.
													JSONArray arr = dao
															.getAllNotifications();
													if (!FunctionUtil
															.judgeJsonArray(arr)) {
														NotificationListActivity.this.adapter
																.updateData(arr);
													} else {
														// The last stored notification was just deleted, so
														// the adapter is emptied and the list redrawn.
														NotificationListActivity.this.adapter
																.clear();
														NotificationListActivity.this.adapter
																.notifyDataSetChanged();
													}
													NotificationListActivity.this
															.setUnNotificationCount(notification);
													NotificationListActivity.this.toastMsg(NotificationListActivity.this
															.getResources()
															.getString(
																	R.string.common_notification_delete_success));
													traceEvent("通知列表_通知列表长按");
												} catch (Exception e) {
													NotificationListActivity.this
															.toastMsg(NotificationListActivity.this
																	.getResources()
																	.getString(
																			R.string.common_notification_delete_fail));
												}

											}
										})
								.setNegativeButton(
										NotificationListActivity.this
												.getResources().getString(
														R.string.app_cancel),
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.cancel();
											}
										});
						confirmBuilder.create().show();
						return true;
					}
				});
		this.update_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The DAO is final because the confirm handler below reuses it.
				final NotificationDao dao = new NotificationDao(
						NotificationListActivity.this.context);
				JSONArray arr = null;
				// If the read throws, the error is swallowed and arr stays null.
				try {
					arr = dao.getAllNotifications();
				} catch (Exception e) {

				}
				// With nothing stored, only a toast is shown and no dialog opens.
				if (FunctionUtil.judgeJsonArray(arr)) {
					NotificationListActivity.this
							.toastMsg(NotificationListActivity.this
									.getResources()
									.getString(
											R.string.common_notification_no_notifications));
				} else {
					AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(
							NotificationListActivity.this.context);
					confirmBuilder
							.setTitle(
									NotificationListActivity.this
											.getResources().getString(
													R.string.soft_tips))
							.setMessage(
									NotificationListActivity.this
											.getResources()
											.getString(
													R.string.common_notification_confirm_delete_all)
											+ "--删除不可恢复")
							.setPositiveButton(
									NotificationListActivity.this
											.getResources().getString(
													R.string.app_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Stored rows are deleted first, then the adapter is
											// emptied, then the empty-state text replaces the
											// list. Last, cancelAll clears every status-bar
											// notification this app has posted.
											dao.deleteAll();
											NotificationListActivity.this.adapter
													.clear();
											NotificationListActivity.this.adapter
													.notifyDataSetChanged();
											dialog.cancel();
											NotificationListActivity.this.tips_tv
													.setVisibility(View.VISIBLE);
											NotificationListActivity.this.notification_lv
													.setVisibility(View.GONE);
											NotificationListActivity.this.notificationManager
													.cancelAll();
											traceEvent("通知列表_删除全部通知");
										}
									})
							.setNegativeButton(
									NotificationListActivity.this
											.getResources().getString(
													R.string.app_cancel),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.cancel();
										}
									});

					confirmBuilder.create().show();
				}

			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume means returning from the detail screen shows the updated
		// stored rows.
		NotificationDao dao = new NotificationDao(this.context);
		try {
			JSONArray arr = dao.getAllNotifications();
			if (FunctionUtil.judgeJsonArray(arr)) {
				this.tips_tv.setVisibility(View.VISIBLE);
				this.notification_lv.setVisibility(View.GONE);
			} else {
				this.tips_tv.setVisibility(View.GONE);
				this.notification_lv.setVisibility(View.VISIBLE);
				// The adapter is built and attached once. Later resumes only hand it the fresh
				// array through updateData.
				if (this.adapter == null) {
					this.adapter = new NotificationListAdapter(this.context,
							arr);
					this.notification_lv.setAdapter(this.adapter);
				} else {
					this.adapter.updateData(arr);
				}
			}
		} catch (Exception e) {

		}
	}
}
