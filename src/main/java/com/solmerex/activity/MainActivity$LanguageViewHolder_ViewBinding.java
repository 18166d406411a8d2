/*
 * Wires the eight language rows of a MainActivity.LanguageViewHolder's layout to that holder's
 * onClick, following ButterKnife's Unbinder contract. The constructor finds each row under source
 * by id, keeps it in a field and gives it a debounced click listener. The holder then picks the
 * language from the clicked view's id. unbind detaches all eight listeners, drops the references
 * and throws if it is called a second time.
 */
package com.solmerex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solmerex.R;

public class MainActivity$LanguageViewHolder_ViewBinding implements Unbinder {
  /**
   * Used only to detect a repeated unbind. The holder has no bound view fields, so nothing on it
   * is cleared.
   */
  private MainActivity.LanguageViewHolder target;

  private View cnView;

  private View enView;

  private View deView;

  private View frView;

  private View ltaView;

  private View espView;

  private View rbView;

  private View hanView;

  @UiThread
  public MainActivity$LanguageViewHolder_ViewBinding(final MainActivity.LanguageViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the given description when a row id is absent from source, so
    // the layout must contain all eight rows.
    view = Utils.findRequiredView(source, R.id.cn_ll, "method 'onClick'");
    cnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.en_ll, "method 'onClick'");
    enView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.de_ll, "method 'onClick'");
    deView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fr_ll, "method 'onClick'");
    frView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.lta_ll, "method 'onClick'");
    ltaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.esp_ll, "method 'onClick'");
    espView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rb_ll, "method 'onClick'");
    rbView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.han_ll, "method 'onClick'");
    hanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity.LanguageViewHolder target = this.target;
    // Nulling target before the listener cleanup makes any later unbind call throw at the check
    // above.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;


    // Listeners are removed so the rows stop calling into the holder once unbound.
    cnView.setOnClickListener(null);
    cnView = null;
    enView.setOnClickListener(null);
    enView = null;
    deView.setOnClickListener(null);
    deView = null;
    frView.setOnClickListener(null);
    frView = null;
    ltaView.setOnClickListener(null);
    ltaView = null;
    espView.setOnClickListener(null);
    espView = null;
    rbView.setOnClickListener(null);
    rbView = null;
    hanView.setOnClickListener(null);
    hanView = null;
  }
}
