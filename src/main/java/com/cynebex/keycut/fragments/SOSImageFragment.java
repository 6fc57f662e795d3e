package com.cynebex.keycut.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynebex.keycut.R;

/**
 * Displays the SOS image layout with a heading built from a string resource.
 */
public class SOSImageFragment extends Fragment {
    private TextView heading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_sos, container, false);
        init(view);
        return view;
    }

    private void init(View view) {
        heading = (TextView) view.findViewById(R.id.txtv_heading);
        // Html.fromHtml turns the markup in the sos_msg_heading string into styled text before it
        // is shown.
        heading.setText(Html.fromHtml(getResources().getString(R.string.sos_msg_heading)));
    }
}
