/*
 * Lists topics with one check box each, reflecting and changing the push-channel subscriptions
 * held by a PushChannelHelper. getView reads the current channel list to set each box. A tap on
 * the box or anywhere on the row ends in the box's change listener, which subscribes or
 * unsubscribes the topic's object id.
 */
package com.jalvora.id_786945507204269993.modules.mTopics;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.jalvora.id_786945507204269993.application.util.GenericAdapterCallBack;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.PushChannelHelper;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.font.CustomTextView;

import java.util.ArrayList;

/**
 * Rows of the topic picker: the topic's title and a box that is checked while the topic is
 * subscribed. Toggling it subscribes or unsubscribes the topic's id in the PushChannelHelper.
 */
public class MTopicsArrayAdapter extends ArrayAdapter<MTopicItems> {

    private Context context;
    private PushChannelHelper pushChannelHelper;
    private JsonHelper.DesignHelper designHelper;
    /**
     * Tag prefix of the toggles: prefix + topic id.
     */
    private String prefix;
    private GenericAdapterCallBack genericAdapterCallBack;

    public MTopicsArrayAdapter(Context context, ArrayList<MTopicItems> items, PushChannelHelper pushChannelHelper,
                               JsonHelper.DesignHelper designHelper, String prefix) {
        // The -1 resource ids are never inflated, since getView builds every row in code.
        super(context, -1, -1, items);
        this.context = context;
        this.pushChannelHelper = pushChannelHelper;
        this.designHelper = designHelper;
        this.prefix = prefix;
    }

    public void setGenericAdapterCallBack(GenericAdapterCallBack genericAdapterCallBack) {
        this.genericAdapterCallBack = genericAdapterCallBack;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is created on every call and convertView is not reused, so no listener or
        // checked state carries over between topics.
        JsonHelper.Content content = designHelper.getContent();
        // 15 dp of padding on each side, converted to pixels for the current screen.
        int padding = Units.dpToPx(context, 15);
        LinearLayout row = new LinearLayout(context);
        row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(padding, padding, padding, padding);

        final MTopicItems item = getItem(position);
        CustomTextView textViewTitle = new CustomTextView(context);
        // Zero width with weight 1 lets the title take all the width the check box leaves, which
        // keeps the box at the right edge.
        textViewTitle.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        textViewTitle.setFontStyle(content.getFonts().getText().getName());
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getText().getSize());
        textViewTitle.setTextColor(Color.parseColor(content.getColors().getText()));
        textViewTitle.setText(item.getTitle());

        final CheckBox checkBox = new CheckBox(context);
        // For example, prefix "topic_" and object id "a1" give the tag "topic_a1".
        checkBox.setTag(prefix + item.getObjectId());
        // The initial state is set before the listener is attached, so it neither subscribes nor
        // unsubscribes anything.
        checkBox.setChecked(pushChannelHelper.getChannelList().contains(item.getObjectId()));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // The live list is checked before acting, so a change that already matches the
                // subscription state sends nothing, and a topic is never subscribed twice from
                // here.
                boolean subscribed = pushChannelHelper.getChannelList().contains(item.getObjectId());
                if (checked && !subscribed) {
                    pushChannelHelper.subscribeToChannel(item.getObjectId());
                } else if (!checked && subscribed) {
                    pushChannelHelper.unsubscribeFromChannel(item.getObjectId());
                }
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // toggle() fires the change listener above, so a row tap follows the same path as
                // a box tap.
                checkBox.toggle();
            }
        });

        row.addView(textViewTitle);
        row.addView(checkBox);
        return row;
    }
}
