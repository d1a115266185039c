/*
 * Supplies the pages of the large onboarding tutorial, one BigTutorialFragment per image. The
 * image list is chosen once, in the constructor, from the pref_language entry of the
 * shared_preferences store: "en" selects the English images and any other value, including the
 * "ro" default when nothing is stored, selects the Romanian set. Both sets hold nine images, so
 * the pager has nine pages; a later language change only shows up with a new adapter.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brisavik.sodexocard.Fragments.BigTutorialFragment;
import com.brisavik.sodexocard.R;

import java.util.ArrayList;
import java.util.List;

public class BigTutorialAdapter extends FragmentStatePagerAdapter {

    private List<Integer> onboardingImgIds;

    public BigTutorialAdapter(FragmentManager fm, Context context) {
        super(fm);
        onboardingImgIds = new ArrayList<Integer>();
        SharedPreferences prefManager = context.getSharedPreferences("shared_preferences", Context.MODE_PRIVATE);
        String lang = prefManager.getString("pref_language", "ro");

        // The comparison is exact and case-sensitive, so a stored "EN" falls through to the
        // Romanian images.
        if (lang.equals("en")) {
            onboardingImgIds.add(R.mipmap.android_tutorial_en_1);
            onboardingImgIds.add(R.mipmap.tutorial_card_brisavik_romania_en);
            onboardingImgIds.add(R.mipmap.tutorial_widget_en);
            onboardingImgIds.add(R.mipmap.android_tutorial_en_2);
            onboardingImgIds.add(R.mipmap.android_tutorial_en_3);
            onboardingImgIds.add(R.mipmap.android_tutorial_en_4);
            onboardingImgIds.add(R.mipmap.android_tutorial_en_5);
            onboardingImgIds.add(R.mipmap.android_tutorial_en_6);
            onboardingImgIds.add(R.mipmap.android_tutorial_en_7);
        } else {
            onboardingImgIds.add(R.mipmap.android_tutorial_1);
            onboardingImgIds.add(R.mipmap.tutorial_card_brisavik_romania);
            onboardingImgIds.add(R.mipmap.tutorial_widget_ro);
            onboardingImgIds.add(R.mipmap.android_tutorial_contul_meu_2);
            onboardingImgIds.add(R.mipmap.android_tutorial_tranzactii_filtre_3);
            onboardingImgIds.add(R.mipmap.android_tutorial_setari_4);
            onboardingImgIds.add(R.mipmap.android_tutorial_unde_platesc_5);
            onboardingImgIds.add(R.mipmap.android_tutorial_setari_login_6);
            onboardingImgIds.add(R.mipmap.android_tutorial_contact_7);
        }
    }

    @Override
    public Fragment getItem(int position) {
        // A fresh fragment is created for each requested position; as a FragmentStatePagerAdapter,
        // pages moved far off screen are destroyed and rebuilt through this call again.
        return BigTutorialFragment.newInstance(onboardingImgIds.get(position));
    }

    @Override
    public int getCount() {
        return onboardingImgIds.size();
    }
}
