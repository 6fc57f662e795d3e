package com.cynebex.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.cynebex.keycut.R;

/**
 * Shows a one-button alert under the app's custom title layout. Only the nullness of status
 * matters: TRUE and FALSE both set the launcher icon.
 */
public class AlertDialogManager {
	/**
	 * Function to display simple Alert Dialog
	 * 
	 * @param context
	 *            - application context
	 * @param title
	 *            - not shown; the custom title layout is used instead
	 * @param message
	 *            - alert message
	 * @param status
	 *            - when not null, the icon is set
	 * */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		View titleView = View.inflate(context, R.layout.alert_title,
				null);
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		alertDialog.setCustomTitle(titleView);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting alert dialog icon
		if (status != null)
			alertDialog.setIcon(R.drawable.ic_launcher);

		// The listener does nothing. Clicking an AlertDialog button dismisses the dialog by
		// itself.
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Showing Alert Message
		alertDialog.show();
	}
}
