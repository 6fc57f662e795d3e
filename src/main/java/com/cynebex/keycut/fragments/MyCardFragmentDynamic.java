/*
 * Shows the user's saved cards, which live as one Gson-encoded JSON array under the "added_card"
 * key of a shared preferences file, where the value "NA" stands for nothing saved. Each of
 * onCreateView, onResume, makeSelected and deleteCard decodes that array anew, so the stored JSON
 * holds the list and the adapter only mirrors it. Row callbacks choose between a popup menu that
 * deletes the card and marking the card as the selected one. Both edits write the whole array
 * back.
 */
package com.cynebex.keycut.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynebex.adapter.DynamicCardListAdapter;
import com.cynebex.bean.DynamicCardBean;
import com.cynebex.keycut.AddCardActivity;
import com.cynebex.keycut.R;
import com.cynebex.listner.DynamicCardItemClickListner;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class MyCardFragmentDynamic extends Fragment implements View.OnClickListener,DynamicCardItemClickListner {
    private static final String TAG = "MyCardFragmentDynamic";
    private RecyclerView card_list;
    private DynamicCardListAdapter cardListAdapter;
    /**
     * Opened once in onCreate; every read and write of the card list in this fragment goes through
     * this instance.
     */
    private SharedPreferences mSharedPreferences;


    private Button card_add;
    private TextView card_not_found;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With MODE_MULTI_PROCESS the platform checks for changes made by other processes when
        // getSharedPreferences is called, and that call happens only here.
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_card_dynamic, container, false);
        card_list = (RecyclerView) view.findViewById(R.id.recyl_card_list);
        card_not_found = (TextView) view.findViewById(R.id.txtv_card_not_found);
        ArrayList<DynamicCardBean> dynamicCardBeans = new ArrayList<>();

        // The "NA" default covers a missing key, and because equalsIgnoreCase is used, a stored
        // "na" in any letter case also counts as no cards, leaving the list empty.
        if(!mSharedPreferences.getString("added_card","NA").equalsIgnoreCase("NA")){
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // DynamicCardBean objects rather than untyped maps.
            Type type = new TypeToken<ArrayList<DynamicCardBean>>() {}.getType();
            dynamicCardBeans = gson.fromJson(mSharedPreferences.getString("added_card","NA"), type);
        }
        cardListAdapter = new DynamicCardListAdapter(getActivity(), dynamicCardBeans);
        cardListAdapter.setDynamicCardItemClickListner(this);
        card_list.setAdapter(cardListAdapter);
        card_list.setLayoutManager(new LinearLayoutManager(getActivity()));

        card_add = (Button) view.findViewById(R.id.btn_card_add);
        card_add.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so cards added in AddCardActivity appear on return. The
        // empty-state text is shown or hidden here to match the list.
        ArrayList<DynamicCardBean> dynamicCardBeans = new ArrayList<>();
        if(!mSharedPreferences.getString("added_card","NA").equalsIgnoreCase("NA")){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<DynamicCardBean>>() {}.getType();
            dynamicCardBeans = gson.fromJson(mSharedPreferences.getString("added_card","NA"), type);
        }
        cardListAdapter.updateData(dynamicCardBeans);
        if(dynamicCardBeans.size()>0){
            card_not_found.setVisibility(View.GONE);
        } else {
            card_not_found.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId()==R.id.btn_card_add)
        {
            startActivity(new Intent(getActivity(), AddCardActivity.class));
        }
    }

    @Override
    public void itemClickListner(View view, int position,String cardID,int which) {
        LOG.log(TAG, cardID+" "+which);
        if(which==1)
        {
            // Menu Click
            showMenu(view,position,cardID,which);
        }

        if(which==2)
        {
            //check selected item
            makeSelected(view,position,cardID,which);
        }
    }

    /**
     * Makes cardID the selected card by clearing every flag and then setting it on rows whose ID
     * matches, ignoring case; with A, B and C stored and B selected, clicking C leaves only C
     * flagged.
     */
    private void makeSelected(View view, final int position, final String cardID, int which) {
        ArrayList<DynamicCardBean> dynamicCardBeans = new ArrayList<>();

        if(!mSharedPreferences.getString("added_card","NA").equalsIgnoreCase("NA")){
            Gson gso = new Gson();
            Type type = new TypeToken<ArrayList<DynamicCardBean>>() {}.getType();
            dynamicCardBeans = gso.fromJson(mSharedPreferences.getString("added_card","NA"), type);
        }

        // With no stored cards, neither the adapter nor the preferences are touched.
        if(dynamicCardBeans.size()>0){
            for (int i=0; i<dynamicCardBeans.size(); i++)
            {
                dynamicCardBeans.get(i).setSelected(false);
                if(dynamicCardBeans.get(i).getCardID().equalsIgnoreCase(cardID))
                {
                    dynamicCardBeans.get(i).setSelected(true);
                }
            }
            cardListAdapter.updateData(dynamicCardBeans);
            Gson gson = new Gson();
            String jsonOutput = gson.toJson(dynamicCardBeans);

            LOG.log(TAG, "jsonOutput: " + jsonOutput);
            SharedPreferences.Editor edit = mSharedPreferences.edit();
            edit.putString("added_card",jsonOutput);
            // commit blocks the calling thread until the write to storage finishes.
            edit.commit();

        }
    }

    private void showMenu(final View view, final int position, final String cardID, int which) {
        PopupMenu popupMenu = new PopupMenu(getActivity(),view);
        popupMenu.getMenuInflater().inflate(R.menu.popup_menu_delete_card,popupMenu.getMenu());
        // Whichever menu item is tapped, the listener deletes the card and consumes the click by
        // returning true.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                deleteCard(cardID);
                return true;
            }
        });
        popupMenu.show();

    }

    /**
     * Removes stored entries whose ID matches cardID ignoring case, then refreshes the adapter,
     * shows or hides the empty-state text, and saves the shortened array.
     */
    private void deleteCard(String cardID) {
        ArrayList<DynamicCardBean> dynamicCardBeans = new ArrayList<>();

        if(!mSharedPreferences.getString("added_card","NA").equalsIgnoreCase("NA")){
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<DynamicCardBean>>() {}.getType();
            dynamicCardBeans = gson.fromJson(mSharedPreferences.getString("added_card","NA"), type);
        }

        if(dynamicCardBeans.size()>0){
            for (int i=0; i<dynamicCardBeans.size(); i++)
            {
                if(dynamicCardBeans.get(i).getCardID().equalsIgnoreCase(cardID))
                {
                    dynamicCardBeans.remove(i);
                    cardListAdapter.updateData(dynamicCardBeans);
                    // Deleting the last card shows the not-found text at once instead of waiting
                    // for the next resume.
                    card_not_found.setVisibility(dynamicCardBeans.size()>0 ? View.GONE : View.VISIBLE);
                    Gson gson = new Gson();
                    String jsonOutput = gson.toJson(dynamicCardBeans);

                    LOG.log(TAG, "jsonOutput: " + jsonOutput);
                    SharedPreferences.Editor edit = mSharedPreferences.edit();
                    // An empty list is saved as the JSON text "[]" rather than "NA", and later
                    // decodes to an empty list.
                    edit.putString("added_card",jsonOutput);
                    edit.commit();
                }
            }
        }
    }
}
