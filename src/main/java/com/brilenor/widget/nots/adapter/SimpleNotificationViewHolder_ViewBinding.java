/*
 * Sets the icon, title and subTitle fields of a SimpleNotificationViewHolder from its row view and
 * nulls them in unbind. Each lookup is required, so a row layout that lacks icon, title or
 * sub_title, or holds a view of another type there, fails in the constructor.
 */
package com.brilenor.widget.nots.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.brilenor.widget.R;

public class SimpleNotificationViewHolder_ViewBinding implements Unbinder {
  private SimpleNotificationViewHolder target;

  @UiThread
  public SimpleNotificationViewHolder_ViewBinding(SimpleNotificationViewHolder target, View source) {
    this.target = target;

    target.icon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleNotificationViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.subTitle = null;
  }
}
