/*
 * Fires one like request for a promotion with the user's hash, the app language and fixed platform
 * and version values, signed by Encryptor. The constructor starts the call on a new thread. The
 * reply's message, or the error, only goes to the log and nobody is notified.
 */
package com.brisavik.sodexocard.requests;

import android.content.Context;
import android.util.Log;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.PullNotificationsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends one like of a promotion. The request starts from the constructor and its answer is not
 * waited for.
 */
public class PromotionLikeRequest {

    public PromotionLikeRequest(Context context, String identificator, String promotionId) {
        // The language is sent, and is also part of the signature.
        String lang = LocaleHelper.getLanguage(context);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        // Keys and values are paired by position, so both lists must keep the same order, and
        // those values must be the ones passed to the call below.
        String signature = Encryptor.encrypt(
                Encryptor.createKeys("app_version", "hash", "lang", "platform", "promotion_id"),
                Encryptor.createValues("1.6.5", identificator, lang, "ANDROID", promotionId));
        // The arguments repeat the signed values in the same order, followed by the signature
        // itself.
        apiService.sendPromotionLike("1.6.5", identificator, lang, "ANDROID", promotionId, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PullNotificationsResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is only logged; no one is notified of it.
                        Log.e("promotion_like", e.toString());
                    }

                    @Override
                    public void onNext(PullNotificationsResponse response) {
                        // Success is only logged with the server's message.
                        Log.d("promotion_like", "message: " + response.getMessage());
                    }
                });
    }
}
