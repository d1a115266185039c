/*
 * Shows new promotions as ViewPager pages, each with an image, company logo, name, points and the
 * days left until it ends. Each page is inflated and added to the container in instantiateItem and
 * removed in destroyItem. isViewFromObject works because the returned key is the page view itself.
 * Tapping a page posts a ChangeFragmentEvent with "show_promotion_details" and the promotion id on
 * the default EventBus.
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

public class NewPromoPagerAdapter extends PagerAdapter {

    Context context;
    ArrayList<Promotion> new_promotions;

    public NewPromoPagerAdapter(Context context, ArrayList<Promotion> new_promotions) {
        this.context = context;
        this.new_promotions = new_promotions;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewGroup root = (ViewGroup) LayoutInflater.from(context)
                .inflate(R.layout.new_promo_pager_item, container, false);
        container.addView(root);

        final Promotion current_promo = new_promotions.get(position);

        Button btn_promo = (Button) root.findViewById(R.id.btn_item);
        TextView title = (TextView) root.findViewById(R.id.promo_title);
        ImageView promo_image = (ImageView) root.findViewById(R.id.promo_image);
        ImageView company_logo = (ImageView) root.findViewById(R.id.company_logo);
        TextView expiration_date = (TextView) root.findViewById(R.id.promo_expiration);
        TextView points = (TextView) root.findViewById(R.id.points_num);

        // Images load only when a URI is present. Exceptions from Glide are dropped so the rest of
        // the page still binds.
        String promo_uri = current_promo.promotion_image;
        if (promo_uri != null) {
            try {
                Glide.with(context).load(promo_uri).asBitmap().into(promo_image);
            } catch (Exception ex) {

            }
        }

        String logo_uri = current_promo.logo;
        if (logo_uri != null) {
            try {
                Glide.with(context).load(logo_uri).asBitmap().into(company_logo);
            } catch (Exception ex) {

            }
        }

        title.setText(current_promo.name);
        points.setText(current_promo.points);


        // Parses the end date as local midnight and divides in long before the float assignment,
        // so the fraction is lost. For example, 36 hours left shows 1 and 20 hours shows 0, while
        // a past end date gives zero or a negative count. On a ParseException the expiration text
        // keeps its layout default.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date endDate;
        try {
            endDate = sdf.parse(current_promo.end_date);

            Date currentDate = new Date();

            long difference = endDate.getTime() - currentDate.getTime();

            float daysBetween = (difference / (1000 * 60 * 60 * 24));
            expiration_date.setText((int) daysBetween + " " + context.getString(R.string.promotionon_details_days));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        btn_promo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new ChangeFragmentEvent("show_promotion_details", current_promo.id));
            }
        });
        return root;
    }

    @Override
    public int getCount() {
        return new_promotions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Each page takes half the pager width, so two promotions are visible side by side.
     */
    @Override
    public float getPageWidth(int position) {
        return 0.5f;
    }
}
