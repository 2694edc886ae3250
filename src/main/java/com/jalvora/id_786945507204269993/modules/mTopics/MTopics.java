/*
 * Shows the messages of the topics the user has subscribed to, and offers a popup to change those
 * subscriptions. onRedrawView hands module content to initalizeTopics, which parses the topic
 * list, starts the message query and shows the floating button that reopens the popup.
 * queryTopicContentNew sends a REST request with code 998, onRestRequestCallback passes the reply
 * body to readMessages, and updateListView puts the parsed messages into a fresh adapter. A
 * subscription change from the popup re-runs the query, so the list follows the chosen topics. The
 * view tree is built once and kept because the instance is retained.
 */
package com.jalvora.id_786945507204269993.modules.mTopics;

import android.animation.Animator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.GenericAdapterCallBack;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.PushChannelHelper;
import com.jalvora.id_786945507204269993.application.util.QuerySubclasses;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.application.util.ViewId;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.graphics.LoadingView;
import com.jalvora.id_786945507204269993.modules.GenericContentFragment;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passes itself as the GenericAdapterCallBack of the popup's topic adapter.
 */
public class MTopics extends MainFragment implements GenericAdapterCallBack {

    /**
     * Added invisible in onCreateView; it is styled, given a click handler that opens the popup,
     * and faded in only by initalizeTopics.
     */
    FloatingActionButton floatingActionButton;

    JsonHelper.DesignHelper designHelper;
    /**
     * Null until initalizeTopics runs; showPopUp builds the topic adapter only when this list is
     * set.
     */
    ArrayList<MTopicItems> arrayListTopicItems;
    /**
     * Replaced with a new list on every reply that holds messages, and handed to the list adapter.
     */
    ArrayList<MTopicContent> mTopicContents;

    /**
     * Adapter of the main message list; cleared when there are no channels or the reply has no
     * messages.
     */
    MTopicsListAdapter adapter;

    /**
     * Kept from onAttachToContext and used to create every view and to convert dp values.
     */
    Context context;

    ListView mListView;
    FrameLayout flContainer;
    ProgressWheel progressBarLoading;
    PopupWindow popupWindowTopics;
    /**
     * An index of -1 means no scroll position is saved; onItemClick sets both values and
     * onCreateView restores them.
     */
    int index = -1, topPos = 0;
    View childView;
    /**
     * Static, so all instances share it; it is replaced whenever an instance builds its view for
     * the first time.
     */
    static PushChannelHelper pushChannelHelper;

    /**
     * Opens a clicked message as an HTML page in GenericContentFragment and saves the list's
     * scroll position first.
     */
    AdapterView.OnItemClickListener onClickList = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            MTopicContent item = (MTopicContent) adapterView.getAdapter().getItem(position);
            GenericContentFragment f = new GenericContentFragment();

            String html = item.getHtml();
            // A title "News" with image "a.png" gives <h1>News</h1><img src="a.png"/> followed by
            // the stored HTML.
            html = "<h1>" + item.getTitle() + "</h1>" +
                    "<img src=\"" + item.getImage() + "\"/>" + html;

            Bundle args = new Bundle();
            args.putString("html", html);
            args.putString("title", item.getTitle());
            f.setArguments(args);

            // Saved before switching because the list is scrolled back to this spot when the view
            // is rebuilt on return.
            index = mListView.getFirstVisiblePosition();
            childView = mListView.getChildAt(0);
            // topPos is the pixel offset of the first visible row from the list top, or 0 when the
            // list has no rows.
            topPos = (childView == null) ? 0 : (childView.getTop());

            switchFragmentInContainer(f, "serviceStuff", true);
        }
    };


    @Override protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);
        this.context = context;
    }

    /**
     * An open topic popup takes the back press: it is closed and the event is consumed, so the
     * base class never sees it.
     */
    @Override
    public boolean onBackPressed() {
        if(popupWindowTopics != null  && popupWindowTopics.isShowing()){
            popupWindowTopics.dismiss();
            return true;
        }

        return super.onBackPressed();
    }


    /**
     * A showing popup is closed when the fragment pauses; nothing in this class reopens it on
     * resume.
     */
    @Override public void onPause() {
        if (popupWindowTopics != null && popupWindowTopics.isShowing()){
            popupWindowTopics.dismiss();
        }

        super.onPause();
    }





    /**
     * Builds the frame, list, loading wheel and floating button only on the first call; later
     * calls return the same frame.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        designHelper = getLayoutHelper();

        if (flContainer == null) {

            // Retaining the instance keeps flContainer and its children across recreation, which
            // is what makes the else branch below possible.
            setRetainInstance(true);

            pushChannelHelper = new PushChannelHelper(getActivity(), getAppId());

            flContainer = new FrameLayout(getActivity());
            flContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            mListView = new ListView(context);

            // A title color "#336699" gives "#99336699", the same color at alpha 0x99 (about 60%);
            // this concatenation needs the title color as six hex digits.
            mListView.setDivider(new ColorDrawable(Color.parseColor("#99" + designHelper.getContent().getColors().getTitle().replace("#", ""))));
            mListView.setDividerHeight(Units.dpToPx(context, 2));

            mListView.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getBackground()));


            // Screens narrower than 700dp use the full screen width; wider ones get a 700dp list
            // centered in the frame. For example, 1080px at density 2.625 is about 411dp, so the
            // list is 1080px wide.
            boolean isScreenSmall = Units.pxToDp(context, Units.getScreenSize(context).getX()) < 700;

            int listWidth = isScreenSmall ? Units.getScreenSize(context).getX() : Units.dpToPx(context, 700);
            FrameLayout.LayoutParams layoutParamsList = new FrameLayout.LayoutParams(listWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParamsList.gravity = Gravity.CENTER;

            mListView.setLayoutParams(layoutParamsList);

            flContainer.addView(mListView);

            mListView.setOnItemClickListener(onClickList);

            int color = Color.parseColor(designHelper.getContent().getColors().getTopbarBackground());


            // Tinted with the top bar background color and kept hidden until queryTopicContentNew
            // starts a request.
            progressBarLoading = LoadingView.getLoadingView(context, color);



            flContainer.addView(progressBarLoading);

            progressBarLoading.setVisibility(View.GONE);

            floatingActionButton = new FloatingActionButton(context);

            floatingActionButton.setVisibility(View.INVISIBLE);

            flContainer.addView(floatingActionButton);

        } else {
            // A reused frame is still attached to the old parent, and a view can only have one
            // parent, so it is removed before being returned again.
            ViewGroup parent = (ViewGroup) flContainer.getParent();
            if (parent != null) {
                parent.removeView(flContainer);
            }
        }

        // Restores the row and pixel offset saved in onItemClick when the user returns from a
        // message.
        if (index != -1){
            mListView.setSelectionFromTop(index, topPos);
        }

        // The base view returned here is ignored; the retained frame is what the fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);

        return flContainer;
    }

    /**
     * Loads the add button layer drawable and sets a 2dp stroke in the button text color on its
     * first two layers. The resource must have RotateDrawables wrapping GradientDrawables at
     * indexes 0 and 1, or the casts throw ClassCastException.
     */
    private Drawable getAddButtonDrawable() {
        int borderWidth = Units.dpToPx(context, 2);
        LayerDrawable layer;
        // The two-argument getDrawable with a theme exists from API 21; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layer = (LayerDrawable) getResources().getDrawable(R.drawable.add_button, null);
        } else {
            layer = (LayerDrawable) getResources().getDrawable(R.drawable.add_button);
        }
        RotateDrawable drawable = (RotateDrawable) layer.getDrawable(0);
        RotateDrawable buttonDrawable = (RotateDrawable) layer.getDrawable(1);
        ((GradientDrawable) drawable.getDrawable()).setStroke(borderWidth, Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        ((GradientDrawable) buttonDrawable.getDrawable()).setStroke(borderWidth, Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        return layer;
    }


    /**
     * Each topic needs string fields title, description and id. A missing one throws
     * JSONException, which ends the method before the listener, popup and floating button are set
     * up.
     */
    private void initalizeTopics(JSONObject content) throws JSONException {

        arrayListTopicItems = new ArrayList<>();

        designHelper = super.getLayoutHelper();
        JSONArray topicsArray = content.getJSONArray("topics");

        for (int i = 0; i<topicsArray.length(); i++){

            JSONObject objInArray = topicsArray.getJSONObject(i);

            arrayListTopicItems.add(new MTopicItems(objInArray.getString("title"),
                    objInArray.getString("description"),
                    objInArray.getString("id")));
        }


            // The first query runs before the subscription listener is registered, so it reads the
            // channels stored at this moment.
            queryTopicContentNew();


        ArrayList<String> channels = (ArrayList<String>) pushChannelHelper.getChannelList();


        // Every subscription change made in the popup re-runs the query, so the message list
        // always matches the current channels.
        pushChannelHelper.setSubscriptionChangedListener(new PushChannelHelper.OnSubscriptionChanged() {
            @Override
            public void OnChannelSubscriptionListener(ArrayList<String> channelList) {

                queryTopicContentNew();

            }

        });


        // With no subscribed channels the popup opens at once so the user can pick topics.
        if (channels.isEmpty()){
            showPopUp();
        }

        setScreenShotReady();

        // The ripple uses the button color with its HSV value cut to 80%. For example, #FF0000
        // (value 1.0) becomes value 0.8, that is #CC0000.
        int colorPrimaryDark = Color.parseColor(designHelper.getContent().getColors().getButtonBackground());
        float[] hsv = new float[3];
        Color.colorToHSV(colorPrimaryDark, hsv);
        hsv[2] *= 0.8f; // value component
        colorPrimaryDark = Color.HSVToColor(hsv);


            floatingActionButton.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));

            floatingActionButton.setRippleColor(colorPrimaryDark);


        FrameLayout.LayoutParams layoutParamsFAB = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The button sits in the bottom end corner with 25dp margins on the sides and bottom and
        // none at the top.
        layoutParamsFAB.gravity = Gravity.END | Gravity.BOTTOM;
        int margin = Units.dpToPx(context, 25);
        layoutParamsFAB.setMargins(margin, 0, margin, margin);
        floatingActionButton.setLayoutParams(layoutParamsFAB);

        floatingActionButton.setImageDrawable(getAddButtonDrawable());

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUp();
            }
        });
        // Alpha is set to 0 before the view becomes visible, so the 200ms fade starts from
        // transparent without a flash.
        floatingActionButton.setAlpha(0f);
        floatingActionButton.setVisibility(View.VISIBLE);
        floatingActionButton.animate().alpha(1f).setDuration(200).start();
    }




    /**
     * Queries the messages whose topic_id is one of the subscribed channels. With no channels no
     * request is sent; readMessages(null) clears the list and hides the wheel at once.
     */
    private void queryTopicContentNew(){


        String modID = getModID();


        // The wheel stays visible until readMessages, or a failed answer, hides it.
        progressBarLoading.setVisibility(View.VISIBLE);

        ArrayList<String> channelList = (ArrayList<String>) pushChannelHelper.getChannelList();

        if(!channelList.isEmpty() ) {
            String query = QuerySubclasses.formatQuery(getActivity(), "messages", modID, "topic_id", channelList.toArray(new String[channelList.size()]));


            Rest.Builder builder = new Rest.Builder(getActivity(), query, getAppId());
            // Code 998 is the value onRestRequestCallback checks before reading the reply.
            restRequest(builder, getTag(), 998);
        }else{
            try {
                readMessages(null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null input clears the current adapter. Otherwise it parses the messages array of the reply
     * body. Each message needs content.html, title, image, author and a boolean push. created_at
     * and updated_at are optional and stay null when absent or empty. A JSONException leaves the
     * method before the wheel is hidden.
     */
    private void readMessages(String messages) throws JSONException {

        if (messages == null){
            if (adapter != null){
                adapter.clear();
            }
            progressBarLoading.setVisibility(View.GONE);
        }else{

            JSONObject obj = new JSONObject(messages);

            JSONArray array = obj.getJSONArray("messages");

            mTopicContents = null;
            mTopicContents = new ArrayList<>();
            for (int i = 0; i<array.length(); i++){

                JSONObject objInArray = array.getJSONObject(i);

                JSONObject contentObj = objInArray.getJSONObject("content");

                String htmlContent = contentObj.getString("html");

                Date createdAt = null;
                Date updatedAt = null;
                // Dates are parsed only when the key exists and its string is not empty.
                if (objInArray.has("created_at") && !objInArray.getString("created_at").isEmpty()){
                    String created = objInArray.getString("created_at");

                        createdAt = Util.isoStringToDateInstance(created);
                }
                if (objInArray.has("updated_at") && !objInArray.getString("updated_at").isEmpty()){
                    String updated = objInArray.getString("updated_at");

                        updatedAt = Util.isoStringToDateInstance(updated);
                }

                mTopicContents.add(
                        new MTopicContent(
                                objInArray.getString("title"),
                                objInArray.getString("image"),
                                objInArray.getString("author"),
                                objInArray.getBoolean("push"),
                                htmlContent,
                                createdAt,
                                updatedAt
                        )
                );
            }

            // A non-empty result replaces the adapter; an empty one only clears the existing
            // adapter, if there is one.
            if (!mTopicContents.isEmpty()) {
                updateListView();

            } else {
                if (adapter != null)
                    adapter.clear();
            }

            progressBarLoading.setVisibility(View.GONE);
        }
    }




    /**
     * Builds a new full-screen popup on each call unless one is already showing. It holds a dimmed
     * overlay (#77000000, alpha about 47%), a 250dp centered topic list with rounded corners and a
     * Close footer.
     */
    private void showPopUp() {

        if (popupWindowTopics == null || !popupWindowTopics.isShowing()) {


            final RelativeLayout relativeLayoutPopUp = new RelativeLayout(context);
            relativeLayoutPopUp.setBackgroundColor(Color.parseColor("#77000000"));
            ViewGroup.LayoutParams layoutParamsPopUpBase = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayoutPopUp.setLayoutParams(layoutParamsPopUpBase);

            final ListView listViewTopics = new ListView(context);
            int idLVTopics = ViewId.generateViewId();
            listViewTopics.setId(idLVTopics);
            listViewTopics.setDivider(new ColorDrawable(Color.parseColor("#55696969")));
            listViewTopics.setDividerHeight(Units.dpToPx(context, 1));

            int listWidth = Units.dpToPx(context, 250);
            RelativeLayout.LayoutParams layoutParamsList = new RelativeLayout.LayoutParams(listWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParamsList.addRule(RelativeLayout.CENTER_IN_PARENT);

            listViewTopics.setLayoutParams(layoutParamsList);


            // Eight values give the x and y radius of all four corners; they are pixels, not dp.
            float[] radii = new float[]{12f, 12f, 12f, 12f, 12f, 12f, 12f, 12f};

            GradientDrawable shapeTop = new GradientDrawable();
            shapeTop.setCornerRadii(radii);
            shapeTop.setColor(Color.parseColor(designHelper.getContent().getColors().getForeground()));

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                listViewTopics.setBackground(shapeTop);
            }else {
                listViewTopics.setBackgroundDrawable(shapeTop);
            }


            // Without parsed topics the list gets no adapter and shows only the footer.
            if (arrayListTopicItems != null) {
                MTopicsArrayAdapter adapter = new MTopicsArrayAdapter(context, arrayListTopicItems,
                        pushChannelHelper, designHelper, String.format("topics_%s_", getModID()));

                adapter.setGenericAdapterCallBack(this);

                listViewTopics.setAdapter(adapter);

            }


            LinearLayout llFooterView = new LinearLayout(context);

            AbsListView.LayoutParams layoutParamsFooter = new AbsListView.LayoutParams(Units.dpToPx(context, 250), ViewGroup.LayoutParams.WRAP_CONTENT);

            llFooterView.setLayoutParams(layoutParamsFooter);

            int margin = Units.dpToPx(context, 25);

            llFooterView.setPadding(margin, margin, margin, margin);

            CustomTextView customTextViewFooterClose = new CustomTextView(context);
            LinearLayout.LayoutParams customTextViewParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            customTextViewParams.gravity = Gravity.CENTER;
            customTextViewFooterClose.setGravity(Gravity.CENTER);

            customTextViewFooterClose.setLayoutParams(customTextViewParams);


            customTextViewFooterClose.setFontStyle(designHelper.getContent().getFonts().getText().getName());
            customTextViewFooterClose.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
            customTextViewFooterClose.setText(getString(R.string.close));
            customTextViewFooterClose.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getTitle().getSize());


            // Close shrinks the list and fades the overlay at the same time; the popup is
            // dismissed only when the fade ends.
            llFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    startSlideDownAnimation(listViewTopics);


                    relativeLayoutPopUp.animate().alpha(0f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            popupWindowTopics.dismiss();

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });



                }
            });

            llFooterView.addView(customTextViewFooterClose);


            relativeLayoutPopUp.addView(listViewTopics);
            listViewTopics.addFooterView(llFooterView);

            popupWindowTopics = new PopupWindow(relativeLayoutPopUp, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            //FOR ANIMATION
            relativeLayoutPopUp.setVisibility(View.GONE);


            // Posting delays the show until after the current pass, so flContainer is attached to
            // a window that showAtLocation can anchor to.
            flContainer.post(new Runnable() {
                @Override
                public void run() {

                    popupWindowTopics.showAtLocation(flContainer, Gravity.NO_GRAVITY, 0, 0);

                    relativeLayoutPopUp.setAlpha(0f);

                    // Clears any transform so the overlay always starts from its plain position at
                    // full size.
                    relativeLayoutPopUp.setTranslationY(0f);
                    relativeLayoutPopUp.setTranslationX(0f);
                    relativeLayoutPopUp.setScaleX(1f);
                    relativeLayoutPopUp.setScaleY(1f);


                    // The list starts at scale 0, offset half the screen size minus 150px. On a
                    // 1080x1920 screen that is 390px right and 810px down.
                    listViewTopics.setTranslationY(Units.getScreenSize(context).getY()/2-150);
                    listViewTopics.setTranslationX(Units.getScreenSize(context).getX()/2-150);
                    listViewTopics.setScaleX(0);
                    listViewTopics.setScaleY(0);

                    relativeLayoutPopUp.setVisibility(View.VISIBLE);
                    // The overlay fades in first; only when it ends does the list grow into place.
                    relativeLayoutPopUp.animate().alpha(1f).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime)).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                            // The check skips the slide when the fragment is no longer attached,
                            // because startSlideUpAnimation reads the fragment's resources.
                            if (getActivity() != null)
                                startSlideUpAnimation(listViewTopics);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });

                }
            });


        }

    }

    /**
     * Uses the same offsets as the popup's start values, so closing reverses the opening. A null
     * listener stops any earlier listener on this view's animator from firing.
     */
    private void startSlideDownAnimation(View slideView){
        // Shrink the view towards the lower right while moving it away
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);


        slideView.animate()
                .translationY(Units.getScreenSize(context).getY()/2-150)
                .translationX(Units.getScreenSize(context).getX()/2-150)
                .scaleX(0)
                .scaleY(0)
                .setDuration(shortAnimTime)
                .setListener(null);
    }

    /**
     * Returns the list to no offset and full scale, the reverse of startSlideDownAnimation.
     */
    private void startSlideUpAnimation(View slideView){
        // Move the view back to its place at full size
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);


        slideView.animate()
                .translationY(0)
                .translationX(0)
                .scaleX(1)
                .scaleY(1)
                .setDuration(shortAnimTime)
                .setListener(null);
    }

    /**
     * Clears and invalidates any adapter already on the list, then builds a new one over
     * mTopicContents and sets it.
     */
    private void updateListView() {
        if (mListView.getAdapter() != null) {

            adapter = (MTopicsListAdapter) mListView.getAdapter();
            adapter.clear();
            adapter.notifyDataSetInvalidated();
            adapter = null;
        }
        adapter = new MTopicsListAdapter(context, mTopicContents, getAppId(), designHelper.getContent());
        mListView.setAdapter(adapter);


    }

    /**
     * Entry point for module content; a JSONException is printed and the rest of the setup is
     * skipped.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {

        try {
            initalizeTopics(moduleData.getModuleClasses());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Only answers with code 998 are handled here. Other codes leave this method without doing
     * anything.
     */
    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, int requestCode) {
        //handle messages query result here

        if(requestCode == 998){



            // Only the first response is read; a code other than 200 only hides the wheel.
            Response resp = responses.get(0);

            // Only the first response is read. A status other than 200 just hides the wheel and
            // leaves the list as it was.
            if (resp.getResponseCode() == 200){

                try {
                    readMessages(resp.getBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                progressBarLoading.setVisibility(View.GONE);
            }
        }

    }

}
