/*
 * Inflates the first forgot-password screen, keeps its one email-or-mobile input in a public field
 * and toggles the soft keyboard while the view is built.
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

import com.cynebex.keycut.R;

public class Forgotpwd1_fragment extends Fragment
{
	public EditText forgotpwd_emailmob;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_forgotpwd1, container, false);
		
		forgotpwd_emailmob = (EditText) view.findViewById(R.id.edt_forgotpwd_emailmob);
		
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The call toggles rather than shows, so a keyboard already visible is hidden. SHOW_FORCED
		// keeps a keyboard it opens up until it is hidden explicitly.
		imm.toggleSoftInputFromWindow(forgotpwd_emailmob.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
		
		return view;
	}
}
