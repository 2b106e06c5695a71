/*
 * Lists contacts fetched from ContactDao on a background task, filters them by a typed name
 * fragment, and returns the tapped contact's phone number to the calling activity under the
 * "phoneNum" extra with RESULT_OK. initPage uses the views that getViewFromPage finds, so that
 * lookup must run first. A load runs when the page starts and on each refresh tap, and each
 * finished load replaces the stored full list that the search reads from.
 */
package com.evlafen.movie.activity.cinema;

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

import com.evlafen.movie.R;
import com.evlafen.movie.activity.base.BaseMenuActivity;
import com.evlafen.movie.adapter.cinema.PurchaseContactListAdapter;
import com.evlafen.movie.dao.user.ContactDao;
import com.evlafen.movie.vo.ContactVO;
import com.evlafen.movie.widget.MyEditText;

import java.util.ArrayList;

public class CinemaPurchaseContactListActivity extends BaseMenuActivity {
	private ImageButton return_ib, refrush_ib;
	private ListView contacts_lv;
	private MyEditText search_et;
	private ProgressBar progressbar;
	/**
	 * Null until the first load ends; the filter always starts from this full list, not from the
	 * rows on screen.
	 */
	private ArrayList<ContactVO> contacts = null;
	private PurchaseContactListAdapter contactListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cinema_purchase_contact_list);
		setUpViews();
	}

	@Override
	protected void getViewFromPage() {
		super.getViewFromPage();
		return_ib = (ImageButton) findViewById(R.id.back_ib);
		refrush_ib = (ImageButton) findViewById(R.id.right_ib);
		contacts_lv = (ListView) findViewById(R.id.contacts_lv);
		search_et = (MyEditText) findViewById(R.id.search_et);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void initPage() {
		super.initPage();
		refrush_ib.setImageResource(R.drawable.icon_refresh);
		// The empty string is the argument handed to ContactDao.getContacts in the background.
		new GetContactsTask().execute("");
	}

	@Override
	protected void setEvent() {
		super.setEvent();
		return_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		refrush_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new GetContactsTask().execute("");
			}
		});
		search_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit; an empty or all-space query puts the full list back.
				String searchName = search_et.getText().toString().trim();
				if(TextUtils.isEmpty(searchName)){
					setAdapter(contacts);
				} else {
					// With no loaded data yet, typing changes nothing.
					if(contacts != null && contacts.size() > 0){
						ArrayList<ContactVO> searchContacts = new ArrayList<ContactVO>();
						for(int i = 0; i < contacts.size(); i ++){
							ContactVO contact = contacts.get(i);
							String displayName = contact.getDisPlayName();
							// The match is a case-sensitive substring test, so "an" finds "Joan"
							// but not "Anna"; contacts without a display name never match.
							if(!TextUtils.isEmpty(displayName) && displayName.contains(searchName)){
								searchContacts.add(contact);
							}
						}
						setAdapter(searchContacts);
					}
				}
			}
		});
		contacts_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The adapter holds whatever list was last shown, so pos indexes the filtered list
				// when a search is active.
				ContactVO contact = (ContactVO) contactListAdapter.getItem(pos);
				String phoneNum = contact.getPhoneNumber();
				Intent i = new Intent();
				i.putExtra("phoneNum", phoneNum);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

	/**
	 * Builds the adapter on the first non-empty list and reuses it through updateData afterwards;
	 * a null or empty list returns early and leaves the current rows in place.
	 */
	private void setAdapter(ArrayList<ContactVO> contacts) {
		if (contacts != null && contacts.size() > 0) {
			if (contactListAdapter == null) {
				contactListAdapter = new PurchaseContactListAdapter(context, contacts);
				contacts_lv.setAdapter(contactListAdapter);
			} else {
				contactListAdapter.updateData(contacts);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = true;
		// Back is consumed here and closes the page without setting a result; other keys go to the
		// base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}

	private class GetContactsTask extends AsyncTask<String, Void, ArrayList<ContactVO>> {

		@Override
		protected void onPreExecute() {
			progressbar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<ContactVO> doInBackground(String... params) {
			return ContactDao.getInstance(getApplicationContext()).getContacts(params[0]);
		}

		@Override
		protected void onPostExecute(ArrayList<ContactVO> result) {
			contacts = result;
			setAdapter(result);
			progressbar.setVisibility(View.GONE);
		}
	}

}
