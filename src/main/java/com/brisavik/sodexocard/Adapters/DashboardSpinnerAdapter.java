/*
 * Spinner adapter for Card objects. The closed spinner uses card_spinner_item, and the open list
 * uses card_spinner_dropdown_item. Both show the card's proxy, company and type, and each call
 * inflates a new view, ignoring convertView. Only the closed view forces top_bar_blue text;
 * dropdown rows keep the layout's colors.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brisavik.sodexocard.Models.Card;
import com.brisavik.sodexocard.R;

import java.util.ArrayList;

public class DashboardSpinnerAdapter extends ArrayAdapter<Card> {

    Context context;
    LayoutInflater inflater;
    ArrayList<Card> list;

    public DashboardSpinnerAdapter(Context context,ArrayList<Card> list) {
        // Resource id 0 is never inflated by ArrayAdapter, because both view methods are
        // overridden; the same list object backs both the superclass and the list field.
        super(context, 0, list);
        this.context=context;
        this.list=list;

        inflater=(LayoutInflater)this.context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with a null parent drops the root layout's XML size parameters.
        View view=inflater.inflate(R.layout.card_spinner_item,null);
        final Card card = list.get(position);
        TextView tvProxy=(TextView) view.findViewById(R.id.card_proxy);
        TextView tvCompany=(TextView) view.findViewById(R.id.card_company_name);
        TextView tvCardType=(TextView) view.findViewById(R.id.card_type);

        tvProxy.setText(card.proxy);
        // The text colors are set in code, so the closed spinner shows blue text whatever the
        // layout declares.
        tvProxy.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        tvCompany.setText(card.company);
        tvCompany.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        tvCardType.setText(card.cardType);
        tvCardType.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view=inflater.inflate(R.layout.card_spinner_dropdown_item,null);
        final Card card = list.get(position);
        TextView tvProxy=(TextView) view.findViewById(R.id.card_proxy);
        TextView tvCompany=(TextView) view.findViewById(R.id.card_company_name);
        TextView tvCardType=(TextView) view.findViewById(R.id.card_type);

        tvProxy.setText(card.proxy);
        tvCompany.setText(card.company);
        tvCardType.setText(card.cardType);
        return view;
    }

    @Override
    public int getCount(){
        // The count comes from the list field directly, the same list handed to the superclass.
        return list.size();
    }

}
