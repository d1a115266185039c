/*
 * Backs an expandable list in which every question is a group with exactly one child row holding
 * its answer, both rendered from HTML. Links in answers are rewired: most open in WebActivity,
 * while the entries at positions 1 and 5 of the original list get a span that posts a
 * MapFragmentEvent on the default EventBus. When a stored token identifier exists, each answer row
 * shows a button that calls sendCustomEmail. That method encrypts the request fields and calls the
 * API off the main thread. Back on the main thread, it shows a popup or logs the user out
 * depending on the reply message. update swaps the displayed list, and the original list is kept
 * for the index check.
 */
package com.brisavik.sodexocard.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brisavik.sodexocard.Activities.WebActivity;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.MapFragmentEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.Location;
import com.brisavik.sodexocard.Models.Question;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.CustomEmailRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.CustomEmailResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class QuestionExpandableListAdapter extends BaseExpandableListAdapter {

    public Dialog currentDialog;
    Context context;
    Activity activity;
    ArrayList<Question> questions;
    /**
     * Keeps the list passed to the constructor, which update never replaces, so it stays the
     * reference for the position-based map-link check while questions may hold a shorter search
     * result.
     */
    ArrayList<Question> all_questions;
    LayoutInflater inflater;
    /**
     * Read once from the "shared_preferences" file when the adapter is built, so later changes
     * there are not seen; null or empty hides the send-email button in every answer row, otherwise
     * it becomes the identifier of each email request.
     */
    String identificator;
    /**
     * Reply message of the last email request, written by onNext and read by onCompleted, which
     * runs after it.
     */
    String msg;

    public QuestionExpandableListAdapter(Context context, ArrayList<Question> questions, Activity activity) {
        this.context = context;
        this.questions = questions;
        this.all_questions = questions;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        identificator = this.context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE).getString("token_identificator", null);
        this.activity = activity;
    }

    @Override
    public int getGroupCount() {
        return questions.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each question has exactly one child, its answer, so getChild returns the same Question
        // as getGroup and getChildId can stay 0.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return questions.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so a collapsed row
        // needs no reset: the icon and text colour change only when isExpanded is true.
        View view = inflater.inflate(R.layout.question_list_header_item, null);
        final String current_question = ((Question) getGroup(groupPosition)).question;
        ImageView icon = (ImageView) view.findViewById(R.id.expand_button);
        TextView question = (TextView) view.findViewById(R.id.question);
        if (isExpanded) {
            icon.setImageDrawable(view.getResources().getDrawable(R.mipmap.question_collapse));
            question.setTextColor(view.getResources().getColor(R.color.top_bar_blue));
        }
        // The question is stored as HTML, so its tags are rendered rather than shown as text.
        question.setText(Html.fromHtml(current_question));

        return view;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.question_list_content_item, null);
        final String current_answer = ((Question) getGroup(groupPosition)).answer;
        final String current_question = ((Question) getGroup(groupPosition)).question;
        TextView answer = (TextView) view.findViewById(R.id.answer);
        final RelativeLayout email = (RelativeLayout) view.findViewById(R.id.send_email);

        // The button is shown only for a non-empty identifier, the value sendCustomEmail puts into
        // its request.
        if (identificator != null && !identificator.isEmpty()) {
            email.setVisibility(View.VISIBLE);
        } else {
            email.setVisibility(View.GONE);
        }

        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides any soft keyboard bound to this window before the loading dialog appears.
                InputMethodManager inputManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                final ArrayList<Location> locations = new ArrayList<>();

                getUserEmail(identificator);

                // The answer and question strings were captured as finals for this row, so each
                // button sends its own entry.
                sendCustomEmail(current_answer, current_question);
            }
        });

        // Positions 1 and 5 of the whole list are matched by index, also while a search shows a
        // filtered list, so reordering the question list moves this map-link behaviour to other answers.
        int position = all_questions.indexOf(getGroup(groupPosition));
        if (position == 1 || position == 5) {
            // These answers contain a link that opens the map instead of a web page
            String question = " " + getHrefText(current_answer) + " ";
            answer.setText(Html.fromHtml(current_answer));
            // The search runs on the rendered text, where the tags are gone, so the index lines up
            // with the span offsets used below.
            int startIndex = answer.getText().toString().indexOf(question);
            Spannable word = new SpannableString(answer.getText());
            // The clickable range is fixed at five characters from the found index, which starts
            // at the leading space; with " map " found at index 10 the span covers [10, 15),
            // exactly " map ".
            word.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new MapFragmentEvent());
                }
            }, startIndex, startIndex + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            answer.setText(word);
            // Without LinkMovementMethod the TextView would not pass taps on to
            // ClickableSpan.onClick.
            answer.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            answer.setText(Html.fromHtml(current_answer));
            answer.setMovementMethod(LinkMovementMethod.getInstance());

            // getUrls returns the URLSpans that Html.fromHtml created for the answer's a tags.
            URLSpan[] urls = answer.getUrls();

            // Spans are swapped on an editable copy that keeps the existing spans at the same
            // offsets.
            SpannableStringBuilder builder = new SpannableStringBuilder(answer.getText());

            for (URLSpan span : urls) {
                makeLinkClickable(builder, span);
            }

            // A literal "<br>" left after the first parse means the answer held escaped markup,
            // e.g. "&lt;br&gt;" turns into "<br>"; in that case the plain string is parsed again,
            // and the WebActivity spans set above are not carried into the new text.
            if (builder.toString().contains("<br>")) {
                answer.setText(Html.fromHtml(builder.toString()));
            } else {
                answer.setText(builder);
            }


            answer.setMovementMethod(LinkMovementMethod.getInstance());
        }


        return view;
    }

    public void getUserEmail(String identificator) {
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private Spanned getText() {
        String text = "<!DOCTYPE html> <html> <head> <meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> <title>Example</title> </head>        <style type=\"text/css\">  @media (max-width: 768px){ .smWidth { width: 5%% !important;  }  .smBig {  width: 90%% !important; } .smBlock {  width: 100%% !important; display: block !important; }  }  @media (max-width: 992px){ .smWidth { width: 5%% !important; } .smBig {  width: 90%% !important; } }       </style>  <body style=\"margin:0; background-color:#fff;\"><table style=\"margin:0 auto; color:#fffff;\" width=\"100%%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\"> <tr> <td> <table style=\"margin:0 auto; color:#fffff; background-color:#f0f0f0;padding-top:10px;\" width=\"100%%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\">        <tr> <td width=\"10%%\" class=\"smWidth\"></td> <td width=\"80%%\" class=\"smBig\"> <img src=\"http://assets.example/mailLogo.png\" alt=\"\">     </td> <td width=\"10%%\" class=\"smWidth\"></td>  </tr>  </table> </td>      </tr> <tr> <td width=\"60\" class=\"smBlock\" style=\"padding-right:10px;\"> <h2 style=\"font-family:Arial;color:#2d2e87;font-size:18px;font-weight:bold;\">body</h2> <p style=\"font-family:Arial;color:#000;font-size:14px;font-weight:400;\"></p></a> <br/> <h3 style=\"font-family:Arial;color:#707070;font-size:12px;font-weight:400;clear:both;\"></h3> </td>" +
                "<tr> <td> <table style=\"margin:0 auto; color:#fffff; background-color:#fff; padding:30px 0;\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\"> <tr><td width=\"10%\" class=\"smWidth\"></td> <td width=\"80%\" class=\"smBig\"> <table style=\"margin:0 auto; color:#fffff; background-color:#fff;\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\"> <td width=\"40%\" class=\"smBlock\" style=\"text-align:center;\"> <img src=\"http://assets.example/gusty-email.png\" alt=\"\" width=\"192\" height=\"163\"> </td> </tr> <tr> <td> <h5 style=\"font-family:Arial;color:#707070;font-size:12px;font-weight:400;\">Te rugam sa adaugi adresa noastra de e-mail: <a href=\"mailto:no-reply@mail.example\">no-reply@mail.example</a> in lista ta de contacte, pentru ca informatiile importante legate de cardul tau de masa Example Card sa ajunga la casuta de adrese a e-mailului tau.</h5> </td> </tr> </table> </td> <td width=\"10%\" class=\"smWidth\"></td>  </tr> </table> </td> </tr> <tr>      <td>  <table style=\"margin:0 auto; color:#fffff; background-color:#2d2e87;padding:10px 0;\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\">  <tr> <td width=\"10%\" class=\"smWidth\"></td> <td width=\"80%\" class=\"smBig\"> <div class=\"nav\">        <a href=\"{{base_url}}contact\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Contact </a><a href=\"{{base_url}}despre-card\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Despre card</a> <!-- <a href=\"{{base_url}}\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Confidentialitatea datelor</a> -->" +
                "        <a href=\"{{base_url}}uploads/pdf/Termeni-conditii-example.pdf\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Termeni si conditii</a> <!-- <a href=\"http://anpc.ro/\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">ANPC</a> -->   </div>   <!-- <p style=\"font-family:Arial;font-size:12px;color:#fff;\">Acest email a fost trimis automat de catre site-ul <a href=\"http://company.example\" style=\"font-family:Arial;font-size:12px;color:#fff;\">company.example</a></p> -->   <p style=\"font-size:12px;color:#9191d5;margin-top:10px;\">Example Company SRL, Nr. inregistrare la Reg. Comertului: J 00/0000/0000,  Cod unic de inregistrare: RO 00000000</p> </td> <td width=\"10%\" class=\"smWidth\"></td> </tr>     </table> </td>  </tr>  </table>  </body> </html>";
        return Html.fromHtml(text);
    }

    private String getHrefText(String answer) {
        return answer.substring(answer.indexOf("\">") + 2, answer.lastIndexOf("</a"));
    }

    /**
     * Copies the range and flags of a URLSpan onto a ClickableSpan that opens the address in
     * WebActivity under the "url" extra. It then removes the URLSpan so LinkMovementMethod cannot
     * pick it and open the link outside the app.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("url", span.getURL());
                context.startActivity(intent);
            }

        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    /**
     * Only the displayed list changes; all_questions keeps the constructor's list, and
     * notifyDataSetChanged makes the list view ask for groups again.
     */
    public void update(ArrayList<Question> questions) {
        this.questions = questions;
        notifyDataSetChanged();
    }


    public void reverseArraw(final int groupPosition) {
    }

    /**
     * The loading dialog is shown before the call and hidden in onCompleted or onError, whichever
     * ends the stream.
     */
    public void sendCustomEmail(final String answer, final String question) {
        final String language = LocaleHelper.getLanguage(context);
        final CustomEmailRequest request = new CustomEmailRequest(identificator, answer, question);
        final ApiService service = ServiceGenerator.getServiceGenerator().getApiService();
        LoadingDialog.getInstance().show(context);

        // The four values also sent in plain are passed through Encryptor under the names hash,
        // lang, message and subject, and the result goes as the last parameter; the key list and
        // value list must stay in the same order.
        String enc = Encryptor.encrypt(Encryptor.createKeys("hash", "lang", "message", "subject"), Encryptor.createValues(request.getHash(), language, request.getMessage(), request.getSubject()));

        // The request runs on a new thread and the callbacks on the main thread, since they touch
        // dialogs, resources and the activity.
        service.send_custom_email(request.getHash(), language, request.getMessage(), request.getSubject(), enc)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CustomEmailResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        // Only these three messages lead to an action; any other reply just closes
                        // the loading dialog.
                        switch (msg) {
                            case "success":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.success_send_custom_email));
                                break;
                            case "hash_not_found":
                            case "empty_hash":
                                // Both hash replies send the app to the login screen through the
                                // EventBus and log out through SharedPreferencesHelper with the
                                // activity passed to the constructor.
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(activity);
                                break;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only close the loading dialog; no message is shown to the user.
                        LoadingDialog.getInstance().hide();

                    }

                    @Override
                    public void onNext(CustomEmailResponse customEmailResponse) {
                        // Kept for onCompleted, which runs after the last onNext of a successful
                        // call.
                        msg = customEmailResponse.getMessage();

                    }
                });
    }

}
