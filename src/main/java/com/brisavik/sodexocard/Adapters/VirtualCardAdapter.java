/*
 * Binds VirtualCard items to RecyclerView rows. onCreateViewHolder inflates the item layout, and
 * the holder looks up its name text, image and clickable container once. onBindViewHolder shows
 * either the card image or the card name. It also sets a click handler that posts a
 * ShowVirtualCardDetails event for that card to the default EventBus.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisavik.sodexocard.EventBus.ShowVirtualCardDetails;
import com.brisavik.sodexocard.Models.VirtualCard;
import com.brisavik.sodexocard.R;
import com.brisavik.sodexocard.Views.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VirtualCardAdapter extends RecyclerView.Adapter<VirtualCardAdapter.VirtualCardViewHolder> {
    List<VirtualCard> arrCards;
    Context context;
    LayoutInflater inflater;

    /**
     * This holder is an inner class, so every holder keeps a reference to its adapter.
     */
    public class VirtualCardViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView ivIcon;
        RelativeLayout item;
        TextView tvName;

        public VirtualCardViewHolder(View view) {
            super(view);
            this.tvName = (TextView) view.findViewById(R.id.shop_name);
            this.ivIcon = (RoundedImageView) view.findViewById(R.id.shop_image);
            this.item = (RelativeLayout) view.findViewById(R.id.item_card);
        }
    }

    public Object getItem(int position) {
        // getItem returns null when there is no list. Otherwise it indexes the list directly.
        return this.arrCards != null ? this.arrCards.get(position) : null;
    }

    public long getItemId(int position) {
        // The id is the position itself, so the id changes whenever items move.
        return position;
    }

    public VirtualCardAdapter(List<VirtualCard> cards, Context context) {
        this.context = context;
        this.arrCards = cards;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public VirtualCardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VirtualCardViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_virtual_card, parent, false));
    }

    public void onBindViewHolder(VirtualCardViewHolder holder, int position) {
        // The card is captured as final so the click listener posts the card that was bound at
        // this position.
        final VirtualCard virtualCard = this.arrCards.get(position);
        try {
            // When there is an image, Glide loads it centre-cropped into the view's getImage()
            // target and the name is hidden. Otherwise the image is hidden and the name is shown.
            // The visibilities are set on every bind, so a recycled row never keeps the previous
            // card's state.
            if (virtualCard.cardImage != null) {
                holder.ivIcon.setVisibility(View.VISIBLE);
                holder.tvName.setVisibility(View.GONE);
                Glide.with(this.context).load(virtualCard.cardImage).centerCrop().into(holder.ivIcon.getImage());
            } else {
                holder.ivIcon.setVisibility(View.GONE);
                holder.tvName.setText(virtualCard.name);
                holder.tvName.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
        // The listener is set outside the try block, so the row stays clickable even if showing
        // the image or name throws.
        holder.item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                EventBus.getDefault().post(new ShowVirtualCardDetails(virtualCard));
            }
        });
    }

    public int getItemCount() {
        // A null list gives zero items, which makes the adapter safe to create before any data
        // arrives.
        return this.arrCards != null ? this.arrCards.size() : 0;
    }
}
