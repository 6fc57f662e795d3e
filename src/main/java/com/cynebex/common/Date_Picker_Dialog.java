package com.cynebex.common;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;

/**
 * Date picker for date fields. It opens on today's date and writes the chosen date into the
 * field as dd/MM/yyyy, the form SignupActivity parses and Validation.dobValidation checks.
 */
public class Date_Picker_Dialog {

	public static void show_datepicker(Context context, final EditText editText) {
		final Calendar c = Calendar.getInstance();

		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);

		DatePickerDialog d = new DatePickerDialog(context,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
						// DatePicker months count from 0; day and month are zero-padded.
						String month_str = String.valueOf(monthOfYear + 1);
						String date_str = String.valueOf(dayOfMonth);
						if (month_str.length() == 1) {
							month_str = "0" + month_str;
						}
						if (date_str.length() == 1) {
							date_str = "0" + date_str;
						}
						editText.setText(date_str + "/" + month_str + "/" + year);
					}
				}, year, month, day);
		d.show();
	}
}
