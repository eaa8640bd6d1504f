/*
 * An AlertDialog wrapping the platform date picker. It holds month (0-based), day and year, seeds
 * them from today when all three are zero, and updates them and the title as the user changes the
 * date. Set and Cancel both close the dialog, so callers read getMonth/getDay/getYear or
 * getDateString afterwards and use wasCancelled to tell which button closed it. setDate,
 * setDateFromString and setLimitToPastDates only affect the picker when called before the dialog
 * is first shown, because onCreate reads them once.
 */
package org.veltevo.veltevo2.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.veltevo.veltevo2.R;

public class DatePicker extends AlertDialog {

	/**
	 * Indexed by 0-based month, the same numbering Calendar and the widget use, so index 0 is
	 * january.
	 */
	private static final int[] months = {
		R.string.january,
		R.string.february,
		R.string.march,
		R.string.april,
		R.string.may,
		R.string.june,
		R.string.july,
		R.string.august,
		R.string.september,
		R.string.october,
		R.string.november,
		R.string.december,
	};

	private final Context context;

	private int month = 0;
	private int day = 0;
	/**
	 * All three at zero means "no date given"; onCreate then replaces them with today.
	 */
	private int year = 0;

	private TextView title;

	private boolean cancelled = false;

	private boolean limitToPastDates = false;

	public DatePicker(Context context, int month, int day, int year) {
		this(context);
		this.month = month;
		this.day = day;
		this.year = year;
	}

	public DatePicker(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_datepicker);

		title = (TextView)findViewById(R.id.datepicker_title);
		title.setText("Set Date");

		Button cancel = (Button)findViewById(R.id.datepicker_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Lets callers tell Cancel from Set, since both close the dialog; Back also
				// sets this flag through cancel().
				DatePicker.this.cancelled = true;
				DatePicker.this.cancel();
			}
		});
		
		Button set = (Button)findViewById(R.id.datepicker_set);
		set.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DatePicker.this.dismiss();
			}
		});

		android.widget.DatePicker datePicker = (android.widget.DatePicker)findViewById(R.id.datePicker);

		Calendar cal = Calendar.getInstance();
		// Today is used only when all three are zero. A date with any nonzero part goes to the
		// picker as it is, and the title shows it.
		if (this.day == 0 && this.month == 0 && this.year == 0) {
			this.day = cal.get(Calendar.DAY_OF_MONTH);
			this.month = cal.get(Calendar.MONTH);
			this.year = cal.get(Calendar.YEAR);
		} else {
			this.title.setText(this.getReadable());
		}
		// init sets the starting date and the listener that keeps the fields and title in step
		// with the widget.
		datePicker.init(this.year, this.month, this.day, new android.widget.DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(android.widget.DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
				DatePicker.this.month = monthOfYear;
				DatePicker.this.day = dayOfMonth;
				DatePicker.this.year = year;

				DatePicker.this.title.setText(DatePicker.this.getReadable());
			}
		});

		if (limitToPastDates)  {
			// The maximum is the moment onCreate runs, so no later day can be chosen.
			datePicker.setMaxDate(new Date().getTime());
		}
	}

	public void setLimitToPastDates(boolean limit) {
		this.limitToPastDates = limit;
	}

	public void setDate(int month, int day, int year) {
		this.month = month;
		this.day = day;
		this.year = year;
	}

	public void setDateFromString(String dateString) {
		// Expects the form yyyy-MM-ddTHH:mm:ss. The time of day is parsed but dropped. Text that
		// does not parse leaves the fields unchanged, because the ParseException is swallowed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			Date date = sdf.parse(dateString);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// Calendar.MONTH is already 0-based, which matches the month field and the months
			// table.
			this.month = cal.get(Calendar.MONTH);
			this.day = cal.get(Calendar.DAY_OF_MONTH);
			this.year = cal.get(Calendar.YEAR);
		} catch (ParseException pe) {}
	}

	public String getDateString() {
		// Month + 1 turns the 0-based field back into 1-based, so month 11 is written as 12. The
		// time part is always zeros, and the year is padded to four digits.
		return String.format("%04d-%02d-%02dT%02d:%02d:%02d", this.year, this.month + 1, this.day, 0,0,0);
	}

	public int getMonth() { return this.month; }
	public int getDay() { return this.day; }
	public int getYear() { return this.year; }

	public String getReadable() {
		// Month 0, day 7 gives the january string followed by " 7, " and the year.
		return String.format("%s %d, %d", this.context.getResources().getString(months[this.month]), this.day, this.year);
	}

	@Override
	public void cancel() {
		// dismiss() from Set does not come through here, so only the cancel paths set the flag.
		this.cancelled = true;
		super.cancel();
	}

	public boolean wasCancelled() {
		// The flag is never reset, so an instance that was cancelled once keeps returning true if
		// it is shown again.
		return this.cancelled;
	}
}
