/*
 * Connects a MainActivity.CalculatorViewHolder to its calculator layout through ButterKnife's
 * Unbinder contract. The constructor looks up eighteen views under source by id and stores them in
 * the holder's fields. It then finds the clear, calculate and cut buttons and routes each of their
 * clicks to the holder's single onClick. unbind reverses this: it nulls the holder's view fields,
 * detaches the three button listeners and drops its own references. It works once per instance; a
 * second call throws.
 */
package com.solmerex.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solmerex.R;

public class MainActivity$CalculatorViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled. unbind sets this to null, and that null is how a repeated unbind call is
   * detected.
   */
  private MainActivity.CalculatorViewHolder target;

  /**
   * The three button views are kept only so unbind can remove the click listeners set on them
   * here.
   */
  private View clearBtnView;

  private View calculateBtnView;

  private View cutBtnView;

  @UiThread
  public MainActivity$CalculatorViewHolder_ViewBinding(final MainActivity.CalculatorViewHolder target,
      View source) {
    this.target = target;

    View view;
    // The description string names the target field and appears in ButterKnife's error when the id
    // is missing from source or the view has another type. The binding then fails rather than
    // leaving the field null.
    target.sensorWidthEt = Utils.findRequiredViewAsType(source, R.id.sensor_width_et, "field 'sensorWidthEt'", EditText.class);
    target.targetWidthEt = Utils.findRequiredViewAsType(source, R.id.target_width_et, "field 'targetWidthEt'", EditText.class);
    target.magTv = Utils.findRequiredViewAsType(source, R.id.mag_tv, "field 'magTv'", TextView.class);
    target.magSp = Utils.findRequiredViewAsType(source, R.id.mag_sp, "field 'magSp'", Spinner.class);
    target.cocSp = Utils.findRequiredViewAsType(source, R.id.coc_sp, "field 'cocSp'", Spinner.class);
    target.lensfSp = Utils.findRequiredViewAsType(source, R.id.lensf_sp, "field 'lensfSp'", Spinner.class);
    target.dofTv = Utils.findRequiredViewAsType(source, R.id.dof_tv, "field 'dofTv'", TextView.class);
    target.ratioSp = Utils.findRequiredViewAsType(source, R.id.ratio_sp, "field 'ratioSp'", Spinner.class);
    target.effectiveTv = Utils.findRequiredViewAsType(source, R.id.effective_tv, "field 'effectiveTv'", TextView.class);
    target.stepSizeTv = Utils.findRequiredViewAsType(source, R.id.step_size_tv, "field 'stepSizeTv'", TextView.class);
    target.naEt = Utils.findRequiredViewAsType(source, R.id.na_et, "field 'naEt'", EditText.class);
    target.mag2Et = Utils.findRequiredViewAsType(source, R.id.mag2_et, "field 'mag2Et'", EditText.class);
    target.overlapSp = Utils.findRequiredViewAsType(source, R.id.overlap_sp, "field 'overlapSp'", Spinner.class);
    target.dof2Tv = Utils.findRequiredViewAsType(source, R.id.dof2_tv, "field 'dof2Tv'", TextView.class);
    target.effective2Tv = Utils.findRequiredViewAsType(source, R.id.effective2_tv, "field 'effective2Tv'", TextView.class);
    target.stepSize2Tv = Utils.findRequiredViewAsType(source, R.id.step_size2_tv, "field 'stepSize2Tv'", TextView.class);
    target.mag_ll1 = Utils.findRequiredViewAsType(source, R.id.mag_ll1, "field 'mag_ll1'", LinearLayout.class);
    target.mag_ll2 = Utils.findRequiredViewAsType(source, R.id.mag_ll2, "field 'mag_ll2'", LinearLayout.class);
    // The buttons are found as plain Views because only their click listeners are needed. All
    // three forward to the same holder onClick, which tells them apart by view id.
    view = Utils.findRequiredView(source, R.id.clear_btn, "method 'onClick'");
    clearBtnView = view;
    // DebouncingOnClickListener ignores further clicks until it re-enables itself after handling
    // one, so a quick double tap does not run onClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.calculate_btn, "method 'onClick'");
    calculateBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.cut_btn, "method 'onClick'");
    cutBtnView = view;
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
    // The field is copied into a local and then nulled. The local lets the clearing below reach
    // the holder, while a repeated call finds null and throws.
    MainActivity.CalculatorViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sensorWidthEt = null;
    target.targetWidthEt = null;
    target.magTv = null;
    target.magSp = null;
    target.cocSp = null;
    target.lensfSp = null;
    target.dofTv = null;
    target.ratioSp = null;
    target.effectiveTv = null;
    target.stepSizeTv = null;
    target.naEt = null;
    target.mag2Et = null;
    target.overlapSp = null;
    target.dof2Tv = null;
    target.effective2Tv = null;
    target.stepSize2Tv = null;
    target.mag_ll1 = null;
    target.mag_ll2 = null;

    // Removing the listeners means the views no longer hold the anonymous listeners, which in turn
    // hold the holder, after unbind.
    clearBtnView.setOnClickListener(null);
    clearBtnView = null;
    calculateBtnView.setOnClickListener(null);
    calculateBtnView = null;
    cutBtnView.setOnClickListener(null);
    cutBtnView = null;
  }
}
