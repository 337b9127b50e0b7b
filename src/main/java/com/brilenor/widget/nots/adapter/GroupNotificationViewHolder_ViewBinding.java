/*
 * Binds each view field of a GroupNotificationViewHolder to a view found in its row view, and
 * clears those fields in unbind. The constructor uses ButterKnife's required lookups, which throw
 * when an id is missing or the view has another type, so any layout used with this holder must
 * contain all nine ids. unbind can run only once per binding.
 */
package com.brilenor.widget.nots.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.brilenor.widget.R;

public class GroupNotificationViewHolder_ViewBinding implements Unbinder {
  private GroupNotificationViewHolder target;

  @UiThread
  public GroupNotificationViewHolder_ViewBinding(GroupNotificationViewHolder target, View source) {
    this.target = target;

    // The quoted field description is used only in the exception message when this lookup fails.
    target.groupIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_icon, "field 'groupIcon'", ImageView.class);
    target.groupApp = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_app, "field 'groupApp'", TextView.class);
    target.groupTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_time, "field 'groupTime'", TextView.class);
    target.groupTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_title, "field 'groupTitle'", TextView.class);
    // headerDivider1, headerDivider2 and header are looked up as plain View, with no type cast.
    target.headerDivider1 = butterknife.internal.Utils.findRequiredView(source, R.id.header_divider1, "field 'headerDivider1'");
    target.headerDivider2 = butterknife.internal.Utils.findRequiredView(source, R.id.header_divider2, "field 'headerDivider2'");
    target.header = butterknife.internal.Utils.findRequiredView(source, R.id.header, "field 'header'");
    target.toggle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_toggle, "field 'toggle'", ImageView.class);
    target.linearLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_lines_holder, "field 'linearLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GroupNotificationViewHolder target = this.target;
    // target is cleared before the fields, so a second unbind throws here instead of touching a
    // holder that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.groupIcon = null;
    target.groupApp = null;
    target.groupTime = null;
    target.groupTitle = null;
    target.headerDivider1 = null;
    target.headerDivider2 = null;
    target.header = null;
    target.toggle = null;
    target.linearLayout = null;
  }
}
