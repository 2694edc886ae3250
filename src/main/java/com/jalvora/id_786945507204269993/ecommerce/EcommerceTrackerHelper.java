/*
 * Draws a step tracker: a row of dots joined by lines inside a container, with a separate circle
 * marker moved by its left margin to sit centred over the current dot. instantiateTracker must run
 * first. It inflates the dots and lines, colours them against the design's background, and places
 * the marker; moveTo, show, remove and getCurrentStep then use the views it stored. Steps are
 * counted from 1. When a dot has not yet been laid out, its position is applied on the next layout
 * pass rather than immediately.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;

public class EcommerceTrackerHelper {

  private Context context;

  /**
   * The number of dots; moveTo ignores steps above it.
   */
  private int steps = -1;

  /**
   * 1-based index of the marked dot, or -1 before any move.
   */
  private int currentStep = -1;

  private FrameLayout flTrackerContainer = null;
  private LinearLayout llTrackerLayout = null;
  private ArrayList<IonIconsTextView> dots = null;
  private View currentPositionView = null;

  /**
   * Computes the left margin that centres the marker over the dot. The two 5.0F terms cancel, so
   * the result is the dot's centre minus half the marker width. For example, a dot at left 100
   * with width 20 and a 30-wide marker gives 100 + 10 + 5 = 115, minus 15 + 5, which is 95.
   */
  private int calculatePutCenter(IonIconsTextView dot) {
    int left = dot.getLeft();
    int width = dot.getWidth();
    int leftDotStart = (int) (left + (width / 2 + 5.0F));
    return (int) (leftDotStart - (currentPositionView.getWidth() / 2 + 5.0F));
  }

  /**
   * A dot reports left 0 until it is laid out. The listener removes itself so that it fires once,
   * then places the marker without animation and reapplies its params so it is laid out again.
   */
  private void waitUntilDrawn(final IonIconsTextView dot) {
    final ViewTreeObserver dotObserver = dot.getViewTreeObserver();
    dotObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        dot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        int left = calculatePutCenter(dot);
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentPositionView.getLayoutParams();
        lp.setMargins(left, lp.topMargin, lp.rightMargin, lp.bottomMargin);
        currentPositionView.setLayoutParams(lp);
      }
    });
  }

  /**
   * Reports -1 while the container is hidden, as after remove(), whatever step was last set.
   */
  public int getCurrentStep() {
    return (flTrackerContainer.getVisibility() == View.INVISIBLE) ? -1 : currentStep;
  }

  /**
   * startingPosition is 1-based. A value of -1 places the marker on the last dot and then hides
   * the tracker.
   */
  public void instantiateTracker(JsonHelper.DesignHelper design, final FrameLayout trackerContainer, int steps, int startingPosition) {

    flTrackerContainer = trackerContainer;
    llTrackerLayout = trackerContainer.findViewById(R.id.trackingProgressBar);
    currentPositionView = flTrackerContainer.findViewById(R.id.trackingTrackerCircle);

    int trackerColor;
    // White on a dark background and black otherwise, used for the marker outline, the dot text
    // and the lines.
    if (Util.isColorDark(design.getContent().getColors().getBackground())) {
      trackerColor = Color.parseColor("#ffffff");
    } else {
      trackerColor = Color.parseColor("#000000");
    }
    GradientDrawable gdPosition = (GradientDrawable) currentPositionView.getBackground();
    gdPosition.setStroke(1, trackerColor);

    this.steps = steps;
    context = trackerContainer.getContext();
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    dots = new ArrayList<IonIconsTextView>();

    int i;
    //inflate views
    for (i = 0; i < steps; i++) {
      inflater.inflate(R.layout.ecommerce_view_tracking_dot, llTrackerLayout, true);

      if (i < steps - 1)
        inflater.inflate(R.layout.ecommerce_view_tracking_line, llTrackerLayout, true);

    }

    //set colors and collect the dots
    for (i = 0; i < llTrackerLayout.getChildCount(); i++) {
      // Because each dot except the last is followed by a line, dots sit at even child indices and
      // lines at odd ones, as long as the layout starts with no children of its own.
      if (i == 0 || i % 2 == 0) {
        IonIconsTextView tvDot = (IonIconsTextView) llTrackerLayout.getChildAt(i);
        tvDot.setTextColor(trackerColor);
        dots.add(tvDot);
      } else {
        llTrackerLayout.getChildAt(i).setBackgroundColor(trackerColor);
      }
    }

    if (startingPosition == -1) {
      moveTo(steps, false);
      remove();
    } else {
      moveTo(startingPosition, false);
    }

  }

  /**
   * step must lie between 1 and steps. Step 1 uses dots.get(0), larger values return early, and 0
   * or less fails in get. currentStep is updated even when positioning is deferred.
   */
  public void moveTo(final int step, boolean animate) {
    if (step > steps)
      return;
    currentStep = step;
    IonIconsTextView dot = dots.get(step - 1);
    final int leftDot = dot.getLeft();
    // A left of 0 is taken to mean the dot is not laid out yet, so the margin is set from the
    // layout listener without animation.
    if (leftDot == 0) {
      waitUntilDrawn(dot);
    } else {
      if (animate) {
        // The same params object is changed on each frame and set again, so the marker is laid out
        // anew during the 250 ms slide from its current margin to the target.
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentPositionView.getLayoutParams();
        int from = lp.leftMargin;
        int to = calculatePutCenter(dot);

        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.setDuration(250);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            Integer value = (Integer) animation.getAnimatedValue();
            lp.setMargins(value, lp.topMargin, lp.rightMargin, lp.bottomMargin);
            currentPositionView.setLayoutParams(lp);
          }
        });
        valueAnimator.start();
      } else {
        final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) currentPositionView.getLayoutParams();
        // The params are reapplied so the marker is laid out again at its new margin.
        lp.setMargins(calculatePutCenter(dot), lp.topMargin, lp.rightMargin, lp.bottomMargin);
        currentPositionView.setLayoutParams(lp);
      }
    }
  }

  /**
   * Hides the dot row and the container, and does nothing before instantiateTracker; show()
   * reverses it.
   */
  public void remove() {
    if (llTrackerLayout != null) {
      if (llTrackerLayout.getChildCount() > 0)
        llTrackerLayout.setVisibility(View.INVISIBLE);
      if (currentPositionView != null)
        flTrackerContainer.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Makes both views visible again, so getCurrentStep once more returns the stored step.
   */
  public void show() {
    if (llTrackerLayout != null) {
      if (llTrackerLayout.getChildCount() > 0)
        llTrackerLayout.setVisibility(View.VISIBLE);
      if (currentPositionView != null)
        flTrackerContainer.setVisibility(View.VISIBLE);
    }
  }
}
