/*
 * Supplies the card spinner's views: the closed spinner shows the selected card's proxy, company
 * and type in the top-bar blue, while drop-down rows show the same three fields in their layout's
 * own colours. Both views read the list field, the same list handed to the ArrayAdapter base
 * class.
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

public class SettingsCardsSpinnerAdapter extends ArrayAdapter<Card> {

    Context context;
    ArrayList<Card> list;
    LayoutInflater inflater;

    public SettingsCardsSpinnerAdapter(Context context, ArrayList<Card> list) {
        super(context, -1, list);
        this.context = context;
        this.list = list;
        this.inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is not reused.
        View view = inflater.inflate(R.layout.card_spinner_item, null);
        Card current_card = list.get(position);
        TextView proxy = (TextView) view.findViewById(R.id.card_proxy);
        TextView company = (TextView) view.findViewById(R.id.card_company_name);
        TextView type = (TextView) view.findViewById(R.id.card_type);
        proxy.setText(current_card.proxy);
        proxy.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        company.setText(current_card.company);
        company.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        type.setText(current_card.cardType);
        type.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Drop-down rows use their own layout, card_spinner_dropdown_item, which has to carry the
        // same three view ids as the closed view.
        View view = inflater.inflate(R.layout.card_spinner_dropdown_item, null);
        Card current_card = list.get(position);
        TextView proxy = (TextView) view.findViewById(R.id.card_proxy);
        TextView company = (TextView) view.findViewById(R.id.card_company_name);
        TextView type = (TextView) view.findViewById(R.id.card_type);
        proxy.setText(current_card.proxy);
        company.setText(current_card.company);
        type.setText(current_card.cardType);
        return view;
    }

    @Override
    public int getCount() {
        // Counts the list field, the same instance passed to super, so changes made to that list
        // show here after notifyDataSetChanged.
        return list.size();
    }
}
