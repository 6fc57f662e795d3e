/*
 * Inflates the second forgot-password screen, exposes its reset-code, new-password and
 * confirmation inputs as public fields, and toggles the soft keyboard once the views are found.
 */
package com.cynebex.authentication.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.cynebex.keycut.R;

public class Forgotpwd2_fragment extends Fragment
{
	/**
	 * These three inputs are public and none is checked here. The send-again link stays private.
	 */
	public EditText		forgotpwd_resetcode, forgotpwd_newpass, forgotpwd_conpass;
	private TextView	forgotpwd_sendagain;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_forgotpwd2, container, false);
		
		forgotpwd_resetcode = (EditText) view.findViewById(R.id.edt_forgotpwd_resetcode);
		forgotpwd_newpass = (EditText) view.findViewById(R.id.edt_forgotpwd_newpass);
		forgotpwd_conpass = (EditText) view.findViewById(R.id.edt_forgotpwd_conpass);
		forgotpwd_sendagain = (TextView) view.findViewById(R.id.txtv_forgotpwd_sendagain);
		
		forgotpwd_sendagain.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			}
		});
		
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The token comes from the reset-code field, the first input on the screen. Because the
		// call toggles, a keyboard that is already open is closed instead.
		imm.toggleSoftInputFromWindow(forgotpwd_resetcode.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		
		return view;
	}
	
	
}
