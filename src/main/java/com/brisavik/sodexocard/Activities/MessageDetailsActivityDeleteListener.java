/*
 * Deletes the shown message: builds a delete action request from the activity's identificator and
 * id, shows a loading dialog, computes a checksum over the three request fields, and calls
 * message_action on a new thread. A MessageDetailsActivityDeleteObserver receives the results on
 * the main thread. The activity is finished right after subscribing, without waiting for the
 * server.
 */
package com.brisavik.sodexocard.Activities;

import android.view.View;

import com.brisavik.sodexocard.Fragments.MessageFragment;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.MessageActionRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.MessageActionResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

class MessageDetailsActivityDeleteListener implements View.OnClickListener {
    final MessageDetailsActivity activity;

    MessageDetailsActivityDeleteListener(MessageDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // MessageFragment.DELETE selects the action; the hash and m_id sent later are read back
        // from this request's getters.
        MessageActionRequest request = new MessageActionRequest(MessageFragment.DELETE, activity.identificator, activity.id);

        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        Observable<MessageActionResponse> observable;

        LoadingDialog.getInstance().show(activity.context);
        // Keys and values are paired by position as action, hash, m_id, with the action turned
        // into a string, so both lists must keep the same order.
        String checksum = Encryptor.encrypt(Encryptor.createKeys("action", "hash", "m_id"), Encryptor.createValues(String.valueOf(request.getAction()), request.getHash(), request.getM_id()));
        observable = apiService.message_action(request.getAction(), request.getHash(), request.getM_id(), checksum);

        // subscribeOn keeps the network call off the UI thread; observeOn delivers the callbacks
        // on the main thread, where the observer hides the dialog and reads the activity's fields.
        observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MessageDetailsActivityDeleteObserver(this));

        // This runs before any observer callback, since those are queued to the main thread that
        // is still busy here, so the screen closes whatever the server answers.
        activity.finish();
    }
}
