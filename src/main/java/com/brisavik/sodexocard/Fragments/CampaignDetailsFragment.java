/*
 * Shows one campaign's details and a horizontal row of its promotions, loaded from the campaign id
 * stored in the fragment's arguments. onCreateView inflates the layout and reads the language and
 * the user token. refreshTexts then sets the labels and, for a non-empty id, starts the details
 * and promotions requests side by side. Each request signs its parameters with Encryptor, runs on
 * a new thread and calls back on the main thread. onNext stores the reply in fields, and
 * onCompleted applies it to the views. refreshTexts relies on onCreateView having already set v,
 * context, progress, lang and identificator.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Adapters.CampaignPromoRecyclerAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.PixelsHelper;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.CampaignDetails;
import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.CampaignInfoRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.PromotionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.CampaignInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignDetailsFragment extends BaseFragment {

    /**
     * Root view kept from onCreateView; refreshTexts and both requests look up their child views
     * in it.
     */
    View v;
    /**
     * Set in onNext from the first entry of the reply's info list and read in onCompleted on
     * success.
     */
    CampaignDetails details;
    RecyclerView recyclerView;
    /**
     * identificator is the saved user token, sent as the promotions hash. id is null until
     * refreshTexts copies it from the arguments.
     */
    String lang,identificator,id;
    Context context;
    /**
     * Overlay shared by both requests: each one shows it when it starts and hides it on completion
     * or error.
     */
    RelativeLayout progress;

    /**
     * Replaced by each promotions reply and handed to a new adapter on success.
     */
    ArrayList<Promotion> promotions;

    CampaignPromoRecyclerAdapter promo_adapter;


    /**
     * The id goes into the arguments bundle under "id", which refreshTexts reads back. Arguments
     * are kept when Android recreates the fragment.
     */
    public static CampaignDetailsFragment newInstance(String id) {

        CampaignDetailsFragment fragment = new CampaignDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id",id);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.campaign_details_fragment,null);

        // Logs a content-view event to Answers under this class's simple name.
        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + CampaignDetailsFragment.class.getSimpleName()));

        progress = (RelativeLayout) v.findViewById(R.id.progress);

        context = getContext();

        lang = LocaleHelper.getLanguage(context);

        SharedPreferences sp = getActivity().getSharedPreferences("shared_preferences",Context.MODE_PRIVATE);
        // Null when no token has been saved; it is passed unchanged to getCampaignPromotions as
        // the hash.
        identificator = sp.getString("token_identificator",null);

        recyclerView = (RecyclerView) v.findViewById(R.id.promoRecycler);

        Button see_all = (Button) v.findViewById(R.id.see_all);
        see_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field when the button is clicked, so it sends whatever id refreshTexts
                // last set.
                EventBus.getDefault().post(new ChangeFragmentEvent("show_promotions",id));
            }
        });



        return v;
    }

    /**
     * Fills the name, period, description and both images from the campaign-info reply. The lang
     * argument is not part of the request.
     */
    public void getCampaignDetails(String id, String lang, final View rootView){
        CampaignInfoRequest request = new CampaignInfoRequest(id);
        ApiService apiService = ServiceGenerator
                .getServiceGenerator()
                .getApiService();

        progress.setVisibility(View.VISIBLE);
        // getDimension already returns pixels, so the height is not scaled again.
        int image_height = (int) context.getResources().getDimension(R.dimen.campaign_image_dim);

        // Display width and image height joined by a dash, so a 1080 px display and a 480 px image
        // give "1080-480".
        String resolution = PixelsHelper.getWidthOfDisplay(getActivity()) + "-" + image_height;

        // Keys and values are listed in the same order and combined by Encryptor.encrypt. The
        // result is sent as the last argument, alongside the plain parameters.
        String keys = Encryptor.createKeys("c_id","resolution");
        String values = Encryptor.createValues(request.getC_id(),resolution);

        String encoded = Encryptor.encrypt(keys,values);

        // The network call runs on a fresh thread, and the callbacks are delivered on the main
        // thread so they can change views.
        apiService.campaign_info(request.getC_id(),resolution, encoded)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CampaignInfoResponse>() {
                    // This request's own answer: the promotions call runs at the same time.
                    String message;

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        // message is set only in onNext. If the stream completes without an item,
                        // message stays null and this switch on a String throws on null.
                        switch (message) {
                            case "success":
                                ImageView front_img = (ImageView) rootView.findViewById(R.id.front_image);
                                ImageView back_img = (ImageView) rootView.findViewById(R.id.back_image);

                                TextView campaign_name = (TextView) rootView.findViewById(R.id.campaign_name);
                                TextView campaign_date = (TextView) rootView.findViewById(R.id.text_per);
                                TextView campaign_description = (TextView) rootView.findViewById(R.id.campaign_description);

                                campaign_name.setText(details.name);
                                // The period is shown as begin and end separated by " - ".
                                campaign_date.setText(details.begin + " - " + details.end);
                                // The description is parsed as HTML, so markup from the server is
                                // rendered rather than shown as text.
                                campaign_description.setText(Html.fromHtml(details.description));


                                // The campaign image goes into back_img and the logo into
                                // front_img. A null URL leaves that view as it is, and any
                                // exception from Glide is swallowed so the texts already set stay
                                // on screen.
                                String url = details.image;
                                if (url != null) {
                                    try {
                                        Glide.with(context)
                                                .load(url)
                                                .asBitmap()
                                                .into(back_img);
                                    }
                                    catch (Exception c){

                                    }
                                }

                                String url_front = details.logo;
                                if (url_front != null) {
                                    try {
                                        Glide.with(context)
                                                .load(url_front)
                                                .asBitmap()
                                                .into(front_img);
                                    }
                                    catch (Exception c){

                                    }
                                }

                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                        Log.e("err",e.toString());
                    }

                    @Override
                    public void onNext(CampaignInfoResponse response) {
                        message = response.getMessage();
                        // Only the first entry of info is kept.
                        details = response.info.get(0);

                    }
                });
    }


    /**
     * Loads the campaign's promotions into the horizontal RecyclerView. A reply saying the token
     * is unknown or empty sends the user to login.
     */
    public void getCampaignPromotions(String c_id, String hash, final View rootView){

        PromotionsRequest request = new PromotionsRequest(c_id,hash);
        ApiService apiService = ServiceGenerator
                .getServiceGenerator()
                .getApiService();

        progress.setVisibility(View.VISIBLE);

        // The adapter's image width and height constants are converted to pixels, and the
        // resolution is sent as "width-height".
        int image_height = PixelsHelper.dpToPx(context,CampaignPromoRecyclerAdapter.imageHeight);
        int width = PixelsHelper.dpToPx(context,CampaignPromoRecyclerAdapter.imageWidth);
        String resolution = width + "-" + image_height;

        // Category, county and locality are sent as empty strings. They sit in the same positions
        // in the keys, the values and the call, so the signature matches the plain parameters.
        String keys = Encryptor.createKeys("c_id","category","county","hash","locality","resolution");
        String values = Encryptor.createValues(request.getC_id(),"","",request.getHash(),"",resolution);

        String encoded = Encryptor.encrypt(keys,values);

        apiService.promotions(request.getC_id(),"", "",request.getHash(),"",resolution,encoded)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PromotionsResponse>() {
                    // This request's own answer, apart from the details call's, which runs at
                    // the same time.
                    String message;

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        switch (message){
                            case "success":

                                // A new adapter and a horizontal layout manager are set on every
                                // successful reply.
                                promo_adapter = new CampaignPromoRecyclerAdapter(context,promotions);
                                recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                                recyclerView.setAdapter(promo_adapter);
                                break;

                            // Both codes mean the stored token cannot be used: a login screen
                            // event is posted and SharedPreferencesHelper.logout is called.
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures only hide the overlay; the promotions row is left as it was.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(PromotionsResponse response) {
                        message = response.getMessage();
                        promotions = response.promotions;

                    }
                });
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources res = getResources();
        TextView tv = (TextView) v.findViewById(R.id.text);
        TextView tv_promo = (TextView) v.findViewById(R.id.text_promo);
        Button see_all = (Button) v.findViewById(R.id.see_all);

        tv.setText(res.getString(R.string.campaign_details_period));
        tv_promo.setText(res.getString(R.string.campaign_details_similar));
        see_all.setText(res.getString(R.string.campaign_details_see_all_promotions));

        // Falls back to "" when the key is missing, so the requests are skipped.
        if(getArguments() != null){
            id = getArguments().getString("id","");
        }

        if (!id.equals("")){
            getCampaignDetails(id, lang, v);
            getCampaignPromotions(id,identificator,v);
        }

    }

}
