/*
 * Loads an image URL into an ImageView through Glide, either center-cropped or fitted inside the
 * view. A null URL leaves the view unchanged, and any exception thrown while starting the load is
 * caught and ignored.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class ImageHelper {

    public static void loadImageCrop(Context context, ImageView imageView, String url){
        try {
            if(url != null) Glide.with(context).load(url).centerCrop().into(imageView);
        } catch (Exception e){
        }
    }
    public static void loadImageCenter(Context context, ImageView imageView, String url){
        try{
            if(url != null) Glide.with(context).load(url).fitCenter().into(imageView);
        } catch (Exception e){
        }
    }
}
