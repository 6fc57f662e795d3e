package com.cynebex.listner;

import android.view.View;

public interface CardItemClickListner {
    public void itemClickListner(View viewPosition, int position);
}
