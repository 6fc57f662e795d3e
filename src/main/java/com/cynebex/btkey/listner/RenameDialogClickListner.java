/*
 * Callback passing the clicked view, an int rename status and a message.
 */
package com.cynebex.btkey.listner;

import android.view.View;

public interface RenameDialogClickListner
{
    void renameDialogClick(View v, int renameStatus, String message);
}
