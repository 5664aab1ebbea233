/*
 * Turns a list of brands into tappable rows for a list view, each showing a logo loaded with
 * Picasso or, failing that, the brand name as text on a rounded background. Selection lives in two
 * places: the shared mSelectedBrands list, which clicks add to and remove from, and the logo
 * view's tag string, which each click reads to choose between selecting and deselecting. getView
 * builds every row fresh and restores its selected look by matching ids against mSelectedBrands.
 * selectCampus and deselectCampus report the current list to the listener and have the host
 * activity show or hide its select-all text, so the context must be a BrandsOperation, and for
 * selectCampus also a BaseActivity.
 */
package com.lorlalin.core.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.picasso.Picasso;
import com.lorlalin.core.R;
import com.lorlalin.core.activities.BaseActivity;
import com.lorlalin.core.activities.BrandsOperation;
import com.lorlalin.core.api.model.CompanyBrand;
import com.lorlalin.core.managers.handlers.OnCampusSelected;
import com.lorlalin.core.ui.picasso.transormations.RoundedCornersTransformation;
import com.lorlalin.core.ui.widgets.TextView;
import com.lorlalin.core.utils.ImageUtils;

import java.util.List;

public class BrandsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    /**
     * Full brand list; every position passed to the methods below indexes into it.
     */
    private volatile List<CompanyBrand> mBrands;
    /**
     * Changed in place by row clicks and replaced wholesale by selectAll; getSelectedCampuses and
     * the listener receive this same object.
     */
    private List<CompanyBrand> mSelectedBrands;
    private Context mContext;

    private DisplayImageOptions mDisplayOptions;

    private final OnCampusSelected mListener;

    /**
     * Groups one row's views for the select and deselect helpers; a row's click listener keeps its
     * own holder.
     */
    public class Holder {
        public RelativeLayout campusRoot;
        ImageView img;
        TextView text;
        public ImageView imgSelected;
    }

    public BrandsAdapter(Context context, List<CompanyBrand> Brands, List<CompanyBrand> selectedCompuses, OnCampusSelected listener) {
        super();
        mContext = context;
        mBrands = Brands;
        mSelectedBrands = selectedCompuses;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mBrands.size();
    }

    @Override
    public CompanyBrand getItem(int position) {
        return mBrands.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than brand identity.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the recycled view is ignored, so no look or tag
        // carries over from a previous row.
        Holder holder = new Holder();
        final View rowView;

        rowView = inflater.inflate(R.layout.compuses_item, null);
        holder.img = (ImageView) rowView.findViewById(R.id.brand_logo);
        holder.imgSelected = (ImageView) rowView.findViewById(R.id.brand_selected);
        holder.text = (TextView) rowView.findViewById(R.id.brand_text);
        holder.campusRoot = (RelativeLayout)rowView.findViewById(R.id.campus_item_root);

        String url = ImageUtils.getImage2XFullPath(mContext, ImageUtils.getBrandNotSelectedImagePath(mContext, mBrands.get(position).getImageLink()));

        // SRC_IN keeps the shape's alpha but replaces its colour, so an unselected row sits on a
        // plain white rounded shape.
        Drawable myIcon = mContext.getResources().getDrawable(R.drawable.brand_round_shape);
        ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        myIcon.setColorFilter(filter);
        holder.campusRoot.setBackground(myIcon);
        // When the unselected logo is flagged as failed, the name is shown in white on the
        // untinted shape instead of an image.
        if(mBrands.get(position).isdeselectedLogoFailed()){
            holder.campusRoot.setBackground(mContext.getResources().getDrawable(R.drawable.brand_round_shape));
            holder.img.setVisibility(View.GONE);
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(mBrands.get(position).getName());
            holder.text.setTextColor(Color.WHITE);
        } else {
            holder.img.setVisibility(View.VISIBLE);
            loadImage(holder.campusRoot, position, holder.img, holder.text, url, false);
        }
        // The logo's tag tracks whether the item is currently selected.
        holder.img.setTag("notselected");

        // Compares counts only: with 5 brands and 3 selected the select-all text is shown, and
        // with 5 and 5 it is hidden.
        if (mBrands.size() > mSelectedBrands.size()) {
            ((BrandsOperation) mContext).showSelectAllText();
        } else {
            ((BrandsOperation) mContext).hideSelectAllText();
        }

        // Rows are matched by id, so a selected brand held as a different object still restores
        // the selected look; selectCampus also notifies the listener for each such row.
        if (mSelectedBrands != null && !mSelectedBrands.isEmpty()) {
            for (CompanyBrand campus : mSelectedBrands) {
                if (campus.getId() == mBrands.get(position).getId()) {
                    selectCampus(holder, position);
                    break;
                }
            }
        }

        if(mBrands.get(position) != null){
            if(!mBrands.get(position).isEnabled()){
                // Disabled brands are drawn at 30% opacity, and selectCampus and deselectCampus
                // return before changing their look.
                rowView.setAlpha(0.3f);
            }
        }


        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag set in getView, selectCampus or deselectCampus decides the branch;
                // removal goes through List.remove, which matches by equals rather than by id.
                if (holder.img.getTag().toString().equals("selected")) {
                    mSelectedBrands.remove(mBrands.get(position));
                    deselectCampus(holder, position);
                } else if (holder.img.getTag().toString().equals("notselected")) {
                    CompanyBrand campus = mBrands.get(position);
                    mSelectedBrands.add(campus);
                    selectCampus(holder, position);
                }
            }
        });

        changePadding(holder);
        return rowView;
    }

    /**
     * Empty hook, called after a row is built and after each selection.
     */
    private void changePadding(BrandsAdapter.Holder holder) {
    }

    private void selectCampus(Holder viewHolder, int position) {
        if(!mBrands.get(position).isEnabled()){
            return;
        }
        // For the app named tap2eat (any case) the background is reset to the plain shape;
        // otherwise it is tinted with the brand's accent colour when one is set.
        if( ((BaseActivity) mContext).getTacitApp().getName().toLowerCase().equalsIgnoreCase("tap2eat")){
            viewHolder.campusRoot.setBackground(mContext.getResources().getDrawable(R.drawable.brand_round_shape));
        }
        else {
            if(!TextUtils.isEmpty(mBrands.get(position).getAccentColor())) {
                viewHolder.campusRoot.getBackground().setColorFilter(new PorterDuffColorFilter(Color.parseColor(mBrands.get(position).getAccentColor()), PorterDuff.Mode.SRC_IN));
            }
        }

        String url = ImageUtils.getImage2XFullPath(mContext, ImageUtils.getBrandSelectedImagePath(mBrands.get(position).getImageLink()));
        if(mBrands.get(position).isLogoFailed()){
            viewHolder.campusRoot.setBackground(mContext.getResources().getDrawable(R.drawable.brand_round_shape));
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setText(mBrands.get(position).getName());
            viewHolder.text.setTextColor(Color.WHITE);
        } else {
            viewHolder.img.setVisibility(View.VISIBLE);
            viewHolder.campusRoot.setBackground(mContext.getResources().getDrawable(R.drawable.brand_round_shape));
            viewHolder.imgSelected.setVisibility(View.VISIBLE);
            // With no selected-logo URL, the logo view gets the coloured round shape as its
            // background instead of loading an image.
            if(url == null || url.isEmpty()){
                viewHolder.img.setBackground(mContext.getResources().getDrawable(R.drawable.brand_color_round_shape));
            } else {
                // The selected logo goes into the imgSelected overlay, leaving img holding
                // whatever it already showed.
                loadImage(viewHolder.campusRoot, position, viewHolder.imgSelected, viewHolder.text, url, true);
            }
        }

        viewHolder.img.setTag("selected");
        changePadding(viewHolder);
        // A null, empty or malformed accent colour makes Color.parseColor throw, and the catch
        // leaves the background as set above.
        try {
            viewHolder.campusRoot.getBackground().setColorFilter(new PorterDuffColorFilter( Color.parseColor(mBrands.get(position).getAccentColor()), PorterDuff.Mode.SRC_IN));
        } catch (Exception e) {

        }

        if (mBrands.size() > mSelectedBrands.size()) {
            ((BrandsOperation) mContext).showSelectAllText();
        } else {
            ((BrandsOperation) mContext).hideSelectAllText();
        }


        // The listener receives the live list, not a snapshot.
        mListener.onCampusSelected(mSelectedBrands);
    }

    /**
     * A non-empty URL is loaded by Picasso with rounded corners of radius 10 and margin 0 into the
     * given image view; otherwise the image is hidden and the brand name is shown.
     */
    private void loadImage(View view, int position, ImageView imgSelected, TextView txtSelected, String image, boolean selected) {

        RoundedCornersTransformation corners = new RoundedCornersTransformation(10,0);
        if(image != null && !TextUtils.isEmpty(image)) {
            Picasso.with(mContext)
                    .load(image)
                    .transform(corners)
                    .into(imgSelected);
        } else {
            imgSelected.setVisibility(View.GONE);
            // With an accent colour, the name appears in that colour, and only if the name is
            // non-empty; without one, it appears in the text view's default colour.
            if( !TextUtils.isEmpty(mBrands.get(position).getAccentColor())) {
                if(!mBrands.get(position).getName().isEmpty()){
                    txtSelected.setVisibility(View.VISIBLE);
                    txtSelected.setText(mBrands.get(position).getName());
                    txtSelected.setTextColor(Color.parseColor(mBrands.get(position).getAccentColor()));
                }
            } else {
                imgSelected.setVisibility(View.GONE);
                txtSelected.setVisibility(View.VISIBLE);
                txtSelected.setText(mBrands.get(position).getName());
            }
        }
    }

    /**
     * Takes the caller's list as the new selection; notifyDataSetChanged reruns getView, which
     * reselects matching rows and calls the listener once per selected row shown.
     */
    public void selectAll(List<CompanyBrand> selectedCompuses) {
        mSelectedBrands = selectedCompuses;
        ((BrandsOperation) mContext).hideSelectAllText();
        notifyDataSetChanged();

    }

    /**
     * Restores the unselected look that getView builds, hides the selected overlay and sets the
     * tag back so the next click selects again.
     */
    private void deselectCampus(Holder viewHolder, int position) {
        if(!mBrands.get(position).isEnabled()){
            return;
        }

        Drawable myIcon = mContext.getResources().getDrawable(R.drawable.brand_round_shape);
        ColorFilter filter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        myIcon.setColorFilter(filter);
        viewHolder.campusRoot.setBackground(myIcon);
        String url = ImageUtils.getImage2XFullPath(mContext, ImageUtils.getBrandNotSelectedImagePath(mContext, mBrands.get(position).getImageLink()));
        if(mBrands.get(position).isdeselectedLogoFailed()){
            viewHolder.campusRoot.setBackground(mContext.getResources().getDrawable(R.drawable.brand_round_shape));
            viewHolder.img.setVisibility(View.GONE);
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setText(mBrands.get(position).getName());
            viewHolder.text.setTextColor(Color.WHITE);
        } else {
            viewHolder.img.setVisibility(View.VISIBLE);
            loadImage(viewHolder.campusRoot, position, viewHolder.img, viewHolder.text, url, false);
            viewHolder.imgSelected.setVisibility(View.GONE);
        }
        viewHolder.img.setTag("notselected");
        mListener.onCampusSelected(mSelectedBrands);

        // Only shows the select-all text here; unlike selectCampus it never hides it.
        if (mBrands.size() > mSelectedBrands.size()) {
            ((BrandsOperation) mContext).showSelectAllText();
        }
    }

    /**
     * Returns the adapter's own list, so changes the caller makes affect later clicks and getView
     * calls.
     */
    public List<CompanyBrand> getSelectedCampuses() {
        return mSelectedBrands;
    }
}
