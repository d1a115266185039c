/*
 * Shows a list of Card objects in a spinner. The closed spinner and each drop-down row inflate
 * different layouts but fill the same three fields: proxy, company and card type. One inflater is
 * created in the constructor and shared by both view methods.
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

public class TransactionsSpinnerAdapter extends ArrayAdapter<Card> {
    Context context;
    LayoutInflater inflater;
    ArrayList<Card> list;

    public int getCount() {
        // There is no null check here, so the list passed to the constructor must not be null.
        return this.list.size();
    }

    public TransactionsSpinnerAdapter(Context context, ArrayList<Card> cards) {
        super(context, -1, cards);
        this.context = context;
        this.list = cards;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public View getDropDownView(int position, View view, ViewGroup parent) {
        // The recycled view is ignored, and each drop-down row is inflated fresh from the
        // drop-down layout. The text keeps the layout's own colours.
        view = this.inflater.inflate(R.layout.card_spinner_dropdown_item, null);
        Card card = this.list.get(position);
        TextView tvProxy = (TextView) view.findViewById(R.id.card_proxy);
        TextView tvCompany = (TextView) view.findViewById(R.id.card_company_name);
        TextView tvCardType = (TextView) view.findViewById(R.id.card_type);
        tvProxy.setText(card.proxy);
        tvCompany.setText(card.company);
        tvCardType.setText(card.cardType);
        return view;
    }

    /**
     * This builds the collapsed spinner that shows the selected card. It uses a separate layout
     * and recolours all three texts in the top bar blue.
     */
    public View getView(int position, View view, ViewGroup parent) {
        view = this.inflater.inflate(R.layout.card_spinner_item, null);
        Card card = this.list.get(position);
        TextView tvProxy = (TextView) view.findViewById(R.id.card_proxy);
        TextView tvCompany = (TextView) view.findViewById(R.id.card_company_name);
        TextView tvCardType = (TextView) view.findViewById(R.id.card_type);
        tvProxy.setText(card.proxy);
        tvProxy.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        tvCompany.setText(card.company);
        tvCompany.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        tvCardType.setText(card.cardType);
        tvCardType.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        return view;
    }
}
