/*
 * Provides a fixed three-page tutorial for a ViewPager. For each position, instantiateItem
 * inflates the same page layout and fills in that page's image, title and description. It then
 * adds the page to the container and returns the page view itself as the key. isViewFromObject and
 * destroyItem both depend on that key being the view.
 */
package com.brisavik.sodexocard.Adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brisavik.sodexocard.R;

public class TutorialPagerAdapter extends PagerAdapter {
    private static final int PAGE_NUM = 3;
    private Context context;

    public TutorialPagerAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // The pager shows exactly PAGE_NUM pages, and the switch below fills positions 0, 1 and 2.
        return PAGE_NUM;
    }

    public boolean isViewFromObject(View view, Object object) {
        // This is an identity check, which works because instantiateItem returns the page view as
        // its key.
        return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly further
        // down.
        ViewGroup page = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.tutorial_page, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.tutorial_img);
        TextView title = (TextView) page.findViewById(R.id.tutorial_title);
        TextView description = (TextView) page.findViewById(R.id.tutorial_description);
        // The scrolling movement method lets a long description scroll inside its TextView.
        description.setMovementMethod(new ScrollingMovementMethod());
        switch (position) {
            case 0:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.mipmap.card, null));
                title.setText(R.string.tutorial_page1_title);
                description.setText(R.string.tutorial_page1_description);
                break;
            case 1:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.mipmap.tut_2, null));
                title.setText(R.string.tutorial_page2_title);
                description.setText(R.string.tutorial_page2_description);
                break;
            case 2:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.mipmap.tut_3, null));
                title.setText(R.string.tutorial_page3_title);
                description.setText(R.string.tutorial_page3_description);
                break;
        }
        container.addView(page);
        return page;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so removing it undoes the addView call in
        // instantiateItem.
        container.removeView((View) object);
    }
}
