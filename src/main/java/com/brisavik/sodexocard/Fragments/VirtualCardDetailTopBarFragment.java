/*
 * Top bar of the virtual card detail screen, built with the same "card" argument as the detail
 * form. Back hides the keyboard and posts a BackEvent. Delete hides the keyboard and sends
 * ApiService.deleteVirtualCard with the card id, the session hash from shared preferences and a
 * signature over both. The request runs on a new thread and is observed on the main thread. There
 * the loading dialog is hidden and the outcome becomes a BackEvent, a return to login with logout,
 * or an error pop-up.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brisavik.sodexocard.EventBus.BackEvent;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.KeyboardUtils;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.VirtualCard;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VirtualCardDetailTopBarFragment extends BaseFragment {

    /**
     * Card to delete; it is set from arguments in onCreateView and read by deleteCard for its id.
     */
    VirtualCard card;

    /**
     * Stores the card under the "card" key, which onCreateView reads back.
     */
    public static VirtualCardDetailTopBarFragment newInstance(VirtualCard card) {
        VirtualCardDetailTopBarFragment virtualCardDetailTopBarFragment = new VirtualCardDetailTopBarFragment();

        Bundle args = new Bundle();
        args.putParcelable("card", card);
        virtualCardDetailTopBarFragment.setArguments(args);

        return virtualCardDetailTopBarFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.virtual_card_detail_top_bar_fragment, null);

        if (getArguments() != null) {
            card = getArguments().getParcelable("card");
        }

        Button back = (Button) view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftKeyboard(getActivity());
                EventBus.getDefault().post(new BackEvent());
            }
        });

        Button delete = (Button) view.findViewById(R.id.delete);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftKeyboard(getActivity());
                deleteCard();
            }
        });

        return view;
    }

    private void deleteCard() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Reads the same preference file and key as the detail form, so both sign with the same
        // session hash; a missing value yields null.
        String hash = sharedPreferences.getString("token_identificator", null);

        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        // The dialog is shown before the request and hidden in both onError and onNext.
        LoadingDialog.getInstance().show(getActivity());

        // Keys and values are listed in matching order for the signature, which is then sent
        // alongside the same id and hash.
        final String keys = Encryptor.createKeys("card_id", "hash");
        final String values = Encryptor.createValues(card.id, hash);
        String signature = Encryptor.encrypt(keys, values);

        apiService.deleteVirtualCard(card.id, hash, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        LoadingDialog.getInstance().hide();
                        // Unlike the save call, a failed delete request shows a generic retry
                        // pop-up.
                        ServerResponses.showPopUp(getActivity(), "", getString(R.string.error_try_again));
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        LoadingDialog.getInstance().hide();
                        String message = baseResponse.getMessage();
                        switch (message) {
                            case "success":
                                EventBus.getDefault().post(new BackEvent());
                                break;
                            // An unknown or empty hash forces a logout, as in the save call.
                            case "hash_not_found":
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            // Any other server message is treated as a failure and shows the same
                            // retry pop-up as onError.
                            default:
                                ServerResponses.showPopUp(getActivity(), "", getString(R.string.error_try_again));
                                break;
                        }
                    }
                });
    }
}
