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

/**
 * Pager for a fixed three-page tutorial; each page is inflated when the pager asks for it and
 * removed on destroy.
 */
public class TutorialPagerAdapter extends PagerAdapter {
    private static final int PAGE_NUM = 3;
    private Context context;

    public TutorialPagerAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        // Must match the cases in instantiateItem; a higher count would show pages with layout
        // defaults only.
        return PAGE_NUM;
    }

    public boolean isViewFromObject(View view, Object object) {
        // The page view itself is the key object returned by instantiateItem.
        return view == object;
    }

    public Object instantiateItem(ViewGroup viewGroup, int i) {
        // Inflated with attachToRoot false because addView below attaches it; attaching twice
        // would throw.
        ViewGroup viewGroup2 = (ViewGroup) LayoutInflater.from(this.context).inflate(R.layout.tutorial_page, viewGroup, false);
        ImageView imageView = (ImageView) viewGroup2.findViewById(R.id.tutorial_img);
        TextView textView = (TextView) viewGroup2.findViewById(R.id.tutorial_title);
        TextView textView2 = (TextView) viewGroup2.findViewById(R.id.tutorial_description);
        // Lets long descriptions scroll inside the TextView.
        textView2.setMovementMethod(new ScrollingMovementMethod());
        switch (i) {
            case 0:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.mipmap.card, null));
                textView.setText(R.string.tutorial_page1_title);
                textView2.setText(R.string.tutorial_page1_description);
                break;
            case 1:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.mipmap.tut_2, null));
                textView.setText(R.string.tutorial_page2_title);
                textView2.setText(R.string.tutorial_page2_description);
                break;
            case 2:
                imageView.setImageDrawable(ResourcesCompat.getDrawable(this.context.getResources(), R.mipmap.tut_3, null));
                textView.setText(R.string.tutorial_page3_title);
                textView2.setText(R.string.tutorial_page3_description);
                break;
        }
        viewGroup.addView(viewGroup2);
        return viewGroup2;
    }

    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        // Removes the view added in instantiateItem so pages do not pile up in the pager.
        viewGroup.removeView((View) object);
    }
}
