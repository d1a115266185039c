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

/**
 * Spinner adapter for cards; the closed spinner and its dropdown use different layouts.
 */
public class TransactionsSpinnerAdapter extends ArrayAdapter<Card> {
    Context context;
    LayoutInflater inflater;
    ArrayList<Card> list;

    public int getCount() {
        // Unlike the transactions adapter, a null list throws here.
        return this.list.size();
    }

    public TransactionsSpinnerAdapter(Context context, ArrayList<Card> arrayList) {
        super(context, -1, arrayList);
        this.context = context;
        this.list = arrayList;
        this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Dropdown rows keep the layout's default text colours; each call inflates a new view and
     * ignores the recycled one.
     */
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        view = this.inflater.inflate(R.layout.card_spinner_dropdown_item, null);
        Card card = this.list.get(i);
        TextView textView = (TextView) view.findViewById(R.id.card_proxy);
        TextView textView2 = (TextView) view.findViewById(R.id.card_company_name);
        TextView textView3 = (TextView) view.findViewById(R.id.card_type);
        textView.setText(card.proxy);
        textView2.setText(card.company);
        textView3.setText(card.cardType);
        return view;
    }

    /**
     * The closed spinner shows the selected card with all three fields recoloured top_bar_blue.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = this.inflater.inflate(R.layout.card_spinner_item, null);
        Card card = this.list.get(i);
        TextView textView = (TextView) view.findViewById(R.id.card_proxy);
        TextView textView2 = (TextView) view.findViewById(R.id.card_company_name);
        TextView textView3 = (TextView) view.findViewById(R.id.card_type);
        textView.setText(card.proxy);
        textView.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        textView2.setText(card.company);
        textView2.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        textView3.setText(card.cardType);
        textView3.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        return view;
    }
}
