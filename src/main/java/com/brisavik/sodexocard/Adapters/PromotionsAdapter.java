/*
 * Binds promotions into RecyclerView cards that show a background image, a logo, the discount and
 * an expiry line built from the end date. Tapping a card hands its promotion to the
 * PromotionDetailsListener given at construction. update swaps in a new list and redraws all
 * cards.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavik.sodexocard.Helpers.ImageHelper;
import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.PromotionsViewHolder> {

    ArrayList<Promotion> promotions = new ArrayList<>();

    Context context;
    PromotionDetailsListener listener;

    public PromotionsAdapter(Context context, ArrayList<Promotion> promotions, PromotionDetailsListener listener) {
        this.context = context;
        this.promotions = promotions;
        this.listener = listener;
    }

    @Override
    public PromotionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promotions, parent, false);

        return new PromotionsViewHolder(root);
    }

    @Override
    public void onBindViewHolder(PromotionsViewHolder holder, int position) {

        final Promotion promotion = promotions.get(position);

        ImageHelper.loadImageCrop(context, holder.promotionBackground, promotion.promotion_image);
        ImageHelper.loadImageCenter(context, holder.promotionLogo, promotion.logo);

        holder.promotionDiscount.setText(promotion.discount);

        // The expiry string comes from string resources as HTML, so fromHtml turns its markup into
        // styled text. An unparsable date gives an empty line.
        Spanned spannedDate =
                Html.fromHtml(daysToExpiration(promotion.end_date));

        holder.promotionExpiryDate.setText(spannedDate);

        holder.promotionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDetailsBtnClick(promotion);
            }
        });

    }

    @Override
    public int getItemCount() {
        return promotions.size();
    }

    public class PromotionsViewHolder extends RecyclerView.ViewHolder {

        ImageView promotionBackground;
        ImageView promotionLogo;
        TextView promotionDiscount;
        TextView promotionDetailsBtn;
        TextView promotionExpiryDate;
        CardView promotionItem;

        public PromotionsViewHolder(View itemView) {
            super(itemView);
            promotionBackground = (ImageView) itemView.findViewById(R.id.promotion_image);
            promotionLogo = (ImageView) itemView.findViewById(R.id.logo_image);
            promotionDiscount = (TextView) itemView.findViewById(R.id.promotion_discount);
            promotionDetailsBtn = (TextView) itemView.findViewById(R.id.btn_promotion_details);
            promotionExpiryDate = (TextView) itemView.findViewById(R.id.promotion_expiry);
            promotionItem = (CardView) itemView.findViewById(R.id.promotion_wrapper);
        }
    }

    /**
     * Builds the expiry text from whole days left, truncated toward zero. For example, 9 hours
     * until the end date's midnight gives 0 days and the "expire today" text, 33 hours gives 1 and
     * the singular day word, and 3 days gives the plural text. A date already past by under a day
     * also gives 0, and older dates give a negative count in the plural text.
     */
    private String daysToExpiration(String endDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date promotionEndDate;

        String html = "";

        try {
            promotionEndDate = sdf.parse(endDate);

            Date currentDate = new Date();

            long difference = promotionEndDate.getTime() - currentDate.getTime();
            long seconds = difference / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;

            // The plural text is built first and kept for every count except 0 and 1.
            String daysString = days + " " + context.getString(R.string.promotionon_details_days);
            html = context.getString(R.string.promotions_expire_text, daysString);

            if (days == 0) {
                html = context.getString(R.string.promotions_expire_today);
            } else if (days == 1) {
                daysString = days + " " + context.getString(R.string.promotion_details_day);
                html = context.getString(R.string.promotions_expire_text, daysString);
            }

        } catch (ParseException e) {
            // On a ParseException the empty html is returned.
            e.printStackTrace();
        }

        return html;
    }

    /**
     * Implemented by the owner of the list to act on the tapped promotion.
     */
    public interface PromotionDetailsListener {
        void onDetailsBtnClick(Promotion promotion);
    }

    /**
     * Replaces the list reference and redraws every card. No change is signalled for single items.
     */
    public void update(ArrayList<Promotion> promotions) {
        this.promotions = promotions;
        notifyDataSetChanged();
    }
}
