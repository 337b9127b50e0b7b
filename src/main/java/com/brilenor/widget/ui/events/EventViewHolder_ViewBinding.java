/*
 * Binds the title, image and time fields of an EventViewHolder from its item view and clears them
 * in unbind. The three lookups are required and throw when an id is missing, while overlay uses a
 * plain findViewById, so item layouts both with and without an overlay view can be bound.
 */
package com.brilenor.widget.ui.events;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilenor.widget.R;

public class EventViewHolder_ViewBinding implements Unbinder {
  private EventViewHolder target;

  @UiThread
  public EventViewHolder_ViewBinding(EventViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The field image is bound to the view whose id is icon.
    target.image = Utils.findRequiredViewAsType(source, R.id.icon, "field 'image'", ImageView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    // @Nullable: stays null when the layout has no overlay.
    target.overlay = source.findViewById(R.id.overlay);
  }

  @Override
  @CallSuper
  public void unbind() {
    EventViewHolder target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.image = null;
    target.time = null;
    target.overlay = null;
  }
}
