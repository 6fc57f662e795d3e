/*
 * Builds the second sign-up screen with password, confirmation, date-of-birth and referral-code
 * inputs in public fields. The fragment is itself the click and focus listener for the
 * date-of-birth field. A click, or the field gaining focus, calls
 * Date_Picker_Dialog.show_datepicker with the activity and the field it should fill. The private
 * show_datepicker builds a DatePickerDialog that writes its date as day/month/year.
 */
package com.cynebex.authentication.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import com.cynebex.common.Date_Picker_Dialog;
import com.cynebex.keycut.R;

import java.util.Calendar;

public class Signup2_fragment extends Fragment implements View.OnClickListener,View.OnFocusChangeListener {
    public EditText signup_password, signup_conpass, signup_dob,signup_referal_code;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup2, container, false);

        signup_password = (EditText) view.findViewById(R.id.edt_signup_password);
        signup_password.requestFocus();
        signup_conpass = (EditText) view.findViewById(R.id.edt_signup_conpass);
        signup_dob = (EditText) view.findViewById(R.id.edt_signup_dob);
        // In touch mode the first tap on a focusable EditText only gives it focus and fires no
        // click. So the focus listener opens the picker on that tap, and the click listener
        // handles taps made while the field already has focus.
        signup_dob.setOnClickListener(this);
        signup_dob.setOnFocusChangeListener(this);
        signup_referal_code=(EditText)view.findViewById(R.id.edt_signup_referal_code);
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(signup_password.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the date-of-birth field has this listener, so the id check matches that view alone.
        if(v.getId()== R.id.edt_signup_dob){
            Date_Picker_Dialog.show_datepicker(getActivity(), signup_dob);
        }
    }

    private void show_datepicker() {
        // The dialog opens on today's date, read from a default-locale Calendar.
        final Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog d = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        String year_str = String.valueOf(year);
                        // DatePicker months start at 0, so one is added. March arrives as 2 and
                        // becomes 3, then 03 after padding.
                        String month_str = String.valueOf(monthOfYear + 1);
                        String date_str = String.valueOf(dayOfMonth);

                        // Single-digit months and days get a leading zero, so 5 March 2001 becomes
                        // 05/03/2001.
                        if (month_str.length() == 1) {
                            month_str = "0" + month_str;
                        }
                        if (date_str.length() == 1) {
                            date_str = "0" + date_str;
                        }

                        signup_dob.setText(date_str + "/" + month_str + "/" + year_str);

                    }
                }, year, month, day);
        d.show();
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
       // Only gaining focus opens the picker; losing focus does nothing.
       if(hasFocus){
           Date_Picker_Dialog.show_datepicker(getActivity(), signup_dob);
       }
    }
}
