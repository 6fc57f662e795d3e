/*
 * Callback receiving a view, position, card id string and operation code.
 */
package com.cynebex.listner;

import android.view.View;

public interface DynamicCardItemClickListner {
    public void itemClickListner(View viewPosition, int position, String cardId, int operation);
}
