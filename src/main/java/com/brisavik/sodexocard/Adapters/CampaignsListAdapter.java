/*
 * Feeds a ListView with Campaign rows. Each getView call ignores convertView, inflates a fresh
 * campaigns_list_item, and fills it with the campaign name, points, end date and image. Its
 * see_promotions button posts a "show_promotions" ChangeFragmentEvent with the campaign id on the
 * default EventBus.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.Models.Campaign;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class CampaignsListAdapter extends BaseAdapter
{
    Context context;
    /**
     * Overwritten on each getView call, so it only refers to the icon of the row built last.
     */
    ImageView icon;
    Drawable d;
    String highString;
    public static int IMAGE_HEIGHT=180;
    ArrayList<Campaign> campaigns;
    public CampaignsListAdapter(Context context, ArrayList<Campaign> campaigns){

        this.context=context;
        this.campaigns=campaigns;
    }

    @Override
    public int getCount() {
        if (campaigns!=null)
            return campaigns.size();
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return campaigns.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated with a null parent on every call, so no view is recycled and the
        // root layout's XML size parameters are not applied.
        View v = inflater.inflate(R.layout.campaigns_list_item,null);
        final Campaign campaign = campaigns.get(position);
        final String c_id=campaign.id;
        icon = (ImageView)v.findViewById(R.id.company_icon);
        TextView text4 = (TextView) v.findViewById(R.id.text4);
        TextView text2 = (TextView) v.findViewById(R.id.text2);
        TextView text3 =(TextView)v.findViewById(R.id.text3);
        text3.setText(campaign.name);

        // For example, 150 points gives " 150 " followed by the campaign_points string.
        text2.setText(" " + campaigns.get(position).points + " "+context.getString(R.string.campaign_points));
        // The layout's own text4 text is kept as a prefix; because the view is freshly inflated,
        // the end date is never appended twice.
        text4.setText(text4.getText().toString() + " " + campaign.end);
        final String url = campaign.image;

    // With a null image URL no load starts, and the fresh view shows the layout's default icon.
    if (url != null) {
        try {

            Glide.with(context).load(url)
                    .asBitmap()
                    .fitCenter()
                    .into(icon);
        } catch (Exception e) {

        }
    }

        v.findViewById(R.id.see_promotions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // c_id is captured per row, so each button sends its own campaign's id.
                EventBus.getDefault().post(new ChangeFragmentEvent("show_promotions", c_id));

            }
        });

        return v;
    }
}
