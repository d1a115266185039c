/*
 * Shows a support menu of four labels: two open other screens inside the app and two open
 * documents in an external viewer. setupViews fills the labels from string resources. It runs both
 * at creation and in refreshTexts, so the labels follow a language change. The about and contact
 * labels swap both the content container and the top-bar container in one transaction.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brisavik.sodexocard.R;

public class SupportFragment extends BaseFragment {

    /**
     * These are kept as fields so that setupViews can relabel them from refreshTexts.
     */
    TextView terms, about, contact, privacy;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.support_fragment, container, false);
        about = (TextView) view.findViewById(R.id.tv_about_cards);
        terms = (TextView) view.findViewById(R.id.tv_terms);
        privacy = (TextView) view.findViewById(R.id.tv_privacy);
        contact = (TextView) view.findViewById(R.id.tv_contact);

        setupViews();

        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new WebViewFragment(), new AboutTopBarFragment());
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new ContactFragment(), new ContactTopBarFragment());
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPdfUrl("https://portal.example/uploads/pdf/Termeni-si-conditii.pdf");
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPdfUrl("https://portal.example/uploads/pdf/Politica-de-confidentialitate.pdf");
            }
        });

        return view;
    }

    private void setupViews() {
        terms.setText(getResources().getString(R.string.menu_terms));
        about.setText(getResources().getString(R.string.menu_about));
        contact.setText(getResources().getString(R.string.menu_contact));
        privacy.setText(getResources().getString(R.string.menu_privacy));
    }

    /**
     * Replacing both containers in one back-stack entry lets Back restore this screen and its top
     * bar together. commitAllowingStateLoss avoids the exception a plain commit throws after the
     * activity state is saved, and the null check skips the transaction when the fragment has no
     * activity.
     */
    private void replaceFragment(Fragment fragment, Fragment topBarFragment) {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .replace(R.id.top_bar_fragment_container, topBarFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * The URL is handed to whatever app handles ACTION_VIEW for it; startActivity throws
     * ActivityNotFoundException when no such app is installed.
     */
    private void showPdfUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        setupViews();
    }
}
