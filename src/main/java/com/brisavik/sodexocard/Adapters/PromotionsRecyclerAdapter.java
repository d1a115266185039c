/*
 * Feeds a vertical RecyclerView with a promotions screen: five fixed header rows come first, then
 * one card per entry of all_promotions. The headers are a filter bar, a row of counts, a label, a
 * horizontal strip of new promotions and a second label. The filter row opens one shared dialog
 * listing localities, counties or categories. A pick is written into that field's label, and
 * setCallParameters turns the three labels into a request through getPromotions, whose response
 * replaces all_promotions and redraws on the main thread. Binding the counts row starts its own
 * info_count request, and the token read in the constructor is sent as the hash with every
 * promotions request.
 */
package com.brisavik.sodexocard.Adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.PixelsHelper;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.PromotionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.InfoCountResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Totals from the last info_count response. They are written in getNumbers' onNext and shown
     * in onCompleted, and they start at 0.
     */
    int nr_locatii, nr_localitati, nr_promotii;
    /**
     * Backs the cards from position 5 on and is replaced whole by update and by a promotions
     * response. When it is null the adapter reports no rows at all, headers included.
     */
    ArrayList<Promotion> all_promotions;
    /**
     * Backs only the horizontal strip at position 3. getPromotions never changes it; only update
     * does.
     */
    ArrayList<Promotion> new_promotions;
    /**
     * These three lists feed the filter dialog, and a tapped item's position indexes straight into
     * the list its ArrayAdapter was built from.
     */
    ArrayList<String> localities;
    ArrayList<String> counties;
    ArrayList<String> categories;

    Context context;
    /**
     * Token read once at construction and sent as the hash argument of every promotions request;
     * it is null when none is stored.
     */
    String identificator;
    /**
     * Whether this is null decides which key set and which service method getPromotions uses.
     */
    String c_id;
    /**
     * Status text of the latest promotions response: set in onNext, read in onCompleted.
     */
    String message;

    /**
     * Localized text that marks a filter field as unset; a label equal to it is sent as an empty
     * string.
     */
    public String ALL_ITEM;

    public PromotionsRecyclerAdapter(Context context, ArrayList<Promotion> all_promotions,
                                     ArrayList<Promotion> new_promotions,
                                     ArrayList<String> localities,
                                     ArrayList<String> counties,
                                     ArrayList<String> categories,
                                     String c_id) {
        this.context = context;
        this.all_promotions = all_promotions;
        this.new_promotions = new_promotions;
        this.localities = localities;
        this.counties = counties;
        this.categories = categories;

        // Private preferences file. A missing token_identificator entry gives null rather than
        // failing.
        SharedPreferences sharedPreferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        identificator = sharedPreferences.getString("token_identificator", null);

        this.c_id = c_id;

        ALL_ITEM = context.getResources().getString(R.string.all_item);
    }

    /**
     * Each header type equals the only position it occupies, which lets onBindViewHolder test the
     * position itself against these constants. REGULAR_PROMO_ITEM also counts the header rows, so
     * a card's list index is its position minus 5.
     */
    private static final int FILTER_ITEM = 0;
    private static final int NUMBERS_ITEM = 1;
    private static final int LABEL_ITEM1 = 2;
    private static final int NEW_PROMO_ITEM = 3;
    private static final int LABEL_ITEM2 = 4;
    private static final int REGULAR_PROMO_ITEM = 5;

    /**
     * Card height in dp. getPromotions converts it to pixels as the height part of the requested
     * image resolution.
     */
    public static final int REGULAR_PROMO_ITEM_HEIGHT = 180;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case FILTER_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotions_fragment_filter_item, parent, false);
                return new FilterRecyclerViewHolder(view);
            case NUMBERS_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotions_fragment_numbers_item, parent, false);
                return new NumbersRecyclerViewHolder(view);
            case LABEL_ITEM1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotions_fragment_label_item, parent, false);
                return new LabelRecyclerViewHolder(view);
            case LABEL_ITEM2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotions_fragment_label_item, parent, false);
                return new LabelRecyclerViewHolder(view);
            case NEW_PROMO_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotions_fragment_new_promo_item, parent, false);
                return new NewPromoRecyclerViewHolder(view);
            case REGULAR_PROMO_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotions_fragment_regular_promo_item, parent, false);
                return new RegularPromoRecyclerViewHolder(view);

        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == FILTER_ITEM) {
            final FilterRecyclerViewHolder fh = (FilterRecyclerViewHolder) holder;

            // A fresh dialog is built on every bind of the filter row. Its single ListView is
            // shared by all three fields: each tap swaps in that field's adapter and item listener
            // before showing it, so a pick always lands in the field that opened the dialog.
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.filter_popup);

            final Button close = (Button) dialog.findViewById(R.id.close);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            final ListView list = (ListView) dialog.findViewById(R.id.location_list);

            fh.locality.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, localities);
                    list.setAdapter(adapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The label is set before setCallParameters runs because that method
                            // reads all three labels to build the request.
                            fh.loc_label.setText(localities.get(position));
                            setCallParameters(c_id, fh);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            fh.county.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, counties);
                    list.setAdapter(adapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            fh.county_label.setText(counties.get(position));
                            setCallParameters(c_id, fh);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            fh.category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, categories);
                    list.setAdapter(adapter);

                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            fh.cat_label.setText(categories.get(position));
                            setCallParameters(c_id, fh);
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

        } else if (position == NUMBERS_ITEM) {
            final NumbersRecyclerViewHolder nh = (NumbersRecyclerViewHolder) holder;
            // Every bind of this row sends a new info_count request, and the numbers appear only
            // when it completes.
            getNumbers(nh);

        } else if (position == LABEL_ITEM1) {
            LabelRecyclerViewHolder lh = (LabelRecyclerViewHolder) holder;
            lh.text.setText(context.getResources().getString(R.string.promotions_new_promotions));
        } else if (position == NEW_PROMO_ITEM) {
            NewPromoRecyclerViewHolder np = (NewPromoRecyclerViewHolder) holder;

            // A new child adapter is made on each bind, so the strip shows whatever list the
            // latest update passed in.
            CampaignPromoRecyclerAdapter adapter = new CampaignPromoRecyclerAdapter(context, new_promotions);
            np.new_promo.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            np.new_promo.setAdapter(adapter);

        } else if (position == LABEL_ITEM2) {
            LabelRecyclerViewHolder lh = (LabelRecyclerViewHolder) holder;
            lh.text.setText(context.getResources().getString(R.string.promotions_all_promotions));
        } else {
            // With three promotions, positions 5, 6 and 7 read indexes 0, 1 and 2.
            final Promotion current_promotion = all_promotions.get(position - REGULAR_PROMO_ITEM);
            final RegularPromoRecyclerViewHolder rp = (RegularPromoRecyclerViewHolder) holder;

            // Images are only loaded when a URL is present; otherwise the recycled ImageView's
            // earlier load is cleared, so it does not keep the previous promotion's image.
            if (current_promotion.promotion_image != null)
                try {
                    Glide.with(context)
                            .load(current_promotion.promotion_image)
                            .asBitmap()
                            .fitCenter()
                            .into(rp.promotion_image);
                } catch (Exception e) {
                }
            else
                Glide.clear(rp.promotion_image);

            // Same rule as the promotion image: load when present, otherwise clear what the
            // recycled view held.
            if (current_promotion.logo != null)
                try {
                    Glide.with(context)
                            .load(current_promotion.logo)
                            .asBitmap()
                            .fitCenter()
                            .into(rp.company_logo);
                } catch (Exception e) {
                }
            else
                Glide.clear(rp.company_logo);

            rp.title.setText(current_promotion.name);
            rp.points_num.setText(current_promotion.points);

            // A promotion with no points, or zero, hides the points; any other shows them again,
            // since a recycled holder may have hidden them for its earlier promotion.
            if (current_promotion.points == null || current_promotion.points.equals("0")) {
                rp.points_num.setVisibility(View.INVISIBLE);
                rp.tvPuncte.setVisibility(View.INVISIBLE);
            } else {
                rp.points_num.setVisibility(View.VISIBLE);
                rp.tvPuncte.setVisibility(View.VISIBLE);
            }

            // end_date must be in yyyy-MM-dd form and parses to local midnight. If parsing fails
            // the trace is printed and the expiry texts keep whatever the holder showed before.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            Date date_1 = null;
            try {
                date_1 = formatter.parse(current_promotion.end_date);
                Date date_2 = new Date();

                long diff = date_1.getTime() - date_2.getTime();
                // Rounded up to whole days, so any time the day before the end date gives 1 and
                // any time on the end date gives 0, shown as expiring today. Example: 36 hours
                // left gives diff 129,600,000 ms, which divided by 86,400,000 and rounded up gives
                // 2 days.
                int days = (int) Math.ceil(diff / (1000 * 60 * 60 * 24.0));

                // A past end date gives a negative count with the days text. For example, noon two
                // days after the end date is a diff of minus 2.5 days, which rounds up to -2.
                String label = days + " " + context.getString(R.string.promotionon_details_days);
                // The same-day branch changes the expiry label and any other sets it back, as a
                // recycled holder may hold it.
                if (days == 0) {
                    label = context.getString(R.string.promotions_expires_today);
                    rp.tvExpireLabel.setText(context.getString(R.string.promotion_details_expires));
                } else {
                    rp.tvExpireLabel.setText(context.getString(R.string.promotions_expires_in));
                }

                rp.days_to_expiration.setText(label);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            rp.details.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // current_promotion is captured per bind, so each card's button posts its own
                    // promotion id on the default EventBus.
                    EventBus.getDefault().post(new ChangeFragmentEvent("show_promotion_details", current_promotion.id));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Five header rows plus one per promotion: 3 promotions give 8 rows, and an empty list
        // still gives the 5 headers.
        return (all_promotions == null) ? 0 : all_promotions.size() + REGULAR_PROMO_ITEM;
    }

    /**
     * Swaps in all five lists by reference and redraws every row; c_id and the stored token are
     * left unchanged.
     */
    public void update(ArrayList<Promotion> all_promotions,
                       ArrayList<Promotion> new_promotions,
                       ArrayList<String> localities,
                       ArrayList<String> counties,
                       ArrayList<String> categories) {
        this.all_promotions = all_promotions;
        this.new_promotions = new_promotions;
        this.localities = localities;
        this.counties = counties;
        this.categories = categories;

        notifyDataSetChanged();

    }

    /**
     * Builds a filtered promotions request, signs it through Encryptor, and on success replaces
     * all_promotions and redraws. category, county and locality arrive as label text, or as an
     * empty string when unset.
     */
    public void getPromotions(String c_id, String category, String county, String hash, String locality) {
        PromotionsRequest request = new PromotionsRequest(c_id, category, county, hash, locality);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        String language = LocaleHelper.getLanguage(context);

        // The resolution is the screen width less 30 dp of padding, by the card height in pixels.
        // If the display is 1080 px wide, 30 dp converts to 90 px and 180 dp to 540 px, the string
        // is "990-540".
        int height = PixelsHelper.dpToPx(context, REGULAR_PROMO_ITEM_HEIGHT);
        int padding = PixelsHelper.dpToPx(context, 30);
        int deviceWidth = PixelsHelper.getWidthOfDisplay(context);
        int imageWidth = deviceWidth - padding;
        String resolution = imageWidth + "-" + height;

        String keys;
        String values;
        String enc;

        // The c_id key and value are included only when c_id is non-null. The same test at the
        // call below picks the matching service method, so the signed keys line up with the
        // parameters actually sent.
        if (c_id != null) {
            keys = Encryptor.createKeys("c_id", "category", "county", "hash", "locality", "resolution");
            values = Encryptor.createValues(request.getC_id(), request.getCategory(), request.getCounty(), request.getHash(), request.getLocality(), resolution);
            enc = Encryptor.encrypt(keys, values);
        } else {
            keys = Encryptor.createKeys("category", "county", "hash", "locality", "resolution");
            values = Encryptor.createValues(request.getCategory(), request.getCounty(), request.getHash(), request.getLocality(), resolution);
            enc = Encryptor.encrypt(keys, values);
        }

        Observer<PromotionsResponse> observer = new Observer<PromotionsResponse>() {
            @Override
            public void onCompleted() {
                // Runs on the main thread after onNext. A hash that is not found or empty posts
                // the login event and clears the stored session; success redraws with the list
                // onNext already set.
                switch (message) {
                    case "hash_not_found":
                    case "empty_hash":
                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(context);
                        break;
                    case "success":
                        notifyDataSetChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(PromotionsResponse promotionsResponse) {
                message = promotionsResponse.getMessage();
                // The list is replaced here, before onCompleted decides whether to redraw.
                all_promotions = promotionsResponse.promotions;
            }
        };

        if (c_id != null) {
            // The call runs on a new thread and its callbacks are delivered on the main thread,
            // where views and adapter state may be touched.
            apiService.promotions(request.getC_id(), request.getCategory(), request.getCounty(), request.getHash(), request.getLocality(), resolution, enc).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        } else {
            apiService.promotions(request.getCategory(), request.getCounty(), request.getHash(), request.getLocality(), resolution, enc).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(observer);
        }
    }

    /**
     * Called after each filter pick, with the adapter's c_id passed through. For example, a
     * category label X with county and locality left at ALL_ITEM matches the sixth branch and
     * sends X, "", the token and "".
     */
    public void setCallParameters(String c_id, FilterRecyclerViewHolder holder) {
        // An ALL_ITEM label means no filter on that field and is sent as an empty string, while
        // any other label text is sent as is. The branches cover seven combinations and the else
        // covers the last: when all three are ALL_ITEM, every field is sent empty.
        if (!holder.loc_label.getText().toString().equals(ALL_ITEM) &&
                !holder.county_label.getText().toString().equals(ALL_ITEM) &&
                !holder.cat_label.getText().toString().equals(ALL_ITEM)) {
            getPromotions(c_id, holder.cat_label.getText().toString(), holder.county_label.getText().toString(), identificator, holder.loc_label.getText().toString());
        } else if (holder.cat_label.getText().toString().equals(ALL_ITEM) &&
                !holder.county_label.getText().toString().equals(ALL_ITEM) && !holder.loc_label.getText().toString().equals(ALL_ITEM)) {
            getPromotions(c_id, "", holder.county_label.getText().toString(), identificator, holder.loc_label.getText().toString());
        } else if (!holder.cat_label.getText().toString().equals(ALL_ITEM) &&
                holder.county_label.getText().toString().equals(ALL_ITEM) && !holder.loc_label.getText().toString().equals(ALL_ITEM)) {
            getPromotions(c_id, holder.cat_label.getText().toString(), "", identificator, holder.loc_label.getText().toString());
        } else if (!holder.cat_label.getText().toString().equals(ALL_ITEM) &&
                !holder.county_label.getText().toString().equals(ALL_ITEM) && holder.loc_label.getText().toString().equals(ALL_ITEM)) {
            getPromotions(c_id, holder.cat_label.getText().toString(), holder.county_label.getText().toString(), identificator, "");
        } else if (holder.cat_label.getText().toString().equals(ALL_ITEM) && holder.county_label.getText().toString().equals(ALL_ITEM) && !holder.loc_label.getText().toString().equals(ALL_ITEM)) {
            getPromotions(c_id, "", "", identificator, holder.loc_label.getText().toString());
        } else if (!holder.cat_label.getText().toString().equals(ALL_ITEM) && holder.county_label.getText().toString().equals(ALL_ITEM) && holder.loc_label.getText().toString().equals(ALL_ITEM)) {
            getPromotions(c_id, holder.cat_label.getText().toString(), "", identificator, "");
        } else if (holder.cat_label.getText().toString().equals(ALL_ITEM) && !holder.county_label.getText().toString().equals(ALL_ITEM) && holder.loc_label.getText().toString().equals(ALL_ITEM)) {
            getPromotions(c_id, "", holder.county_label.getText().toString(), identificator, "");
        } else {
            getPromotions(c_id, "", "", identificator, "");
        }
    }

    /**
     * Fetches the overall counts, signing an empty key and value set the same way the promotions
     * call signs its fields.
     */
    public void getNumbers(final NumbersRecyclerViewHolder nh) {
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        String keys = Encryptor.createKeys();
        String values = Encryptor.createValues();
        String enc = Encryptor.encrypt(keys, values);

        Observer<InfoCountResponse> observer = new Observer<InfoCountResponse>() {
            @Override
            public void onCompleted() {
                // Values come from onNext and are only shown here, so a failed request leaves the
                // earlier numbers on screen.
                nh.location_num.setText(nr_locatii + "");
                nh.city_num.setText(nr_localitati + "");
                nh.promo_num.setText(nr_promotii + "");
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(InfoCountResponse infoCountResponse) {
                nr_localitati = infoCountResponse.info.localitati;
                nr_locatii = infoCountResponse.info.locatii;
                nr_promotii = infoCountResponse.info.promotii;
            }
        };

        apiService.info_count(enc).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case FILTER_ITEM:
                return FILTER_ITEM;
            case NUMBERS_ITEM:
                return NUMBERS_ITEM;
            case LABEL_ITEM1:
                return LABEL_ITEM1;
            case NEW_PROMO_ITEM:
                return NEW_PROMO_ITEM;
            case LABEL_ITEM2:
                return LABEL_ITEM2;
            default:
                return REGULAR_PROMO_ITEM;
        }
    }

    /**
     * The three LinearLayouts are the tap targets and the TextViews show each field's current
     * choice. setCallParameters reads those texts, so the labels are also the filter state.
     */
    public class FilterRecyclerViewHolder extends RecyclerView.ViewHolder {

        LinearLayout category;
        LinearLayout locality;
        LinearLayout county;

        TextView cat_label;
        TextView loc_label;
        TextView county_label;

        public FilterRecyclerViewHolder(View itemView) {
            super(itemView);
            category = (LinearLayout) itemView.findViewById(R.id.categoria);
            locality = (LinearLayout) itemView.findViewById(R.id.orasul);
            county = (LinearLayout) itemView.findViewById(R.id.judetul);

            cat_label = (TextView) itemView.findViewById(R.id.label_categorie);
            loc_label = (TextView) itemView.findViewById(R.id.label_oras);
            county_label = (TextView) itemView.findViewById(R.id.label_judet);
        }
    }

    /**
     * Holds the three count fields that getNumbers fills once its request completes.
     */
    public class NumbersRecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView promo_num;
        TextView location_num;
        TextView city_num;

        public NumbersRecyclerViewHolder(View itemView) {
            super(itemView);
            promo_num = (TextView) itemView.findViewById(R.id.nr_promo);
            location_num = (TextView) itemView.findViewById(R.id.nr_locatii);
            city_num = (TextView) itemView.findViewById(R.id.nr_localitati);
        }
    }

    /**
     * Serves both label rows, at positions 2 and 4; the text is set on bind.
     */
    public class LabelRecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView text;

        public LabelRecyclerViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * Wraps the nested horizontal list that shows new_promotions.
     */
    public class NewPromoRecyclerViewHolder extends RecyclerView.ViewHolder {

        RecyclerView new_promo;

        public NewPromoRecyclerViewHolder(View itemView) {
            super(itemView);
            new_promo = (RecyclerView) itemView.findViewById(R.id.new_promo_pager);
        }
    }

    /**
     * Card views. tvPuncte is shown and hidden together with points_num, and tvExpireLabel
     * switches between the expires-today text and the expires-in text.
     */
    public class RegularPromoRecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView promotion_image;
        ImageView company_logo;
        TextView title;
        TextView days_to_expiration;
        TextView points_num;
        Button details;
        TextView tvPuncte;
        TextView tvExpireLabel;

        public RegularPromoRecyclerViewHolder(View itemView) {
            super(itemView);
            promotion_image = (ImageView) itemView.findViewById(R.id.promo_image);
            company_logo = (ImageView) itemView.findViewById(R.id.company_logo);
            title = (TextView) itemView.findViewById(R.id.promo_title);
            days_to_expiration = (TextView) itemView.findViewById(R.id.promo_expiration);
            points_num = (TextView) itemView.findViewById(R.id.points_num);
            details = (Button) itemView.findViewById(R.id.see_promo);
            tvPuncte = (TextView) itemView.findViewById(R.id.tvPuncte);
            tvExpireLabel = (TextView) itemView.findViewById(R.id.textView30);
        }
    }

}
