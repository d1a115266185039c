/*
 * Turns a list of Transaction objects into list rows. Each call to getView inflates a new row and
 * fills in the merchant, the type label, a signed and coloured amount, and the date part of the
 * timestamp. The rows come from the adapter's own list field, which getCount and getView read.
 * update replaces that list and calls notifyDataSetChanged so the list asks for its rows again.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brisavik.sodexocard.Models.Transaction;
import com.brisavik.sodexocard.R;

import java.util.ArrayList;

public class TransactionsListAdapter extends ArrayAdapter<Transaction> {
    Context context;
    ArrayList<Transaction> list;

    public TransactionsListAdapter(Context context, ArrayList<Transaction> transactions) {
        // The -1 layout id is never inflated here, because getView builds every row from its own
        // layout.
        super(context, -1, transactions);
        this.context = context;
        this.list = transactions;
    }

    public int getCount() {
        // A null list yields zero rows, so getView is never called for a position.
        return this.list != null ? this.list.size() : 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        Transaction transaction = this.list.get(position);
        // The recycled view passed in is ignored, so every call inflates a new row.
        view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.transaction_list_item, null);
        TextView tvType = (TextView) view.findViewById(R.id.trans_type);
        TextView tvShop = (TextView) view.findViewById(R.id.trans_shop);
        TextView tvSum = (TextView) view.findViewById(R.id.trans_sum);
        TextView tvDate = (TextView) view.findViewById(R.id.trans_date);
        if (transaction != null) {
            tvShop.setText(transaction.merchant_name);
            tvType.setText(transaction.getTransactionType(this.context));
            // Only the three listed descriptions count as spending and get a minus sign in black.
            // Any other value, including null, is shown as money in, with a plus sign in lime. For
            // example, "Purchase" with currency "ron" gives "-" + amount + " LEI".
            if (transaction.description == null || (!transaction.description.equals("Purchase") && !transaction.description.equals("Corporate NOPF Refund") && !transaction.description.equals("Reversed"))) {
                tvSum.setTextColor(view.getResources().getColor(R.color.lime));
                if (transaction.billing_currency != null && transaction.billing_currency.toUpperCase().equals("RON")) {
                    tvSum.setText("+" + transaction.getTransactionAmount(this.context) + " LEI");
                } else {
                    tvSum.setText("+" + transaction.getTransactionAmount(this.context) + " " + transaction.billing_currency);
                }
            } else {
                tvSum.setTextColor(view.getResources().getColor(R.color.black));
                if (transaction.billing_currency != null && transaction.billing_currency.toUpperCase().equals("RON")) {
                    tvSum.setText("-" + transaction.getTransactionAmount(this.context) + " LEI");
                } else {
                    tvSum.setText("-" + transaction.getTransactionAmount(this.context) + " " + transaction.billing_currency);
                }
            }
            if (transaction.transaction_date != null) {
                // Only the text before the first space is kept, so "A B" is shown as "A".
                tvDate.setText(transaction.transaction_date.split(" ")[0]);
                return view;
            }
        }
        return view;
    }

    public void update(ArrayList<Transaction> transactions) {
        this.list = transactions;
        notifyDataSetChanged();
    }
}
