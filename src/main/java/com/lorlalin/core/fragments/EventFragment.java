/*
 * Builds the card view for one event, either a current event or a special event, and sends the
 * user's taps to a listener taken from the host. newInstance stores at most one event in the
 * arguments, and a special event wins if both are given. onAttach resolves mListener. onCreateView
 * then reads the arguments and hands the event to fillCurrentEvent or fillSpecials. Each of those
 * inflates a layout, sizes the card from the display, loads an image or a YouTube thumbnail with
 * Picasso and attaches click handlers. Those handlers call mListener, so the fragment must be
 * attached before any tap is handled.
 */
package com.lorlalin.core.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.api.model.CurrentEvent;
import com.lorlalin.core.api.model.DigitalAsset;
import com.lorlalin.core.api.model.Price;
import com.lorlalin.core.api.model.SpecialEvent;
import com.lorlalin.core.new_arch.details.controller.ControllerInteraction;
import com.lorlalin.core.ui.picasso.transormations.RoundedCornersTransformation;
import com.lorlalin.core.utils.ImageUtils;
import com.lorlalin.core.utils.Utils;

import java.util.List;

public class EventFragment extends BaseFragment {

    /**
     * Argument keys for the parcelled event; onCreateView looks up exactly these keys, so they
     * must match those used in newInstance.
     */
    public static final String SPECIAL_EVENT = "specialEvent";
    public static final String CURRENT_EVENT = "currentEvent";
    /**
     * Set in onCreateView before either fill method runs; both use it for display sizes and image
     * paths.
     */
    private Context mCtx;
    public static final String KEY_SPECIALS = "key_specials";
    /**
     * Resolved in onAttach and used only from click handlers, which run after attachment.
     */
    private EventFragmentLister mListener;

    /**
     * Creates a fragment showing the given special event, or the current event if no special event is given.
     */
    public static EventFragment newInstance(boolean specials,
                                                   CurrentEvent currentEvent, SpecialEvent specialEvent) {
        EventFragment fragment = new EventFragment();
        Bundle args = new Bundle();

        // Always stored, even when neither event is given.
        args.putBoolean(KEY_SPECIALS, specials);
        // The else-if means only one event key is ever written, so onCreateView's preference for
        // the current event never comes into conflict.
        if (specialEvent != null) {
            args.putParcelable(SPECIAL_EVENT, specialEvent);
        } else if (currentEvent != null) {
            args.putParcelable(CURRENT_EVENT, currentEvent);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that implements ControllerInteraction supplies a separate controller as the
            // listener. Any other host must implement EventFragmentLister itself.
            if (context instanceof ControllerInteraction) {
                mListener = ((ControllerInteraction) context).getSpecialEventController();
            } else {
                mListener = (EventFragmentLister) context;
            }
        } catch (ClassCastException e) {
            // Replaces the cast failure with a message that names the host and the interface it
            // lacks.
            throw new ClassCastException(context.toString()
                    + " must implement EventFragmentLister");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the fragment was made through newInstance; without arguments the containsKey
        // calls below would throw.
        final Bundle args = getArguments();
        View view = null;
        mCtx = getContext();
        SpecialEvent mSpecialEvent = null;
        CurrentEvent mCurrentEvent = null;

        if (args.containsKey(SPECIAL_EVENT)) {
            mSpecialEvent = args.getParcelable(SPECIAL_EVENT);
        }

        if (args.containsKey(CURRENT_EVENT)) {
            mCurrentEvent = args.getParcelable(CURRENT_EVENT);
        }

        // If neither key is present, view stays null and no view is returned.
        if (mCurrentEvent != null) {
            view = fillCurrentEvent(inflater,mCurrentEvent);
        } else if (mSpecialEvent != null){
            view = fillSpecials(inflater, mSpecialEvent);
        }

        return view;
    }

    /**
     * With a digital asset, the card shows that image, or a YouTube thumbnail if the event has a
     * video id. Without one, it falls back to a text layout, and that layout shows a video frame
     * only when a video id exists. In every case, a tap on the whole card opens details.
     */
    private View fillCurrentEvent(LayoutInflater inflater, final CurrentEvent mCurrentEvent) {
        View view;
        DigitalAsset da = mCurrentEvent.getDigitalAsset();
        if (da != null) {
            view = inflater.inflate(R.layout.features_with_image, null);

            // The cast to FrameLayout.LayoutParams requires feature_main_lay to sit directly
            // inside a FrameLayout in the inflated layout.
            final RelativeLayout lay = (RelativeLayout) view.findViewById(R.id.feature_main_lay);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
            // The card is twice as wide as it is high, and the height is 18% of the display
            // height. With a display height of 1000 px, height = 180 and width = 360.
            lp.width = (int) (Utils.getDisplayHeight(mCtx) * .18) * 2;
            lp.height = (int) (Utils.getDisplayHeight(mCtx) * .18);
            lay.setLayoutParams(lp);

            ImageView image = (ImageView) view.findViewById(R.id.feature_image);
            ImageView overlay = (ImageView) view.findViewById(R.id.pictureOverlay);
            TextView name = (TextView) view.findViewById(R.id.event_name);
            TextView description = (TextView) view.findViewById(R.id.event_description);
            if (mCurrentEvent.getName() != null) {
                name.setText(mCurrentEvent.getName());
            }

            if (mCurrentEvent.getDescription() != null) {
                description.setText(mCurrentEvent.getDescription());
            }

            String ytVideoId = mCurrentEvent.getYouTubeVideoId();
            String imgUrl;
            // With no video id the asset's image is loaded. With one, the thumbnail replaces it
            // and a play overlay is shown and wired.
            if (TextUtils.isEmpty(ytVideoId)) {
                imgUrl = ImageUtils.getImageL2XFullPath(mCtx,da);
            } else {
                imgUrl = Utils.getYouTubeVideoThumbnail(ytVideoId);
                overlay.setVisibility(View.VISIBLE);
                // The event is kept as the overlay's tag so the handlers read it from the clicked
                // view rather than from a captured variable.
                overlay.setTag(mCurrentEvent);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String vId = ((CurrentEvent)v.getTag()).getYouTubeVideoId();
                        Utils.showYouTubeVideo(getActivity(),vId);
                    }
                });
                overlay.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        EventFragment.this.mListener.showDetails((CurrentEvent)v.getTag());
                        // Returning true consumes the long press, so no click follows it.
                        return true;
                    }
                });
            }

            // Shows the placeholder while loading and loyalty_holder on failure. fit() scales to
            // the ImageView's size, and the rounded-corner transform is applied after that.
            Picasso.with(getActivity())
                    .load(imgUrl)
                    .placeholder(R.drawable.loyalty_placeholder)
                    .fit()
                    .error(R.drawable.loyalty_holder)
                    .transform(new RoundedCornersTransformation(10, 10))
                    .into(image);
        } else {
            // Name and description are set here without the null checks used in the image layout.
            view = inflater.inflate(R.layout.features_without_image, null);
            View lay = view.findViewById(R.id.feature_main_lay);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
            lp.width = (int) (Utils.getDisplayHeight(mCtx) * .18) * 2;
            lp.height = (int) (Utils.getDisplayHeight(mCtx) * .18);
            lay.setLayoutParams(lp);

            TextView title = (TextView) view.findViewById(R.id.title);
            TextView message = (TextView) view.findViewById(R.id.description);
            title.setText(mCurrentEvent.getName());
            message.setText(mCurrentEvent.getDescription());

            String ytVideoId = mCurrentEvent.getYouTubeVideoId();
            // The video frame is hidden unless the event carries a YouTube id.
            if (!TextUtils.isEmpty(ytVideoId)) {
                View videoFrame = view.findViewById(R.id.video_frame);
                videoFrame.setVisibility(View.VISIBLE);
                ImageView image = (ImageView) view.findViewById(R.id.feature_image);
                ImageView overlay = (ImageView) view.findViewById(R.id.pictureOverlay);
                String imgUrl = Utils.getYouTubeVideoThumbnail(ytVideoId);
                overlay.setVisibility(View.VISIBLE);
                overlay.setTag(mCurrentEvent);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String vId = ((CurrentEvent)v.getTag()).getYouTubeVideoId();
                        Utils.showYouTubeVideo(getActivity(),vId);
                    }
                });
                overlay.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        EventFragment.this.mListener.showDetails((CurrentEvent)v.getTag());
                        return true;
                    }
                });

                Picasso.with(getActivity())
                        .load(imgUrl)
                        .placeholder(R.drawable.loyalty_placeholder)
                        .fit()
                        .error(R.drawable.loyalty_holder)
                        .transform(new RoundedCornersTransformation(10, 10))
                        .into(image);
            }

        }

        // A tap anywhere else on the card opens details for the captured event. Overlay taps are
        // handled by the overlay's own listeners.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showDetails(mCurrentEvent);
            }
        });

        return view;
    }

    /**
     * Only the first digital asset is used. A null or empty list leads to the text layout, which
     * uses the same inflated file with the image hidden.
     */
    private View fillSpecials(LayoutInflater inflater, final SpecialEvent mSpecialEvent) {
        DigitalAsset da = null;
        if (mSpecialEvent.getDigitalAssets() != null && mSpecialEvent.getDigitalAssets().size() > 0)
            da = mSpecialEvent.getDigitalAssets().get(0);
        View view;

        if (da != null) {
            view = inflater.inflate(R.layout.features_with_image_new, null);

            final View lay = view.findViewById(R.id.cardview);

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
            // The width is 76% of the display width. With 1080 px, the width is (int) 820.8 = 820,
            // and the height is (int) (820 / 2.5) = 328.
            lp.width = (int) (Utils.getDisplayWidth(mCtx) * .76);
            // 5:2 aspect ratio
            lp.height = (int) (lp.width / 2.5);

            TextView name = (TextView) view.findViewById(R.id.event_name);
            TextView description = (TextView) view.findViewById(R.id.event_description);
            if (mSpecialEvent.getName() != null) {
                name.setText(mSpecialEvent.getName());
            }
            // Minimum and maximum prices are taken from the whole list before the empty check
            // below, so Utils.getMaxPrice and getMinPrice must tolerate a null or empty list.
            List<Price> prices = mSpecialEvent.getPrices();
            Price mPriceMax = Utils.getMaxPrice(prices);
            Price mPriceMin = Utils.getMinPrice(prices);

            if (!(prices == null || prices.isEmpty())) {
                StringBuilder priceString = new StringBuilder();

                // Size labels are shown only when there are one or two prices. With three or more,
                // only amounts appear.
                boolean shouldDisplaySizes = true;
                if (!prices.isEmpty() && prices.size() > 2) {
                    shouldDisplaySizes = false;
                }

                // The minimum comes first. For two prices, "Small" at 3 and "Large" at 5, the text
                // is "Small <3 formatted> to Large <5 formatted>". A missing or empty size leaves
                // just the formatted amount.
                if (mPriceMin != null) {
                    if (shouldDisplaySizes) {
                        if(mPriceMin.getSize() != null && !mPriceMin.getSize().isEmpty()) {
                            priceString
                                    .append(mPriceMin.getSize())
                                    .append(" ")
                                    .append(Utils.formatShortPrice(mPriceMin.getAmount()));
                        } else {
                            priceString.append(Utils.formatShortPrice(mPriceMin.getAmount()));
                        }
                    } else {
                        priceString.append(Utils.formatShortPrice(mPriceMin.getAmount()));
                    }
                }
                // The range part " to max" is added only when a minimum exists and the maximum's
                // amount differs. When the minimum is missing, the maximum is shown alone.
                if (mPriceMin != null) {
                    // if max price are != then show range of prices
                    if (mPriceMax != null && mPriceMin.getAmount() != mPriceMax.getAmount()) {
                        priceString.append(" to ");
                        if (shouldDisplaySizes) {
                            if(mPriceMax.getSize() != null && !mPriceMax.getSize().isEmpty()) {
                                priceString
                                        .append(mPriceMax.getSize())
                                        .append(" ")
                                        .append(Utils.formatShortPrice(mPriceMax.getAmount()));
                            } else {
                                priceString.append(Utils.formatShortPrice(mPriceMax.getAmount()));
                            }
                        } else {
                            priceString.append(Utils.formatShortPrice(mPriceMax.getAmount()));
                        }
                    }
                } else if (mPriceMax != null) {
                    // The same size rule as for the minimum applies here, so a lone maximum reads
                    // as "<size> <amount>" or just the amount.
                    if (shouldDisplaySizes) {
                        if(mPriceMax.getSize() != null && !mPriceMax.getSize().isEmpty()) {
                            priceString.append(mPriceMax.getSize() + " " + Utils.formatShortPrice(mPriceMax.getAmount()));
                        } else {
                            priceString.append(Utils.formatShortPrice(mPriceMax.getAmount()));
                        }
                    } else {
                        priceString.append(Utils.formatShortPrice(mPriceMax.getAmount()));
                    }
                }
                if (priceString.length()>0) priceString.substring(0, priceString.length() - 1);
                description.setText(priceString.toString());
            }

            ImageView image = (ImageView) view.findViewById(R.id.feature_image);

            // The image here always comes from the digital asset. Unlike current events, a YouTube
            // id does not replace it in this layout.
            String imgUrl = ImageUtils.getImageL2XFullPath(mCtx,da);

            Picasso.with(getActivity())
                    .load(imgUrl)
                    .placeholder(R.drawable.loyalty_placeholder)
                    .fit()
                    .error(R.drawable.loyalty_holder)
                    .transform(new RoundedCornersTransformation(10, 10))
                    .into(image);
        } else {
            // In the text-only variant, the title is tinted with the brand's active colour. Price
            // text comes from Utils.getPriceFormatted instead of the builder used above.
            view = inflater.inflate(R.layout.features_with_image_new, null);
            view.findViewById(R.id.feature_image).setVisibility(View.GONE);
            final View lay = view.findViewById(R.id.cardview);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) lay.getLayoutParams();
            lp.width = (int) (Utils.getDisplayWidth(mCtx) * .76);
            // 5:2 aspect ratio
            lp.height = (int) (lp.width / 2.5);
            TextView title = (TextView) view.findViewById(R.id.event_name);
            title.setTextColor(Utils.getBrandActiveColor(getActivity()));
            TextView description = (TextView) view.findViewById(R.id.event_description);
            title.setText(mSpecialEvent.getName());

            if (mSpecialEvent.getPrices() != null && !mSpecialEvent.getPrices().isEmpty()) {
                List<Price> prices = mSpecialEvent.getPrices();
                Price mPriceMax = Utils.getMaxPrice(prices);
                Price mPriceMin = Utils.getMinPrice(prices);

                if (!(prices == null || prices.isEmpty())) {
                    description.setText(Utils.getPriceFormatted(mPriceMax, mPriceMin));
                }
            }
            String ytVideoId = mSpecialEvent.getYouTubeVideoId();
            // The thumbnail and overlay are wired the same way as for current events. The tag
            // holds the SpecialEvent, so the handlers cast to that type.
            if (!TextUtils.isEmpty(ytVideoId)) {
                View videoFrame = view.findViewById(R.id.video_frame);
                videoFrame.setVisibility(View.VISIBLE);
                ImageView image = (ImageView) view.findViewById(R.id.feature_image);
                ImageView overlay = (ImageView) view.findViewById(R.id.pictureOverlay);
                String imgUrl = Utils.getYouTubeVideoThumbnail(ytVideoId);
                overlay.setVisibility(View.VISIBLE);
                overlay.setTag(mSpecialEvent);
                overlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String vId = ((SpecialEvent)v.getTag()).getYouTubeVideoId();
                        Utils.showYouTubeVideo(getActivity(),vId);
                    }
                });
                overlay.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        EventFragment.this.mListener.showDetails((SpecialEvent)v.getTag());
                        return true;
                    }
                });

                Picasso.with(getActivity())
                        .load(imgUrl)
                        .placeholder(R.drawable.loyalty_placeholder)
                        .fit()
                        .error(R.drawable.loyalty_holder)
                        .transform(new RoundedCornersTransformation(10, 10))
                        .into(image);
            }
        }

        // The root view carries the event as its tag, and the click handler reads it back from
        // there.
        view.setTag(mSpecialEvent);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.showDetails((SpecialEvent) v.getTag());
            }
        });

        View addButton = view.findViewById(R.id.add_button);

        // INVISIBLE keeps the button's space in the layout, so cards stay the same size whether or
        // not the event is disabled.
        if (mSpecialEvent.isDisabled()) {
            addButton.setVisibility(View.INVISIBLE);
        }
        // The listener receives the tapped button view along with the event.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.addMenuItemClick(v, mSpecialEvent);
            }
        });
        return view;
    }

    /**
     * The host-side callbacks for card taps and add-button taps. The two showDetails overloads are
     * chosen by the event type in each handler.
     */
    public interface EventFragmentLister {
        void showDetails(CurrentEvent currentEvent);
        void showDetails(SpecialEvent specialEvent);
        void addMenuItemClick(View v, SpecialEvent specialEvent);
    }
}
