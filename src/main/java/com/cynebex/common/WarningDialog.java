/*
 * Builds and shows dialogs that can't be dismissed with back or an outside tap, with both buttons
 * sharing one click listener that switches on which button was pressed. showDialog maps the
 * positive button to an action chosen by positiveBtnFunction: exiting the process, broadcasting
 * the choice, or clearing user_id, logging out and opening EnterActivity. getInput adds a
 * length-limited EditText and broadcasts its text. Callers learn the outcome from these broadcasts
 * or from the static flags, which every dialog shares.
 */
package com.cynebex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.facebook.login.LoginManager;
import com.cynebex.authentication.EnterActivity;
import com.cynebex.utils.AwesomeApplication;

public class WarningDialog {
	/**
	 * Set true on a positive press and false on a negative press in showDialog; because it is
	 * static, each new press overwrites the value left by an earlier dialog.
	 */
	public static boolean optionSelected = false;
	/**
	 * Plays the same role as optionSelected, but only getInput's buttons write it.
	 */
	public static boolean optionSelected2 = false;
	/**
	 * context must be an Activity for the quit and logout modes, because the listener casts it in
	 * order to finish it.
	 */
	public static void showDialog(final Context context , String title, String message ,String positiveBtn,String negativeBtn,int iconId , final int positiveBtnFunction) {
		final SharedPreferences mSharedPreferences = AwesomeApplication
				.get().getSharedPreferences(
						"com.cynebex.keycut", Context.MODE_PRIVATE);
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					optionSelected = true;
					// 0: exit app, 1: broadcast the choice, 4: log out
					if(positiveBtnFunction==ConstantUtil.MYSWITCH_WARNING_QUIT){
						((Activity) context).finish();
						// Finishing the activity does not end the process, so exit(0) follows
						// after pending finalizers run.
						System.runFinalization();
						System.exit(0);
					}else if (positiveBtnFunction == ConstantUtil.MYSWITCH_WARNING_OK) {
						Intent mIntent = new Intent();
						mIntent.setAction("com.cynebex.buttonpressed");
						mIntent.putExtra("OPTIONSELECTED", optionSelected);
						context.sendBroadcast(mIntent);
					}else if(positiveBtnFunction == ConstantUtil.MYSWITCH_WORNING_LOGOUT){
						SharedPreferences.Editor editor = mSharedPreferences.edit();
						editor.remove("user_id");
						// commit writes synchronously, so the removal is stored before
						// EnterActivity is started.
						editor.commit();
						LoginManager.getInstance().logOut();
						Intent mIntent = new Intent(context,
								EnterActivity.class);
						context.startActivity(mIntent);
						((Activity) context).finish();
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					optionSelected = false;
					dialog.cancel();
					// Only the broadcast mode reports a negative press, with OPTIONSELECTED false;
					// in other modes the dialog just closes.
					if(positiveBtnFunction == ConstantUtil.MYSWITCH_WARNING_OK ){
						Intent mIntent = new Intent();
						mIntent.setAction("com.cynebex.buttonpressed");
						mIntent.putExtra("OPTIONSELECTED", optionSelected);
						context.sendBroadcast(mIntent);
					}
				

				}
			}

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(positiveBtn, listener)
				.setNegativeButton(negativeBtn, listener).setIcon(iconId);
		builder.setCancelable(false);
		builder.show();
	}
	/**
	 * hint is a string resource id passed to setHint; length caps how many characters the
	 * LengthFilter lets the EditText accept.
	 */
	public static void getInput(final Context context , String title, String message ,String positiveBtn,String negativeBtn,int iconId , final int inputType , final int hint,final int length,
			final int positiveBtnFunction) {
		// The EditText is wrapped in a FrameLayout so that its 30-pixel side margins take effect
		// inside the dialog.
		FrameLayout container = new FrameLayout(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		final EditText inputmob = new EditText(context);
		inputmob.setInputType(inputType);
		inputmob.setHint(hint);
		params.leftMargin = 30; 
		params.rightMargin = 30; 
		inputmob.setLayoutParams(params);
		container.addView(inputmob);
		inputmob.setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(length)
		});
		DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					optionSelected2 = true;
					String inputValue = inputmob.getText().toString();
					// Only a positiveBtnFunction of 3 broadcasts; any other value leaves the typed
					// text unreported.
					if(positiveBtnFunction==3){
						Intent mIntent = new Intent();
						mIntent.setAction("com.cynebex.inputpressed");
						mIntent.putExtra("INPUTVALUE", inputValue);
						context.sendBroadcast(mIntent);
					}
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					optionSelected2 = false;
					dialog.cancel();
					// This sends the same action and extra as the positive path, so only
					// optionSelected2 tells the two presses apart.
					String inputValue2 = inputmob.getText().toString();
					if(positiveBtnFunction==3){
						Intent mIntent = new Intent();
						mIntent.setAction("com.cynebex.inputpressed");
						mIntent.putExtra("INPUTVALUE", inputValue2);
						context.sendBroadcast(mIntent);
					}
					break;

				}
			}

		};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message)
				.setPositiveButton(positiveBtn, listener)
				.setNegativeButton(negativeBtn, listener).setIcon(iconId)
				.setView(container);
		builder.setCancelable(false);
		builder.show();
	}

}
