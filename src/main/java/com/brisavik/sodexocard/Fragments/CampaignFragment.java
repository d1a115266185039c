/*
 * Lists the signed-in user's campaigns. Every refreshTexts call sets the empty-state text and
 * requests the campaigns with the saved token. The reply's message and list are stored in fields
 * by onNext and used in onCompleted. On success the list is bound to the ListView, and a panel is
 * shown when it is empty. Tapping a row posts a show_campaign_details event with that campaign's
 * id. Codes for an unknown or empty token post a login event and call
 * SharedPreferencesHelper.logout.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Adapters.CampaignsListAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.PixelsHelper;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.Campaign;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserCampaignsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserCampaignsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CampaignFragment extends BaseFragment {

    View v;
    RelativeLayout rlNoCampaigns;
    /**
     * Starts empty and is replaced by the list from each reply; the click listener indexes into
     * it.
     */
    ArrayList<Campaign> campaigns = new ArrayList<>();
    /**
     * message is written by onNext and switched on in onCompleted. identificator is the saved
     * token, or null if none is stored.
     */
    String message,identificator;
    TextView tvNoCampaigns;
    Context context;
    RelativeLayout progress;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.campaign_fragment,null);

        Answers.getInstance().logContentView(new ContentViewEvent()
                .putContentName("Fragment " + CampaignFragment.class.getSimpleName()));

        SharedPreferences sp = getActivity().getSharedPreferences("shared_preferences",Context.MODE_PRIVATE);
        identificator = sp.getString("token_identificator",null);

        rlNoCampaigns = (RelativeLayout) v.findViewById(R.id.rl_no_campaigns);
        tvNoCampaigns = (TextView) v.findViewById(R.id.tv_no_campaigns);
        progress = (RelativeLayout) v.findViewById(R.id.progress);


        return v;
    }

    /**
     * The hash is the user token. rootView is where the ListView is found once the reply arrives.
     */
    public void getCampaigns(String hash, final View rootView){

        UserCampaignsRequest request = new UserCampaignsRequest(hash);
        ApiService apiService = ServiceGenerator
                .getServiceGenerator()
                .getApiService();

        progress.setVisibility(View.VISIBLE);

        int image_height = PixelsHelper.dpToPx(getActivity(),CampaignsListAdapter.IMAGE_HEIGHT);
        // The display width in pixels and the adapter's image height converted from dp, joined as
        // "width-height".
        String resolution = PixelsHelper.getWidthOfDisplay(getActivity()) + "-" + image_height;

        // Keys and values are given in the same order; the encrypted pair travels with the plain
        // hash and resolution.
        String keys = Encryptor.createKeys("hash","resolution");
        String values = Encryptor.createValues(request.getHash(),resolution);

        String encoded = Encryptor.encrypt(keys,values);

        apiService.user_campaigns(request.getHash(),resolution, encoded)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserCampaignsResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        switch (message){
                            case "success":
                                // An empty list still goes through the adapter setup below, so the
                                // ListView is emptied and the no-campaigns panel is shown above
                                // it.
                                if (campaigns.size() == 0){
                                    rlNoCampaigns.setVisibility(View.VISIBLE);
                                }else {
                                    rlNoCampaigns.setVisibility(View.GONE);
                                }

                                CampaignsListAdapter adapter = new CampaignsListAdapter(getContext(),campaigns);
                                // This local ListView shadows the campaigns field, which is why
                                // the listener names the field through CampaignFragment.this.
                                ListView campaigns = (ListView) rootView.findViewById(R.id.campaigns_list);
                                campaigns.setAdapter(adapter);

                                campaigns.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        // position indexes the field list, which is the same list
                                        // the adapter was built from at this point.
                                        EventBus.getDefault().post(new ChangeFragmentEvent("show_campaign_details", CampaignFragment.this.campaigns.get(position).id));
                                    }
                                });
                                break;

                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(UserCampaignsResponse response) {
                        message = response.getMessage();
                        campaigns = response.campaigns;

                    }
                });
    }
    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        // A new request starts on every refreshTexts call, so the list reloads each time the texts
        // are refreshed.
        getCampaigns(identificator,v);
        tvNoCampaigns.setText(R.string.campaign_none);
    }
}
