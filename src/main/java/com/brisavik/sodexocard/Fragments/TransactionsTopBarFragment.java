/*
 * Runs the top bar of the transactions screen: it opens the drawer, toggles a search box whose
 * text is posted over EventBus, and exports the transaction list either as a PDF fetched through
 * DownloadManager or as an emailed report requested from the API. The date range and proxy that
 * both exports need arrive through onEvent(PDFEvent) and are kept in fields until a button uses
 * them. The token identifier is read from shared preferences when the view is created. Both export
 * buttons check the storage permission first; if it is missing they request it with code 0 or 1,
 * and onRequestPermissionsResult resumes the matching export.
 */
package com.brisavik.sodexocard.Fragments;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.ChangeTopBarFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.PDFEvent;
import com.brisavik.sodexocard.EventBus.SearchTransactionsListEvent;
import com.brisavik.sodexocard.Helpers.Encryptor;
import com.brisavik.sodexocard.Helpers.LoadingDialog;
import com.brisavik.sodexocard.Helpers.SharedPreferencesHelper;
import com.brisavik.sodexocard.LocaleHelper;
import com.brisavik.sodexocard.Models.ServerResponses;
import com.brisavik.sodexocard.Models.WebServices.ApiService;
import com.brisavik.sodexocard.Models.WebServices.Requests.DownloadTransactionsPDFRequest;
import com.brisavik.sodexocard.Models.WebServices.Requests.EmailTransactionsRequest;
import com.brisavik.sodexocard.Models.WebServices.Responses.EmailTransactionsResponse;
import com.brisavik.sodexocard.Models.WebServices.ServiceGenerator;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TransactionsTopBarFragment extends BaseFragment {

    /**
     * These are static, so they hold the buttons of whichever instance inflated its view last, and
     * the click listeners below reach them through these fields.
     */
    public static Button search;
    public static Button    close;
    /**
     * The inflated root is kept so refreshTexts can find the title view again after the view is
     * built.
     */
    View     v;
    Context  context;
    EditText edit;
    /**
     * Written by onNext of the email call and read by onCompleted of the same call, so it holds
     * the last server message.
     */
    String   message;
    /**
     * filter_date, begin_date, end_date and proxy are assigned only in onEvent, so they stay null
     * until the first PDFEvent arrives, and any export started before that passes nulls.
     */
    String   begin_date;
    String   end_date;
    String   proxy;
    /**
     * Read once in onCreateView and passed unchanged into both the download and the email
     * requests.
     */
    String identificator;
    String   filter_date;
    TextView text;
    /**
     * Holds the receiver created by the latest downloadTransactions call.
     */
    BroadcastReceiver receiverDownloadComplete;
    DownloadManager dm;
    Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.transactions_top_bar_fragment, container, false);

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        // Yields null when the key is absent, and that null then travels into both requests as the
        // identifier.
        identificator = sharedPreferences.getString("token_identificator", null);

        context = getContext();

        // greenrobot EventBus throws if the same subscriber registers twice, and onCreateView can
        // run again on the same instance, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        Button menu = (Button) v.findViewById(R.id.menu_button);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // getCurrentFocus() returns null when no view has focus, so every hide-keyboard
                // call in this class hides the keyboard only when some view is focused.
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                EventBus.getDefault().post(new ChangeTopBarFragmentEvent(Events.SHOW_DRAWER));
            }
        });
        // Any value other than 0, including a negative one, switches the menu button to the
        // unread-messages icon.
        if (sharedPreferences.getInt("unread_messages", 0) != 0) {
            menu.setBackgroundResource(R.mipmap.menu_icon_unread_msg);
        }

        text = (TextView) v.findViewById(R.id.text);
        edit = (EditText) v.findViewById(R.id.menu_text);
        search = (Button) v.findViewById(R.id.menu_search_button);
        close = (Button) v.findViewById(R.id.menu_x_button);

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change posts the whole current text, so typing "ab" posts "a" and then
                // "ab", not only the new character.
                EventBus.getDefault().post(new SearchTransactionsListEvent(s.toString()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.setVisibility(View.GONE);
                close.setVisibility(View.VISIBLE);

                text.setVisibility(View.GONE);
                edit.setVisibility(View.VISIBLE);
                // The field gets focus before showSoftInput, because the input method only shows a
                // keyboard for a focused view.
                edit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(edit, InputMethodManager.SHOW_IMPLICIT);

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText("") triggers onTextChanged, so an empty-string search event is posted
                // before the "back" event below.
                edit.setText("");

                close.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);

                text.setVisibility(View.VISIBLE);
                edit.setVisibility(View.GONE);
                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getActivity().getCurrentFocus() != null) {
                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // The fixed string "back" is posted after the list has already received the empty
                // query from the reset above.
                EventBus.getDefault().post(new SearchTransactionsListEvent("back"));
            }
        });


        Button download = (Button) v.findViewById(R.id.menu_download_button);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 marks the download path and code 1 the email path;
                // onRequestPermissionsResult switches on these numbers, so they must match.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
                } else {
                    // The true flag makes the completion receiver open the PDF in a viewer rather
                    // than share it.
                    downloadTransactions(filter_date, identificator, proxy, true);
                }
            }
        });

        Button email = (Button) v.findViewById(R.id.menu_email_button);
        email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String language = LocaleHelper.getLanguage(context);

                // This button checks TransactionsFragment.empty before the permission, while the
                // download button checks the permission first and leaves the empty check to
                // downloadTransactions.
                if(TransactionsFragment.empty == 1){
                    ServerResponses.showPopUp(context, "", getResources().getString(R.string.download_no_transactions));

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }else {
                    if (ContextCompat.checkSelfPermission(getActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Permission is not granted
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {

                        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (getActivity().getCurrentFocus() != null) {
                            inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                        // begin_date and end_date come from splitting filter_date in onEvent.
                        emailTransactions(begin_date, end_date, identificator, language, proxy);
                    }
                }
            }
        });

        return v;


    }

    /**
     * Builds an HTML email body and turns it into styled text with Html.fromHtml.
     */
    private Spanned emailText() {
        // This first part goes through String.format, so each literal percent sign is written as
        // "%%", and the two %s slots are filled from the email_team_name and email_message
        // strings.
        String send = String.format("<!DOCTYPE html> " +
                "<html> " +
                "<head> " +
                "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"> " +
                "<title>Acme</title> " +
                "</head> " +

                "       <style type=\"text/css\"> " +
                " @media (max-width: 768px){ .smWidth { width: 5%% !important;  } " +
                " .smBig {  width: 90%% !important; } " +
                ".smBlock {  width: 100%% !important; display: block !important; } " +
                " } " +
                " @media (max-width: 992px){ .smWidth { width: 5%% !important; } .smBig {  width: 90%% !important; } } " +
                "      </style> " +



                " <body style=\"margin:0; background-color:#fff;\"><table style=\"margin:0 auto; color:#fffff;\" width=\"100%%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\"> " +
                "<tr> " +
                "<td> " +
                "<table style=\"margin:0 auto; color:#fffff; background-color:#f0f0f0;padding-top:10px;\" width=\"100%%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\"> " +
                "       <tr> " +
                "<td width=\"10%%\" class=\"smWidth\"></td> " +
                "<td width=\"80%%\" class=\"smBig\"> " +
                "<img src=\"http://assets.example/acme/mailLogo.png\" alt=\"\"> " +
                "    </td> " +
                "<td width=\"10%%\" class=\"smWidth\"></td>  " +
                "</tr>  " +
                "</table> " +
                "</td> " +
                "     </tr> " +
                "<tr> " +
                "<td width=\"60\" class=\"smBlock\" style=\"padding-right:10px;\"> " +
                "<h2 style=\"font-family:Arial;color:#2d2e87;font-size:18px;font-weight:bold;\">%s</h2> " +

                "<p style=\"font-family:Arial;color:#000;font-size:14px;font-weight:400;\"></p></a> " +
                "<br/> " +
                "<h3 style=\"font-family:Arial;color:#707070;font-size:12px;font-weight:400;clear:both;\">%s2</h3> " +
                "</td>", getResources().getString(R.string.email_team_name), getResources().getString(R.string.email_message));

        // This part is appended after formatting, so its percent signs are written singly; a %s
        // placed here would stay literal.
        send += " <tr> " +
                "<td> " +
                "<table style=\"margin:0 auto; color:#fffff; background-color:#fff; padding:30px 0;\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\"> " +
                "<tr>" +
                "<td width=\"10%\" class=\"smWidth\"></td> " +
                "<td width=\"80%\" class=\"smBig\"> " +
                "<table style=\"margin:0 auto; color:#fffff; background-color:#fff;\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\"> " +
                "<td width=\"40%\" class=\"smBlock\" style=\"text-align:center;\"> " +
                "<img src=\"http://assets.example/acme/gusty-email.png\" alt=\"\" width=\"192\" height=\"163\"> " +
                "</td> " +
                "</tr> " +
                "<tr> " +
                "<td> " +
                "<h5 style=\"font-family:Arial;color:#707070;font-size:12px;font-weight:400;\">Te rugam sa adaugi adresa noastra de e-etMail: <a href=\"mailto:no-reply@card.acme.example\">no-reply@card.acme.example</a> in lista ta de contacte, pentru ca informatiile importante legate de cardul tau de masa Gusto Pass sa ajunga la casuta de adrese a e-mailului tau.</h5> " +
                "</td> " +
                "</tr> " +
                "</table> " +
                "</td> " +
                "<td width=\"10%\" class=\"smWidth\"></td>  " +
                "</tr> " +
                "</table> " +
                "</td> " +
                "</tr> " +

                "<tr> " +
                "    <td>  " +
                "<table style=\"margin:0 auto; color:#fffff; background-color:#2d2e87;padding:10px 0;\" width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"white\">  " +
                "<tr> " +
                "<td width=\"10%\" class=\"smWidth\"></td> " +
                "<td width=\"80%\" class=\"smBig\"> " +
                "<div class=\"nav\"> " +
                "       <a href=\"{{base_url}}contact\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Contact </a><a href=\"{{base_url}}despre-card\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Despre card</a> <!-- <a href=\"{{base_url}}\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Confidentialitatea datelor</a> --> " +
                "       <a href=\"{{base_url}}uploads/pdf/Termeni-conditii-acme-romania.pdf\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">Termeni si conditii</a> <!-- <a href=\"http://anpc.ro/\" style=\"color:#fff;font-size:12px;text-decoration:underline;margin-right:7px;\">ANPC</a> -->" +
                "   </div> " +
                "  <!-- <p style=\"font-family:Arial;font-size:12px;color:#fff;\">Acest email a fost trimis automat de catre site-ul <a href=\"http://acme.example\" style=\"font-family:Arial;font-size:12px;color:#fff;\">acme.example</a></p> --> " +
                "  <p style=\"font-size:12px;color:#9191d5;margin-top:10px;\">Acme Cards Ltd, Nr. inregistrare la Reg. Comertului: J 00/0000/2000,  Cod unic de inregistrare: RO 00000000</p> " +
                "</td> " +
                "<td width=\"10%\" class=\"smWidth\"></td> " +
                "</tr> " +
                "    </table> " +
                "</td>  " +
                "</tr> " +
                " </table> " +
                " </body> " +
                "</html>";


        // Html.fromHtml returns a Spanned with the markup applied, not the raw HTML string.
        return Html.fromHtml(send);
    }

    /**
     * When TransactionsFragment.empty is 1 it only shows a popup; otherwise it queues a PDF
     * download and registers a receiver that, on completion, either opens the file (close true) or
     * offers it in an email chooser (close false).
     */
    public void downloadTransactions(String date, String identificator, String proxy, Boolean close){
        if(TransactionsFragment.empty == 1){
            ServerResponses.showPopUp(context, "", getResources().getString(R.string.download_no_transactions));

            InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getActivity().getCurrentFocus() != null) {
                inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }else {
            // The request object supplies the values for both the URL and the signature, so both
            // read the same date, hash and proxy.
            DownloadTransactionsPDFRequest request = new DownloadTransactionsPDFRequest(date, identificator, proxy);

            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            // The signature is computed over the keys data, hash and proxy with their values in
            // the same order, matching the three query parameters built next.
            String signature = Encryptor.encrypt(Encryptor
                    .createKeys("data", "hash", "proxy"), Encryptor
                    .createValues(request.getDate(), request.getHash(), request.getProxy()));

            // With the period "2020-01-01_2020-01-31" and proxy "123", the URL is base_url +
            // "user_transactions_pdf?data=2020-01-01_2020-01-31&hash=" + hash +
            // "&proxy=123&signature=" + signature; the values are concatenated without encoding.
            Uri downloadUri = Uri.parse(context.getString(R.string.base_url) + "user_transactions_pdf?data=" + request.getDate() + "&hash=" + request.getHash() + "&proxy=" + request.getProxy()+ "&signature=" + signature);
            // The loading dialog shown here is hidden only by the receiver, once the broadcast for
            // this download id arrives.
            LoadingDialog.getInstance().show(context);

            DownloadManager.Request requestDownload = new DownloadManager.Request(downloadUri);
            requestDownload.setDescription("Acme Transaction Download").setTitle("Acme");
            // The file name is "raport-acme" + date + "-card-" + proxy + ".pdf". For example,
            // date "2020-01-01_2020-01-31" and proxy "123" give
            // "raport-acme2020-01-01_2020-01-31-card-123.pdf". The receiver rebuilds this same
            // path, so the two must stay in step.
            requestDownload.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "raport-acme"+ date+ "-card-" + proxy + ".pdf")
                    .setVisibleInDownloadsUi(true)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

            // enqueue returns the id of this download, which the receiver compares with each
            // completion broadcast because ACTION_DOWNLOAD_COMPLETE is sent for every finished
            // download.
            Long my_reference = dm.enqueue(requestDownload);

            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Each call stores a new receiver in this field, which then holds the newest one.
            // Each receiver unregisters itself, so downloads running at once each keep theirs.
            receiverDownloadComplete = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The default -1 is used when the broadcast has no download id; the Long from
                    // enqueue is unboxed for the comparison.
                    long ref = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if (my_reference == ref) {

                        // The path is rebuilt from date and proxy under the external Download
                        // folder, so it names the file the request wrote.
                        File file = new File(Environment.getExternalStorageDirectory() + "/Download/raport-acme" + date + "-card-" + proxy + ".pdf");

                        if (!file.isDirectory()){
                            file.mkdir();
                        }

                        // The dialog is hidden before either branch, so it also closes when
                        // opening the viewer fails.
                        LoadingDialog.getInstance().hide();
                        if(close){
                            try {
                                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                                Uri pdfURI;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    // The authority is the package name plus ".provider", and it
                                    // must match a provider declared with that authority in the
                                    // manifest, otherwise getUriForFile throws.
                                    pdfURI = FileProvider.getUriForFile(context, context.getApplicationContext()
                                            .getPackageName() + ".provider", file);
                                } else pdfURI = Uri.fromFile(file);

                                viewIntent.setDataAndType(pdfURI, "application/pdf");
                                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // Beyond the read flag on the intent, read and write access is
                                // granted to every package that can handle the intent.
                                grantAllUriPermissions(context, viewIntent, pdfURI);

                                startActivity(viewIntent);
                            } catch (Exception e) {
                                if (isAdded()) {
                                    Toast.makeText(getActivity(), getResources().getString(R.string.pdf_reader_not_found), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }else {
                            LoadingDialog.getInstance().hide();
                            File attachment = new File(Environment.getExternalStorageDirectory() + "/Download/raport-acme" + date + "-card-" + proxy + ".pdf");

                            Uri uri;
                            // This branch uses FileProvider on every API level, unlike the viewer
                            // branch above.
                            uri = FileProvider.getUriForFile(context, context.getApplicationContext()
                                            .getPackageName() + ".provider", attachment);
                            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            // Set type to "email"
                            emailIntent.setType("vnd.android.cursor.dir/email");
                            // Add the attachment by specifying a reference to our custom ContentProvider
                            // and the specific file of interest
                            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Raport Acme");

                            // The chooser lets the user pick the app that sends the attachment,
                            // with "Raport Acme" as the subject.
                            startActivity(Intent.createChooser(emailIntent, "Send email..."));
                        }

                        // The receiver unregisters only after its own download id matched, so
                        // broadcasts for other downloads leave it registered.
                        context.unregisterReceiver(this);
                    }
                }
            };

            // The receiver is registered on the fragment's context, so it stays registered after
            // the fragment's view is gone.
            context.registerReceiver(receiverDownloadComplete, filter);
        }

    }

    /**
     * Queries the activities that resolve the intent with MATCH_DEFAULT_ONLY and grants each one's
     * package read and write access to the URI; an empty result grants nothing.
     */
    private void grantAllUriPermissions(Context context, Intent intent, Uri uri) {
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }

    /**
     * The message must have the form "<begin>_<end> <proxy>". For example, "2020-01-01_2020-01-31
     * 123" sets filter_date to "2020-01-01_2020-01-31", begin_date to "2020-01-01", end_date to
     * "2020-01-31" and proxy to "123". A null message leaves all four fields unchanged.
     */
    public void onEvent(PDFEvent event) {
        if (event.getMessage() != null) {
            // This local array hides the message field, so the email response field is not touched
            // here.
            String [] message = event.getMessage().split(" ");
            filter_date = message[0];

            begin_date = filter_date.split("_")[0];
            end_date = filter_date.split("_")[1];

            proxy = message[1];
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A code other than 0 or 1 matches no case, and nothing happens.
        switch (requestCode) {
            // download request
            case 0: {
                // The result arrays are empty when the permission request is interrupted, so the
                // length check routes that case to the denied branch.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    // Resumes with the field values current at this moment, which may differ from
                    // those when the button was pressed if a PDFEvent arrived in between.
                    downloadTransactions(filter_date, identificator, proxy, true);

                    // Dismissed only when the field was set; a null dialog is skipped.
                    if(dialog != null){
                        dialog.dismiss();
                    }

                } else {
                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_no_permission_granted));
                }
                // Each case returns so it cannot fall through into the next one.
                return;
            }
            // email request
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    String language = LocaleHelper.getLanguage(context);
                    // The language is read again here, because the value read in the click
                    // listener was not kept.
                    emailTransactions(begin_date, end_date, identificator, language, proxy);

                    if(dialog != null){
                        dialog.dismiss();
                    }

                } else {

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (getActivity().getCurrentFocus() != null) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }

                    ServerResponses.showPopUp(context, "", getResources().getString(R.string.error_no_permission_granted));
                }
                return;
            }
        }
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();

        // Looks the title up again from the saved root and reloads menu_transactions from the
        // current resources after the base class refreshes.
        TextView t = (TextView) v.findViewById(R.id.text);
        t.setText(getResources().getString(R.string.menu_transactions));
    }

    /**
     * Sends the email request on a new thread and handles the reply on the main thread. onNext
     * stores the server message, onCompleted acts on it, and onError only logs and hides the
     * loading dialog, with no popup.
     */
    public void emailTransactions(String begin_date, String end_date, String identificator, String language, String proxy) {

        final EmailTransactionsRequest request = new EmailTransactionsRequest(begin_date, end_date, identificator, language, proxy);

        ApiService service = ServiceGenerator.getServiceGenerator().getApiService();

        LoadingDialog.getInstance().show(context);

        // Five keys are signed in the order begin, end, hash, lang, proxy, and the values follow
        // the same order.
        String signature = Encryptor.encrypt(Encryptor
                .createKeys("begin","end","hash","lang", "proxy"), Encryptor
                .createValues(request.getBegin(), request.getEnd(), request.getHash(), request.getLang(), request.getProxy()));

        // Work runs on Schedulers.newThread(), and the callbacks run on the Android main thread,
        // where they can touch dialogs and views.
        service.email_transactions(request.getBegin(), request.getEnd(),request.getHash(),request.getLang(), request.getProxy(), signature)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<EmailTransactionsResponse>() {
                    @Override
                    public void onCompleted() {
                        LoadingDialog.getInstance().hide();
                        // Under the Rx contract, onNext runs before onCompleted, so this switch
                        // reads the message just stored. Messages other than the five listed only
                        // close the loading dialog.
                        switch (message) {
                            case "hash_not_found":
                            case "empty_hash":
                                // The LOGIN fragment change is posted first, then the stored
                                // session is cleared through SharedPreferencesHelper.logout.
                                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
                                SharedPreferencesHelper.logout(getActivity());
                                break;
                            case "invalid_begin_date":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.error_invalid_begin_date));
                                break;
                            case "invalid_end_date":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.error_invalid_end_date));
                                break;
                            case "success":
                                ServerResponses.showPopUp(context, "", context.getResources().getString(R.string.success_email_transactions));
                                break;
                        }

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Log.e throws on a null message, and some Throwables (a network error
                        // among them) have none, so the message goes through String.valueOf.
                        Log.e(TransactionsTopBarFragment.class.getSimpleName(), String.valueOf(e.getMessage()));
                        LoadingDialog.getInstance().hide();
                    }

                    @Override
                    public void onNext(EmailTransactionsResponse response) {
                        // Only the last response's message survives if several arrive, because
                        // each one overwrites the field.
                        message = response.getMessage();
                    }
                });
    }

}
