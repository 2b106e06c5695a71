/*
 * Builds list-style dialogs from the common_simple_dialog layout: one from a string-array
 * resource, and one from a passed array with a visible title row. Both store the context and
 * strings in instance fields that the inner adapter reads whenever rows are drawn, so each call
 * replaces the data for every adapter of this instance. A tap reports the row position to the
 * listener set through setOnDialogItemClickListener and then dismisses the dialog.
 */
package com.evlafen.movie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evlafen.movie.R;

public class PopDialog {
	private Context context;
	private ListView simple_dialog_lv;
	private String[] itemArray;
	
	public Dialog popDialog(Context context, Display display, int arrayId) {
		this.context = context;
		this.itemArray = context.getResources().getStringArray(arrayId);
		
		View v = LayoutInflater.from(context).inflate(R.layout.common_simple_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);

		simple_dialog_lv = (ListView) v.findViewById(R.id.simple_dialog_lv);
		simple_dialog_lv.setAdapter(new DialogAdapter());
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is 90% of the display width, truncated to int; a 720-pixel display gives 648.
		int w = (int) (display.getWidth() * 0.9);
		lp.width = w;
		dialog.setContentView(v);
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		
		simple_dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The listener is read at tap time, so it may be set after popDialog returns; with
				// none set, a tap only dismisses.
				if (onDialogItemClickListener != null) {
					onDialogItemClickListener.onItemClick(position);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		return dialog;
	}
	
	public Dialog popDialogForSelectPhone(Context context, Display display, String[] array,String title) {
		this.context = context;
		this.itemArray = array;
		
		View v = LayoutInflater.from(context).inflate(R.layout.common_simple_dialog, null);
		final Dialog dialog = new Dialog(context, R.style.dialog);

		simple_dialog_lv = (ListView) v.findViewById(R.id.simple_dialog_lv);
		simple_dialog_lv.setAdapter(new DialogAdapter());
		
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		int w = (int) (display.getWidth() * 0.9);
		lp.width = w;
		dialog.setContentView(v);
		window.setAttributes(lp);
		dialog.setCanceledOnTouchOutside(true);
		
		// Only this variant shows the title row; popDialog leaves that row as the layout defines
		// it.
		View title_layout = v.findViewById(R.id.title_layout);
		TextView title_tv = (TextView)v.findViewById(R.id.title_tv);
		
		title_layout.setVisibility(View.VISIBLE);
		title_tv.setText(title);
		
		simple_dialog_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				if (onDialogItemClickListener != null) {
					onDialogItemClickListener.onItemClick(position);
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		return dialog;
	}

	private final class DialogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// A null array yields zero rows, so ListView then asks for no row positions.
			return itemArray != null ? itemArray.length : 0;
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
			// A recycled row already carries its ViewHolder as its tag, so only new rows are
			// inflated and searched for the text view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.common_simple_dialog_item, null);
				viewHolder = new ViewHolder();
				viewHolder.simple_dialog_item_tv = (TextView) convertView.findViewById(R.id.simple_dialog_item_tv);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.simple_dialog_item_tv.setText(itemArray[position]);

			return convertView;
		}

		private final class ViewHolder {
			private TextView simple_dialog_item_tv;
		}
	}

	private OnDialogItemClickListener onDialogItemClickListener;
	
	public interface OnDialogItemClickListener {
		/**
		 * postion is the tapped row's index in the array the dialog was built with.
		 */
		public void onItemClick(int postion);
	}
	
	public void setOnDialogItemClickListener(OnDialogItemClickListener onDialogItemClickListener) {
		this.onDialogItemClickListener = onDialogItemClickListener;
	}
}
