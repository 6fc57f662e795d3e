/*
 * Opens the date picker on a plain activity, sets a date on the latest dialog and confirms it,
 * then checks the text written into the field and that Validation accepts it.
 */
package com.cynebex.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The sign-up date of birth: the picker writes dd/MM/yyyy, which Validation accepts. */
@RunWith(RobolectricTestRunner.class)
public class Date_Picker_DialogTest {

	@Test
	public void pickedDateIsWrittenAsDayMonthYearAndAccepted() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		EditText dob = new EditText(activity);

		Date_Picker_Dialog.show_datepicker(activity, dob);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are zero-based, so 2 means March and the field should read
		// "05/03/1990".
		dialog.updateDate(1990, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs anything the positive-button click posted before the field is read.
		ShadowLooper.idleMainLooper();

		assertEquals("05/03/1990", dob.getText().toString());
		assertEquals(0, Validation.dobValidation(dob.getText().toString()));
	}
}
