/*
 * Shows a screen built from two server lists: one becomes the rows of a RecyclerView, and the
 * other fills twenty HTML text views. The main path starts in refreshTexts, which calls
 * getContent. getContent sends both requests on the io scheduler and zips their first replies into
 * one BeneficiiSiDescopera pair. Its onNext builds the adapter, and its onCompleted attaches the
 * adapter and fills the text views from the stored content list. Loads are tracked in a
 * CompositeSubscription that refreshTexts clears and onPause unsubscribes, with getSubscription
 * swapping in a new one after that; setContent and getDescoperaContent each run one of the two
 * requests alone, sharing the same fields and progress overlay.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Adapters.DescoperaAdapter;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Content;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.PageContentResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class AboutFragment extends BaseFragment {
    /**
     * List that shows the adapter built from the card reply; null if the layout lacks the id,
     * which initializeRecyclerView tolerates.
     */
    RecyclerView recyclerViewDescopera;
    DescoperaAdapter descoperaAdapter;
    /**
     * Root view kept from onCreateView; refreshTexts passes it to getContent so the text views can
     * be looked up once the load ends.
     */
    View v;


    /**
     * Context captured in onCreateView, used for the language lookup and the error popup.
     */
    Context context;
    /**
     * Overlay made visible when a request starts and hidden again in both onCompleted and onError.
     */
    RelativeLayout progress;

    /**
     * Holds getContent's subscriptions; read it through getSubscription, which replaces it once it
     * has been unsubscribed.
     */
    CompositeSubscription subscription;
    /**
     * lang is re-read on each refresh; message keeps the text of the last setContent reply.
     */
    String lang, message;
    /**
     * List from the last getDescoperaContent reply; stays null until one arrives.
     */
    List<Content> descoperaText = null;

    /**
     * Page list read at indexes 3 to 22 when filling the text views, so it needs at least 23
     * entries; set by onNext in setContent and getContent.
     */
    ArrayList<Content> content;

    public AboutFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated against the container for layout params but not attached, since false is
        // passed; the returned view is attached by the fragment manager.
        v = inflater.inflate(R.layout.about_fragment, container, false);

        // Records one Answers content-view event each time the view is created.
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + AboutFragment.class.getSimpleName()));

        context = getContext();
        lang = LocaleHelper.getLanguage(context);


        recyclerViewDescopera = (RecyclerView)v.findViewById(R.id.recycler_view_descopera);


        progress = (RelativeLayout)v.findViewById(R.id.progress);


        // No data is loaded here; the list and texts appear only after refreshTexts starts
        // getContent.
        return v;
    }

    /**
     * Loads one page by language and page name, then on completion fills the twenty text views
     * under rootView from content entries 3 to 22. Its subscription runs on a new thread and is
     * not added to getSubscription, so clearing or unsubscribing the composite leaves it running.
     */
    public void setContent(String lang, String page, final View rootView) {
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        progress.setVisibility(View.VISIBLE);
        // Keys and values are paired by position, so both arrays must keep the same order.
        String[] keys = {"lang", "page"};
        String[] values = {lang, page};

        String params = Encryptor.createKeys(keys);

        String decryptParams = Encryptor.createValues(values);
        // The encrypted request string is sent alongside the plain lang and page arguments.
        String request = Encryptor.encrypt(params, decryptParams);

        service.page_content(lang, page, request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PageContentResponse>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext, so content already holds this reply's list; if no
                        // reply was emitted, it still holds the earlier list.
                        progress.setVisibility(View.GONE);
                        TextView tvBeneficii = (TextView)rootView.findViewById(R.id.text_beneficii);
                        TextView tv1 = (TextView)rootView.findViewById(R.id.text1);
                        TextView tv2 = (TextView)rootView.findViewById(R.id.text2);
                        TextView tv3 = (TextView)rootView.findViewById(R.id.text3);
                        TextView tv4 = (TextView)rootView.findViewById(R.id.text4);
                        TextView tv5 = (TextView)rootView.findViewById(R.id.text5);
                        TextView tv6 = (TextView)rootView.findViewById(R.id.text6);
                        TextView tv7 = (TextView)rootView.findViewById(R.id.text7);
                        TextView tv8 = (TextView)rootView.findViewById(R.id.text8);
                        TextView tv9 = (TextView)rootView.findViewById(R.id.text9);
                        TextView tv10 = (TextView)rootView.findViewById(R.id.text10);
                        TextView tv11 = (TextView)rootView.findViewById(R.id.text11);
                        TextView tv12 = (TextView)rootView.findViewById(R.id.text12);
                        TextView tvImportant = (TextView)rootView.findViewById(R.id.text_important);
                        TextView tv13 = (TextView)rootView.findViewById(R.id.text13);
                        TextView tv14 = (TextView)rootView.findViewById(R.id.text14);
                        TextView tv15 = (TextView)rootView.findViewById(R.id.text15);
                        TextView tv16 = (TextView)rootView.findViewById(R.id.text16);
                        TextView tv17 = (TextView)rootView.findViewById(R.id.text17);
                        TextView tv18 = (TextView)rootView.findViewById(R.id.text18);

                        // Entries 0 to 2 are not shown: entry 3 goes to the first view, and each
                        // following entry goes to the next view, ending with entry 22 in tv18.
                        tvBeneficii.setText(Html.fromHtml(content.get(3).text));
                        tv1.setText(Html.fromHtml(content.get(4).text));
                        tv2.setText(Html.fromHtml(content.get(5).text));
                        tv3.setText(Html.fromHtml(content.get(6).text));
                        tv4.setText(Html.fromHtml(content.get(7).text));
                        tv5.setText(Html.fromHtml(content.get(8).text));
                        tv6.setText(Html.fromHtml(content.get(9).text));
                        tv7.setText(Html.fromHtml(content.get(10).text));
                        tv8.setText(Html.fromHtml(content.get(11).text));
                        tv9.setText(Html.fromHtml(content.get(12).text));
                        tv10.setText(Html.fromHtml(content.get(13).text));
                        tv11.setText(Html.fromHtml(content.get(14).text));
                        tv12.setText(Html.fromHtml(content.get(15).text));
                        tvImportant.setText(Html.fromHtml(content.get(16).text));
                        tv13.setText(Html.fromHtml(content.get(17).text));
                        tv14.setText(Html.fromHtml(content.get(18).text));
                        tv15.setText(Html.fromHtml(content.get(19).text));
                        tv16.setText(Html.fromHtml(content.get(20).text));
                        tv17.setText(Html.fromHtml(content.get(21).text));
                        tv18.setText(Html.fromHtml(content.get(22).text));

                        // LinkMovementMethod makes the links in the rendered HTML clickable.
                        tvBeneficii.setMovementMethod(LinkMovementMethod.getInstance());
                        tv1.setMovementMethod(LinkMovementMethod.getInstance());
                        tv2.setMovementMethod(LinkMovementMethod.getInstance());
                        tv3.setMovementMethod(LinkMovementMethod.getInstance());
                        tv4.setMovementMethod(LinkMovementMethod.getInstance());
                        tv5.setMovementMethod(LinkMovementMethod.getInstance());
                        tv6.setMovementMethod(LinkMovementMethod.getInstance());
                        tv7.setMovementMethod(LinkMovementMethod.getInstance());
                        tv8.setMovementMethod(LinkMovementMethod.getInstance());
                        tv9.setMovementMethod(LinkMovementMethod.getInstance());
                        tv10.setMovementMethod(LinkMovementMethod.getInstance());
                        tv11.setMovementMethod(LinkMovementMethod.getInstance());
                        tv12.setMovementMethod(LinkMovementMethod.getInstance());
                        tvImportant.setMovementMethod(LinkMovementMethod.getInstance());
                        tv13.setMovementMethod(LinkMovementMethod.getInstance());
                        tv14.setMovementMethod(LinkMovementMethod.getInstance());
                        tv15.setMovementMethod(LinkMovementMethod.getInstance());
                        tv16.setMovementMethod(LinkMovementMethod.getInstance());
                        tv17.setMovementMethod(LinkMovementMethod.getInstance());
                        tv18.setMovementMethod(LinkMovementMethod.getInstance());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failure only hides the overlay; the views keep their previous text.
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(PageContentResponse pageContentResponse) {
                        // The reply is only stored here; the views are filled in onCompleted once
                        // the stream ends.
                        message = pageContentResponse.getMessage();
                        content = pageContentResponse.content;
                    }
                });
    }

    /**
     * Loads the card list alone and shows it in the RecyclerView; as with setContent, its
     * subscription stays outside the composite.
     */
    public void getDescoperaContent(String lang) {
        progress.setVisibility(View.VISIBLE);
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        String[] keys = {"lang"};
        String[] values = {lang};

        String params = Encryptor.createKeys(keys);

        String decryptParams = Encryptor.createValues(values);
        String request = Encryptor.encrypt(params, decryptParams);

        // The network call runs on the io scheduler, and results are delivered on the main thread,
        // where views may be touched.
        service.page_content_card(lang, request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PageContentResponse>() {
                    @Override
                    public void onCompleted() {
                        progress.setVisibility(View.GONE);

                        // Builds the adapter from descoperaText, which still holds the previous
                        // list, or null, if onNext never ran.
                        initializeAdapter(descoperaText);
                        initializeRecyclerView(descoperaAdapter);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(PageContentResponse pageContentResponse) {
                        descoperaText = pageContentResponse.content;

                    }
                });
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        // An earlier load still pending is cancelled first, so only the newest one answers.
        getSubscription().clear();
        // The language is re-read so a changed locale is used in the requested texts.
        lang = LocaleHelper.getLanguage(context);
        // The page name is fixed; the root view stored in onCreateView is where the text views are
        // found.
        getContent(lang, "despre-card", v);

    }


    @Override
    public void onPause() {
        super.onPause();
        // unsubscribe cancels pending loads and leaves the composite dead, so anything added to it
        // later would be cancelled at once; getSubscription replaces it on its next call.
        getSubscription().unsubscribe();
    }

    /**
     * Fetches the card list and the page texts in parallel and applies them together. zip waits
     * for the first reply from each source and emits one pair. If either request fails, onError
     * runs and neither result is shown.
     */
    private void getContent(String lang, String page, final View rootView) {
        progress.setVisibility(View.VISIBLE);
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        // The card request carries only the language, while the page request carries both language
        // and page name; each is encrypted separately.
        String[] keys = {"lang"};
        String[] values = {lang};


        String params = Encryptor.createKeys(keys);
        String decryptParams = Encryptor.createValues(values);
        String request = Encryptor.encrypt(params, decryptParams);

        String secondParams = Encryptor.createKeys("lang", "page");
        String secondValues = Encryptor.createValues(lang, page);
        String requestSecond = Encryptor.encrypt(secondParams, secondValues);

        Observable<PageContentResponse> cardContent = service.page_content_card(lang, request)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread());
        Observable<PageContentResponse> pageContent = service.page_content(lang, page, requestSecond)
                                                        .subscribeOn(Schedulers.io())
                                                        .observeOn(AndroidSchedulers.mainThread());

        // zip passes arguments in source order, so cardResponse is the card reply and
        // pageContentResponse the page reply; the pair stores the page list as beneficii and the
        // card list as descopera.
        Subscription sub = Observable.zip(cardContent, pageContent, new Func2<PageContentResponse, PageContentResponse, BeneficiiSiDescopera>() {
            @Override
            public BeneficiiSiDescopera call(PageContentResponse cardResponse, PageContentResponse pageContentResponse) {
                return new BeneficiiSiDescopera(pageContentResponse.content, cardResponse.content);
            }
        }).subscribe(new Observer<BeneficiiSiDescopera>() {
            @Override
            public void onCompleted() {
                // Runs only after both sources complete; by then onNext has built the adapter and
                // stored the page list.
                progress.setVisibility(View.GONE);
                initializeRecyclerView(descoperaAdapter);
                initializeTextViewsWithData(rootView);
            }

            @Override
            public void onError(Throwable e) {
                progress.setVisibility(View.GONE);
                // Shows a popup with an empty title and the retry text.
                ServerResponses.showPopUp(context, "", getString(R.string.error_try_again));
            }

            @Override
            public void onNext(BeneficiiSiDescopera beneficiiSiDescopera) {
                // The adapter is built here but attached to the list only in onCompleted.
                initializeAdapter(beneficiiSiDescopera.descopera);
                // The cast requires the page reply to hold an ArrayList.
                content = (ArrayList<Content>) beneficiiSiDescopera.beneficii;
            }
        });
        // Registered so that refreshTexts can cancel it and onPause can stop it.
        getSubscription().add(sub);
    }



    /**
     * Uses the same mapping as setContent's onCompleted: content entries 3 to 22 are rendered as
     * HTML into twenty views in order, each with clickable links. It must run after content is set
     * and while rootView holds these ids; a list shorter than 23 entries throws.
     */
    private void initializeTextViewsWithData(final View rootView) {
        TextView tvBeneficii = (TextView)rootView.findViewById(R.id.text_beneficii);
        TextView tv1 = (TextView)rootView.findViewById(R.id.text1);
        TextView tv2 = (TextView)rootView.findViewById(R.id.text2);
        TextView tv3 = (TextView)rootView.findViewById(R.id.text3);
        TextView tv4 = (TextView)rootView.findViewById(R.id.text4);
        TextView tv5 = (TextView)rootView.findViewById(R.id.text5);
        TextView tv6 = (TextView)rootView.findViewById(R.id.text6);
        TextView tv7 = (TextView)rootView.findViewById(R.id.text7);
        TextView tv8 = (TextView)rootView.findViewById(R.id.text8);
        TextView tv9 = (TextView)rootView.findViewById(R.id.text9);
        TextView tv10 = (TextView)rootView.findViewById(R.id.text10);
        TextView tv11 = (TextView)rootView.findViewById(R.id.text11);
        TextView tv12 = (TextView)rootView.findViewById(R.id.text12);
        TextView tvImportant = (TextView)rootView.findViewById(R.id.text_important);
        TextView tv13 = (TextView)rootView.findViewById(R.id.text13);
        TextView tv14 = (TextView)rootView.findViewById(R.id.text14);
        TextView tv15 = (TextView)rootView.findViewById(R.id.text15);
        TextView tv16 = (TextView)rootView.findViewById(R.id.text16);
        TextView tv17 = (TextView)rootView.findViewById(R.id.text17);
        TextView tv18 = (TextView)rootView.findViewById(R.id.text18);

        tvBeneficii.setText(Html.fromHtml(content.get(3).text));
        tv1.setText(Html.fromHtml(content.get(4).text));
        tv2.setText(Html.fromHtml(content.get(5).text));
        tv3.setText(Html.fromHtml(content.get(6).text));
        tv4.setText(Html.fromHtml(content.get(7).text));
        tv5.setText(Html.fromHtml(content.get(8).text));
        tv6.setText(Html.fromHtml(content.get(9).text));
        tv7.setText(Html.fromHtml(content.get(10).text));
        tv8.setText(Html.fromHtml(content.get(11).text));
        tv9.setText(Html.fromHtml(content.get(12).text));
        tv10.setText(Html.fromHtml(content.get(13).text));
        tv11.setText(Html.fromHtml(content.get(14).text));
        tv12.setText(Html.fromHtml(content.get(15).text));
        tvImportant.setText(Html.fromHtml(content.get(16).text));
        tv13.setText(Html.fromHtml(content.get(17).text));
        tv14.setText(Html.fromHtml(content.get(18).text));
        tv15.setText(Html.fromHtml(content.get(19).text));
        tv16.setText(Html.fromHtml(content.get(20).text));
        tv17.setText(Html.fromHtml(content.get(21).text));
        tv18.setText(Html.fromHtml(content.get(22).text));

        tvBeneficii.setMovementMethod(LinkMovementMethod.getInstance());
        tv1.setMovementMethod(LinkMovementMethod.getInstance());
        tv2.setMovementMethod(LinkMovementMethod.getInstance());
        tv3.setMovementMethod(LinkMovementMethod.getInstance());
        tv4.setMovementMethod(LinkMovementMethod.getInstance());
        tv5.setMovementMethod(LinkMovementMethod.getInstance());
        tv6.setMovementMethod(LinkMovementMethod.getInstance());
        tv7.setMovementMethod(LinkMovementMethod.getInstance());
        tv8.setMovementMethod(LinkMovementMethod.getInstance());
        tv9.setMovementMethod(LinkMovementMethod.getInstance());
        tv10.setMovementMethod(LinkMovementMethod.getInstance());
        tv11.setMovementMethod(LinkMovementMethod.getInstance());
        tv12.setMovementMethod(LinkMovementMethod.getInstance());
        tvImportant.setMovementMethod(LinkMovementMethod.getInstance());
        tv13.setMovementMethod(LinkMovementMethod.getInstance());
        tv14.setMovementMethod(LinkMovementMethod.getInstance());
        tv15.setMovementMethod(LinkMovementMethod.getInstance());
        tv16.setMovementMethod(LinkMovementMethod.getInstance());
        tv17.setMovementMethod(LinkMovementMethod.getInstance());
        tv18.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Pairs the two lists so that zip can emit them as one value.
     */
    private class BeneficiiSiDescopera {
        List<Content> beneficii, descopera;

        public BeneficiiSiDescopera(List<Content> beneficii, List<Content> descopera) {
            this.beneficii = beneficii;
            this.descopera = descopera;
        }
    }


    /**
     * Replaces the adapter field only; nothing is displayed until initializeRecyclerView attaches
     * it.
     */
    private void initializeAdapter(List<Content> messages){
        descoperaAdapter = new DescoperaAdapter(messages, getContext());
    }

    /**
     * Sets a fresh vertical LinearLayoutManager and a default animator on each call before
     * attaching the adapter; does nothing if the RecyclerView was not found.
     */
    private void initializeRecyclerView(DescoperaAdapter adapter) {
        if (recyclerViewDescopera != null) {
            recyclerViewDescopera.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerViewDescopera.setItemAnimator(new DefaultItemAnimator());
            recyclerViewDescopera.setAdapter(adapter);
        }
    }

    /**
     * Creates the composite lazily and replaces it after unsubscribe, because a dead
     * CompositeSubscription cancels whatever is added to it. For example, after onPause the next
     * getContent gets a new composite, and its load proceeds.
     */
    public CompositeSubscription getSubscription(){
        if(subscription == null || subscription.isUnsubscribed())
        {
            subscription = new CompositeSubscription();
        }
        return subscription;
    }

}
