/*
 * Shows a rename dialog pre-filled with the current name and reports which button was pressed,
 * together with the typed text, to a listener. The dialog inflates and builds from the Context
 * given to the one-argument constructor. Call setRenameDialogClickListner before the user taps a
 * button; without a listener both buttons simply dismiss the dialog.
 */
package com.cynebex.btkey.common;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynebex.btkey.listner.RenameDialogClickListner;
import com.cynebex.keycut.R;

public class RenameDialog {

    private RenameDialogClickListner renameDialogClickListner;

    private Context context;

    public RenameDialog() {
    }

    public RenameDialog(Context context) {
        this.context = context;
    }

    public void setRenameDialogClickListner(RenameDialogClickListner renameDialogClickListner) {
        this.renameDialogClickListner = renameDialogClickListner;
    }

    /**
     * old_name is copied into the edit field only when it is non-null and non-empty. Otherwise the
     * field keeps the text the layout defines.
     */
    public void ShowAlertDialog(String old_name){

        // this is set the view from XML inside AlertDialog

        final View alertLayout = LayoutInflater.from(context).inflate(R.layout.dialog_rename, null);
        final TextView oldName = (TextView) alertLayout.findViewById(R.id.txtv_switch_oldName);
        final EditText switch_newName = (EditText) alertLayout.findViewById(R.id.edt_switch_newName);

        if(old_name != null && !old_name.isEmpty()){

            switch_newName.setText(old_name);
        }

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle(R.string.title);
        builder.setView(alertLayout);
        // With cancelable off, back presses and outside taps do nothing, so the two buttons are
        // the only way to close the dialog and each one reaches the listener.
        builder.setCancelable(false);

        builder.setNegativeButton(R.string.cancel2, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                if(renameDialogClickListner != null){

                    // Cancel also passes the current text, so the listener must decide by the
                    // action value, not by whether the text changed.
                    renameDialogClickListner.renameDialogClick(alertLayout,BLEConstantUtils.RenameDialogAction.CANCEL.getVal(),switch_newName.getText().toString());
                }
            }
        });
        builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {


            public void onClick(DialogInterface dialog, int which) {

                if(renameDialogClickListner != null){

                    renameDialogClickListner.renameDialogClick(alertLayout,BLEConstantUtils.RenameDialogAction.UPDATE.getVal(),switch_newName.getText().toString());
                }

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
