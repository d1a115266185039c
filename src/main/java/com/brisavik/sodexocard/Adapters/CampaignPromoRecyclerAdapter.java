/*
 * Binds a list of Promotion objects to RecyclerView cards. onCreateViewHolder inflates
 * campaign_promotion_pager_item, and MyViewHolder looks up its child views once. onBindViewHolder
 * then fills one card: it stacks the discount words, counts the days left from end_date, and loads
 * the promotion image and the logo with Glide. A tap on the card posts a "show_promotion_details"
 * ChangeFragmentEvent with the promotion id on the default EventBus, so whichever subscriber
 * handles that event performs the screen change. The adapter keeps the caller's list object
 * itself, not a copy.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class CampaignPromoRecyclerAdapter extends RecyclerView.Adapter<CampaignPromoRecyclerAdapter.MyViewHolder> {

    ArrayList<Promotion> promotions;
    Context context;
    public static int imageWidth=240;
    public static int imageHeight=120;


    /**
     * The context is used later for inflating, for string resources and for every Glide request.
     */
    public CampaignPromoRecyclerAdapter(Context context,  ArrayList<Promotion> promotions) {   //constructor
        this.context = context;
        this.promotions = promotions;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parrent, int viewType) {

        LayoutInflater inflater =LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the layout's size parameters apply,
        // while the RecyclerView attaches the view itself.
        View view =inflater.inflate(R.layout.campaign_promotion_pager_item,parrent,false);
        MyViewHolder vHolder = new MyViewHolder(view);


        return vHolder;
    }

    /**
     * Each of these fields is filled once per inflated card and reused on every later bind of that
     * card; tvExpiresLabel is the label shown before the expiration value.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView promo_image;
        ImageView company_logo;
        TextView promo_title;
        TextView promo_discount;
        TextView promo_expiration;
        Button see_promo;
        Button wholeItem;
        TextView tvExpiresLabel;

        public MyViewHolder(View itemView) {
            super(itemView);
            wholeItem=(Button)itemView.findViewById(R.id.button_item);
            see_promo=(Button)itemView.findViewById(R.id.see_promo);
            promo_image=(ImageView)itemView.findViewById(R.id.promo_image);

            promo_title=(TextView)itemView.findViewById(R.id.promo_title);
            company_logo=(ImageView) itemView.findViewById(R.id.company_logo);
            promo_expiration=(TextView)itemView.findViewById(R.id.promo_expiration);
            promo_discount=(TextView)itemView.findViewById(R.id.promo_discount);
            tvExpiresLabel=(TextView)itemView.findViewById(R.id.textView30);

        }
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final Promotion current_promo =promotions.get(position);

        // The see_promo button is hidden on every bind, so the full-size wholeItem button is the
        // only way to open a promotion.
        holder.see_promo.setVisibility(View.GONE);

        final String s1 = current_promo.discount;
        // Each space-separated word goes on its own line, followed by the platform line separator.
        // For example, "10 % discount" becomes "10", "%" and "discount" on three lines, plus a
        // trailing break, and two adjacent spaces add a blank line.
        final String[] split_discount = s1.split(" ");
        StringBuilder sb = new StringBuilder();
        for (String l :split_discount
                ) {
            sb.append(l).append(System.getProperty ("line.separator"));

        }

        holder.promo_discount.setText(sb.toString());
        holder.promo_title.setText(current_promo.name);

        // The pattern reads end_date as local midnight of that day. When parsing fails, the
        // expiration texts are left as they were on this bind.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date d1;
        try {
            d1 = sdf.parse(current_promo.end_date);
            Date d2 = new Date();
            // Days from now until midnight at the start of the end date, rounded up: any time the
            // day before gives 1, any time on the end date gives 0, and a past date gives a
            // negative count.
            int diffDays = (int) Math.ceil((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000.0));
            // For example, 3 days left gives "3 " followed by the days string, and -2 gives "-2 "
            // followed by the same string.
            String s=diffDays+" "+context.getString(R.string.promotionon_details_days);
            // Only the zero case changes the label; any other sets it back, as a recycled holder
            // may hold it.
            if (diffDays==0){
                s=context.getString(R.string.promotions_expires_today);
                holder.tvExpiresLabel.setText(context.getString(R.string.promotion_details_expires));
            } else {
                holder.tvExpiresLabel.setText(context.getString(R.string.promotions_expires_in));
            }
            holder.promo_expiration.setText(s);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        final String url = current_promo.promotion_image;
        // With a null URL the view's earlier load is cleared, so a recycled holder does not keep
        // the previous promotion's image.
        if (url != null) {
            try {
                // Any exception raised while starting the load is swallowed, so the view keeps
                // whatever it showed. centerCrop fills the image area by cropping, while the logo
                // below uses fitCenter so the whole logo stays visible.
                Glide.with(context).load(url)
                        .asBitmap()
                        .centerCrop()
                        .into(holder.promo_image);
            } catch (Exception e) {

            }
        } else {
            Glide.clear(holder.promo_image);
        }

        final String url2 = current_promo.logo;
        if (url2 != null) {
            try {
                Glide.with(context).load(url2)
                        .asBitmap()
                        .fitCenter()
                        .into(holder.company_logo);

            } catch (Exception e) {

            }
        } else {
            Glide.clear(holder.company_logo);
        }

        // A new listener replaces the old one on each bind, and it captures current_promo, so a
        // recycled card always opens the promotion it currently shows.
        holder.wholeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ChangeFragmentEvent("show_promotion_details", current_promo.id));
            }
        });

    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty.
        return promotions!=null ? promotions.size() :0;
    }
}
