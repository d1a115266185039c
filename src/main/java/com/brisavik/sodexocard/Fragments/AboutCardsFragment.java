/*
 * Shows the two card types side by side, each with its own list of short info lines fetched from
 * the server in the app's current language. Choosing a card posts an AboutCardEvent on the default
 * event bus, and the receiver of that event decides what opens next. Views are bound in
 * onCreateView. BaseFragment calls refreshTexts once the activity exists, and refreshTexts sets
 * the static texts and then starts the fetch. The fetch's reply is turned into plain trimmed lines
 * per card and handed to the two adapters on the main thread.
 */
package com.brisavik.sodexocard.Fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brisavik.sodexocard.Adapters.AboutCardsAdapter;
import com.brisavik.sodexocard.EventBus.AboutCardEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.AboutCardsModel;
import com.brisavik.sodexocard.Models.Content;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Responses.PageContentResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Lets the user pick one of the two card types, each shown with its short info from
 * page_content_card; a pick posts an AboutCardEvent with the card's type.
 */
public class AboutCardsFragment extends BaseFragment {

    // bound by AboutCardsFragment_ViewBinding
    TextView selectCardTextView;
    TextView selectCardInfoTextView;
    RecyclerView gustoRecyclerView;
    RecyclerView turistRecyclerView;
    RelativeLayout gustoPassContainer;
    RelativeLayout turistPassContainter;
    TextView gustoPassTitle;
    TextView turistPassTitle;

    /**
     * Kept so onDestroyView can release the bindings made in onCreateView.
     */
    Unbinder unbinder;
    /**
     * One adapter per card list; they are created before refreshTexts runs, so the network reply
     * always finds them set.
     */
    AboutCardsAdapter gustoAdapter, turistAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_cards_fragment, container, false);
        // Binding must come before the recycler views below are touched, since the fields are null
        // until then.
        unbinder = ButterKnife.bind(this, view);

        gustoAdapter = new AboutCardsAdapter(getContext());
        // Each list gets its own layout manager, because a RecyclerView cannot share one with
        // another.
        gustoRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        gustoRecyclerView.setAdapter(gustoAdapter);
        turistAdapter = new AboutCardsAdapter(getContext());
        turistRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        turistRecyclerView.setAdapter(turistAdapter);
        return view;
    }

    void onGustoPassPressed() {
        // Only the event's type is sent; the subscriber to AboutCardEvent picks the screen to
        // show.
        EventBus.getDefault().post(new AboutCardEvent(Events.ABOUT_GUSTO));
    }

    void onTuristPassPressed() {
        EventBus.getDefault().post(new AboutCardEvent(Events.ABOUT_TURIST));
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        // Texts are read here rather than in onCreateView so they come from the resources in the
        // current language each time the screen is re-attached.
        selectCardTextView.setText(getResources().getString(R.string.info_about_cards_select));
        selectCardInfoTextView.setText(getResources().getString(R.string.info_about_cards_select_info));
        gustoPassTitle.setText(getResources().getString(R.string.info_about_cards_gusto));
        turistPassTitle.setText(getResources().getString(R.string.info_about_cards_turist));
        // The same language goes into the request, so the card info matches the labels set above.
        getCardsInfo(LocaleHelper.getLanguage(getContext()));
    }

    /**
     * As in AboutFragment the entries are read by position: 0 is the meal card, 1 the holiday
     * card. Each text is split at its line breaks; the lines after the heading are the short info
     * shown under the card's title.
     */
    private void getCardsInfo(String lang) {
        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        // The signature covers the single parameter lang, paired by position with its value.
        String request = Encryptor.encrypt(Encryptor.createKeys("lang"), Encryptor.createValues(lang));

        // The call runs on a new thread, and its reply is observed on the main thread because the
        // adapters update views.
        service.page_content_card(lang, request)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PageContentResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(PageContentResponse response) {
                        // Fewer than two entries means the two cards cannot both be filled, so the
                        // adapters keep whatever they showed before.
                        if (response.content == null || response.content.size() < 2) {
                            return;
                        }
                        ArrayList<String> gusto = lines(response.content.get(0));
                        ArrayList<String> turist = lines(response.content.get(1));
                        // The model gets each card's full lines plus the same lines without the
                        // heading; the adapters only receive the model's minimal-info lists.
                        AboutCardsModel model = new AboutCardsModel(gusto, withoutHeading(gusto), turist, withoutHeading(turist));
                        gustoAdapter.updateData(model.getGustoMinimalInfo());
                        turistAdapter.updateData(model.getTuristMinimalInfo());
                    }
                });
    }

    private ArrayList<String> lines(Content content) {
        ArrayList<String> lines = new ArrayList<>();
        // fromHtml removes the markup, so breaks in the HTML come through as newlines to split on.
        // For example, a converted text of "Title", blank, "  Item A  " yields [Title, Item A].
        for (String line : Html.fromHtml(content.text).toString().split("\n")) {
            // Blank or whitespace-only pieces are dropped and the rest are trimmed, so spacing in
            // the HTML never produces empty rows.
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private ArrayList<String> withoutHeading(ArrayList<String> lines) {
        // Math.min keeps an empty list from throwing: [] gives [], and [T, A, B] gives [A, B]. The
        // sublist is copied so the result does not depend on the source list.
        return new ArrayList<>(lines.subList(Math.min(1, lines.size()), lines.size()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super releases the bound views, so the fields must not be used after the
        // view is gone.
        unbinder.unbind();
    }
}
