/*
 * Each field validator checks one input string and returns a ConstantUtil status code, with the
 * empty check first and then length or format. commonValidation runs the email, mobile, password
 * or code validator on an EditText's text and maps the result to an error message. It returns true
 * only for the OK code.
 */
package com.cynebex.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.cynebex.keycut.R;

import java.util.Calendar;

public class Validation {

	/**
	 * Minimum lengths: names need 3 characters, passwords 6, codes 4 and PINs 6.
	 */
	private static int NAME_SIZE = 3;
	public static int PASSWORD_SIZE = 6;

	private static int CODE_SIZE = 4;
	private static int PIN_SIZE = 6;

	public static int nameValidation(String inputstring) {
		if (TextUtils.isEmpty(inputstring)) {
			return ConstantUtil.NAME_EMAPTY;
		}
		// Only the length is checked, so "Al1" passes while "Al" is too short.
		if (inputstring.length() < NAME_SIZE) {

			return ConstantUtil.NAME_SIZE_LOW;
		}
		return ConstantUtil.NAME_OK;
	}

	public static int emailValidation(String inputstring) {

		if (TextUtils.isEmpty(inputstring)) {
			return ConstantUtil.EMAIL_EMAPTY;
		} else if (!inputstring
				.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")) {
			return ConstantUtil.EMAIL_INVALID;
		} else {
			return ConstantUtil.EMAIL_OK;
		}
	}

	public static int mobileValidation(String inputString) {
		if (TextUtils.isEmpty(inputString)) {
			return ConstantUtil.MOBILE_EMAPTY;
		} else if (!(inputString.matches("^[789]\\d{9}$"))) {
			return ConstantUtil.MOBILE_INVALID;
		}
		return ConstantUtil.MOBILE_OK;
	}

	// Password validation
	public static int passwordValidation(String inputstring) {
		if (TextUtils.isEmpty(inputstring)) {
			return ConstantUtil.PASSWORD_EMAPTY;
		}
		if (inputstring.length() < PASSWORD_SIZE) {
			return ConstantUtil.PASSWORD_SIZE_LOW;
		}
		return ConstantUtil.PASSWORD_OK;
	}

	// Code validation
	public static int codeValidation(String inputString) {
		if (TextUtils.isEmpty(inputString)) {
			return ConstantUtil.CODE_EMPTY;
		}
		if (inputString.length() < CODE_SIZE) {
			return ConstantUtil.CODE_SIZE_LOW;
		}

		try {
			// Numeric check by parsing: "12a4" fails, and so does a value beyond the int range
			// such as "99999999999". "-123" passes because it has 4 characters and parses.
			Integer.parseInt(inputString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ConstantUtil.CODE_FORMAT_INVALID;
		}

		return ConstantUtil.CODE_OK;
	}

	public static int mytagsValidation(String inputstring) {
		if (TextUtils.isEmpty(inputstring)) {
			return ConstantUtil.MYTAGSNO_EMPTY;
		}
		return ConstantUtil.MYTAGSNO_OK;
	}

	public static int addressValidation(String inputstring) {
		if (TextUtils.isEmpty(inputstring)) {
			return ConstantUtil.ADDRESS_EMPTY;
		}
		return ConstantUtil.ADDRESS_OK;
	}

	public static int cityValidation(String inputstring) {
		if (TextUtils.isEmpty(inputstring)) {
			return ConstantUtil.CITY_EMPTY;
		}
		return ConstantUtil.CITY_OK;
	}

	public static int pinValidation(String inputString) {
		if (TextUtils.isEmpty(inputString)) {
			return ConstantUtil.PIN_EMPTY;
		}
		if (inputString.length() < PIN_SIZE) {
			return ConstantUtil.PIN_SIZE_LOW;
		}

		try {
			// Same rule as the code check with a six-character minimum, so "123456" passes and
			// "12345a" fails the format check.
			Integer.parseInt(inputString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return ConstantUtil.PIN_FORMAT_INVALID;
		}

		return ConstantUtil.PIN_OK;
	}

	public static int dobValidation(String inputstring) {

		Calendar c = Calendar.getInstance();
		int year1 = c.get(Calendar.YEAR);
		int month1 = c.get(Calendar.MONTH) + 1;
		int day1 = c.get(Calendar.DATE);
		String year = String.valueOf(year1);
		String month = String.valueOf(month1);
		String day = String.valueOf(day1);
		// Pads the month and day to two digits so the date is dd/MM/yyyy; day 5 of month 3 gives
		// "05/03/" followed by the year.
		if (month.length() == 1) {
			month = "0" + month;
		}
		if (day.length() == 1) {
			day = "0" + day;
		}
		String currentDate = day + "/" + month + "/" + year;
		if (TextUtils.isEmpty(inputstring)) {
			return ConstantUtil.DOB_EMPTY;
		}

		else if (currentDate.equals(inputstring)) {
			return ConstantUtil.DOB_INVALID;
		}

		return ConstantUtil.DOB_OK;
	}

	public static boolean commonValidation(Context context, EditText editText,
			String inputType) {

		boolean status = false;

		// An inputType other than "email", "mobile", "password" or "code" matches no case, sets no
		// error and returns false.
		switch (inputType) {

		case "email":

			switch (Validation.emailValidation(editText.getText().toString())) {

			case ConstantUtil.EMAIL_EMAPTY:
				editText.setError(context.getResources().getString(
						R.string.email_mob_hints)
						+ " is required!");
				break;

			case ConstantUtil.EMAIL_INVALID:
				editText.setError(context.getResources().getString(
						R.string.invalid_email));
				break;

			case ConstantUtil.EMAIL_OK:
				// Clearing the error removes any message left over from an earlier failed check.
				editText.setError(null);
				status = true;
				break;

			default:
				break;

			}

			break;

		case "mobile":

			switch (Validation
					.mobileValidation(editText.getText().toString())) {

			case ConstantUtil.MOBILE_EMAPTY:
				editText.setError(context.getResources().getString(
						R.string.email_mob_hints)
						+ " is required!");
				break;

			case ConstantUtil.MOBILE_INVALID:
				editText.setError(context.getResources().getString(
						R.string.invalid_mobile));
				break;

			case ConstantUtil.MOBILE_OK:
				editText.setError(null);
				status = true;
				break;

			default:
				break;

			}

			break;

		case "password":

			switch (Validation.passwordValidation(editText.getText().toString())) {

			case ConstantUtil.PASSWORD_EMAPTY:
				editText.setError(context.getResources().getString(
						R.string.forgot_password)
						+ " is required!");
				break;

			case ConstantUtil.PASSWORD_SIZE_LOW:
				editText.setError(context.getResources().getString(
						R.string.invalid_password));
				break;

			case ConstantUtil.PASSWORD_OK:
				editText.setError(null);
				status = true;
				break;

			default:
				break;

			}

			break;

		case "code":

			switch (Validation.codeValidation(editText.getText().toString())) {

			case ConstantUtil.CODE_EMPTY:
				editText.setError(context.getResources().getString(
						R.string.forgotpwd_resetcode)
						+ " is required!");
				break;

			case ConstantUtil.CODE_SIZE_LOW:
			// Too short and non-numeric codes show the same message.
			case ConstantUtil.CODE_FORMAT_INVALID:
				editText.setError(context.getResources().getString(
						R.string.invalid_code));
				break;

			case ConstantUtil.CODE_OK:
				editText.setError(null);
				status = true;
				break;

			default:
				break;

			}

			break;

		}

		return status;
	}

}
