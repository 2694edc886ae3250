/*
 * Connects a MainActivity's bound fields and click methods to the views under a root view. The
 * constructor looks up each required view by id, casts it where a type is needed, and installs
 * debouncing click listeners that call onClickCheckBoxPreDownload and onClickSettings. unbind
 * clears the fields and detaches both listeners. It can run only once, because a second call finds
 * target null and throws.
 */
package com.jalvora.id_786945507204269993;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  protected T target;

  /**
   * Both clicked views are kept so that unbind can remove their listeners.
   */
  private View view2131558754;

  private View view2131558751;

  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.rootView = Utils.findRequiredView(source, R.id.mainRoot, "field 'rootView'");
    // The checkbox is looked up once and serves both as the field and as the view that gets the
    // click listener.
    view = Utils.findRequiredView(source, R.id.checkBoxPreDownload, "field 'checkBoxPreDownload' and method 'onClickCheckBoxPreDownload'");
    target.checkBoxPreDownload = Utils.castView(view, R.id.checkBoxPreDownload, "field 'checkBoxPreDownload'", CheckBox.class);
    view2131558754 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCheckBoxPreDownload();
      }
    });
    target.viewGroup = Utils.findRequiredViewAsType(source, R.id.viewerContainerWrapped, "field 'viewGroup'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.viewerSettings, "method 'onClickSettings'");
    view2131558751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rootView = null;
    target.checkBoxPreDownload = null;
    target.viewGroup = null;

    view2131558754.setOnClickListener(null);
    view2131558754 = null;
    view2131558751.setOnClickListener(null);
    view2131558751 = null;

    this.target = null;
  }
}
