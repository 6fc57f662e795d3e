/*
 * Builds the first sign-up screen with name, email and mobile inputs plus a male/female radio
 * group, all held in public fields. The name field takes focus and the soft keyboard is toggled.
 * The email field is then prefilled with the address from PrimaryEmailFetch.getEmail. When that
 * returns null the field is left as the layout made it.
 */
package com.cynebex.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cynebex.common.PrimaryEmailFetch;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

public class Signup1_fragment extends Fragment
{
	public EditText	signup_name, signup_email, signup_mobile;
	private static final String TAG = "Signup1_fragment";
	public RadioGroup rg_signup_gender;
	public RadioButton rb_signup_male,rb_signup_female;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_signup1, container, false);
		signup_name = (EditText) view.findViewById(R.id.edt_signup_name);
		// Focus goes to the name field, whose window token is also used for the keyboard toggle
		// below, so typing starts there.
		signup_name.requestFocus();
		signup_email = (EditText) view.findViewById(R.id.edt_signup_email);
		signup_mobile = (EditText) view.findViewById(R.id.edt_signup_mobile);
		rg_signup_gender = (RadioGroup)view.findViewById(R.id.rg_signup_gender);
		rb_signup_male = (RadioButton) view.findViewById(R.id.rb_signup_male);
		rb_signup_female = (RadioButton)view.findViewById(R.id.rb_signup_female);
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(signup_name.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		
		String email = PrimaryEmailFetch.getEmail(getActivity());
		
		// A null address skips both the log line and the prefill. Any non-null value, even one the
		// user will not want, is written into the field.
		if(email!=null)
		{
			LOG.log(TAG, "email "+email);
			signup_email.setText(email);
		}
		return view;
	}
}
