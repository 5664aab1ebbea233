/*
 * Shows one image page of a card carousel. newInstance packs a position, a scale and a list of
 * image URLs into the fragment's arguments. onCreate reads the screen width and the URL list.
 * onCreateView sizes the image from that width, loads the URL at the given position for the
 * current language through Picasso, and applies the scale to the root layout. getWidth needs an
 * attached activity, so it must run no earlier than onCreate.
 */
package com.lorlalin.core.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.ui.picasso.transormations.RoundedCornersTransformation;
import com.lorlalin.core.utils.CarouselLinearLayout;
import com.lorlalin.core.utils.ImageUtils;

import java.util.ArrayList;
import java.util.Locale;

public class CardItemFragment extends Fragment {
    private static final String POSITION_KEY = "position";
    private static final String SCALE_KEY = "scale";
    private static final String IMAGES_KEY = "IMAGES_KEY";

    private int screenWidth;

    private ArrayList<String> cardImagesUrl;

    public static Fragment newInstance(Context context, int pos, float scale, final ArrayList<String> imagesUrl) {
        Bundle b = new Bundle();
        b.putInt(POSITION_KEY, pos);
        b.putFloat(SCALE_KEY, scale);
        b.putStringArrayList(IMAGES_KEY, imagesUrl);

        // Fragment.instantiate builds the fragment by class name and attaches the bundle as its
        // arguments, so the same values are there if the system recreates the fragment.
        return Fragment.instantiate(context, CardItemFragment.class.getName(), b);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWidth();
        if (getArguments() != null) {
            cardImagesUrl = getArguments().getStringArrayList(IMAGES_KEY);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach the layout to, so no view is
        // produced.
        if (container == null) {
            return null;
        }
        final Context context = getContext();

        final int postion = this.getArguments().getInt(POSITION_KEY);
        final float scale = this.getArguments().getFloat(SCALE_KEY);

        // The image is 250 px narrower than the screen, with height two thirds of that width. For
        // example, a 1080 px screen gives width 830 and height (int)(553.33), which is 553.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth - 250, (int) ((screenWidth - 250) * 0.6666666666666666));

        final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_card_image, container, false);

        CarouselLinearLayout root = (CarouselLinearLayout) linearLayout.findViewById(R.id.root_container);
        ImageView imageView = (ImageView) linearLayout.findViewById(R.id.pagerImg);
        imageView.setLayoutParams(layoutParams);

        // This check runs after inflation, so a missing URL list still inflates the layout but
        // returns no view.
        if (cardImagesUrl == null) return null;
        String language = Locale.getDefault().getLanguage();
        String imageUrl;
        // Only English and French pick a language-specific image path. Any other locale, for
        // example "de", falls back to the "en" path.
        if (language.equals("en") || language.equals("fr")) {
            imageUrl = ImageUtils.getImage2XFullPath(context, cardImagesUrl.get(postion), language);
        } else {
            imageUrl = ImageUtils.getImage2XFullPath(context, cardImagesUrl.get(postion), "en");
        }
        // Picasso shows the placeholder while loading and the error drawable on failure. fit()
        // resizes the bitmap to the ImageView's laid-out bounds before the corners are rounded.
        Picasso.with(getActivity()).load(imageUrl)
               .placeholder(R.drawable.loyalty_placeholder)
               .fit()
               .error(R.drawable.loyalty_holder)
               .transform(new RoundedCornersTransformation(10, 10))
               .into(imageView);

        root.setScaleBoth(scale);

        return linearLayout;
    }

    private void getWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
    }

}
