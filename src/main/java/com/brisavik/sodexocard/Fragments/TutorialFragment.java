/*
 * Shows the intro screen: three buttons that post navigation events on the shared EventBus (login,
 * new account, map), a three-page ViewPager with dot indicators, and a header image. onCreateView
 * wires the views, registers the fragment on the bus and starts a background fetch. A
 * BackgroundsReceived event then loads the first returned image into the header with Glide. Button
 * labels and the pager adapter are set later in refreshTexts, which reuses the root view stored in
 * v. The bus registration is dropped in onDestroyView.
 */
package com.brisavik.sodexocard.Fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.brisavik.sodexocard.Adapters.TutorialPagerAdapter;
import com.brisavik.sodexocard.Analytics.Analytics;
import com.brisavik.sodexocard.EventBus.ChangeFragmentEvent;
import com.brisavik.sodexocard.EventBus.Events;
import com.brisavik.sodexocard.EventBus.MapFragmentEvent;
import com.brisavik.sodexocard.Helpers.BackgroundHelper.BackgroundHelper;
import com.brisavik.sodexocard.Helpers.BackgroundHelper.BackgroundsReceived;
import com.brisavik.sodexocard.Models.WebServices.Responses.GetBackgroundsResponse;
import com.brisavik.sodexocard.R;

import de.greenrobot.event.EventBus;

public class TutorialFragment extends BaseFragment {

    /**
     * Header image that receives the first downloaded background in onEvent.
     */
    ImageView ivTutorialImage;

    ViewPager view_pager;

    TutorialPagerAdapter adapter;
    /**
     * Root view kept from onCreateView; refreshTexts and the page listener look up buttons through
     * it, so both depend on onCreateView having run first.
     */
    View v;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.tutorial_fragment, container, false);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("Fragment " + TutorialFragment.class.getSimpleName()));

        ivTutorialImage = v.findViewById(R.id.brisavik_image);

        Button enter_account = v.findViewById(R.id.enter_account_button);
        enter_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics is initialised on each tap before the event is sent, and the analytics
                // event goes out before the login screen is requested.
                Analytics.initalize(getContext());
                Analytics.sendEvent(Analytics.CATEGORY_CLICK, Analytics.ACTION_CONT_NOU, Analytics.SCREEN_INTRO);
                EventBus.getDefault().post(new ChangeFragmentEvent(Events.LOGIN));
            }
        });
        Button new_account = v.findViewById(R.id.new_account_button);
        new_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new ChangeFragmentEvent(Events.NEW));

            }
        });

        Button view_map_btn=v.findViewById(R.id.view_map_btn);
        view_map_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               EventBus.getDefault().post(new MapFragmentEvent());
            }
        });
        view_pager = v.findViewById(R.id.view_pager);
        // Dots are updated in onPageScrolled rather than onPageSelected, so the green dot moves
        // while dragging; position is the leftmost visible page.
        view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {


                // The three dot buttons are looked up on every scroll callback rather than cached,
                // always through the stored root view.
                Button page0 = v.findViewById(R.id.page0);
                Button page1 = v.findViewById(R.id.page1);
                Button page2 = v.findViewById(R.id.page2);

                if (position == 0) {
                    page0.setBackgroundResource(R.mipmap.green_dot);
                    page1.setBackgroundResource(R.mipmap.white_dot);
                    page2.setBackgroundResource(R.mipmap.white_dot);
                } else {
                    if (position == 1) {
                        page0.setBackgroundResource(R.mipmap.white_dot);
                        page1.setBackgroundResource(R.mipmap.green_dot);
                        page2.setBackgroundResource(R.mipmap.white_dot);
                    } else {
                        page0.setBackgroundResource(R.mipmap.white_dot);
                        page1.setBackgroundResource(R.mipmap.white_dot);
                        page2.setBackgroundResource(R.mipmap.green_dot);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The check keeps the fragment from being registered twice when the view is recreated
        // while still registered. Registration comes before the background request, so a
        // BackgroundsReceived event posted in reply can reach onEvent.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        BackgroundHelper backgroundHelper;
        backgroundHelper = new BackgroundHelper();
        backgroundHelper.getBackground();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering together with the view keeps onEvent from touching ivTutorialImage after
        // the view is gone.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * EventBus calls this through its onEvent naming convention. Only the first background in the
     * list is used; an empty list leaves the header unchanged.
     */
    public void onEvent(BackgroundsReceived backgroundsReceived) {

        GetBackgroundsResponse getBackgroundsResponse = backgroundsReceived.response;

        if (backgroundsReceived.response.backgroundList.size() > 0) {
            String link = getBackgroundsResponse.backgroundList.get(0).path;
            try {
                // Glide is bound to this fragment's lifecycle. The loaded bitmap is wrapped in a
                // BitmapDrawable and set as the image view's background, not its content.
                Glide.with(this)
                        .load(link)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                BitmapDrawable drawable = new BitmapDrawable(resource);
                                ivTutorialImage.setBackgroundDrawable(drawable);
                            }
                        });
            } catch (Exception ex) {

            }

        }


    }

    /**
     * Sets the three button labels from the current resources and installs a fresh
     * TutorialPagerAdapter, so each call rebuilds the pager pages.
     */
    @Override
    protected void refreshTexts() {
        super.refreshTexts();
        Resources res = getResources();

        Button enter_account = v.findViewById(R.id.enter_account_button);
        Button new_account = v.findViewById(R.id.new_account_button);
        Button view_map_btn=v.findViewById(R.id.view_map_btn);

        enter_account.setText(res.getString(R.string.tutorial_login_button));
        new_account.setText(res.getString(R.string.tutorial_account_button));
        view_map_btn.setText(res.getString(R.string.menu_locations));
        adapter = new TutorialPagerAdapter(getContext());
        view_pager.setAdapter(adapter);
    }

}
