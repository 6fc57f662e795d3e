/*
 * Lists the cards returned by CardData in a vertical RecyclerView and opens a detail screen for
 * whichever row is tapped. The adapter reports taps back through this fragment's itemClickListner,
 * which reads CardData again and sends the chosen entry, along with this fragment's name, to
 * CardDetailsActivity.
 */
package com.cynebex.keycut.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.adapter.CardListAdapter;
import com.cynebex.dummydata.CardData;
import com.cynebex.keycut.CardDetailsActivity;
import com.cynebex.keycut.R;
import com.cynebex.listner.CardItemClickListner;

import java.io.Serializable;

public class MyCardFragment extends Fragment implements CardItemClickListner {
    private static final String TAG = "MyCardFragment";
    private RecyclerView card_list;
    private CardListAdapter cardListAdapter;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_card, container, false);
        card_list = (RecyclerView) view.findViewById(R.id.recyl_card_list);
        cardListAdapter = new CardListAdapter(getActivity(), CardData.getCardData(getActivity()));
        // Registering this fragment as the listener routes row taps to itemClickListner below.
        cardListAdapter.setCardItemClickListner(this);
        card_list.setAdapter(cardListAdapter);
        card_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        return view;
    }

    @Override
    public void itemClickListner(View view, int position) {
        Intent intent = new Intent(getActivity(), CardDetailsActivity.class);
        intent.putExtra("class_name","MyCardFragment");
        // A fresh call to CardData is indexed by the adapter position, so both lists must come
        // back in the same order; the cast throws ClassCastException if the entry does not
        // implement Serializable.
        intent.putExtra("card_details", (Serializable) CardData.getCardData(getActivity()).get(position));
        startActivity(intent);
    }
}
