/*
 * Turns an anchor view into a drop-down chooser: clicking the anchor toggles a PopupWindow holding
 * a ListView of the given strings. Picking a row records its index, copies its text onto the
 * anchor when the anchor is a TextView, notifies the listener and closes the popup. Both
 * constructors fill itemArray first and then call init, which builds the list, the popup and the
 * anchor's click handler.
 */
package com.evlafen.movie.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlafen.movie.R;

/**
 * popmenu框
 * 
 *
 */
public class SimplePopMenu {
	private Context context;
	private View parentView;
	private String[] itemArray;
	/**
	 * Starts at 0 and is only changed by a row click or setSelectedItem.
	 */
	private int selectedItem = 0;
	private PopupWindow popupWindow;
	private ListView listView;
	private OnPopmenuItemClickListener onPopmenuItemClickListener;
	
	public SimplePopMenu(Context _context,View _parentView,String[] itemArray) {
		this.context = _context;
		this.parentView = _parentView;
		this.itemArray = itemArray;
		init();
	}
	
	public SimplePopMenu(Context _context,View _parentView,int arrayId) {
		this.context = _context;
		this.parentView = _parentView;
		// Items can also come from a string-array resource id.
		this.itemArray = this.context.getResources().getStringArray(arrayId);
		init();
	}
	
	private void init(){
		View _view = LayoutInflater.from(context).inflate(R.layout.system_popmenu, null);
		listView = (ListView) _view.findViewById(R.id.pop_lv);
		listView.setAdapter(new PopAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				selectedItem = pos;
				if(parentView instanceof TextView){
					((TextView)parentView).setText(itemArray[pos]);
				}
				if(onPopmenuItemClickListener!=null){
					onPopmenuItemClickListener.onPopmenuItemClick(pos);
				}
				// The popup closes after the listener runs.
				popupWindow.dismiss();
			}
		});
		// Width comes from a dimension resource; height wraps the list.
		popupWindow = new PopupWindow(_view,(int)context.getResources().getDimension(R.dimen.system_pop_menu_width),ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置按钮菜单背景 
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// An empty background drawable plus focusable and outside-touchable settings let a touch
		// outside the popup close it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		parentView.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// A second click on the anchor closes an open popup instead of reopening it.
				if(popupWindow.isShowing()){
					popupWindow.dismiss();
				}else{
					// 显示在父view的下方
					popupWindow.showAsDropDown(parentView, 0, 0);
					popupWindow.update();
				}
			}
		});
	}
	public View getParentView() {
		return parentView;
	}
	/**
	 * Only replaces the stored reference; the click listener set in init stays on the original
	 * anchor.
	 */
	public void setParentView(View parentView) {
		this.parentView = parentView;
	}
	public int getSelectedItem() {
		return selectedItem;
	}
	/**
	 * Only stores the index; the anchor text and the list are not changed.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}

	public String[] getItemArray() {
		return itemArray;
	}

	private final class PopAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null array shows an empty list.
			return itemArray == null ? 0 : itemArray.length;
		}

		@Override
		public Object getItem(int position) {
			return itemArray[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New row views get a holder stored in their tag, so recycled rows skip the
			// findViewById lookup.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.system_popmenu_item, null);
				viewHolder = new ViewHolder();
				viewHolder.pop_item_tv = (TextView) convertView.findViewById(R.id.pop_item_tv);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.pop_item_tv.setText(itemArray[position]);
			return convertView;
		}

		private final class ViewHolder {
			private TextView pop_item_tv;
		}
	}

	public void setOnPopmenuItemClickListener(OnPopmenuItemClickListener onPopmenuItemClickListener) {
		this.onPopmenuItemClickListener = onPopmenuItemClickListener;
	}
	

	public static interface OnPopmenuItemClickListener{
		void onPopmenuItemClick(int selectedItem);
	}
}
