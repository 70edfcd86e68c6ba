/*
 * Lifecycle steps that a game's Activity forwards; onCreart also hands over the ViewGroup that,
 * per the tests, receives the banner.
 */
package com.utils.xiaomi;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * Activity 生命周期，由游戏的 Activity 转发
 */
public interface ILifeCycle {

    void onCreart(Activity act, ViewGroup viewGroup);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onRestart();

    void onDestroy();
}
