/*
 * Data binding adapters that load images into ImageViews with Picasso, either from a plain URL or
 * from a list of DigitalAsset entries. The asset-based adapters use only the first entry, turn it
 * into a full URL through ImageUtils, and funnel into loadImage, which shows the error drawable
 * when there is no URL. They differ in which ImageUtils path builder they use and in how an empty
 * list is handled: hiding the view, showing the error drawable, or showing a placeholder.
 */
package com.lorlalin.core.new_arch.binding;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

public class PicassoBinding {

    @BindingAdapter({"imageUrl", "error"})
    public static void loadImage(ImageView view, String url, Drawable error) {
        // A null URL skips Picasso and sets the error drawable directly; otherwise Picasso falls
        // back to the same drawable if loading fails, and the callback only logs the failure.
        if (url != null) {
            Picasso.with(view.getContext()).load(url).error(error).into(view, new Callback() {

                @Override
                public void onSuccess() {}

                @Override
                public void onError() {
                    Log.d("TAG", "onError: ");
                }
            });
        } else {
            view.setImageDrawable(error);
        }
    }

    @BindingAdapter({"imageUrlDTwo", "error"})
    public static void loadImage2X(ImageView view, List<DigitalAsset> digitalAssetList, Drawable error) {
        // A null or empty list yields a null asset, which is still passed to the D2X path builder,
        // so the resulting URL depends on ImageUtils.
        DigitalAsset digitalAsset = digitalAssetList != null && digitalAssetList.size() > 0 ? digitalAssetList.get(0) : null;
        loadImage(view, formD2XLink(view.getContext(), digitalAsset), error);
    }

    @BindingAdapter({"imageUrl", "error"})
    public static void loadImageFromDigitalAssets(ImageView view, List<DigitalAsset> digitalAssetList, Drawable error){
        // Shares the imageUrl and error attributes with loadImage but binds a List<DigitalAsset>;
        // it uses the 2X path and hides the view when the list is empty.
        loadImageFromDigitalAssets(view, digitalAssetList, error, true, true);
    }

    @BindingAdapter({"imageUrlLTwo", "error"})
    public static void loadImageFromDigitalAssetsL2X(ImageView view, List<DigitalAsset> digitalAssetList, Drawable error) {
        // Uses the L2X path and hides the view on an empty list; the overload below makes hiding
        // optional.
        loadImageFromDigitalAssets(view, digitalAssetList, error, false, true);
    }

    @BindingAdapter({"imageUrlLTwo", "error", "hideIfNoResource"})
    public static void loadImageFromDigitalAssetsL2X(ImageView view, List<DigitalAsset> digitalAssetList, Drawable error,
                                                     boolean isHideIfNoSource) {
        loadImageFromDigitalAssets(view, digitalAssetList, error, false, isHideIfNoSource);
    }

    public static void loadImageFromDigitalAssets(ImageView view, List<DigitalAsset> digitalAssetList, Drawable error,
                                                  boolean isTwoXPath, boolean isHideIfNoSource){
        if (digitalAssetList != null && digitalAssetList.size() > 0){
            Context mContext = view.getContext();
            // isTwoXPath selects getImage2XFullPath; false goes through formL2XLink.
            String imageUrl = isTwoXPath ? ImageUtils.getImage2XFullPath(mContext, digitalAssetList.get(0)) :
                    formL2XLink(mContext, digitalAssetList.get(0));
            loadImage(view, imageUrl, error);
            // The view is set VISIBLE on every bind with assets, so a view hidden by an earlier
            // empty list shows again.
            view.setVisibility(View.VISIBLE);
        }else if(isHideIfNoSource){
            view.setVisibility(View.GONE);
        }else {
            // With hiding off, the null URL makes loadImage show the error drawable.
            loadImage(view, null, error);
        }
    }

    public static String formL2XLink(Context context, DigitalAsset digitalAsset){
        return ImageUtils.getImageL2XFullPath(context, digitalAsset);
    }

    public static String formD2XLink(Context context, DigitalAsset digitalAsset){
        return ImageUtils.getImageD2XFullPath(context, digitalAsset);
    }

    @BindingAdapter({"imageUrl", "error", "placeholder"})
    public static void loadImageFromDigitalAssets(ImageView view, List<DigitalAsset> digitalAssetList,
                                                  Drawable error, Drawable placeHolder){
        // An empty name on the first asset also counts as no image, and getName() must be non-null
        // or this throws; the fallback here is the placeholder, not the error drawable.
        if (digitalAssetList != null && (digitalAssetList.size() > 0) && (!digitalAssetList.get(0).getName().isEmpty())) {
            loadImage(view,ImageUtils.getImage2XFullPath(view.getContext(), digitalAssetList.get(0)), error);
        }else {
            view.setImageDrawable(placeHolder);
        }
    }

}
