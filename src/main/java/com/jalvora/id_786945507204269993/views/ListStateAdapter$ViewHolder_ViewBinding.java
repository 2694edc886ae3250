/*
 * Binds the three views of a ListStateAdapter.ViewHolder from its item view by resource id, and
 * clears them again on unbind.
 */
package com.jalvora.id_786945507204269993.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ListStateAdapter$ViewHolder_ViewBinding<T extends ListStateAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public ListStateAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type; the field
    // description is used in that message.
    target.cardViewListItem = Utils.findRequiredViewAsType(source, R.id.globalListState_CardView, "field 'cardViewListItem'", CardView.class);
    target.spinnerLoadingView = Utils.findRequiredViewAsType(source, R.id.globalListState_spinner, "field 'spinnerLoadingView'", ProgressWheel.class);
    target.textViewEmpty = Utils.findRequiredViewAsType(source, R.id.globalListState_emptyText, "field 'textViewEmpty'", CustomTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is nulled at the end of the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls the holder's fields so it no longer keeps references to the views.
    target.cardViewListItem = null;
    target.spinnerLoadingView = null;
    target.textViewEmpty = null;

    this.target = null;
  }
}
