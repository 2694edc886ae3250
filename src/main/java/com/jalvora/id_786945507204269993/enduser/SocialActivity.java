/*
 * Hosts the social sign-in screens in the `social_container` frame. On first creation it shows a
 * login or a profile fragment, chosen by the intent's `mode` extra. It also colours the top bar
 * from the app-wide design helper. Fragments are swapped through `changeDisplayedFragment`, which
 * either pushes a level onto the back stack or clears it, and `onBackPressed` finishes with
 * `RESULT_CANCELED` once that stack is empty. A retained worker fragment, found or added under the
 * tag `worker_fragment`, is ensured on every fragment resume.
 */
package com.jalvora.id_786945507204269993.enduser;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainActivityApplication;
import com.jalvora.id_786945507204269993.application.navigationmodes.supporting.MenuItems;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

import java.util.ArrayList;

/**
 * Hosts the social login and profile fragments, showing one at a time,
 * and owns an instance of a <code>WorkerFragmentApplication</code>.
 */
public class SocialActivity extends MainActivityApplication {

    // General-purpose members
    JsonHelper.DesignHelper design;
    /**
     * Filled lazily in `onResumeFragments`, not in `onCreate`, so it stays null until the first
     * resume.
     */
    WorkerFragmentApplication workerFragment;

    // GLOBAL
    @BindView(R.id.social_containerRoot)
    RelativeLayout root;

    @BindView(R.id.social_container)
    FrameLayout container;

    // TOPBAR
    @BindView(R.id.actionbarIonArrow)
    IonIconsTextView iconBackButton;

    @BindView(R.id.actionbar_title)
    CustomTextView textViewTitle;

    /**
     * The back arrow goes through `onBackPressed`, so it pops a fragment level or closes the
     * activity exactly as the hardware back key does.
     */
    @OnClick(R.id.actionbarIonArrow)
    void onClickHome() {
        onBackPressed();
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.social_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an app the base has sent the user to the loader.
        if (isFinishing()) return;
        // Binding must come before `updateUI`, which writes to the bound views.
        ButterKnife.bind(this);

        updateUI();

        // A missing `mode` extra falls back to `mode_login`; any other value shows no fragment at
        // all.
        String mode = getIntent().getExtras().getString("mode", "mode_login");
        // Fragments are only added when there is no saved state, because after recreation the
        // FragmentManager restores the displayed fragment itself and adding another would stack a
        // duplicate.
        if (savedInstanceState == null && mode.equals("mode_login")) {
            SocialLoginFragment loginFragment = new SocialLoginFragment();
            changeDisplayedFragment(loginFragment, "social_login", false);
        } else if (savedInstanceState == null && mode.equals("mode_profile")) {
            SocialProfileFragment profileFragment = new SocialProfileFragment();
            Bundle args = new Bundle();
            // The profile fragment receives the current user under the `user` key, looked up by
            // `SocialUserManager` with the id from `helper`.
            args.putParcelable("user", new SocialUserManager(this, helper.getId()).getCurrentUser());
            profileFragment.setArguments(args);
            // Passing false makes the first fragment the root, with nothing beneath it on the back
            // stack.
            changeDisplayedFragment(profileFragment, "social_profile", false);
        }
    }

    @Override
    protected void updateMenu(ArrayList<MenuItems> primary, ArrayList<MenuItems> secondary) {

    }

    private void updateUI() {

        design = ((ApplicationSpottr) getApplication()).getDesignHelper();

        // Each colour is a string from the design config; `Color.parseColor` throws
        // `IllegalArgumentException` if one is malformed, so a bad config fails `onCreate`.
        root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));

        iconBackButton.setTextColor(Color.parseColor(design.getContent().getColors().getTopbarButtons()));

        textViewTitle.setText(getString(R.string.social_title_login));
        textViewTitle.setTextColor(Color.parseColor(design.getContent().getColors().getTopbarTitle()));
        textViewTitle.setFontStyle(design.getContent().getFonts().getTopbar().getName());
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getTopbar().getSize());
    }

    /**
     * A `deeper` value of true pushes the new fragment with slide animations and a back-stack
     * entry, so back returns to the previous one. A value of false first empties the back stack
     * and then replaces the content, so the new fragment becomes the only level.
     */
    @Override
    protected void changeDisplayedFragment(Fragment fragment, String modId, boolean deeper) {
        Log.d("SocialActivity", "IN changedisplayedfragment");
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (deeper) { // One level deeper -> Add to backstack and animate in
            ft.setCustomAnimations(
                    R.animator.slide_in_right,
                    R.animator.slide_out_left,
                    R.animator.slide_in_left,
                    R.animator.slide_out_right);
            ft.addToBackStack(null);
        } else { // Not one level deeper -> pop backstack
            // Popping with a null name and `POP_BACK_STACK_INCLUSIVE` removes every entry at once.
            // For example, two pushed levels drop to zero before the replace.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            }
        }

        // The `modId` tag lets the fragment be found later with `findFragmentByTag`.
        ft.replace(R.id.social_container, fragment, modId).commit();
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    protected void setTopBarTitle(String title) {

    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        // With no back-stack entries only the root fragment is showing, so back closes the
        // activity and reports cancellation to the caller.
        if (fm.getBackStackEntryCount() < 1) {
            finishWithResult(RESULT_CANCELED);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The result is set before `finish` so the calling activity receives it in its result
     * callback.
     */
    public void finishWithResult(int result) {
        setResult(result);
        finish();
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String modId, int mainFragmentRequestCode) {
        super.onRestRequestCallback(responses, modId, mainFragmentRequestCode);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // Ensure that the worker fragment exists
        FragmentManager fm = getFragmentManager();
        // After recreation the field is null but the FragmentManager may already hold a restored
        // worker, so it is looked up by tag first.
        if (workerFragment == null) {
            workerFragment = (WorkerFragmentApplication) fm.findFragmentByTag("worker_fragment");
        }
        // A new worker is created only when neither the field nor the tag lookup found one, which
        // keeps a single instance. The `commit` is asynchronous, but the field is set immediately,
        // so later resumes skip the lookup.
        if (workerFragment == null) {
            workerFragment = WorkerFragmentApplication.getInstance();
            fm.beginTransaction().add(workerFragment, "worker_fragment").commit();
        }
    }

    @Override
    protected void updateEcommerceProducts() {

    }

    @Override
    protected String getTopBarTitle() {
        // Reads the title back from the view, so it reflects whatever text was last set there.
        return textViewTitle.getText().toString();
    }
}
