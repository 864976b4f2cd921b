/*
 * Shows the signed-in user's profile page: name, nickname, avatar and verification state, all read
 * from stored preferences, plus entries that each open another screen. refreshUserInfo reads the
 * profile again on every resume, so changes saved in the screens it opens show up on return. A
 * subscription on the shared bus restyles the title bar when the main tab switch reports index 4,
 * and it switches the notice icon between its new-message and plain forms. Click handlers are
 * bound to view ids by annotation, and several log an analytics event before routing.
 */
package com.zenlefen.car.acts.home.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.raltedor.image.ImageLoader;
import com.raltedor.ioc.core.annotation.ContentView;
import com.raltedor.ioc.core.annotation.InjectView;
import com.raltedor.ioc.core.annotation.OnClick;
import com.raltedor.utils.ui.TextBinder;
import com.zenlefen.car.R;
import com.zenlefen.car.acts.notice.NoticeActivity;
import com.zenlefen.car.acts.personal.AboutActivity;
import com.zenlefen.car.acts.personal.MyFindCarActivity;
import com.zenlefen.car.acts.personal.MyQuoteActivity;
import com.zenlefen.car.acts.personal.MySourceActivity;
import com.zenlefen.car.acts.personal.PersonalActivity;
import com.zenlefen.car.acts.personal.SettingActivity;
import com.zenlefen.car.acts.personal.authenticate.AuthenticationActivity;
import com.zenlefen.car.acts.personal.orders.SalesmanActivity;
import com.zenlefen.car.acts.personal.store.StoreActivity;
import com.zenlefen.car.base.BaseFragment;
import com.zenlefen.car.business.DialUtils;
import com.zenlefen.car.model.RxEntity;
import com.zenlefen.car.utils.AppConfig;
import com.zenlefen.car.utils.StatusBarUtils;
import com.zenlefen.car.utils.analytics.EventTracker;
import com.zenlefen.car.views.CircleImageView;
import com.zenlefen.car.views.CommonToolbar;

@ContentView(R.layout.fragment_client)
public class ClientFragment extends BaseFragment {
    @InjectView(R.id.commonToolbar)
    private CommonToolbar titleBar;
    /**
     * The avatar view; a click on it opens the personal info screen.
     */
    @InjectView(R.id.clinetHeader)
    private CircleImageView clientHeader;
    @InjectView(R.id.trueName)
    private TextView trueName;
    @InjectView(R.id.clientName)
    private TextView clientName;
    @InjectView(R.id.clientState)
    private TextView clientState;
    @InjectView(R.id.clientStateImg)
    private ImageView clientStateImg;
    @InjectView(R.id.toCheck)
    private TextView toCheck;
    /**
     * Entry that leads to authentication; refreshUserInfo hides it when the stored isSale value is
     * 1.
     */
    @InjectView(R.id.isSaleLL)
    private LinearLayout isSaleLayout;

    /**
     * The notice icon is set here from the global flag so it is correct before any bus event
     * arrives. The bus subscription is made here once per view creation.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBar.setTitleContent("我的");
        titleBar.getTitleView().setTextColor(getResources().getColor(R.color.black));
        titleBar.setLeftImageButtonVisible(false);
        if (AppConfig.hasNewMessage)
            titleBar.setNoticeImageResource(R.drawable.client_message_new);
        else
            titleBar.setNoticeImageResource(R.drawable.client_message);
        refreshUserInfo();
        subscribeMessages();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar colour belongs to the hosting activity and is shared with the other tabs,
        // so this page sets it again each time it resumes.
        applyTitleStyle();
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        int sale = com.raltedor.utils.prefs.PrefsUtils.getInt(app, "isSale");
        // Any stored value other than 1 shows the authentication entry.
        if (sale == 1) {
            isSaleLayout.setVisibility(View.GONE);
        } else {
            isSaleLayout.setVisibility(View.VISIBLE);
        }
        int authenticate = com.raltedor.utils.prefs.PrefsUtils.getInt(app, "realNamePass");
        String nick = com.raltedor.utils.prefs.PrefsUtils.getString(app, "client_nick");
        String name = com.raltedor.utils.prefs.PrefsUtils.getString(app, "client_name");
        // The nickname is shown only when it differs from the account name
        if (TextUtils.isEmpty(nick) || !nick.equals(name)) {
            trueName.setVisibility(View.VISIBLE);
        } else {
            trueName.setVisibility(View.GONE);
        }
        TextBinder.setText(trueName, nick);
        TextBinder.setText(clientName, name);
        // Values 0 and 1 get their own labels, and every other value falls to the last branch. The
        // first and last branches share the same button text, so only 1 changes what the button
        // says.
        if (authenticate == 0) {
            updateAuthState("未认证", "去认证", R.drawable.user_check_okay);
        } else if (authenticate == 1) {
            updateAuthState("已认证", "查看信息", R.drawable.user_check_okay);
        } else {
            updateAuthState("未通过", "去认证", R.drawable.user_check_okay);
        }
        // Loads the stored client_header value, showing the default avatar both while loading and
        // on failure.
        ImageLoader.getInstance().load(com.raltedor.utils.prefs.PrefsUtils.getString(app, "client_header"))
                .into(clientHeader)
                .placeholder(R.drawable.client_header_default)
                .error(R.drawable.client_header_default)
                .show();
    }

    /**
     * Sets the status label, the action label and the icon in one place so the three change
     * together.
     */
    private void updateAuthState(String state, String text, int drawable) {
        TextBinder.setText(clientState, state);
        TextBinder.setText(toCheck, text);
        ImageLoader
                .getInstance()
                .load(drawable)
                .into(clientStateImg)
                .show();
    }

    /**
     * Every RxEntity on the bus reaches this handler, not only tab switches, and the icon is
     * worked out again for each one. The global hasNewMessage flag is ORed in, so an event without
     * the new-message bit does not clear the badge while the flag is still set.
     */
    private void subscribeMessages() {
        addSubscription(com.raltedor.retrofit2.rxbus.RxBus.getInstance().toObservable(RxEntity.class)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(rxEntity -> {
                    // 4 is the index MainActivity posts when this page's tab is shown.
                    if (rxEntity.getPageTab() == 4) {
                        applyTitleStyle();
                    }
                    if (rxEntity.isHasNewMsg() || AppConfig.hasNewMessage) {
                        titleBar.setNoticeImageResource(R.drawable.client_message_new);
                    } else {
                        titleBar.setNoticeImageResource(R.drawable.client_message);
                    }
                }));
    }

    /**
     * Gives this page a white frame with the title divider hidden, while FindCarFragment uses
     * colorPrimary for its frame, so each page restyles itself when it becomes visible.
     */
    private void applyTitleStyle() {
        StatusBarUtils.setStatusBarColor(getActivity(), R.color.colorPrimary);
        titleBar.getFrame().setBackgroundResource(R.color.white);
        titleBar.getTitleLine().setVisibility(View.GONE);
    }

    @OnClick(R.id.notice)
    private void onNoticeClick(View v) {
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(NoticeActivity.class).start();
    }

    /**
     * The avatar and the name both open the same personal info screen.
     */
    @OnClick(R.id.clinetHeader)
    private void onAvatarClick(View v) {
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(PersonalActivity.class).start();
    }

    @OnClick(R.id.trueName)
    private void onNameClick(View v) {
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(PersonalActivity.class).start();
    }

    /**
     * Reached through isSaleLayout, so this path exists only while that entry is visible.
     */
    @OnClick(R.id.isSaleLL)
    private void onAuthenticateClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "personal_authentication");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(AuthenticationActivity.class).start();
    }

    @OnClick(R.id.client_car_source)
    private void onMySourceClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "personal_car_source");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(MySourceActivity.class).start();
    }

    @OnClick(R.id.client_find_car)
    private void onMyFindCarClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "personal_find_car");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(MyFindCarActivity.class).start();
    }

    @OnClick(R.id.client_quote)
    private void onMyQuoteClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "personal_quote");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(MyQuoteActivity.class).start();
    }

    @OnClick(R.id.client_store_collect)
    private void onStoreClick(View v) {
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(StoreActivity.class).start();
    }

    @OnClick(R.id.client_salesman_orders)
    private void onSalesmanClick(View v) {
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(SalesmanActivity.class).start();
    }

    /**
     * The dialog dials the service number only on the positive action; onAny also receives the
     * negative and any other action, and these do nothing.
     */
    @OnClick(R.id.client_serviceCall)
    private void onServiceCallClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "personal_service");
        new MaterialDialog.Builder(getActivity())
                .content(R.string.login_call)
                .positiveText("呼叫")
                .negativeText(android.R.string.cancel)
                .contentGravity(GravityEnum.CENTER)
                .contentColorRes(android.R.color.black)
                .positiveColorRes(R.color.app_blue)
                .negativeColorRes(R.color.black)
                .onAny((dialog, which) -> {
                    if (which == DialogAction.POSITIVE) {
                        DialUtils.dial(getActivity(), getString(R.string.service_call));
                    }
                })
                .show();
    }

    @OnClick(R.id.client_about)
    private void onAboutClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "personal_about");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(AboutActivity.class).start();
    }

    @OnClick(R.id.client_setting)
    private void onSettingClick(View v) {
        EventTracker.trackSimpleEvent(getActivity(), "personal_setting");
        com.raltedor.utils.router.ActivityRouter.from(getActivity()).to(SettingActivity.class).start();
    }
}
