/*
 * Shows one menu item's details through data binding. newInstance puts the item into the
 * fragment's arguments and onCreate reads it back. onCreateView inflates the layout and binds the
 * view model obtained from the host activity. onActivityCreated then reads the host's order item
 * and binds the menu item. The host must be a MenuItemOptionsTileActivity, or the casts throw.
 */
package com.lorlalin.core.options.tile

import android.databinding.DataBindingUtil
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorlalin.core.R
import com.lorlalin.core.activities.BaseActivity
import com.lorlalin.core.api.model.MenuItem
import com.lorlalin.core.api.model.OrderMenuItem
import com.lorlalin.core.databinding.FragmentDetailTileBinding
import com.lorlalin.core.fragments.BaseFragment

class DetailFragment : BaseFragment<BaseActivity>() {
    private lateinit var viewDataBinding: FragmentDetailTileBinding
    private lateinit var menuItem: MenuItem

    private lateinit var orderItem: OrderMenuItem;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // menuItem is only set when arguments exist; newInstance always supplies them,
            // otherwise onActivityCreated throws on the uninitialized property.
            menuItem = arguments!!.getParcelable<MenuItem>(EXTRA_MENU_ITEM)!!
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val binding: FragmentDetailTileBinding =
            DataBindingUtil.inflate(
                inflater,
                R.layout.fragment_detail_tile,
                container,
                false)

        // The view model is taken from the host activity instead of being created here.
        binding.viewModel = (activity as MenuItemOptionsTileActivity).obtainViewModel()

        viewDataBinding = binding
        return viewDataBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if (activity != null) {
            // orderItem is only assigned when an activity is attached.
            orderItem = (activity as MenuItemOptionsTileActivity).orderItem
        }
        // This runs after onCreateView, so viewDataBinding is already set here.
        viewDataBinding.menuItem = menuItem;
    }

    companion object {
        private const val EXTRA_MENU_ITEM = "extra_menu_item"

        fun newInstance(menuItem: MenuItem): DetailFragment {
            val fragment =
                DetailFragment()
            val args = Bundle()
            // Storing the item as a Parcelable in the arguments means the system keeps it when it
            // recreates the fragment.
            args.putParcelable(EXTRA_MENU_ITEM, menuItem)
            fragment.arguments = args
            return fragment
        }
    }

}
