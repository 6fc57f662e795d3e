/*
 * Lists DynamicCardBean rows, each showing a card image, bank name, card number, card ID and a
 * radio button that mirrors the bean's isSelected flag. Two controls per row report to one
 * DynamicCardItemClickListner: the "more" icon sends DELETE_OPERATION (1) and the radio button
 * sends SELECT_OPERATION (2). Both pass along the row position and the card ID text currently
 * shown. The adapter never changes a bean's selection itself; the radio button reflects the data
 * again only when rows are rebound, for example after updateData.
 */
package com.cynebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynebex.bean.DynamicCardBean;
import com.cynebex.keycut.R;
import com.cynebex.listner.DynamicCardItemClickListner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DynamicCardListAdapter extends RecyclerView.Adapter<DynamicCardListAdapter.CustomViewHolder> {
    private List<DynamicCardBean> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private DynamicCardItemClickListner dynamicCardItemClickListner;
    /**
     * Operation codes passed as the last argument of itemClickListner so the receiver can tell
     * delete from select.
     */
    public static final int DELETE_OPERATION=1;
    public static final int SELECT_OPERATION=2;
    public DynamicCardListAdapter(Context context, List<DynamicCardBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Kept by reference, so updateData later changes this same list in place.
        this.data = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_dynamic_card_customlist, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        DynamicCardBean current = data.get(position);
        holder.cardImg.setImageResource(current.getCardImage());
        holder.bankName.setText(current.getBankName());
        holder.cardNo.setText(current.getCardNo());
        holder.cardID.setText(current.getCardID());
         // Both branches set the state explicitly so that a recycled row does not keep the
         // previous row's check.
         if(current.isSelected()){
             holder.rg_selected.setChecked(true);
         }else{
             holder.rg_selected.setChecked(false);
         }
    }

    /**
     * Clears and refills the list held by the adapter, so that list must be mutable.
     * notifyDataSetChanged then rebinds every visible row, including its radio state.
     */
    public  void  updateData(ArrayList<DynamicCardBean> items){
         data.clear();
        data.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        RadioButton rg_selected;
        TextView bankName,cardNo,cardID;
        ImageView cardImg,more;

        public CustomViewHolder(View itemView) {
            super(itemView);
            cardImg = (ImageView) itemView.findViewById(R.id.imgv_cardImg);
            more = (ImageView) itemView.findViewById(R.id.imgv_more);
            bankName = (TextView) itemView.findViewById(R.id.txtv_bankName);
            cardNo = (TextView) itemView.findViewById(R.id.txtv_cardNo);
            rg_selected = (RadioButton) itemView.findViewById(R.id.rg_selected);
            cardID = (TextView) itemView.findViewById(R.id.txtv_cardID);
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dynamicCardItemClickListner != null){
                        // The ID is read from the TextView at click time, so it is whatever the
                        // last bind set for this holder.
                        dynamicCardItemClickListner.itemClickListner(view,getPosition(),cardID.getText().toString(),DELETE_OPERATION);
                    }
                }
            });
            rg_selected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(dynamicCardItemClickListner != null){
                        // A tap checks the radio button on screen right away. The bean's
                        // isSelected, and with it the bound state, only changes if the listener
                        // updates the data.
                        dynamicCardItemClickListner.itemClickListner(view,getPosition(),cardID.getText().toString(),SELECT_OPERATION);
                    }
                }
            });


        }
    }
    public void setDynamicCardItemClickListner(DynamicCardItemClickListner dynamicCardItemClickListner){
        this.dynamicCardItemClickListner = dynamicCardItemClickListner;
    }
}
