package com.lorlalin.core.new_arch.details;

import com.lorlalin.core.activities.BasePresenter;
import com.lorlalin.core.activities.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface DetailsContract extends BaseView<DetailsContract.Presenter> {

    interface View {

    }

    /**
     * Presenter adds an explicit stop() on top of the BasePresenter lifecycle.
     */
    interface Presenter extends BasePresenter {

        void stop();
    }

}
