/*
 * RecyclerView adapter that shows each Content item as HTML in a row_about_descopera row.
 * onBindViewHolder converts the item's text with Html.fromHtml and installs LinkMovementMethod, so
 * links inside the text open when tapped.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisavik.sodexocard.Models.Content;
import com.brisavik.sodexocard.R;

import java.util.List;

public class DescoperaAdapter extends RecyclerView.Adapter<DescoperaAdapter.DescoperaViewHolder> {
    List<Content> descrieri;
    Context context;

    public DescoperaAdapter(List<Content> descrieri,Context context) {
        this.descrieri = descrieri;
        this.context=context;

    }

    @Override
    public DescoperaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.row_about_descopera, parent, false);
        DescoperaViewHolder vHolder = new DescoperaViewHolder(view);
        return vHolder;
    }

    @Override
    public void onBindViewHolder(DescoperaViewHolder holder, int position) {
        Content current_description=descrieri.get(position);
        // Html.fromHtml turns tags into styled spans, and anchor tags become clickable link spans.
        holder.tvDescription.setText(Html.fromHtml(current_description.text));
        // Without this movement method the link spans would be drawn but would not react to taps.
        holder.tvDescription.setMovementMethod(LinkMovementMethod.getInstance());


    }

    @Override
    public int getItemCount() {
        // A null list is reported as empty.
        return descrieri!=null ? descrieri.size():0;
    }

    public class DescoperaViewHolder extends RecyclerView.ViewHolder{
        TextView tvDescription;

        public DescoperaViewHolder(View itemView) {
            super(itemView);
            tvDescription=(TextView) itemView.findViewById(R.id.text);

        }
    }
}
