package com.solmerex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solmerex.R;

/**
 * Binds MainActivity's pager, found by ButterKnife.bind(this) in onCreate. The id is required, so
 * a layout lacking it fails at bind time rather than leaving a null field.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.main_vp = Utils.findRequiredViewAsType(source, R.id.main_vp, "field 'main_vp'", ViewPager.class);
  }

  /**
   * Allowed once; a second call throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.main_vp = null;
  }
}
