/*
 * An ArrayAdapter of strings that renders every row through one method, for both the closed
 * spinner and its drop-down. Each row is a CustomTextView whose font name, size and colour come
 * from the design's content settings.
 */
package com.jalvora.id_786945507204269993.application.util;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.font.CustomTextView;

import java.util.Arrays;
import java.util.List;

public class APSArrayAdapter<T> extends ArrayAdapter {

    private List<String> objects;
    private JsonHelper.DesignHelper design;
    private Context context;

    public APSArrayAdapter(Context context, int resource, String[] objects, JsonHelper.DesignHelper design) {
        super(context, resource, objects);
        // Arrays.asList returns a list backed by the passed array, so later writes to that array
        // change what the rows show.
        this.objects = Arrays.asList(objects);
        this.design = design;
        this.context = context;
    }

    /**
     * A row is inflated from spinner_text_layout on each call. It then takes the text at this
     * position, the content text font and size (in dip) and the inputText colour. Color.parseColor
     * throws IllegalArgumentException if the design holds a colour string it cannot parse.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(R.layout.spinner_text_layout, parent, false);

        CustomTextView label = row.findViewById(R.id.apsSpinnerTextLayout);
        label.setText(objects.get(position));
        label.setFontStyle(design.getContent().getFonts().getText().getName());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContent().getFonts().getText().getSize());
        label.setTextColor(Color.parseColor(design.getContent().getColors().getInputText()));
        return row;
    }

    /**
     * The open drop-down list uses the same row styling as the closed spinner.
     */
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }
}
