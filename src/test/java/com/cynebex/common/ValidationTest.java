/*
 * Pins down Validation's return codes: 0 passes, -1 for empty or null input, -2 for a failed
 * length or format rule, and -3 for a non-numeric code. commonValidation(context, field, type)
 * returns false and sets the field's error from a string resource for each type. It returns true
 * and clears the error on a pass, and returns false for a type it does not know.
 */
package com.cynebex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The field rules sign-up, sign-in and forgot-password rest on, and the errors commonValidation
 * puts on a field.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

	@Test
	public void signupNameAndPasswordNeedAMinimumLength() {
		assertEquals(-1, Validation.nameValidation(""));
		// "Al" has two characters and fails, "Ali" has three and passes.
		assertEquals(-2, Validation.nameValidation("Al"));
		assertEquals(0, Validation.nameValidation("Ali"));

		// null is treated like empty and gives -1.
		assertEquals(-1, Validation.passwordValidation(null));
		// Five characters fail and six pass.
		assertEquals(-2, Validation.passwordValidation("12345"));
		assertEquals(0, Validation.passwordValidation("123456"));
	}

	@Test
	public void emailAndMobileMustMatchTheirFormat() {
		assertEquals(-1, Validation.emailValidation(""));
		// An address with no dot in the domain fails like one with no @.
		assertEquals(-2, Validation.emailValidation("user@host"));
		assertEquals(-2, Validation.emailValidation("user.example.com"));
		assertEquals(0, Validation.emailValidation("first.last@mail.example.org"));

		assertEquals(-1, Validation.mobileValidation(""));
		// A ten-digit number starting with 6 fails. Nine or eleven digits fail. A ten-digit number
		// starting with 9 passes.
		assertEquals(-2, Validation.mobileValidation("6123456789"));
		assertEquals(-2, Validation.mobileValidation("912345678"));
		assertEquals(-2, Validation.mobileValidation("91234567890"));
		assertEquals(0, Validation.mobileValidation("9123456789"));
	}

	@Test
	public void codeMustBeLongEnoughAndNumeric() {
		assertEquals(-1, Validation.codeValidation(""));
		// Length is checked before digits: "123" gives -2, while "12a4" has four characters and
		// gives -3.
		assertEquals(-2, Validation.codeValidation("123"));
		assertEquals(-3, Validation.codeValidation("12a4"));
		assertEquals(0, Validation.codeValidation("1234"));
	}

	@Test
	public void dateOfBirthOfTodayIsRejected() {
		// Today's date is formatted as dd/MM/yyyy, the same form the picker writes.
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		assertEquals(-1, Validation.dobValidation(""));
		assertEquals(-2, Validation.dobValidation(today));
		assertEquals(0, Validation.dobValidation("01/01/1990"));
	}

	@Test
	public void commonValidationShowsTheRuleThatFailed() {
		Context context = RuntimeEnvironment.getApplication();
		EditText field = new EditText(context);

		field.setText("");
		assertFalse(Validation.commonValidation(context, field, "email"));
		// The empty-field message is the email_mob_hints string followed by " is required!".
		assertEquals(context.getString(com.cynebex.keycut.R.string.email_mob_hints) + " is required!",
				field.getError().toString());

		field.setText("not-an-email");
		assertFalse(Validation.commonValidation(context, field, "email"));
		assertEquals(context.getString(com.cynebex.keycut.R.string.invalid_email), field.getError().toString());

		// Five digits fails the mobile rule and shows invalid_mobile.
		field.setText("12345");
		assertFalse(Validation.commonValidation(context, field, "mobile"));
		assertEquals(context.getString(com.cynebex.keycut.R.string.invalid_mobile), field.getError().toString());

		field.setText("12x4");
		assertFalse(Validation.commonValidation(context, field, "code"));
		assertEquals(context.getString(com.cynebex.keycut.R.string.invalid_code), field.getError().toString());

		field.setText("abc");
		assertFalse(Validation.commonValidation(context, field, "password"));
		assertEquals(context.getString(com.cynebex.keycut.R.string.invalid_password), field.getError().toString());

		field.setText("secret1");
		// A passing check clears the error left by the previous failure.
		assertTrue(Validation.commonValidation(context, field, "password"));
		assertNull(field.getError());

		// An unknown type returns false even though the field holds a valid password.
		assertFalse(Validation.commonValidation(context, field, "unknown"));
	}
}
