/*
 * Receives the answer to a message delete request. onNext stores the server's message string on
 * the activity, and onCompleted hides the loading dialog and branches on that stored value. On
 * error only the dialog is hidden. onCompleted depends on onNext having written the value first.
 */
package com.brisavik.sodexocard.Activities;

import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.Responses.MessageActionResponse;

import de.greenrobot.event.EventBus;

import rx.Observer;

class MessageDetailsActivityDeleteObserver implements Observer<MessageActionResponse> {

    final MessageDetailsActivityDeleteListener listener;

    MessageDetailsActivityDeleteObserver(MessageDetailsActivityDeleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCompleted() {
        LoadingDialog.getInstance().hide();
        // Any other message does nothing.
        // A null service_message would throw here, since a switch on a String calls hashCode.
        switch(listener.activity.service_message){
            // These three codes leave the screen as it is.
            case ServerResponses.WRONG_STATUS:
            case ServerResponses.EMPTY_M_ID:
            case ServerResponses.M_ID_NOT_FOUND:
                break;
            // An empty hash posts an event asking for the login screen and calls
            // SharedPreferencesHelper.logout with the activity.
            case ServerResponses.EMPTY_HASH:
                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                SharedPreferencesHelper.logout(listener.activity);
                break;
            // On success the activity is finished; the delete listener has already called finish,
            // so this is a second call.
            case ServerResponses.SUCCES:
                listener.activity.finish();
                break;
        }
    }

    @Override
    public void onError(Throwable e) {
        // service_message keeps whatever value it had before, and onCompleted does not follow an
        // onError.
        LoadingDialog.getInstance().hide();
    }

    @Override
    public void onNext(final MessageActionResponse messageActionResponse) {
        // If onNext never runs, onCompleted switches on the activity's earlier service_message.
        listener.activity.service_message = messageActionResponse.getMessage();
    }
}
