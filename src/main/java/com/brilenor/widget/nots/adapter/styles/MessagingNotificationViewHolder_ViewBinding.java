/*
 * Binds the ten view fields of a MessagingNotificationViewHolder from its row view and releases
 * them in unbind. It uses the same header views and group_lines_holder container as the inbox
 * holder, but it looks up no sub_title, so its layout may leave that id out. Every id it does look
 * up is required, and a missing one or one of the wrong type throws in the constructor.
 */
package com.brilenor.widget.nots.adapter.styles;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.brilenor.widget.R;

public class MessagingNotificationViewHolder_ViewBinding implements Unbinder {
  private MessagingNotificationViewHolder target;

  @UiThread
  public MessagingNotificationViewHolder_ViewBinding(MessagingNotificationViewHolder target, View source) {
    this.target = target;

    target.groupIcon = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_icon, "field 'groupIcon'", ImageView.class);
    target.groupApp = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_app, "field 'groupApp'", TextView.class);
    target.groupTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_title, "field 'groupTitle'", TextView.class);
    target.groupTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_time, "field 'groupTime'", TextView.class);
    target.groupToggle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_toggle, "field 'groupToggle'", ImageView.class);
    target.header = butterknife.internal.Utils.findRequiredView(source, R.id.header, "field 'header'");
    // Only title is bound as text here; unlike the big-text and inbox holders, this class has no
    // subTitle field.
    target.title = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // group_lines_holder is cast to LinearLayout; any other view type under that id makes the
    // constructor throw.
    target.linearLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.group_lines_holder, "field 'linearLayout'", LinearLayout.class);
    target.headerDivider1 = butterknife.internal.Utils.findRequiredView(source, R.id.header_divider1, "field 'headerDivider1'");
    target.headerDivider2 = butterknife.internal.Utils.findRequiredView(source, R.id.header_divider2, "field 'headerDivider2'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MessagingNotificationViewHolder target = this.target;
    // A second unbind fails here, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Each of the ten bound fields is reset, in the same order as in the constructor.
    target.groupIcon = null;
    target.groupApp = null;
    target.groupTitle = null;
    target.groupTime = null;
    target.groupToggle = null;
    target.header = null;
    target.title = null;
    target.linearLayout = null;
    target.headerDivider1 = null;
    target.headerDivider2 = null;
  }
}
