package com.solmerex;

import android.app.Application;

import com.hjq.toast.ToastUtils;
import com.solmerex.languagelib.MultiLanguageUtil;

public class App extends Application {

    // Runs before any activity: toasts and the kept language are ready for MainActivity.
    @Override
    public void onCreate() {
        super.onCreate();
        ToastUtils.init(this);
        MultiLanguageUtil.init(this);
    }
}
