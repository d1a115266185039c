/*
 * Lists promotions in a vertical RecyclerView, optionally limited to a category id passed through
 * newInstance. Loading starts from refreshTexts rather than onCreateView. It builds a signed
 * request that includes a width-height resolution for the promotion images. On a "success" status
 * it passes the newly received list to the adapter. Adapter callbacks open a details dialog or
 * send a like request.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Adapters.PromotionsAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Dialogs;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.PixelsHelper;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Promotion;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.PromotionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.PromotionsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;
import com.brisavik.sodexocard.requests.PromotionLikeRequest;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PromotionsFragment extends BaseFragment implements
        Dialogs.PromotionDialogsListener, PromotionsAdapter.PromotionDetailsListener {

    View v;
    String identificator;
    Context context;

    PromotionsAdapter adapter;
    ViewPager new_promo_pager;

    RelativeLayout progress; //loading screen

    ArrayList<Promotion> all_promotions = new ArrayList<>();
    String message;

    String c_id;

    /**
     * Stores the id under "id"; a fragment created without it keeps c_id null and requests the
     * unfiltered list.
     */
    public static PromotionsFragment newInstance (String c_id) {
        
        PromotionsFragment fragment = new PromotionsFragment();

        Bundle args = new Bundle();
        args.putString("id", c_id);
        fragment.setArguments(args);
        
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.promotions_fragment, container, false);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + PromotionsFragment.class.getSimpleName()));

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        identificator = sharedPreferences.getString("token_identificator", null);

        context = getContext();

        if (getArguments() != null) {
            // Falls back to "" when arguments exist but have no "id".
            c_id = getArguments().getString("id", "");
        }

        progress = (RelativeLayout) v.findViewById(R.id.progress);

        RecyclerView recycler_projector = (RecyclerView) v.findViewById(R.id.promotion_recycler);
        // The adapter starts with the initial empty list; adapter.update later supplies the loaded
        // promotions.
        adapter = new PromotionsAdapter(getContext(), all_promotions, this);
        recycler_projector.setHasFixedSize(true);
        recycler_projector.setAdapter(adapter);
        recycler_projector.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));


        return v;
    }

    @Override
    protected void refreshTexts() {

        super.refreshTexts();
        
        // Reloads promotions whenever texts are refreshed, e.g. after a language change. It needs
        // progress, context and v from onCreateView.
        getPromotions(c_id, identificator, v);
        
    }

    public void getPromotions(String c_id, String token, View v) {

        final PromotionsRequest request = new PromotionsRequest(c_id, token);
        final ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);

        //get language
        LocaleHelper.getLanguage(context);

        //height - 180dp
        int height = PixelsHelper.dpToPx(context, 180);

        //margin - 30dp
        int margin = PixelsHelper.dpToPx(context, 30);

        //get width of the screen
        int width = PixelsHelper.getWidthOfDisplay(context) - margin;

        // Worked example: on a 1080px-wide screen at 3 pixels per dp, width is 1080 - 90 = 990 and
        // height is 540, giving "990-540".
        String resolution = width + "-" + height;

        String poz_values;
        String poz_key;

        // Values and keys are matched by position. Without a category the "c_id" key and its value
        // are both left out, while category, county and locality are sent empty.
        if (c_id == null) {
           poz_values = Encryptor.createValues("", "", request.getHash(), "", resolution);
           poz_key = Encryptor.createKeys("category", "county", "hash", "locality", "resolution");
        } else {
           poz_values = Encryptor.createValues(request.getC_id(), "", "", request.getHash(), "", resolution);
           poz_key = Encryptor.createKeys("c_id", "category", "county", "hash", "locality", "resolution");
        }
        Observer<PromotionsResponse> promotionsObserver = new Observer<PromotionsResponse>() {
            @Override
            public void onCompleted() {
                progress.setVisibility(View.GONE);

                // "empty_hash" and "hash_not_found" log the user out. Any other status leaves the
                // list unchanged.
                switch (message) {
                    case "empty_hash":
                    case "hash_not_found":
                        // #1 Send an event to switch to the login fragment
                        // #2 Clear current user data from the app
                        EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                        SharedPreferencesHelper.logout(getActivity());
                        break;
                    case "success":

                        adapter.update(all_promotions);
                        break;
                }
            }

            @Override
            public void onError(Throwable e) {
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onNext(PromotionsResponse promotionsResponse) {

                // The field is pointed at the response's list, which onCompleted then hands to the
                // adapter.
                message = promotionsResponse.getMessage();

                all_promotions.clear();
                all_promotions = promotionsResponse.promotions;

            }
        };

        //request the promotions
        final String poz_data = Encryptor.encrypt(poz_key, poz_values);

        // Chooses the API overload with or without the c_id argument; both share the same
        // observer.
        if (request.getC_id() != null) {
            apiService.promotions(request.getC_id(), "", "", request.getHash(), "", resolution, poz_data)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(promotionsObserver);
        } else {
            apiService.promotions("", "", request.getHash(), "", resolution, poz_data)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(promotionsObserver);
        }
    }

    @Override
    public void onDetailsBtnClick(Promotion promotion) {
        // This fragment is passed as the dialog's listener for its callbacks.
        Dialogs.showPromotionDialog(context, promotion, this);
    }

    @Override
    public void onSendLikeRequest(String p_id) {

        // The request object is created and not kept; nothing here waits for or reads its result.
        new PromotionLikeRequest(context, identificator, p_id);

    }
}
