/*
 * Shows a modal, untitled dialog that lists pickup time slots and reports the tapped slot back to
 * the hosting activity. newInstance packs the slot list and time zone into the arguments, onCreate
 * unpacks them, onCreateView builds a list over the inner adapter, which formats each slot's value
 * in that time zone, and onResume sizes the window. The host must implement
 * TimeSlotFragmentListener, which onAttach enforces. Tapping a row calls onSelectSlot and then
 * dismisses; the done and close buttons only dismiss, with no choice reported.
 */
package com.lorlalin.core.activities.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlalin.core.R;
import com.lorlalin.core.api.model.RestaurantSettings;
import com.lorlalin.core.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TimeSlotSelectFragment extends DialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener
{
    public static final String TAG = TimeSlotSelectFragment.class.getSimpleName();

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // requestFeature has to run before the dialog gets its content, which is why the window is
        // set up here rather than in onCreateView. The transparent background lets the layout's
        // own background show.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        // With the dialog not cancelable, back presses and outside taps do not close it; only a
        // row selection or the done and close buttons do.
        setCancelable(false);

        return dialog;
    }

    /*******************************************************
     * Private Members
     *******************************************************/

    private static final String BUNDLE_LIST_ITEMS = "list_items";
    private static final String BUNDLE_TIME_ZONE = "time_zone";

    private ArrayList<RestaurantSettings> mItemList;
    private TimeSlotFragmentListener mListener;
    private ItemDetailOptionsListAdapter mAdapter;
    private TimeZone mTimeZone;

    /*******************************************************
     * Interfaces
     *******************************************************/

    public interface TimeSlotFragmentListener {
        void onSelectSlot(RestaurantSettings restaurantSettings);
    }

    /*******************************************************
     * Construction
     *******************************************************/

    public static TimeSlotSelectFragment newInstance(List<RestaurantSettings> list, TimeZone timeZone)
    {
        TimeSlotSelectFragment fragment = new TimeSlotSelectFragment();

        Bundle bundle = new Bundle();
        // The list is copied because putParcelableArrayList needs an ArrayList, so any List type
        // can be passed in. RestaurantSettings must be Parcelable for this to compile.
        bundle.putParcelableArrayList(BUNDLE_LIST_ITEMS, new ArrayList<>(list));
        // TimeZone is Serializable, so it travels in the arguments and comes back when the
        // fragment is recreated.
        bundle.putSerializable(BUNDLE_TIME_ZONE, timeZone);

        fragment.setArguments(bundle);

        return fragment;
    }

    /*******************************************************
     * Fragment Lifecycle
     *******************************************************/

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        try
        {
            // The listener is taken from the attaching context, so the host activity itself must
            // implement the interface. Otherwise the rethrown exception names that context.
            mListener = (TimeSlotFragmentListener)context;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(context.toString() + " must implement TimeSlotFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Arguments are only set by newInstance, so the list and time zone are present only for
        // fragments built that way. onCreateView and getView rely on both.
        if (getArguments() != null)
        {
            mItemList = getArguments().getParcelableArrayList(BUNDLE_LIST_ITEMS);
            mTimeZone = (TimeZone)getArguments().getSerializable(BUNDLE_TIME_ZONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Because no parent is passed, the root layout params are ignored, and the window size set
        // in onResume decides the dialog's dimensions.
        View view = inflater.inflate(R.layout.fragment_slot_select, null);
        TextView optionTitle = (TextView) view.findViewById(R.id.option_title);
        optionTitle.setText(R.string.label_pick_up_time);

        com.lorlalin.core.ui.widgets.TextView doneBtn = (com.lorlalin.core.ui.widgets.TextView) view.findViewById(R.id.done_btn);
        doneBtn.setOnClickListener(this);
        // SRC_IN keeps the background drawable's shape and alpha but paints it in the brand color.
        doneBtn.getBackground().setColorFilter(new PorterDuffColorFilter(Utils.getBrandActiveColor(getContext()), PorterDuff.Mode.SRC_IN));

        View closeBtn = view.findViewById(R.id.dlg_btn_close);
        closeBtn.setOnClickListener(this);

        // The adapter holds the same list object as mItemList, and getView reads mItemList
        // directly, so the two must remain one list.
        mAdapter = new ItemDetailOptionsListAdapter(getContext(), mItemList);

        ListView listView = (ListView) view.findViewById(R.id.fragment_list_view);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    /*******************************************************
     * AdapterView.OnItemClickListener
     *******************************************************/

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        // getItemAtPosition goes through the adapter's getItem, so the result is the
        // RestaurantSettings at that row.
        RestaurantSettings restaurantSettings = (RestaurantSettings) adapterView.getItemAtPosition(position);

        mListener.onSelectSlot(restaurantSettings);

        // The listener is told about the choice before the dialog is dismissed.
        getDialog().dismiss();
    }

    /*******************************************************
     * Dialog Fragment Lifecycle
     *******************************************************/

    @Override
    public void onResume()
    {
        super.onResume();

        // The width is the display width less 20 dp converted to pixels. For example, on a 1080 px
        // wide display where 20 dp comes to 60 px, the width is 1020. The height is 70% of the
        // display height, truncated, so 1920 px gives 1344.
        int width = Utils.getDisplayWidth(getActivity()) - Utils.dpToPx(getActivity(), 20.0f);
        int height = (int)((double)Utils.getDisplayHeight(getActivity()) * 0.7);
        // The window is sized on each resume, after the dialog's window exists.
        getDialog().getWindow().setLayout(width, height);
    }

    /*******************************************************
     * View.OnClickListener
     *******************************************************/

    @Override
    public void onClick(View view)
    {
        // The done and close buttons both end up here, so neither one passes a slot to the
        // listener.
        getDialog().dismiss();
    }

    /*******************************************************
     * Private Class: Item Detail Options List Adapter
     *******************************************************/

    private class ItemDetailOptionsListAdapter extends BaseAdapter
    {
        private Context mContext;
        private List<RestaurantSettings> mMenuItems;

        public ItemDetailOptionsListAdapter(Context context, List<RestaurantSettings> items)
        {
            mContext = context;
            mMenuItems = items;
        }

        public List<RestaurantSettings> getItems()
        {
            return mMenuItems;
        }

        @Override
        public int getCount()
        {
            return mMenuItems.size();
        }

        @Override
        public RestaurantSettings getItem(int i)
        {
            return mMenuItems.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            // The row position doubles as the id, because the slots carry no stable id of their
            // own.
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup)
        {
            final ViewHolder viewHolder;

            // A null view means no row is being recycled. Only then is the row inflated, its views
            // looked up once, and the holder stored in the tag for later reuse.
            if (view == null)
            {
                LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.options_slots_item_row, viewGroup, false);

                viewHolder = new ViewHolder();
                viewHolder.contentLay = (RelativeLayout) view.findViewById(R.id.options_item_row);
                viewHolder.menuItemInfo = (TextView) view.findViewById(R.id.options_item_row_name);
                viewHolder.menuItemPrice = (TextView) view.findViewById(R.id.options_item_row_price);

                // The price text color is applied once, when the row is created; recycled rows
                // keep it.
                viewHolder.menuItemPrice.setTextColor(Utils.getBrandActiveColor(mContext));

                view.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) view.getTag();
            }

            RestaurantSettings restaurantSettings = mItemList.get(position);
            // The slot's stored value is parsed as a time in the dialog's time zone and then
            // formatted for display.
            viewHolder.menuItemInfo.setText(Utils.formatHumanTime(Utils.parseTime(mTimeZone, restaurantSettings.getValue())));

            return view;
        }

        class ViewHolder
        {
            public TextView menuItemInfo;
            public TextView menuItemPrice;
            public RelativeLayout contentLay;
            public View shadow;
        }
    }
}
