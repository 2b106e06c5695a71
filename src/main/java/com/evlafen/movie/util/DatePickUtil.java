/*
 * Shows a picked date or time in a text field that opens a picker dialog when touched. The
 * attribute-based constructor reads the format pattern and the date-or-time mode from styled
 * attributes, inflates the text view and installs the touch handler. Each touch that gets through
 * builds a fresh dialog, whose listener writes the pick into the shared Calendar and then fills
 * the text through the pattern. Because that Calendar keeps each pick, a reopened dialog starts
 * from the last chosen value, and in date mode a day before today is rejected with a toast.
 */
package com.evlafen.movie.util;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evlafen.movie.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DatePickUtil extends LinearLayout {

	/**
	 * Values of the date_type attribute; 0 is also the default when the attribute is absent.
	 */
	public static final int DATE = 0;
	public static final int TIME = 1;

	private final Calendar cal = Calendar.getInstance(Locale.SIMPLIFIED_CHINESE);

	private DatePickerDialog dateDialog;

	private TimePickerDialog timeDialog;

	private Integer dateFormat;

	private String dateFormatStr;

	private TextView edit;

	private SimpleDateFormat df;
	
	private Context context;

	public DatePickUtil(Context context) {
		super(context);
		this.context = context;
	}

	public DatePickUtil(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		TypedArray typeA = context.obtainStyledAttributes(attrs,
				R.styleable.DatePickText);
		dateFormatStr = typeA.getString(R.styleable.DatePickText_data_string);
		dateFormat = typeA.getInteger(R.styleable.DatePickText_date_type, 0);
		edit = (TextView) ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.system_date_pick_txt, this).findViewById(R.id.date_txt);

		doEvent(context);
	}

	private void doEvent(final Context context) {
		edit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				// A dialog is built only when none is showing, and the event is consumed only
				// then, so a touch while a dialog is up is passed on.
				if ((dateDialog == null
						|| (!dateDialog.isShowing()))
						&& (timeDialog == null || !timeDialog.isShowing())) {
					buildDateOrTimeDialog(context);
					ret = true;
				}
				return ret;
			}
		});
	}

	private void buildDateOrTimeDialog(final Context context) {
		// The pattern comes from the data_string attribute, which therefore has to be set, since
		// SimpleDateFormat rejects a null pattern.
		df = new SimpleDateFormat(dateFormatStr);
		switch (dateFormat) {
		case DATE:
			dateDialog = new DatePickerDialog(context, listener,
					cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			if (dateDialog != null&&!dateDialog.isShowing()) {
				dateDialog.show();
			}
			break;
		case TIME:
			// The last argument selects the 24-hour view.
			timeDialog = new TimePickerDialog(context, timeListen,
					cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE),
					true);
			if (timeDialog != null&&!timeDialog.isShowing()) {
				timeDialog.show();
			}
			break;
		default:
			new DatePickerDialog(context, listener, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH))
					.show();
		}
	}

	private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker datePicker, int year, int month,
				int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			// DatePicker months are 0-based like Calendar.MONTH, so the value goes in unchanged.
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	TimePickerDialog.OnTimeSetListener timeListen = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
			cal.set(Calendar.MINUTE, minute);
			cal.set(Calendar.SECOND, cal.get(Calendar.SECOND));
			updateTimes();
		}
	};

	public void updateDate() {
		edit.setText(df.format(cal.getTime()));
		String date = edit.getText().toString().trim();
		String locDate = DateUtil.dateToDateString(new Date());
		// The text is reparsed as yyyy-MM-dd, so the pattern has to begin in that form; if parsing
		// fails compareDate gives 0 and the date is kept. Picking yesterday gives -1 and clears
		// the field, while today gives 0 and is accepted.
		int i = DateUtil.compareDate(date, locDate);//选择的日期与当前日期比较
		if(-1 == i){
			Toast.makeText(context, "邀请日期不能小于当前日期", Toast.LENGTH_SHORT).show();
			edit.setText("");
		}
	}

	public void updateTimes() {
		
		// Times get no check against the present.
		edit.setText(df.format(cal.getTime()));
				
	}
	public String getString() {
		return edit.getText().toString().trim();
	}
}
