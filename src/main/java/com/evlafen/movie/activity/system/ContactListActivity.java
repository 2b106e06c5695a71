/*
 * Lets the user tick phone contacts and returns the choice to the caller as a JSON array string.
 * initPage starts GetContactsTask, which loads contacts in the background, keeps them in contacts
 * and shows them through setAdapter. Typing in the search box filters that full list by display
 * name and calls setAdapter again. Each row tap toggles its checkbox and adds or removes a
 * "name,phone" string in selectContactList. The finish button turns those strings into JSON
 * objects and ends the screen with RESULT_OK.
 */
package com.evlafen.movie.activity.system;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.activity.user.InviteActivity;
import com.evlafen.movie.adapter.system.ContactListAdapter;
import com.evlafen.movie.dao.user.ContactDao;
import com.evlafen.movie.vo.ContactVO;
import com.evlafen.movie.widget.MyEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListActivity extends BaseMenuActivity {
	private ListView contacts_lv;
	private MyEditText search_et;
	/**
	 * Entries are "displayName,phone" strings built on row click and split again on finish at the
	 * last comma, so the display name may itself contain commas.
	 */
	private List<String> selectContactList = new ArrayList<String>();
	private ProgressBar progressbar;
	private ContactListAdapter contactListAdapter;
	private ImageButton return_ib;
	private ImageButton finish_ib;
	private TextView tips_tv;
	private TextView title_tv;
	/**
	 * Filled only when the finish button is pressed; its string form is the result extra handed
	 * back to the caller.
	 */
	private JSONArray contactsInvitees = new JSONArray();	
	/**
	 * Full list from the background load; stays null until onPostExecute runs, and the search
	 * filter always works from it rather than from what is currently shown.
	 */
	private ArrayList<ContactVO> contacts = null;

	/**
	 * setContentView runs before setUpViews so any findViewById call made afterwards resolves
	 * against this layout.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.system_contact_list);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		return_ib = (ImageButton) this.findViewById(R.id.back_ib);
		finish_ib = (ImageButton) this.findViewById(R.id.right_ib);
		tips_tv = (TextView) this.findViewById(R.id.tips_tv);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		contacts_lv = (ListView) this.findViewById(R.id.contacts_lv);
		search_et = (MyEditText) this.findViewById(R.id.search_et);
		progressbar = (ProgressBar) this.findViewById(R.id.progressbar);
	}

	@Override
	protected void initPage() {
		super.initPage();
		title_tv.setText("我的联系人");
		finish_ib.setImageResource(R.drawable.icon_right2);
		// Row children can't take focus and the list allows several checked items, so a tap
		// reaches the item click listener below, which toggles the row checkbox itself.
		contacts_lv.setItemsCanFocus(false);
		contacts_lv.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

		GetContactsTask gcTask = new GetContactsTask();
		// The single empty-string argument arrives as params[0] in doInBackground and is passed
		// straight to getContacts.
		gcTask.execute("");
	}	

	@Override
	protected void setEvent() {
		super.setEvent();

		return_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactListActivity.this.finish();
			}
		});
		finish_ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Entries without a comma are skipped, so they never reach the result.
				for(String item : selectContactList){
					// Splits at the last comma, e.g. "Ann, B,555" gives nickName "Ann, B" and
					// phoneNum "555".
					int sep = item.lastIndexOf(",");
					if(sep < 0){
						continue;
					}
					String nickName = item.substring(0, sep);
					String phoneNum = item.substring(sep + 1);
					JSONObject json = new JSONObject();
					try{					
						json.put("nickName", nickName);
						json.put("phoneNumber", phoneNum);
					}catch(JSONException ex){	}
					contactsInvitees.put(json);
				}
				
				// The selection goes back to the caller as one JSON array string under the
				// contactsInvitees extra, together with RESULT_OK.
				Intent i = new Intent(ContactListActivity.this,InviteActivity.class);
				i.putExtra("contactsInvitees", contactsInvitees.toString());
				ContactListActivity.this.setResult(RESULT_OK, i);
				ContactListActivity.this.finish();
			}
		});
		search_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The query is trimmed, so whitespace-only input counts as empty and restores the
				// full list, or the tips view if the load returned nothing.
				String searchName = search_et.getText().toString().trim();
				if (TextUtils.isEmpty(searchName)) {
					setAdapter(contacts);
				} else {
					// With a non-empty query but no loaded contacts, the current view is left as
					// it is.
					if (contacts != null && contacts.size() > 0) {
						ArrayList<ContactVO> searchContacts = new ArrayList<ContactVO>();
						for (int i = 0; i < contacts.size(); i++) {
							ContactVO contact = contacts.get(i);
							String displayName = contact.getDisPlayName();
							if (!TextUtils.isEmpty(displayName)) {
								// Case-sensitive substring test, e.g. query "an" keeps "Dan" but
								// not "ANN"; contacts with an empty name never match.
								if (displayName.contains(searchName)) {
									searchContacts.add(contact);
								}
							}
						}
						
						// An empty match list makes setAdapter show the tips view instead of the
						// list.
						setAdapter(searchContacts);
					}
				}
			}
		});
		
		contacts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int pos, long id) {
				// The row's tag must be the adapter's CacheView holder; toggling first lets the
				// new checked state decide between add and remove.
				ContactListAdapter.CacheView cv = (ContactListAdapter.CacheView) view.getTag();
				cv.select_cb.toggle();
				String nickName = cv.displayName_tv.getText().toString();
				String phoneNum = cv.phoneNumer_tv.getText().toString();
				ContactVO vo = new ContactVO();
				vo.setDisPlayName(nickName);
				vo.setPhoneNumber(phoneNum);
				// The key is rebuilt from the row's visible text, so remove only works when it
				// equals the string added earlier; two contacts with the same name and number
				// share one key, and remove deletes one occurrence.
				String object = nickName + "," + phoneNum;
				
				if (cv.select_cb.isChecked()) {
					selectContactList.add(object);
				} else {
					selectContactList.remove(object);
				}
				// The adapter's static selectedList records the check state by pos, the row's
				// position in whichever list, full or filtered, is currently shown.
				ContactListAdapter.selectedList.put(pos, cv.select_cb.isChecked());
			}
		});
	}
	
	/**
	 * Creates and attaches the adapter once and sends later lists through updateData; null or
	 * empty input hides the list and shows the tips view without touching the adapter.
	 */
	private void setAdapter(ArrayList<ContactVO> contacts) {
		if (contacts != null && contacts.size() > 0) {
			tips_tv.setVisibility(View.GONE);
			contacts_lv.setVisibility(View.VISIBLE);
			if (contactListAdapter == null) {
				contactListAdapter = new ContactListAdapter(context, contacts);
				contacts_lv.setAdapter(contactListAdapter);
			} else {
				contactListAdapter.updateData(contacts);
			}
		} else {
			tips_tv.setVisibility(View.VISIBLE);
			contacts_lv.setVisibility(View.GONE);
		}
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread around the query in doInBackground, so
	 * the progress bar is visible only while the query runs.
	 */
	private class GetContactsTask extends AsyncTask<String, Void, ArrayList<ContactVO>>{

		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<ContactVO> doInBackground(String... params) {
			return ContactDao.getInstance(getApplicationContext()).getContacts(params[0]);
		}
		
		@Override
		protected void onPostExecute(ArrayList<ContactVO> result){
			// Stored before display so later searches filter this full result.
			contacts = result;			
			setAdapter(result);
			progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets the default cancelled result with no
		// data.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
