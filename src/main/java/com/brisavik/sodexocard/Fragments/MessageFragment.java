/*
 * Shows the signed-in user's messages in a list, reloading them from the web service each time the
 * fragment resumes. Tapping an unread message marks it read on the server and then opens it in
 * MessageDetailsActivity. getUserMessages and makeAction share the service_message field: each
 * observer's onNext stores the server's status string, and onCompleted branches on it on the main
 * thread. A successful action triggers a reload. The unread count is kept in unread_msg_num and
 * mirrored into the "unread_messages" preference, and changes are broadcast as NewMessagesEvent or
 * NoMessagesEvent. FilterMessageListEvent from the search bar narrows the shown list by title.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Activities.MessageDetailsActivity;
import com.brisavik.sodexocard.Adapters.MessagesListAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.FilterMessageListEvent;
import com.brisavik.sodexocard.EventBus.NewMessagesEvent;
import com.brisavik.sodexocard.EventBus.NoMessagesEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.Models.Message;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.MessageActionRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.UserMessagesRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.MessageActionResponse;
import com.brisavik.sodexocard.Models.WebServices.Responses.UserMessagesResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessageFragment extends BaseFragment  {

    SharedPreferences sharedPreferences;
    ListView list;
    /**
     * Last list delivered by the server, replaced wholesale in onNext; it is also the unfiltered
     * source used when the search filter is cleared.
     */
    ArrayList<Message> messages = new ArrayList<>();
    RelativeLayout progress;
    MessagesListAdapter adapter;
    Context context;
    /**
     * Status string written by whichever observer's onNext ran last and read by that observer's
     * onCompleted.
     */
    String service_message;
    /**
     * Unread count reported by the server, decremented locally on each tap of an unread message
     * and clamped at zero.
     */
    int unread_msg_num;
    String identificator;
    /**
     * Message last tapped; makeAction reads its id, so it must be set before makeAction is called.
     */
    Message current_message;
    Boolean delete = false;

    /**
     * Action codes sent to the server as the "action" field of MessageActionRequest.
     */
    public static int MARK_AS_READ = 1;
    public static int DELETE = 2;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so reads done in the details screen show up. It relies on
        // identificator and progress having been set in onCreateView, which runs before onResume.
        getUserMessages(identificator);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView; the isRegistered check there avoids a
        // second registration when the view is rebuilt.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.message_fragment, container, false);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + MessageFragment.class.getSimpleName()));

        context = getContext();

        /* shared preferences */
        sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Null when no user token has been stored.
        identificator = sharedPreferences.getString("token_identificator", null);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        progress = (RelativeLayout) v.findViewById(R.id.progress);

        list = (ListView) v.findViewById(R.id.message_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                current_message = adapter.getItem(position);

                // The read flag is a string, and only "0" counts as unread. Only then is the
                // server call made and the counter lowered, so tapping a read message leaves the
                // count unchanged.
                if (current_message.read.equals("0")) {
                    makeAction(MARK_AS_READ);
                    unread_msg_num--;
                }

                // Guards against a count below zero, e.g. when the local count was already 0 but a
                // stale unread item was tapped.
                if (unread_msg_num < 0) unread_msg_num = 0;

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.remove("unread_messages");
                editor.putInt("unread_messages", unread_msg_num);
                editor.commit();

                // Lets the top bars switch back to the plain menu icon once nothing is unread.
                if (unread_msg_num == 0) {
                    EventBus.getDefault().post(new NoMessagesEvent());
                }

                Intent intent = new Intent(context, MessageDetailsActivity.class);
                Message msg = adapter.getItem(position);
                intent.putExtra("id", msg.id);
                intent.putExtra("title",msg.title);
                // Passes only the text before the first space of the timestamp, i.e. the date part
                // of a "date time" value.
                intent.putExtra("date", msg.timestamp.split(" ")[0]);
                intent.putExtra("text", msg.message);
                startActivity(intent);
            }

        });


        return v;
    }


    /**
     * Requests the user's messages, sending the hash both as a field and inside the encrypted post
     * data built from the matching key and value lists.
     */
    public void getUserMessages(String token) {

        final UserMessagesRequest request = new UserMessagesRequest(identificator);
        final ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);

        String hash_values = Encryptor.createValues(request.getHash());
        String hash_key = Encryptor.createKeys("hash");

        //request the current user's messages
        final String postData = Encryptor.encrypt(hash_key, hash_values);

        // The network call runs on a new thread, while callbacks are delivered on the main thread
        // so views can be touched. onNext fills the fields before onCompleted reads them.
        apiService.user_messages(request.getHash(), postData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserMessagesResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);

                        switch (service_message) {
                            case "empty_hash":
                            case "hash_not_found":
                                // #1 Send an event to switch to the login fragment
                                // #2 Clear current user data from the app
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            case "0":
                                // Status "0" means the user has no messages: the list is emptied
                                // and the stored unread count is set to 0.
                                messages = new ArrayList<>();
                                adapter = new MessagesListAdapter(context, messages);
                                list.setAdapter(adapter);
                                sharedPreferences.edit().putInt("unread_messages", 0).commit();
                                EventBus.getDefault().post(new NoMessagesEvent());
                                break;
                            case "success": {

                                //sort the messages
                                Collections.sort(messages);

                                // A new adapter is built on each load, so a later filter works on
                                // the freshly loaded list.
                                adapter = new MessagesListAdapter(context, messages);
                                list.setAdapter(adapter);

                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                editor.remove("unread_messages");
                                editor.putInt("unread_messages", unread_msg_num);
                                editor.commit();

                                // The new-messages icon is only signalled when unread messages
                                // remain; a zero count posts nothing here.
                                if (unread_msg_num != 0) {
                                    EventBus.getDefault().post(new NewMessagesEvent());
                                }
                            }
                            break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner is hidden; the list keeps whatever it showed
                        // before.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(UserMessagesResponse messagesResponse) {
                        service_message = messagesResponse.getMessage();
                        messages = messagesResponse.messages;
                        unread_msg_num = messagesResponse.unread_nr;
                    }
                });
    }


    public void makeAction(int action) {

        // Builds the request for current_message; the values list is ordered action, hash, m_id to
        // line up with the key list below.
        final MessageActionRequest request = new MessageActionRequest(action, identificator, current_message.id);
        final ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);

        String hash_values = Encryptor.createValues(String.valueOf(request.getAction()), request.getHash(), request.getM_id());
        String hash_key = Encryptor.createKeys("action", "hash", "m_id");

        //request the action on the current message
        final String postData = Encryptor.encrypt(hash_key, hash_values);

        apiService.message_action(request.getAction(), request.getHash(), request.getM_id(), postData)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageActionResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);

                        switch (service_message) {
                            case "empty_hash":
                                // #1 Send an event to switch to the login fragment
                                // #2 Clear current user data from the app
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;

                            // These statuses are ignored, so the list and counts stay as they are.
                            case "empty_m_id":
                            case "m_id_not_found":
                            case "wrong_status":
                                break;
                            case "success": {

                                // Reloading refreshes the list and replaces the locally
                                // decremented unread count with the server's figure.
                                getUserMessages(identificator);

                            }
                            break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(MessageActionResponse messagesResponse) {
                        service_message = messagesResponse.getMessage();
                    }
                });
    }

    /**
     * Filters the shown list by message title. "back" restores the full list, and a null text does
     * nothing.
     */
    public void onEvent(FilterMessageListEvent event) {

            String txt = event.getMessage();

            // Until a load has built the list there is nothing to filter.
            if (adapter == null) {
                return;
            }

            ArrayList<Message> filteredlist = new ArrayList<>();

            // Case-insensitive substring match: typing "PAY" keeps a title such as "Payment sent".
            // An empty string matches every title because contains("") is true.
            if (txt != null && !txt.equals("back")) {
                for (Message msg : messages) {

                    //contains the keyword
                    if (msg.title.toLowerCase().contains(txt.toLowerCase())) {
                        filteredlist.add(msg);
                    }

                }
                adapter.filter(filteredlist);
            } else if (txt != null && txt.equals("back")) {
                adapter.filter(messages);
            }

    }


}
