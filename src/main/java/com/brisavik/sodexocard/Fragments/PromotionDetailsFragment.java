/*
 * Shows one promotion whose id comes from the fragment arguments. The user can buy it after a
 * confirmation dialog, related promotions from the same campaign are listed, and feedback can be
 * sent about it. refreshTexts, declared by the base class, reads the id and calls
 * getPromotionDetails. On success that call fills the views, wires the buy button to buyPromotion
 * and chains getCampaignPromotions with the campaign id and the "similar" id list. Every request
 * signs its parameters with Encryptor into a key, runs off the main thread and reports back on it:
 * onNext stores the server message and onCompleted switches on it. onCreateView must run first,
 * since it sets the views, token, context and the CompositeSubscription every request joins. The
 * buy dialogs and the feedback dialog read the shared promotion_info field left by the last
 * details response.
 */
package com.brisavik.sodexocard.Fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Activities.WebActivity;
import com.brisavik.sodexocard.Adapters.CampaignPromoRecyclerAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.DialogEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.PixelsHelper;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.Models.PromotionInfo;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.BuyPromotionRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.PromotionFeedbackRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.PromotionInfoRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.PromotionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.BuyPromotionResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionFeedbackResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionInfoResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PromotionDetailsFragment extends BaseFragment {

    /**
     * Overlay made visible when each request starts and hidden in that request's onCompleted or
     * onError, so with two requests in flight the first to finish hides it.
     */
    RelativeLayout progress;
    /**
     * Replaced by a new adapter each time a campaign list arrives with a usable "similar" list.
     */
    CampaignPromoRecyclerAdapter promo_adapter;
    RecyclerView recyclerView;
    /**
     * Id of the shown promotion, read from the "id" argument in refreshTexts; the buy confirmation
     * and the feedback dialog send this field.
     */
    String p_id;
    /**
     * identificator is the session token read in onCreateView, null when the preference is
     * missing; every request sends it as the hash parameter.
     */
    String lang, identificator;
    Context context;
    /**
     * Set in onNext of the details request and read later by the buy dialogs and the feedback
     * dialog, so those only work once a details response has arrived.
     */
    PromotionInfo promotion_info;
    /**
     * Root view from onCreateView; refreshTexts looks up its labels here.
     */
    View v;
    /**
     * Created in onCreateView and holding every request, so onDestroyView can cancel all of them
     * at once.
     */
    private CompositeSubscription compositeSubscription;
    /**
     * Last list from the campaign request; the success branch filters it in place before handing
     * it to the adapter.
     */
    ArrayList<Promotion> promotions;
    /**
     * Stores the id under "id" in the arguments bundle, the same key refreshTexts reads back;
     * arguments are kept by the framework when the fragment is recreated.
     */
    public static Fragment newInstance(String id) {
        PromotionDetailsFragment fragment = new PromotionDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.promotion_details_fragment, null);
        // Reports a content view to Answers, named "Fragment " plus this class's simple name.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + PromotionDetailsFragment.class.getSimpleName()));

        // Same preferences file that onEvent reads for the user's name.
        SharedPreferences preferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        identificator = preferences.getString("token_identificator", null);
        context = getContext();
        recyclerView = (RecyclerView) v.findViewById(R.id.promo_pager);
        progress = (RelativeLayout) v.findViewById(R.id.progress);
        lang = LocaleHelper.getLanguage(context);

        // greenrobot EventBus throws if a subscriber registers twice, so any earlier registration
        // is dropped before registering again.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // A fresh CompositeSubscription each time, because in RxJava 1 a composite that has been
        // unsubscribed immediately unsubscribes anything added to it later.
        compositeSubscription = new CompositeSubscription();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView so no DialogEvent reaches a fragment whose
        // view is gone.
        EventBus.getDefault().unregister(this);
        if (compositeSubscription!= null){
            if(!compositeSubscription.isUnsubscribed()){
                compositeSubscription.unsubscribe();
            }
        }
    }

    /**
     * The language argument is not put into the request; v is the root view that the success
     * branch searches for its widgets.
     */
    public void getPromotionDetails(String hash_identificator, String language, String p_id, View v) {
        final PromotionInfoRequest promotionInfoRequest = new PromotionInfoRequest(hash_identificator, p_id);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);

        // getDimension returns pixels as a float and the cast truncates; for example, a width of
        // 1080 and a dimension of 300 give the resolution "1080-300".
        int imageDimension = (int) context.getResources().getDimension(R.dimen.campaign_image_dim);
        int deviceWidth = PixelsHelper.getWidthOfDisplay(context);
        String resolution = deviceWidth + "-" + imageDimension;

        // The key is built from the same three values the call sends, with names and values in
        // matching order.
        String key = Encryptor.encrypt(Encryptor.createKeys("hash", "p_id", "resolution"),
                Encryptor.createValues(promotionInfoRequest.getHash(), promotionInfoRequest.getP_id(), resolution));
        // Network work runs on the io scheduler and results are delivered on the main thread, so
        // onCompleted may touch views directly.
        compositeSubscription.add(apiService.promotion_info(promotionInfoRequest.getHash(), promotionInfoRequest.getP_id(), resolution, key)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PromotionInfoResponse>() {
                    // Each request keeps its own answer, so one finishing in between is not read.
                    String message;

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);

                        // message is null if onNext never ran, and a switch on a null String
                        // throws NullPointerException.
                        switch (message) {
                            // Both messages mean the session token was rejected: the login screen
                            // is requested and the stored session is cleared.
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            // For these two messages the views keep their layout defaults and only
                            // the progress overlay goes away.
                            case "empty_p_id":
                                break;

                            case "no_promotion_found":
                                break;

                            case "success":
                                // v here is the method's parameter, the root view passed in from
                                // refreshTexts.
                                ImageView back_image = (ImageView) v.findViewById(R.id.back_image);
                                ImageView front_image = (ImageView) v.findViewById(R.id.front_image);
                                TextView promotion_name = (TextView) v.findViewById(R.id.promo_name);
                                TextView promotion_points = (TextView) v.findViewById(R.id.required_points);
                                TextView promotion_campaign = (TextView) v.findViewById(R.id.campaign_name);
                                TextView promotion_end = (TextView) v.findViewById(R.id.promo_end_date);
                                TextView promotion_location = (TextView) v.findViewById(R.id.promo_location);
                                TextView promotion_description = (TextView) v.findViewById(R.id.campaign_description);
                                TextView no_promotion = (TextView) v.findViewById(R.id.nopromo);

                                final LinearLayout info = (LinearLayout) v.findViewById(R.id.info_points_container);
                                TextView required_points = (TextView) v.findViewById(R.id.tvPoints);
                                TextView required_campaign = (TextView) v.findViewById(R.id.tvCampaign);

                                // The name goes into both the no-promotion label and the title.
                                no_promotion.setText(promotion_info.promotion_details.name);
                                promotion_name.setText(promotion_info.promotion_details.name);

                                // A null locality leaves whatever text the layout already holds.
                                if (promotion_info.promotion_details.localities != null) {
                                    promotion_location.setText(promotion_info.promotion_details.localities);
                                }
                                // With points "50" this gives "50 <points label> " with a trailing
                                // space; with null points the text is empty.
                                required_points.setText(promotion_info.promotion_details.points != null ? promotion_info.promotion_details.points + " " +
                                        getResources().getString(R.string.promotion_details_points) + " " : "");
                                required_campaign.setText(getResources().getString(R.string.promotion_details_from) + " " + promotion_info.promotion_details.cname);
                                promotion_end.setText(promotion_info.promotion_details.end_date);

                                // result is unused; the description is rendered by setTextViewHTML below
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    Html.fromHtml(promotion_info.promotion_details.description, Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    Html.fromHtml(promotion_info.promotion_details.description);
                                }
                                // The description is shown through setTextViewHTML, which turns
                                // its links into in-app clickable spans.
                                setTextViewHTML(promotion_description, promotion_info.promotion_details.description);

                                String back_image_url = promotion_info.promotion_details.file;
                                if (back_image_url != null) {
                                    // Any exception from starting the load is swallowed, so the
                                    // rest of the screen is still filled in.
                                    try {
                                        // The background image is center-cropped; the merchant
                                        // logo below is loaded without cropping.
                                        Glide.with(context).load(back_image_url).asBitmap().centerCrop().into(back_image);
                                    } catch (Exception e) {

                                    }
                                }

                                String front_image_url = promotion_info.promotion_details.merchant_logo;
                                if (front_image_url != null) {
                                    try {
                                        Glide.with(context).load(front_image_url).asBitmap().into(front_image);
                                    } catch (Exception e) {

                                    }
                                }

                                // The click listener captures promotion_info when the click
                                // happens, so it uses the response present at that moment.
                                final Button button = (Button) v.findViewById(R.id.get_promotion);

                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // dialog confirm get promotion
                                        final Dialog dialog = new Dialog(context);
                                        dialog.setContentView(R.layout.dialog_get_promotion);
                                        TextView cost = (TextView) dialog.findViewById(R.id.cost);
                                        // Built as points, label 1, user points, label 2, optional
                                        // merchant name, label 3; with 50 points, 120 user points
                                        // and merchant "Shop" the numbers read "50 ... 120 ...
                                        // Shop ...".
                                        String message = promotion_info.promotion_details.points + " " + getResources().getString(R.string.confirm_aquisition_points1)
                                                + " " + promotion_info.user_points + " " + getResources().getString(R.string.confirm_aquisition_points2) + " ";

                                        if (promotion_info.promotion_details.merchant_name != null) {
                                            message += promotion_info.promotion_details.merchant_name;
                                            message += " ";
                                        }
                                        message += getResources().getString(R.string.confirm_aquisition_points3);
                                        cost.setText(message);

                                        Button no = (Button) dialog.findViewById(R.id.no_button);
                                        no.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                            }
                                        });

                                        Button yes = (Button) dialog.findViewById(R.id.yes_button);
                                        yes.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v2) {
                                                // The confirmation closes before the purchase
                                                // starts; the result appears later as a popup or a
                                                // dialog from buyPromotion.
                                                dialog.dismiss();
                                                // The fragment's field is named explicitly because
                                                // the enclosing method's parameter p_id would
                                                // otherwise shadow it.
                                                buyPromotion(identificator, PromotionDetailsFragment.this.p_id, v2);
                                            }
                                        });

                                        dialog.show();
                                    }
                                });

                                // A promotion with no points costs none, as the points line above
                                // shows; the button is hidden only for campaign promotions (cid
                                // other than "0") the user cannot afford.
                                if (promotion_info.user_points == 0 || promotion_info.promotion_details.points != null && promotion_info.user_points < Integer.valueOf(promotion_info.promotion_details.points)) {
                                    // For example, with user_points 30 and points "50" on a
                                    // promotion whose cid is "7", the button is hidden; with cid
                                    // "0" it stays and the checks below decide.
                                    if (!promotion_info.promotion_details.cid.equals("0")) {
                                        button.setVisibility(View.GONE);
                                    }
                                }

                                // These checks run after the affordability check, so for cid "0"
                                // they set the button's final state: informative "1" hides it
                                // along with the campaign and points lines, and informative "0"
                                // forces it visible.
                                if (promotion_info.promotion_details.informative.equals("1") && promotion_info.promotion_details.cid.equals("0")) {
                                    promotion_campaign.setVisibility(View.GONE);
                                    promotion_points.setVisibility(View.GONE);
                                    button.setVisibility(View.GONE);
                                    info.setVisibility(View.GONE);
                                }

                                if (promotion_info.promotion_details.informative.equals("0") && promotion_info.promotion_details.cid.equals("0")) {

                                    info.setVisibility(View.GONE);
                                    promotion_campaign.setVisibility(View.GONE);
                                    promotion_points.setVisibility(View.GONE);
                                    button.setVisibility(View.VISIBLE);
                                }

                                // The campaign list is requested only after a successful details
                                // response, because the campaign id and the similar list both come
                                // from that response.
                                getCampaignPromotions(promotion_info.promotion_details.cid, identificator, v, promotion_info.promotion_details.similar);
                                break;

                            default:
                                break;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Under the Rx contract, onCompleted does not follow onError, so a failed
                        // request shows nothing but hides the overlay.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(PromotionInfoResponse promotionInfoResponse) {
                        // The result is stored in fields and only acted on in onCompleted.
                        message = promotionInfoResponse.getMessage();
                        // The shared field is replaced here for every message, not only for
                        // "success".
                        promotion_info = promotionInfoResponse.promotion_info;
                    }
                }));
    }

    /**
     * similar is expected as comma-separated promotion ids or "-1"; category, county and locality
     * are sent as empty strings.
     */
    public void getCampaignPromotions(String c_id, String identificator, View v, final String similar) {
        final PromotionsRequest c_promotionsRequest = new PromotionsRequest(c_id, identificator);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        progress.setVisibility(View.VISIBLE);

        // Pixel size of the adapter's images; for example, 100 by 80 dp at a density of 3 gives
        // the resolution "300-240".
        int imageHeight = PixelsHelper.dpToPx(context, CampaignPromoRecyclerAdapter.imageHeight);
        int imageWidth = PixelsHelper.dpToPx(context, CampaignPromoRecyclerAdapter.imageWidth);
        String resolution = imageWidth + "-" + imageHeight;

        // The empty strings take part in the key in the same positions as in the call below.
        String key = Encryptor.encrypt(Encryptor.createKeys("c_id", "category", "county", "hash", "locality", "resolution"),
                Encryptor.createValues(c_promotionsRequest.getC_id(), "", "", c_promotionsRequest.getHash(), "", resolution));
        compositeSubscription.add(apiService.promotions(c_promotionsRequest.getC_id(), "", "", c_promotionsRequest.getHash(), "", resolution, key)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PromotionsResponse>() {
                    // Each request keeps its own answer, so one finishing in between is not read.
                    String message;

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        // This is the other end of the chain started by getPromotionDetails; only
                        // "success" fills the list.
                        switch (message) {
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            case "success":
                                // When similar is null or "-1" no adapter is set, so the related
                                // list stays empty.
                                if (similar != null) {
                                    if (!similar.equals("-1")) {
                                        // For example, "12,15" keeps only the promotions whose id
                                        // equals "12" or "15"; matching is exact string equality.
                                        List<String> list = Arrays.asList(similar.split(","));

                                        // Removing through the iterator avoids the
                                        // ConcurrentModificationException that list removal inside
                                        // a for-each loop would cause.
                                        Iterator<Promotion> itr = promotions.iterator();
                                        while (itr.hasNext()) {
                                            Promotion promotion = itr.next();

                                            if (!list.contains(promotion.id))
                                                itr.remove();

                                        }

                                        // Related promotions scroll horizontally in the recycler
                                        // view.
                                        promo_adapter = new CampaignPromoRecyclerAdapter(context, promotions);
                                        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                                        recyclerView.setAdapter(promo_adapter);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(PromotionsResponse promotionsResponse) {
                        message = promotionsResponse.getMessage();
                        // Overwrites the shared list each time, so the success branch filters the
                        // latest response.
                        promotions = promotionsResponse.promotions;
                    }
                }));
    }

    /**
     * hash is the session token and promotion_id the promotion's id; both are sent and signed
     * together in the key.
     */
    public void buyPromotion(String hash, String promotion_id, View v) {
        final BuyPromotionRequest promotionRequest = new BuyPromotionRequest(hash, promotion_id);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        progress.setVisibility(View.VISIBLE);

        final String key = Encryptor.encrypt(Encryptor.createKeys("hash", "p_id"),
                Encryptor.createValues(promotionRequest.getHash(), promotionRequest.getP_id()));
        compositeSubscription.add(apiService.buy_promotion(promotionRequest.getHash(), promotionRequest.getP_id(), key)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BuyPromotionResponse>() {
                    // Each request keeps its own answer, so one finishing in between is not read.
                    String message;

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        switch (message) {
                            // The confirmation text reads merchant name and end date from
                            // promotion_info; a null merchant name becomes an empty string,
                            // leaving two spaces between the labels.
                            case "success": {
                                final Dialog dialog = new Dialog(context);
                                dialog.setContentView(R.layout.dialog_confirm_promotion);
                                TextView textView = (TextView) dialog.findViewById(R.id.textView36);
                                String campaign = promotion_info.promotion_details.merchant_name != null ? promotion_info.promotion_details.merchant_name : "";
                                textView.setText(getResources().getString(R.string.aquisition_confirmation_action1) + " " + campaign + " " + getResources().getString(R.string.aquisition_confirmation_action2)
                                        + " " + promotion_info.promotion_details.end_date + " " + getResources().getString(R.string.aquisition_confirmation_action3));
                                Button button = (Button) dialog.findViewById(R.id.close);
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });

                                dialog.show();
                                break;
                            }
                            // A rejected token sends the user to login and clears the session, as
                            // in the other requests.
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            // A missing promotion and an empty id both get the same generic retry
                            // message.
                            case "promotion_not_found":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_try_again));
                                break;

                            case "empty_promotion_id":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_try_again));
                                break;

                            // Each purchase refusal maps to its own error string in a popup with
                            // an empty title.
                            case "not_enough_points":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_not_enough_points));
                                break;

                            case "already_purchased":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_already_purchased));
                                break;

                            case "no_code_available":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_no_code_available));
                                break;

                            // Any other message, including a null-free but unknown one, closes the
                            // overlay without feedback.
                            default:
                                break;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(BuyPromotionResponse buyPromotionResponse) {
                        // Purchase responses contribute only their message; promotion_info is not
                        // refreshed after buying.
                        message = buyPromotionResponse.getMessage();
                    }
                }));
    }

    /**
     * dialog is the feedback dialog; it is dismissed again on "success", which has no effect once
     * the button's click has already closed it.
     */
    public void sendFeedback(String comment, String hash, final String name, String p_id, final Dialog dialog) {
        final PromotionFeedbackRequest promotionFeedbackRequest = new PromotionFeedbackRequest(comment, hash, name, p_id);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        progress.setVisibility(View.VISIBLE);

        // The comment is read through getCommnet, the request object's getter, and signed with the
        // other three values in alphabetical key order.
        final String key = Encryptor.encrypt(Encryptor.createKeys("comment", "hash", "name", "p_id"),
                Encryptor.createValues(promotionFeedbackRequest.getCommnet(), promotionFeedbackRequest.getHash(), promotionFeedbackRequest.getName(), promotionFeedbackRequest.getP_id()));
        compositeSubscription.add(apiService.promotion_feedback(promotionFeedbackRequest.getCommnet(), promotionFeedbackRequest.getHash(), promotionFeedbackRequest.getName(), promotionFeedbackRequest.getP_id(), key)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PromotionFeedbackResponse>() {
                    // Each request keeps its own answer, so one finishing in between is not read.
                    String message;

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);

                        switch (message) {
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            case "empty_promotion_id":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_try_again));
                                break;

                            // Empty comment and empty name are reported by the server and shown as
                            // required-field popups with their own messages.
                            case "empty_comment":
                                ServerResponses.showPopUp(context, getResources().getString(R.string.error_required_field), getResources().getString(R.string.error_empty_message));
                                break;

                            case "empty_name":
                                ServerResponses.showPopUp(context, getResources().getString(R.string.error_required_field), getResources().getString(R.string.error_empty_name));
                                break;

                            // The confirmation popup appears after the dialog has been closed by
                            // the send button.
                            case "success":
                                ServerResponses.showPopUp(context, "", getResources().getString(R.string.send_message));
                                dialog.dismiss();
                                break;

                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(PromotionFeedbackResponse promotionFeedbackResponse) {
                        message = promotionFeedbackResponse.getMessage();
                    }
                }));
    }

    /**
     * greenrobot EventBus delivers events by this method name and parameter type, so nothing calls
     * it directly; only the "show_feedback" message opens a dialog.
     */
    @SuppressWarnings("unused")
    public void onEvent(DialogEvent event) {
        if (event.getMessage().equals("show_feedback")) {
            final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(R.layout.dialog_promotion_feedback);
            final TextView info = (TextView) dialog.findViewById(R.id.info);
            final TextView name = (TextView) dialog.findViewById(R.id.name);
            final EditText msg = (EditText) dialog.findViewById(R.id.msg);
            Button button = (Button) dialog.findViewById(R.id.send);

            // The name field is prefilled from the "nume" preference, or empty when it is missing.
            SharedPreferences preferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
            String full_name = preferences.getString("nume", "");
            name.setText(full_name);

            // Reads promotion_info, so the feedback dialog needs a details response to have
            // arrived first.
            String info_text = context.getString(R.string.feedback_promotion) + " " + promotion_info.promotion_details.name + " ";
            // Both a missing merchant name and the literal text "null" leave out the campaign
            // part.
            if (promotion_info.promotion_details.merchant_name != null && !promotion_info.promotion_details.merchant_name.equals("null")) {
                info_text += context.getString(R.string.feedback_campaign) + " ";
                info_text += promotion_info.promotion_details.merchant_name;
            }
            info.setText(info_text);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the fragment's p_id and token fields; the dialog closes right after the
                    // request starts, before any server message comes back.
                    sendFeedback(msg.getText().toString(), identificator, name.getText().toString(), p_id, dialog);
                    dialog.dismiss();
                }
            });

            // Returning true marks every key event as handled by the dialog; Back is turned into a
            // cancel.
            dialog.setOnKeyListener(new Dialog.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface arg0, int keyCode,
                                     KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel();
                    }
                    return true;
                }
            });

            dialog.setOnDismissListener(new Dialog.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface arg0) {

                }
            });

            dialog.setOnCancelListener(new Dialog.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {

                }
            });

            dialog.show();
        }
    }

    /**
     * Re-reads every label from the current resources, then reloads the promotion, so the screen
     * shows the active language.
     */
    @Override
    protected void refreshTexts() {
        Resources resources = getResources();

        TextView promo_end = (TextView) v.findViewById(R.id.text1);
        TextView promo_location = (TextView) v.findViewById(R.id.text2);
        TextView promo_promo = (TextView) v.findViewById(R.id.label_promo);
        TextView promo_description = (TextView) v.findViewById(R.id.label_description);

        Button get_promotion = (Button) v.findViewById(R.id.get_promotion);

        promo_end.setText(resources.getString(R.string.promotion_details_end));
        promo_location.setText(resources.getString(R.string.promotion_details_location));
        promo_promo.setText(resources.getString(R.string.campaign_details_promotions));
        promo_description.setText(resources.getString(R.string.promotion_details_camp_description));
        get_promotion.setText(resources.getString(R.string.promotion_details_get));

        if(getArguments() != null){
            // A missing "id" key yields "" and the details request is skipped.
            p_id= getArguments().getString("id", "");
        }
        if (!p_id.equals("")) {
            getPromotionDetails(identificator, lang, p_id, v);
        }
    }

    /**
     * Replaces one URLSpan with a ClickableSpan over the same range and flags, so a tap opens
     * WebActivity with the link under "url" instead of the default URL handling.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        // Start, end and flags are read before removeSpan, since a removed span reports -1 for its
        // positions.
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", span.getURL());
                PromotionDetailsFragment.this.context.startActivity(intent);
            }
        };
        // The new span is attached before the old one is removed, so the range always carries a
        // link.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Html.fromHtml returns a Spanned that cannot be changed, so it is copied into a
     * SpannableStringBuilder before its spans are swapped.
     */
    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan across the whole text; text without links yields an empty array
        // and the loop does nothing.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // Without LinkMovementMethod the TextView does not pass taps to its clickable spans.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
