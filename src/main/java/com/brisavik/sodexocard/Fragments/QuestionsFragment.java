/*
 * Shows frequently asked questions in an expandable list, loaded from the server and filtered by
 * search text from the event bus. refreshTexts starts each load through getContent, which runs the
 * request on a new thread and delivers onNext and then onCompleted on the main thread. onNext
 * stores message and questions, and onCompleted builds a fresh adapter when message is "success"
 * or shows an error popup otherwise. onPause cancels a pending request by unsubscribing the shared
 * CompositeSubscription, and a new one is made before the next load.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Adapters.QuestionExpandableListAdapter;
import com.brisavik.sodexocard.EventBus.SearchQuestionsEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.ICloseKeyboard;
import com.brisavik.sodexocard.Helpers.KeyboardUtils;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Question;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.ContentFAQRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.ContactFAQResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class QuestionsFragment extends BaseFragment implements ICloseKeyboard {

    QuestionExpandableListAdapter adapter;
    /**
     * Holds the full list from the last response. Filtering always starts from it, so deleting
     * search characters widens the result again.
     */
    ArrayList<Question> questions;
    String lang;
    Context context;
    RelativeLayout progress;
    /**
     * Status text of the last response, compared against "success" when the request completes.
     */
    String message;
    View v;

    private CompositeSubscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // This local v shadows the field until it is copied there below; getContent and
        // refreshTexts reach the layout through the field.
        final View v = inflater.inflate(R.layout.questions_fragment, container, false);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment "+QuestionsFragment.class.getSimpleName()));
        this.v = v;
        context = getContext();
        progress = (RelativeLayout) v.findViewById(R.id.progress);
        // The language is read once here and reused by every later load from refreshTexts.
        lang = LocaleHelper.getLanguage(context);

        // Unregistered in onDestroyView; a second register call on an already registered
        // subscriber would throw, and that is swallowed.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e) {}

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void getContent(String language, final View v) {
        ContentFAQRequest questionsRequest = new ContentFAQRequest(language);
        ApiService apiService = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        // Key and value strings built from "lang" and the request language go through
        // Encryptor.encrypt, and the result is sent as the second request argument.
        String keys = Encryptor.createKeys("lang");
        String values = Encryptor.createValues(questionsRequest.getLang());
        // Adding the request to the composite means the unsubscribe in onPause stops its
        // callbacks, so a response arriving after the pause never touches the views.
        getSubscription().add(
                apiService.page_content_faq(questionsRequest.getLang(),
                        Encryptor.encrypt(keys, values))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<ContactFAQResponse>() {

                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);

                        if (message.equals("success")) {
                            ExpandableListView questions_list = (ExpandableListView) v.findViewById(R.id.question_list);
                            // A new adapter is built on every successful load, so a reload
                            // replaces the earlier list together with its expanded state.
                            adapter = new QuestionExpandableListAdapter(getContext(), questions, getActivity());
                            questions_list.setAdapter(adapter);
                            questions_list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    ImageView image = (ImageView) v.findViewById(R.id.expand_button);
                                    TextView text = (TextView) v.findViewById(R.id.question);
                                    // The listener runs before the default toggle, so the state
                                    // read here is the old one. A collapsed group about to open
                                    // gets the collapse icon and blue text; an open group about to
                                    // close gets the expand icon and gray text.
                                    if(!parent.isGroupExpanded(groupPosition)) {
                                        image.setImageDrawable(getResources().getDrawable(R.mipmap.question_collapse));
                                        text.setTextColor(getResources().getColor(R.color.top_bar_blue));
                                    }
                                    else {
                                        image.setImageDrawable(getResources().getDrawable(R.mipmap.question_expand));
                                        text.setTextColor(getResources().getColor(R.color.gray));
                                    }
                                    // Returning false leaves the actual expand or collapse to
                                    // ExpandableListView.
                                    return false;
                                }
                            });
                        } else {
                            ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_not_available_language));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the spinner is hidden; the current list and message stay
                        // as they were.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(final ContactFAQResponse response) {
                        message = response.getMessage();
                        questions = response.content;
                    }
                }));
    }

    /**
     * "back" restores the full list; any other text keeps questions whose text holds it, ignoring
     * case, so "" keeps all. Until a load has built the list there is nothing to filter.
     */
    public void onEvent (SearchQuestionsEvent event) {
        String message = event.message;
        if (adapter == null || questions == null) {
            return;
        }
        if (message.equals("back")) {
            adapter.update(questions);
        }
        else {
            ArrayList<Question> filteredQuestions = new ArrayList<>();
            for (Question question : questions) {
                if (question.question.toLowerCase().contains(message.toLowerCase())) {
                    filteredQuestions.add(question);
                }
            }
            adapter.update(filteredQuestions);
        }
    }

    @Override
    protected void refreshTexts() {
        // onPause sets subscription to null, so it is recreated here before the reload.
        if (subscription == null) {
            subscription = new CompositeSubscription();
        }
        super.refreshTexts();
        getContent(lang, v);
        // getContent is asynchronous, so this acts on the adapter from the previous load and
        // closes any dialog it still has open.
        if (adapter != null && adapter.currentDialog != null && adapter.currentDialog.isShowing()) {
            adapter.currentDialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        KeyboardUtils.hideSoftKeyboard(getActivity());
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        subscription = null;
    }

    /**
     * Replaces a missing or already unsubscribed composite, because an unsubscribed
     * CompositeSubscription unsubscribes anything added to it at once.
     */
    public CompositeSubscription getSubscription() {
        if(subscription == null || subscription.isUnsubscribed())
            subscription = new CompositeSubscription();
        return subscription;
    }

    @Override
    public void closeKeyboard(View v) {
        // Uses the context captured in onCreateView.
        KeyboardUtils.hideSoftKeyboardView(v, context);
    }

}
