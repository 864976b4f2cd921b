/*
 * Runs the advance-funds tab, a toolbar plus a grid of buttons that each start one screen. At
 * creation it sets the message icon from the shared AppConfig flag, reads the real-name status
 * from prefs once, and subscribes to the event bus. Every button handler opens with the same gate:
 * unless the cached status equals 1, it shows the service dialog and returns with no tracking and
 * no navigation. Bus events recolour the bar when tab 3 is chosen and redraw the notice icon on
 * every event.
 */
package com.zenlefen.car.acts.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.money.AdvanceMoneyActivity;
import com.zenlefen.car.acts.money.CashDepositActivity;
import com.zenlefen.car.acts.money.ChargeBackActivity;
import com.zenlefen.car.acts.money.CheckVehicleActivity;
import com.zenlefen.car.acts.money.ContractActivity;
import com.zenlefen.car.acts.money.LogisticsActivity;
import com.zenlefen.car.acts.money.SupplementActivity;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.base.BaseFragment;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.StatusBarUtils;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.views.CommonToolbar;

/**
 * 垫资
 */
@ContentView(R.layout.fragment_money)
public class MoneyFragment extends BaseFragment {

    /**
     * Injected from the layout; everything at creation and the bus handler work on it.
     */
    @InjectView(R.id.commonToolbar)
    private CommonToolbar toolbar;

    /** 实名认证状态，1 为已通过 */
    private int realNameStatus;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        toolbar.setTitleContent(R.string.advance_title);
        toolbar.setLeftImageButtonVisible(false);
        toolbar.setRightImageButtonVisible(false);
        // Sets the starting icon from the shared flag that HomeFragment.checkMessageStatus writes.
        if (AppConfig.hasNewMessage) {
            toolbar.setNoticeImageResource(R.drawable.message_new);
        } else {
            toolbar.setNoticeImageResource(R.drawable.message);
        }
        // Read only here. The click gates use this cached value, so a later change in prefs is not
        // seen until this method runs again.
        realNameStatus = com.raltedor.utils.prefs.PrefsUtils.getInt(app, "realNamePass");
        // Also reapplied from the bus handler whenever tab 3 is chosen.
        applyTitleBarColor();
        subscribeRxEvents();
    }

    private void subscribeRxEvents() {
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(rxEntity -> {
            // Tab 3 is this fragment's tab; for other tabs the colour is left as is.
            if (rxEntity.getPageTab() == 3) {
                applyTitleBarColor();
            }

            // Runs on every event, not only tab changes. If either the event or the shared flag is
            // true the new-message icon is shown; HomeFragment sets the flag to false before
            // posting false, so an all-clear ends up showing the plain icon.
            if (rxEntity.isHasNewMsg() || AppConfig.hasNewMessage) {
                toolbar.setNoticeImageResource(R.drawable.message_new);
            } else {
                toolbar.setNoticeImageResource(R.drawable.message);
            }
        }));
    }

    private void applyTitleBarColor() {
        StatusBarUtils.setStatusBarColor(getActivity(), R.color.colorPrimary);
        // The toolbar frame gets the same colour as the status bar, so the two match.
        toolbar.getFrame().setBackgroundResource(R.color.colorPrimary);
    }

    /**
     * Opens notices, but only past the same real-name gate as the action buttons.
     */
    @OnClick(2131296715)
    private void onMessageClick(View view) {
        // Any status other than 1, including 0, shows the service dialog and stops here.
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_message");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(NoticeActivity.class)
                .start();
    }

    /**
     * Same gate as the other handlers, then the advance request screen.
     */
    @OnClick(R.id.advances_request_advance)
    private void onAdvanceRequestClick(View view) {
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_request");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(AdvanceMoneyActivity.class)
                .start();
    }

    /**
     * Same gate, then the supplement screen.
     */
    @OnClick(R.id.advances_supplement_advance)
    private void onSupplementClick(View view) {
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_supplement");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(SupplementActivity.class)
                .start();
    }

    /**
     * Same gate, then the cash deposit screen.
     */
    @OnClick(R.id.advances_cash_deposit)
    private void onDepositClick(View view) {
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_deposit");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(CashDepositActivity.class)
                .start();
    }

    /**
     * Same gate, then the logistics screen.
     */
    @OnClick(R.id.advances_check_logistics)
    private void onLogisticsClick(View view) {
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_logistics");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(LogisticsActivity.class)
                .start();
    }

    /**
     * Same gate, then the vehicle check screen.
     */
    @OnClick(R.id.advances_check_car)
    private void onCheckCarClick(View view) {
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_check_car");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(CheckVehicleActivity.class)
                .start();
    }

    /**
     * Same gate, then the contract screen.
     */
    @OnClick(R.id.advances_contract)
    private void onContractClick(View view) {
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_contract");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(ContractActivity.class)
                .start();
    }

    /**
     * Same gate, then the charge-back screen.
     */
    @OnClick(R.id.advances_cancel_advance)
    private void onChargeBackClick(View view) {
        if (realNameStatus != 1) {
            DialUtils.showServiceDialog(getActivity());
            return;
        }
        EventTracker.trackSimpleEvent(getActivity(), "advance_cancel");
        com.raltedor.utils.router.ActivityRouter.from(getActivity())
                .to(ChargeBackActivity.class)
                .start();
    }

}
