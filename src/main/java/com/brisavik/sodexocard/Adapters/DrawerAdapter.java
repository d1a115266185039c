/*
 * Builds the navigation drawer rows from a ListItem array. getItemViewType sorts each row into a
 * header kind (login or account) or a regular kind (with icon, without icon, or the message row
 * with an unread badge). getView inflates a new view for that kind on every call. The header
 * button reports to an OnAccountButtonClicked listener. update marks one row active, and
 * changeToNotLogged and logged_user swap in a new array; all three call notifyDataSetChanged.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavik.sodexocard.Models.ListItem;
import com.brisavik.sodexocard.R;

/**
 * Used as the drawer adapter in the navigation drawer.
 */
public class DrawerAdapter extends BaseAdapter {

    /**
     * Callback for the header's account button, which receives the adapter's logged value.
     */
    public interface OnAccountButtonClicked{
        void onButtonClick(int logged);
    }

    private OnAccountButtonClicked onAccountButtonClicked;

    public void setOnAccountButtonClicked(OnAccountButtonClicked onAccountButtonClicked){
        this.onAccountButtonClicked=onAccountButtonClicked;
    }
    private LayoutInflater inflater;
    /**
     * The two header kinds use negative values; the regular kinds are 0, 1 and 2.
     */
    private static final int NOT_LOGGED_FIRST_ITEM =-2;
    private static final int LOGGED_FIRST_ITEM=-1;
    private static final int REGULAR_ICON_ITEM =0;
    private static final int REGULAR_ITEM =1;
    private static final int MESSAGE_ITEM=2;

    private int logged;

    Context context;
    ListItem[] list;

    public DrawerAdapter(ListItem[] list,Context context){

        this.list=list;
        inflater=(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        this.context=context;
    }

    @Override
    public int getItemViewType(int position) {

        ListItem item = list[position];
        // Header rows are chosen by action before position. After that, an image_id of 0 makes the
        // row plain. Rows 0–10 with an image, except row 3, get an icon. Row 3 with an image and
        // the MESSAGE action becomes the badge row. Anything else, such as row 12 with an image,
        // is plain and its icon is hidden.
        if (item.action == ListItem.SpecialAction.LOGIN) return NOT_LOGGED_FIRST_ITEM;
        if (item.action == ListItem.SpecialAction.ACCOUNT) return LOGGED_FIRST_ITEM;

        if (list[position].image_id == 0) return REGULAR_ITEM;
        else if (position<=10 && position!=3) return REGULAR_ICON_ITEM;
        if (position==3 && list[3].action== ListItem.SpecialAction.MESSAGE) {
            return MESSAGE_ITEM;
        }
        else return REGULAR_ITEM;

    }

    @Override
    public int getCount() {
        return list.length;
    }

    @Override
    public Object getItem(int position) {
        return list[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type=getItemViewType(position);

        // Both holders are made fresh on each call and never stored as view tags; they only group
        // the looked-up views.
        FirstViewHolder viewHolder=new FirstViewHolder();
        final RegularViewHolder regularViewHolder=new RegularViewHolder();
        if (type== REGULAR_ITEM ||type== REGULAR_ICON_ITEM ||type==MESSAGE_ITEM) {
            if (type== REGULAR_ICON_ITEM) {
                convertView =inflater.inflate(R.layout.regular_drawer_icon_item, null);

                regularViewHolder.textView = (TextView) convertView.findViewById(R.id.text_option);
                regularViewHolder.textView.setText(((ListItem) getItem(position)).name);

                regularViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                regularViewHolder.icon.setBackgroundResource(((ListItem) getItem(position)).image_id);
                regularViewHolder.icon.setVisibility(View.VISIBLE);
            }
            else if (type==MESSAGE_ITEM) {
                convertView =inflater.inflate(R.layout.regular_drawer_icon_item, null);

                regularViewHolder.textView = (TextView) convertView.findViewById(R.id.text_option);
                regularViewHolder.textView.setText(((ListItem) getItem(position)).name);

                regularViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                regularViewHolder.icon.setBackgroundResource(((ListItem) getItem(position)).image_id);

                //show badge(unread messages)
                regularViewHolder.msg=(Button)convertView.findViewById(R.id.button2);
                // The unread count is reread from the "shared_preferences" file on every call,
                // with 0 when the key is missing.
                SharedPreferences preferences= context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
                int unread_msg= preferences.getInt("unread_messages",0);

                // For example, a stored 5 shows a badge reading "5", while 0 hides the badge.
                if (unread_msg!=0) {
                    regularViewHolder.msg.setVisibility(View.VISIBLE);
                    regularViewHolder.msg.setText(""+unread_msg);
                }else{
                    regularViewHolder.msg.setVisibility(View.GONE);
                }
            }
            else if (type== REGULAR_ITEM ){
                convertView =inflater.inflate(R.layout.regular_drawer_icon_item, null);

                regularViewHolder.textView = (TextView) convertView.findViewById(R.id.text_option);
                regularViewHolder.textView.setText(((ListItem) getItem(position)).name);

                regularViewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView);
                regularViewHolder.icon.setVisibility(View.GONE);

            }

            // The active flag comes from update: 1 paints the row current_item_red, and any other
            // value paints it brisavik_blue.
            if (list[position].active == 1) {
                regularViewHolder.textView.setTextColor(context.getResources().getColor(R.color.current_item_red));
            } else regularViewHolder.textView.setTextColor(context.getResources().getColor(R.color.brisavik_blue));

        }
        else {
            convertView = inflater.inflate(R.layout.first_drawer_item, null);
            viewHolder.name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.email = (TextView) convertView.findViewById(R.id.text_email);
            viewHolder.button=(Button)convertView.findViewById(R.id.enter_account_button);
            // The listener is looked up at click time, so one set after the rows were drawn is
            // still called.
            viewHolder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onAccountButtonClicked!=null){
                        onAccountButtonClicked.onButtonClick(logged);
                    }
                }
            });
            // The login header shows fixed strings and a login button; the account header shows
            // the item's name and email and hides the button.
            if (type==NOT_LOGGED_FIRST_ITEM) {
                viewHolder.name.setText(convertView.getResources().getString(R.string.menu_text1));
                viewHolder.email.setText(convertView.getResources().getString(R.string.menu_text2));
                viewHolder.button.setText(convertView.getResources().getString(R.string.login));
            }
            else {
                viewHolder.name.setText(list[position].name);
                viewHolder.email.setText(list[position].email);
                viewHolder.button.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    public static class RegularViewHolder {
        public ImageView icon;
        public TextView textView;
        public Button msg;
    }

    public static class FirstViewHolder {
        public TextView name;
        public TextView email;
        public Button button;

    }
    /**
     * Every item is cleared before the chosen one is set, so only the item at position ends up
     * with active 1; an index outside the array throws.
     */
    public void update(int position) {
        ListItem currentItem = list[position];

        for (ListItem list1 : list) {
            list1.active = 0;
        }

        currentItem.active = 1;
        notifyDataSetChanged();

    }

    /**
     * The new array replaces the old reference, and the refresh redraws the header from the new
     * array's actions.
     */
    public void changeToNotLogged(ListItem[] updatedList){
        this.list=updatedList;
        notifyDataSetChanged();
    }
    /**
     * The body matches changeToNotLogged; the logged-in state comes only from the ACCOUNT action
     * in the new array.
     */
    public void logged_user(ListItem[] updatedList){
        this.list=updatedList;
        notifyDataSetChanged();
    }
}
