/*
 * Binds AddAp4Activity's views and its send-button click handler to the views found under a given
 * root, and later undoes that binding. The constructor looks up every field by resource id and
 * fails with an exception naming the field if an id is missing, so the layout must already be set
 * on the source. unbind() must run at most once after construction: it nulls every field on the
 * target and removes the click listener it installed. A second call throws.
 */
package com.dranodor.ypyt.activity.deviceactivity;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dranodor.ypyt.R;

public class AddAp4Activity_ViewBinding implements Unbinder {
  /**
   * Cleared to null by unbind(), which is how a repeat unbind is detected.
   */
  private AddAp4Activity target;

  /**
   * Kept separately from target.btn_send so unbind() can still remove the click listener after the
   * target's fields are nulled.
   */
  private View btnSendView;

  public AddAp4Activity_ViewBinding(final AddAp4Activity target, View source) {
    this.target = target;

    View view;
    target.tv_tip1 = Utils.findRequiredViewAsType(source, R.id.tv_tip1, "field 'tv_tip1'", TextView.class);
    target.llt_load1 = Utils.findRequiredViewAsType(source, R.id.llt_load1, "field 'llt_load1'", LinearLayout.class);
    // The tv_ok fields are cast to ProgressBar, not TextView, so the layout must hold progress
    // bars under these ids.
    target.tv_ok1 = Utils.findRequiredViewAsType(source, R.id.tv_ok1, "field 'tv_ok1'", ProgressBar.class);
    // The tv_okNv views are bound as plain View with no cast, so any view type is accepted.
    target.tv_ok1v = Utils.findRequiredView(source, R.id.tv_ok1v, "field 'tv_ok1v'");
    target.tv_ok2v = Utils.findRequiredView(source, R.id.tv_ok2v, "field 'tv_ok2v'");
    target.tv_ok3v = Utils.findRequiredView(source, R.id.tv_ok3v, "field 'tv_ok3v'");
    target.tv_ok4v = Utils.findRequiredView(source, R.id.tv_ok4v, "field 'tv_ok4v'");
    // The description names both the field and the method so that a missing id reports both users
    // of btn_send.
    view = Utils.findRequiredView(source, R.id.btn_send, "field 'btn_send' and method 'btn_sendClick'");
    target.btn_send = Utils.castView(view, R.id.btn_send, "field 'btn_send'", Button.class);
    btnSendView = view;
    // The debouncing listener drops rapid repeat taps, so btn_sendClick runs once per burst of
    // clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.btn_sendClick(clickedView);
      }
    });
    target.tv_tip2 = Utils.findRequiredViewAsType(source, R.id.tv_tip2, "field 'tv_tip2'", TextView.class);
    target.llt_load2 = Utils.findRequiredViewAsType(source, R.id.llt_load2, "field 'llt_load2'", LinearLayout.class);
    target.tv_ok2 = Utils.findRequiredViewAsType(source, R.id.tv_ok2, "field 'tv_ok2'", ProgressBar.class);
    target.tv_tip3 = Utils.findRequiredViewAsType(source, R.id.tv_tip3, "field 'tv_tip3'", TextView.class);
    target.llt_load3 = Utils.findRequiredViewAsType(source, R.id.llt_load3, "field 'llt_load3'", LinearLayout.class);
    target.tv_ok3 = Utils.findRequiredViewAsType(source, R.id.tv_ok3, "field 'tv_ok3'", ProgressBar.class);
    target.tv_tip4 = Utils.findRequiredViewAsType(source, R.id.tv_tip4, "field 'tv_tip4'", TextView.class);
    target.llt_load4 = Utils.findRequiredViewAsType(source, R.id.llt_load4, "field 'llt_load4'", LinearLayout.class);
    target.tv_ok4 = Utils.findRequiredViewAsType(source, R.id.tv_ok4, "field 'tv_ok4'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AddAp4Activity target = this.target;
    // Guards against double unbind; the second call fails here before anything is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tv_tip1 = null;
    target.llt_load1 = null;
    target.tv_ok1 = null;
    target.tv_ok1v = null;
    target.tv_ok2v = null;
    target.tv_ok3v = null;
    target.tv_ok4v = null;
    target.btn_send = null;
    target.tv_tip2 = null;
    target.llt_load2 = null;
    target.tv_ok2 = null;
    target.tv_tip3 = null;
    target.llt_load3 = null;
    target.tv_ok3 = null;
    target.tv_tip4 = null;
    target.llt_load4 = null;
    target.tv_ok4 = null;

    // Removes the listener so the button no longer holds the anonymous class, which captures the
    // target activity.
    btnSendView.setOnClickListener(null);
    btnSendView = null;
  }
}
