/*
 * Shows a list of strings in a RecyclerView, one rv_about_cards row per string with the text
 * placed in its bound TextView. Data arrives only through updateData, which replaces the list and
 * redraws every row; until then the list is null and the count is 0, so no row is bound.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brisavik.sodexocard.R;

import java.util.List;

public class AboutCardsAdapter extends RecyclerView.Adapter<AboutCardsAdapter.AboutCardsViewHolder> {

    private Context mContext;
    private List<String> mData;

    public void updateData(List<String> data) {
        // A null list is ignored and the previous data stays shown.
        if (data != null) {
            this.mData = data;
            notifyDataSetChanged();
        }
    }

    public AboutCardsAdapter(Context mContext) {
        this.mContext = mContext;
    }


    @Override
    public AboutCardsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.rv_about_cards, parent, false);
        return new AboutCardsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AboutCardsViewHolder holder, int position) {

        holder.bindView(mData.get(position));
        holder.itemInfoTextView.setText(mData.get(position));

    }

    @Override
    public int getItemCount() {
        return mData != null ? mData.size() : 0;
    }

    class AboutCardsViewHolder extends RecyclerView.ViewHolder {

        // bound by AboutCardsAdapter$AboutCardsViewHolder_ViewBinding
        TextView itemInfoTextView;

        public AboutCardsViewHolder(View itemView) {
            super(itemView);
            // ButterKnife.bind fills itemInfoTextView through the matching ViewBinding class, so
            // the field is set before bindView uses it.
            ButterKnife.bind(this, itemView);
        }

        public void bindView(String text) {

            itemInfoTextView.setText(text);
        }
    }
}
