/*
 * Butter Knife binder for TrackingPolicyActivity: it looks up the required web_view view in the
 * given source, by default the window's decor view, and assigns it to the activity's webView
 * field. unbind clears that field and the stored target.
 */
package de.pelsavia.framework.module.tracking.szm;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.webapp.mainecho.R;

public class TrackingPolicyActivity_ViewBinding implements Unbinder {
  private TrackingPolicyActivity target;

  @UiThread
  public TrackingPolicyActivity_ViewBinding(TrackingPolicyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TrackingPolicyActivity_ViewBinding(TrackingPolicyActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", BaseWebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TrackingPolicyActivity target = this.target;
    // Because target is cleared on the first unbind, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
  }
}
