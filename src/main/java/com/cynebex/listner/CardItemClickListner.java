/*
 * Callback receiving a clicked view and its integer position.
 */
package com.cynebex.listner;

import android.view.View;

public interface CardItemClickListner {
    public void itemClickListner(View view, int position);
}
