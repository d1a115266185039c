/*
 * Fetches backgrounds from the web API on a new thread, then posts each response to the default
 * EventBus as a BackgroundsReceived event back on the main thread. Subscribers to that event get
 * the result, because getBackground itself returns nothing; failures are only logged.
 */
package com.brisavik.sodexocard.Helpers.BackgroundHelper;

import android.util.Log;

import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Models.WebServices.Responses.GetBackgroundsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BackgroundHelper {

    public void getBackground() {
        // The request argument is whatever Encryptor.encrypt builds from createKeys and
        // createValues. subscribeOn moves the network call off the main thread, and observeOn
        // brings the callbacks back to it.
        ServiceGenerator.getServiceGenerator().getApiService()
                .getBackground(Encryptor.encrypt(Encryptor.createKeys(), Encryptor.createValues()))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<GetBackgroundsResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is logged under the "proxy" tag and nothing is posted, so
                        // subscribers get no event.
                        Log.e("proxy", e.toString());
                    }

                    @Override
                    public void onNext(GetBackgroundsResponse getBackgroundsResponse) {
                        EventBus.getDefault().post(new BackgroundsReceived(getBackgroundsResponse));
                    }
                });
    }
}
