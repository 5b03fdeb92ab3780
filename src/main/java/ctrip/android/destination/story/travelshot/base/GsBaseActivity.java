/*
 * Abstract base activity that fixes the startup order for its subclasses. onCreate runs the parent
 * setup, then initParams, keeps the screen on, and then runs initViews, initListeners, initData
 * and loadData in that order, so each step may rely on the ones before it. It also records
 * destruction so isActive reports false afterwards, and it supplies empty loading and error hooks
 * plus itself as the view context.
 */
package ctrip.android.destination.story.travelshot.base;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.destination.library.base.mvp.GSMvpContract;

/**
 * 活动基类
 */
public abstract class GsBaseActivity extends CtripBaseActivity implements GSMvpContract.GSIView, GsBaseView {

    private Context activityContext;

    private boolean destroyed;//当前activity是否已结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
        activityContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initViews();
        initListeners();
        initData();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after the parent teardown; from here on isActive returns false, so asynchronous
        // callbacks that check it can skip touching views.
        destroyed = true;
    }

    public boolean isActive() {
        return !destroyed;
    }

    /**
     * 初始化参数
     */
    protected abstract void initParams();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化功能监听
     */
    protected abstract void initListeners();

    /**
     * 初始化页面
     */
    protected abstract void initViews();

    /**
     * 加载数据
     */
    protected abstract void loadData();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void dismissLoading() {

    }

    @Override
    public void showError(String error) {

    }
}
