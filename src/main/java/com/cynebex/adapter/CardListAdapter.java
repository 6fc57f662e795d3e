/*
 * Shows card images from a list of CardBean, each scaled to a size derived from the screen height,
 * and highlights one selected card. Selection is tracked in two ways. selectedPosition restores
 * the highlight when a row is rebound, and oldView points at the container currently highlighted
 * so a tap can swap backgrounds directly without notifying the adapter. Taps change selection only
 * after a CardItemClickListner has been set.
 */
package com.cynebex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cynebex.bean.CardBean;
import com.cynebex.common.GetScreenDimen;
import com.cynebex.keycut.R;
import com.cynebex.listner.CardItemClickListner;

import java.util.Collections;
import java.util.List;

public class CardListAdapter extends RecyclerView.Adapter<CardListAdapter.CustomViewHolder> {
    private List<CardBean> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;
    private CardItemClickListner cardItemClickListner;
    /**
     * The container currently drawn with card_active_bg, or null when no bound view shows the
     * selection.
     */
    View oldView ;
    private int selectedPosition = RecyclerView.NO_POSITION;
    public CardListAdapter(Context context, List<CardBean> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The list is held by reference, not copied.
        this.data = list;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_card_customlist, parent, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        CardBean current = data.get(position);
        // Rescales on every bind, using the screen-derived size from resizeImage.
        holder.card.setImageBitmap(resizeImage(current));
        if (position == selectedPosition) {
            holder.card_containner.setBackgroundResource(R.drawable.card_active_bg);
            oldView = holder.card_containner;
        } else {
            holder.card_containner.setBackgroundResource(R.drawable.card_bg);
            // A recycled container that held the highlight now shows another position, so oldView
            // is dropped and a later tap cannot reset an unrelated row.
            if (oldView == holder.card_containner) {
                oldView = null;
            }
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class CustomViewHolder extends RecyclerView.ViewHolder {
        ImageView card;
        RelativeLayout card_containner;
        public CustomViewHolder(View itemView) {
            super(itemView);
            card = (ImageView) itemView.findViewById(R.id.imgv_card);
            card_containner = (RelativeLayout) itemView.findViewById(R.id.rel_card_containner);
            card_containner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     if(cardItemClickListner != null){
                        // The listener is told first, then the selection moves. Tapping the
                        // already highlighted view leaves it highlighted.
                        cardItemClickListner.itemClickListner(view,getPosition());
                        selectedPosition = getPosition();
                         if(oldView == null){
                             oldView = view;
                             oldView.setBackgroundResource(R.drawable.card_active_bg);
                         }else {
                             if(oldView != view) {
                                 view.setBackgroundResource(R.drawable.card_active_bg);
                                 oldView.setBackgroundResource(R.drawable.card_bg);
                             }
                             oldView = view;
                         }
                    }
                }
            });

        }
    }
    public void setCardItemClickListner(CardItemClickListner cardItemClickListner){
        this.cardItemClickListner = cardItemClickListner;
    }

    private Bitmap resizeImage(CardBean current) {

       // The card is half the screen height tall and 1.6 times that wide. For example, a 1920 px
       // screen height gives 960 x 1536. The cast requires the card resource to be a bitmap
       // drawable.
       double height = GetScreenDimen.getScreenHeight(context) / 2.0;
       double width = height * 1.6;

       Bitmap  bitmap = ((BitmapDrawable) context.getResources().getDrawable(current.getCardImage())).getBitmap();
        Bitmap resized   = Bitmap.createScaledBitmap(bitmap,(int)width, (int)height, true);
        return  resized;
    }
}
