/*
 * Sends a rating with an optional comment, signed by Encryptor, and routes the result to the
 * listener on the main thread. The constructor starts the call. onNext keeps the reply, and
 * onCompleted then reports success when the message is "success" and an error otherwise. A failed
 * call goes to onRatingFatal instead.
 */
package com.brisavik.sodexocard.requests;

import android.content.Context;
import android.util.Log;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.BaseResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Sends the user's rating of the app with an optional comment and reports the answer to the
 * listener. The request starts from the constructor.
 */
public class RatingRequest {
    /**
     * Set in onNext and read in onCompleted, which Rx calls after it.
     */
    private BaseResponse response;

    public RatingRequest(Context context, String identificator, int rating, String comment, final OnRatingRequestListener listener) {
        String lang = LocaleHelper.getLanguage(context);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        // A null comment is left out of the signature by Encryptor, just as the request leaves
        // that parameter out. The rating is signed as its decimal text, so 4 becomes "4".
        String signature = Encryptor.encrypt(
                Encryptor.createKeys("app_version", "hash", "lang", "message", "platform", "rating"),
                Encryptor.createValues("1.6.5", identificator, lang, comment, "ANDROID", String.valueOf(rating)));
        apiService.sendRating("1.6.5", identificator, lang, comment, "ANDROID", rating, signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResponse>() {
                    @Override
                    public void onCompleted() {
                        // The listener only sees success when the message is exactly "success";
                        // any other message goes to onRatingError with the user-facing text.
                        if ("success".equals(response.getMessage())) {
                            listener.onRatingSuccess(response);
                        } else {
                            listener.onRatingError(response.getMessage(), response.getUserMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("rating", e.toString());
                        // Rx does not call onCompleted after onError, so the listener hears
                        // exactly one of the three outcomes.
                        listener.onRatingFatal();
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        response = baseResponse;
                    }
                });
    }

    /**
     * The caller implements this to hear the result; all three methods run on the main thread.
     */
    public interface OnRatingRequestListener {
        void onRatingSuccess(BaseResponse response);

        void onRatingError(String errorCode, String errorMessage);

        void onRatingFatal();
    }
}
