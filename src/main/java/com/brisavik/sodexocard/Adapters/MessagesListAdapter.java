/*
 * Shows a user's messages as swipeable list rows and lets each row delete its message through the
 * web API. getView binds a row and, as a side effect, records that row's message and progress view
 * in shared fields. A row's delete button calls makeAction, which sends the encrypted action
 * request; on a "success" reply it calls getUserMessages to fetch the list again. The server's
 * reply code is stored in service_message by onNext and read in onCompleted, so the completion
 * handling of both requests relies on onNext having run first. Hash errors post a LOGIN
 * ChangeFragmentEvent and call SharedPreferencesHelper.logout.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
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

import org.sufficientlysecure.htmltextview.HtmlTextView;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class MessagesListAdapter extends ArraySwipeAdapter<Message> {

    Context context;
    /**
     * Action code that the delete button passes to makeAction, which puts it in the request as the
     * action field.
     */
    public static int DELETE = 2;
    ArrayList<Message> messages;
    RelativeLayout progress;
    /**
     * Unread count from the last messages reply. It is written to preferences and decides which
     * unread event is posted.
     */
    int unread_msg_num;
    /**
     * Message of the most recently bound row. makeAction reads its id as the target of the action.
     */
    Message current_message;
    SharedPreferences sharedPreferences;
    /**
     * Reply code from the latest response. It is set in onNext and read by onCompleted in both
     * makeAction and getUserMessages, so the two requests share it.
     */
    String service_message;
    /**
     * Session token read once in the constructor, or null if no token_identificator was stored. It
     * is passed into every request object built here.
     */
    String identificator;

    public MessagesListAdapter(Context context, ArrayList<Message> messages) {
        super(context, -1, messages);
        this.context = context;
        this.messages = messages;

        // Private preferences file. getUserMessages also stores the unread count in it.
        sharedPreferences = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        identificator = sharedPreferences.getString("token_identificator", null);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // Id of the swipe layout inside each row, which the swipe library looks up to make that
        // row swipeable.
        return R.id.swipe;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so each row has its
        // own views and its own listener.
        View listItemView = inflater.inflate(R.layout.message_fragment_list_item, null);

        // Writing the shared fields here means they always point to the last row bound. The final
        // copies keep this row's values for its click listener.
        current_message = messages.get(position);
        final Message item_message = current_message;

        RelativeLayout message_container = (RelativeLayout) listItemView.findViewById(R.id.message_container);
        TextView title = (TextView) listItemView.findViewById(R.id.title);
        TextView date = (TextView) listItemView.findViewById(R.id.date);
        HtmlTextView message = (HtmlTextView) listItemView.findViewById(R.id.message_text);
        progress = (RelativeLayout) listItemView.findViewById(R.id.progress);
        final RelativeLayout item_progress = progress;
        Button delete = (Button) listItemView.findViewById(R.id.delete);

        // Keeps only the text before the first space, so a timestamp "D T" shows as "D". A
        // timestamp without spaces is shown whole.
        String new_date = current_message.timestamp.split(" ")[0];

        Spanned spanned = null;
        // API 24 and later use the flag variant of fromHtml, and older devices use the
        // one-argument form. Markup is dropped once toString turns the spanned text into plain
        // text.
        if (Build.VERSION.SDK_INT >= 24) {
            spanned = Html.fromHtml(current_message.message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(current_message.message);
        }

        String msg = spanned.toString();


        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < msg.length(); i++) {
            Log.e("Char", msg.charAt(i) + "");
            char c = msg.charAt(i);

            // drop Unicode line separators (U+2028)
            if (c != 8232) {
                builder.append(msg.charAt(i));
            }
            Log.e("Unicode", (int) c + "");
        }

        title.setText(current_message.title);
        date.setText(new_date);
        message.setText(builder.toString());

        // A read value of "0" marks the message unread and shades it gray. Any other value shows
        // white.
        if (!current_message.read.equals("0")) {
            message_container.setBackgroundColor(listItemView.getResources().getColor(R.color.white));
        } else {
            message_container.setBackgroundColor(listItemView.getResources().getColor(R.color.gray));
        }

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores this row's message and progress, because later binds may have
                // replaced current_message and progress before the click.
                current_message = item_message;
                progress = item_progress;
                makeAction(DELETE);
            }
        });

        return listItemView;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    /**
     * Swaps in the list that getView, getCount and getItem read. The list passed to the ArraySwipeAdapter
     * constructor is not changed.
     */
    public void filter(ArrayList<Message> filtered_messages) {
        this.messages = filtered_messages;
        notifyDataSetChanged();
    }

    /**
     * Sends the given action for current_message and shows progress until the reply ends.
     * Encryptor joins the keys and the values and encrypts them into one extra parameter, which is
     * sent along with the plain fields. The request runs on a new thread and the callbacks run on
     * the main thread, so they can touch views.
     */
    public void makeAction(final int action) {

        final MessageActionRequest message_action_request = new MessageActionRequest(action, identificator, current_message.id);

        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        // progress is the clicked row's view, restored by its delete button.
        progress.setVisibility(View.VISIBLE);

        String keys = Encryptor.createKeys("action", "hash",
                "m_id");

        String values = Encryptor.createValues(String.valueOf(message_action_request
                .getAction()),
                message_action_request.getHash(), message_action_request.getM_id());

        final String encrypted = Encryptor.encrypt(keys, values);


        apiService.message_action(message_action_request.getAction(),
                message_action_request.getHash(),
                message_action_request.getM_id(), encrypted)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MessageActionResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        // Only "empty_hash" and "success" act. The other listed codes and any
                        // unknown code end with the progress hidden and nothing else changed.
                        switch (service_message) {
                            case "empty_hash":
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(context);
                                break;
                            case "empty_m_id":

                                break;
                            case "wrong_status":

                                break;
                            case "m_id_not_found":

                                break;
                            case "success":
                                // Reloads the list from the server, so the deleted message goes
                                // away and the unread count is refreshed.
                                getUserMessages(identificator);

                                break;
                            default:
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parse failures only hide progress. The list stays as it was
                        // and no event is posted.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(MessageActionResponse response) {
                        service_message = response.getMessage();
                    }
                });
    }

    /**
     * Fetches the whole message list and the unread count. onNext replaces messages and
     * unread_msg_num with the reply. onCompleted then stores the count, redraws the rows and posts
     * NewMessagesEvent or NoMessagesEvent on the default EventBus.
     */
    public void getUserMessages(String identificator) {

        final UserMessagesRequest user_messages_request = new UserMessagesRequest(this.identificator);

        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();

        progress.setVisibility(View.VISIBLE);
        final EventBus eventBus = EventBus.getDefault();

        String keys = Encryptor.createKeys("hash");
        String values = Encryptor.createValues(user_messages_request.getHash());

        final String encrypted = Encryptor.encrypt(keys, values);

        apiService.user_messages(user_messages_request.getHash(), encrypted)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UserMessagesResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);
                        switch (service_message) {
                            case "empty_hash":
                            case "hash_not_found":
                                eventBus.post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(context);
                                break;
                            case "0":
                                // The inbox is empty now: with no rows and 0 unread, "success"
                                // below stores the count, redraws and hides the unread indicators.
                                messages = new ArrayList<>();
                                unread_msg_num = 0;
                            case "success":
                                // Stores the unread count under "unread_messages". commit writes
                                // it synchronously on the main thread.
                                SharedPreferences.Editor sp_editor = sharedPreferences.edit();
                                sp_editor.remove("unread_messages");
                                sp_editor.putInt("unread_messages", unread_msg_num);
                                sp_editor.commit();

                                // The qualified this is needed because, inside the Observer, plain
                                // this refers to the anonymous class.
                                MessagesListAdapter.this.notifyDataSetChanged();

                                // For example, a reply with unread_nr 3 posts NewMessagesEvent,
                                // while 0 posts NoMessagesEvent.
                                if (unread_msg_num != 0) {
                                    eventBus.post(new NewMessagesEvent());
                                } else {
                                    eventBus.post(new NoMessagesEvent());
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
                    public void onNext(UserMessagesResponse response) {
                        service_message = response.getMessage();
                        // Replaces the adapter's list reference with the reply's list. getView and
                        // getCount read it after notifyDataSetChanged in onCompleted.
                        messages = response.messages;
                        unread_msg_num = response.unread_nr;
                    }
                });
    }
}
