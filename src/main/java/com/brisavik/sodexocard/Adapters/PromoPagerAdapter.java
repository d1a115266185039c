/*
 * Shows promotions as ViewPager pages with an image, name and discount. Each page opens promotion
 * details by posting a ChangeFragmentEvent on the default EventBus. Pages are inflated and added
 * in instantiateItem and removed in destroyItem, with the page view itself as the key.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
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

import java.util.ArrayList;

public class PromoPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<Promotion> promotions;

    public PromoPagerAdapter(Context context, ArrayList<Promotion> promotions) {
        this.context = context;
        this.promotions = promotions;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup root = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.promo_item, container, false);
        container.addView(root);

        Button button = (Button) root.findViewById(R.id.item);

        final Promotion current_promo = promotions.get(position);

        TextView promo_text = (TextView) root.findViewById(R.id.promo_text);
        TextView promo_discount = (TextView) root.findViewById(R.id.promo_discount);
        ImageView promo_img = (ImageView) root.findViewById(R.id.promo_img);

        // The image loads only when a URI is present. Exceptions from Glide are dropped so the
        // text and the click listener are still set.
        String promo_uri = current_promo.promotion_image;
        if (promo_uri != null) {
            try {
                Glide.with(context).load(promo_uri).asBitmap().into(promo_img);
            } catch (Exception ex) {

            }
        }

        promo_text.setText(current_promo.name);
        promo_discount.setText(current_promo.discount);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ChangeFragmentEvent("show_promotion_details", current_promo.id));
            }
        });

        return root;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return promotions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Each page takes 70% of the pager width, so part of the next page shows beside it.
     */
    @Override
    public float getPageWidth(int position) {
        return 0.7f;
    }
}
