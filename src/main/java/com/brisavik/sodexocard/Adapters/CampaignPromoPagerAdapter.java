/*
 * Pager adapter that builds one page per Promotion, showing its name, discount, remaining days,
 * image and company logo, with a button that asks for the promotion's details. Pages are inflated
 * on demand in instantiateItem, added to the container and returned as their own key, which
 * isViewFromObject compares by identity and destroyItem removes. Each page takes half the pager
 * width, so two promotions show side by side. Choosing a promotion does not navigate here; it
 * posts an EventBus event for a subscriber to handle.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CampaignPromoPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<Promotion> promotions;

    public CampaignPromoPagerAdapter(Context context, ArrayList<Promotion> promotions) {
        this.context = context;
        this.promotions = promotions;
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup itemView;

        itemView = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.campaign_promotion_pager_item, container, false);

        container.addView(itemView);

        final Promotion current_promo = promotions.get(position);
        Button seePromotionButton = itemView.findViewById(R.id.button_item);
        Button seePromoButton = itemView.findViewById(R.id.see_promo);
        ImageView promoImage = itemView.findViewById(R.id.promo_image);
        TextView promoTitle = itemView.findViewById(R.id.promo_title);
        ImageView promoCompanyLogo = itemView.findViewById(R.id.company_logo);
        TextView promoExpiration = itemView.findViewById(R.id.promo_expiration);
        TextView promoDiscount = itemView.findViewById(R.id.promo_discount);

        // The second button is always hidden, leaving button_item as the page's only action.
        seePromoButton.setVisibility(View.GONE);
        // The discount text is shown with a minus sign before it.
        promoDiscount.setText("-" + current_promo.discount);
        promoTitle.setText(current_promo.name);

        // end_date is parsed as yyyy-MM-dd, which yields local midnight at the start of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date promoEndDate = sdf.parse(current_promo.end_date);
            Date currentDate = new Date();
            long daysDifference = promoEndDate.getTime() - currentDate.getTime();
            // The millisecond gap is divided by 86,400,000 and truncated toward zero, so 54 hours
            // left shows 2 days and an end 30 hours past shows -1.
            int daysExpire = (int) (daysDifference / (1000 * 60 * 60 * 24));
            promoExpiration.setText(daysExpire + " " + context.getString(R.string.promotionon_details_days));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String promoImageString = current_promo.promotion_image;
        if (promoImageString != null) {
            // Glide loads the image asynchronously; any exception from starting the load is
            // ignored and the image view keeps its layout content.
            try {
                Glide.with(context).load(promoImageString).asBitmap().into(promoImage);
            } catch (Exception e) {
            }
        }
        String logo = current_promo.logo;
        if (logo != null) {
            try {
                Glide.with(context).load(logo).asBitmap().into(promoCompanyLogo);
            } catch (Exception e) {
            }
        }


        // current_promo is final so the listener can capture it; each click posts that promotion's
        // id under the show_promotion_details key.
        seePromotionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ChangeFragmentEvent("show_promotion_details", current_promo.id));
            }
        });
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public float getPageWidth(int position) {
        return 0.5f;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
