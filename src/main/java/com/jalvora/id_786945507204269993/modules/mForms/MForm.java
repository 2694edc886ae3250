/*
 * Turns the module data into an on-screen form and sends what the user enters. onRedrawView
 * rebuilds llForm and formComponents together. The listeners on each view write the input straight
 * into its FormComponent, through setValue or getValues, so at send time the components hold the
 * form's whole state. A tap on the post button runs sendForm, which checks the values, builds the
 * output, disables the button and starts a request tagged REST_SEND_FORM. onRestRequestCallback
 * then either rebuilds an empty form or re-enables the button. The ScrollView and llForm are
 * created once and reused whenever the view is created again.
 */
package com.jalvora.id_786945507204269993.modules.mForms;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.Units;
import com.jalvora.id_786945507204269993.application.util.ViewId;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.networking.Rest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Forms module: builds the form from classes.forms[] (one FormsType component each, in order),
 * the post button from classes.button[0] ({text, action "mail" or "post", alignment, url for
 * "post"}) and the mailer from classes.mailer[0] ({to, from, subject}). Posting checks the
 * required fields and checkbox limits, then sends the OutputBuilder JSON to the API's forms
 * endpoint.
 */
public class MForm extends MainFragment {

    /**
     * Request code that onRestRequestCallback checks, so answers to other requests are ignored.
     */
    private static final int REST_SEND_FORM = 537494;

    /**
     * Root view, built on the first onCreateView and returned again on later calls while this
     * fragment instance lives.
     */
    private ScrollView scrollViewContainer;
    /**
     * Holds the component views in data order, then the post button last.
     */
    private LinearLayout llForm;
    private JsonHelper.DesignHelper designHelper;
    private APSModuleClasses moduleData;
    /**
     * Set in getPostButtonView and reset to null on each redraw, so it stays null when the module
     * has no button entry.
     */
    private Button buttonPost;
    /**
     * Keyed by FormComponent.getId(), in the order shown, so the output follows the screen.
     */
    private LinkedHashMap<Integer, FormsType.FormComponent> formComponents = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        designHelper = getLayoutHelper();
        // A view can have only one parent, so a reused container is first removed from its old
        // parent before it is returned again.
        if (scrollViewContainer == null) {
            scrollViewContainer = new ScrollView(getActivity());
            scrollViewContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Lets a short form stretch to the full height, so the background colour covers the
            // whole screen.
            scrollViewContainer.setFillViewport(true);
            llForm = new LinearLayout(getActivity());
            llForm.setOrientation(LinearLayout.VERTICAL);
            int padding = Units.dpToPx(getActivity(), 15);
            llForm.setPadding(padding, 0, padding, padding);
            scrollViewContainer.addView(llForm, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            ViewGroup parent = (ViewGroup) scrollViewContainer.getParent();
            if (parent != null) parent.removeView(scrollViewContainer);
        }
        // Read from the current design on every view creation; Color.parseColor throws
        // IllegalArgumentException on a malformed colour string.
        scrollViewContainer.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getBackground()));
        super.onCreateView(inflater, container, savedInstanceState);
        return scrollViewContainer;
    }

    /**
     * Builds the form again from the module data; the values typed so far are dropped.
     */
    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        // With no data, the form on screen and the previous moduleData are both kept.
        if (moduleData == null) return;
        this.moduleData = moduleData;
        designHelper = getLayoutHelper();
        // Views, map and button are cleared together so formComponents never holds components
        // whose views are gone.
        llForm.removeAllViews();
        formComponents.clear();
        buttonPost = null;

        FormsType formsType = new FormsType();
        JSONObject classes = moduleData.getModuleClasses();
        JSONArray components = classes.optJSONArray("forms");
        // A module without "forms" builds no fields, but the button can still be added.
        for (int i = 0; components != null && i < components.length(); i++) {
            try {
                FormsType.FormComponent fc = formsType.getForm(components.getJSONObject(i));
                // Entries that getForm returns null for, or that throw JSONException, are skipped
                // while the rest are still built.
                if (fc != null) {
                    // A later component with the same id replaces the earlier one in the map,
                    // although both views are added.
                    formComponents.put(fc.getId(), fc);
                    llForm.addView(getComponentView(fc));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Only the first button entry is used; optString gives "" when it has no url.
        JSONArray button = classes.optJSONArray("button");
        if (button != null && button.length() > 0) {
            try {
                JSONObject buttonData = button.getJSONObject(0);
                llForm.addView(getPostButtonView(formsType.getPostButton(buttonData), buttonData.optString("url")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setScreenShotReady();
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> restResponseArray, int restTag) {
        // Also drops the answer when the fragment is detached, since the toasts need an activity.
        if (restTag != REST_SEND_FORM || getActivity() == null) return;
        // An empty response list is treated like a failed send.
        Response response = restResponseArray.isEmpty() ? null : restResponseArray.get(0);
        // Any 2xx code counts as sent: 201 rebuilds the form, while 400 shows the failure toast
        // and re-enables the button.
        if (response != null && response.getResponseCode() >= 200 && response.getResponseCode() < 300) {
            Toast.makeText(getActivity(), R.string.forms_sent, Toast.LENGTH_LONG).show();
            // A new, empty form for the next entry.
            onRedrawView(moduleData);
        } else {
            Toast.makeText(getActivity(), R.string.forms_send_failed, Toast.LENGTH_LONG).show();
            // Re-enabled so the user can try again; after a success, onRedrawView builds a fresh
            // button instead.
            if (buttonPost != null) buttonPost.setEnabled(true);
        }
    }

    /**
     * The first missing required value or broken checkbox limit, as a message; null when the form
     * can be sent.
     */
    private String checkForm() {
        // Runs in screen order, so the message names the topmost field that fails.
        for (FormsType.FormComponent fc : formComponents.values()) {
            if (fc instanceof FormsType.CheckBoxes) {
                FormsType.CheckBoxes cb = (FormsType.CheckBoxes) fc;
                int count = cb.getValues().size();
                // Optional boxes pass when nothing is checked; otherwise the count must be at
                // least max(min, 1) and, if max > 0, at most max. With min 0, max 3 and optional:
                // 0 checked passes and 4 checked fails. With the same limits but required, 0
                // checked fails.
                if ((count > 0 || !cb.isOptional()) && (count < Math.max(cb.getMin(), 1) || (cb.getMax() > 0 && count > cb.getMax()))) {
                    // With no max, the message shows the number of choices as the upper limit.
                    return getString(R.string.forms_checkbox_limits, cb.getLabel(), Math.max(cb.getMin(), 1), cb.getMax() > 0 ? cb.getMax() : cb.getData().length);
                }
            } else if (!fc.isOptional() && (fc.getValue() == null || fc.getValue().trim().isEmpty())) {
                // A null or whitespace-only value counts as missing; optional fields are never
                // blocked here.
                return getString(R.string.forms_field_required, fc.getLabel());
            }
        }
        return null;
    }

    private void sendForm(FormsType.PublishButton publishButton, String url) {
        // Nothing is sent, and the button stays enabled, while a check fails.
        String error = checkForm();
        if (error != null) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            return;
        }
        try {
            JSONObject output;
            // Only "post" builds the POST output; any other action, "mail" included, builds the
            // mail output.
            if (publishButton.getAction().equals("post")) {
                output = OutputBuilder.buildPOSTOutput(getActivity(), url, formComponents);
            } else {
                JSONArray mailer = moduleData.getModuleClasses().optJSONArray("mailer");
                JSONObject mailerData = mailer != null ? mailer.optJSONObject(0) : null;
                // With no mailer entry, Mailer gets an empty object.
                output = OutputBuilder.buildMailOutPut(getActivity(), new Mailer(mailerData != null ? mailerData : new JSONObject()), formComponents);
            }
            // Disabled only after the output is built, so a JSONException leaves the button
            // usable. buttonPost is never null here, because sendForm is reached only from its
            // click listener.
            buttonPost.setEnabled(false);
            // Both actions go to the same forms endpoint; the button's url travels inside the POST
            // output only.
            Rest.Builder builder = new Rest.Builder(getActivity(), getString(R.string.api_url) + getString(R.string.api_forms), getAppId())
                    .method("POST").body(output);
            restRequest(builder, getTag(), REST_SEND_FORM);
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.forms_send_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Radio and checkbox groups are built in code. Every other type is inflated from its
     * getViewResource and is expected to contain forms_label, plus forms_input, forms_spinner or
     * forms_date_button depending on its type.
     */
    private View getComponentView(final FormsType.FormComponent fc) {
        View view;
        if (fc instanceof FormsType.RadioButton) {
            view = getRadioButtonView((FormsType.RadioButton) fc);
        } else if (fc instanceof FormsType.CheckBoxes) {
            view = getCheckBoxesView((FormsType.CheckBoxes) fc);
        } else {
            // Inflated without attaching, so llForm supplies the layout params while onRedrawView
            // does the adding.
            view = LayoutInflater.from(getActivity()).inflate(fc.getViewResource(), llForm, false);
            if (fc instanceof FormsType.InputField || fc instanceof FormsType.InputTextBox) {
                EditText editText = view.findViewById(R.id.forms_input);
                if (fc instanceof FormsType.InputField) {
                    editText.setInputType(((FormsType.InputField) fc).getInputType());
                    editText.setSingleLine(true);
                } else {
                    // The multi-line flag is OR'd into the given type so the box accepts newlines;
                    // rows of 0 or less still gives one line.
                    editText.setInputType(((FormsType.InputTextBox) fc).getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                    editText.setMinLines(Math.max(((FormsType.InputTextBox) fc).getRows(), 1));
                }
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Updated on every edit, so checkForm and the output read the text exactly
                        // as typed.
                        fc.setValue(s.toString());
                    }
                });
            } else if (fc instanceof FormsType.SelectBox) {
                final FormsType.SelectBox selectBox = (FormsType.SelectBox) fc;
                ArrayList<String> labels = new ArrayList<>();
                for (FormsType.SelectData data : selectBox.getData()) labels.add(data.getLabel());
                Spinner spinner = view.findViewById(R.id.forms_spinner);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, labels);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // The default only applies when it indexes a real choice; otherwise the value
                // stays unset until the user picks one.
                if (selectBox.getDefaultSelected() >= 0 && selectBox.getDefaultSelected() < labels.size()) {
                    spinner.setSelection(selectBox.getDefaultSelected());
                    // Set directly because the selection listener is attached only afterwards.
                    fc.setValue(selectBox.getData()[selectBox.getDefaultSelected()].getValue());
                }
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                        // position indexes getData, because labels was built from it in the same
                        // order.
                        fc.setValue(selectBox.getData()[position].getValue());
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });
            } else if (fc instanceof FormsType.DatePicker) {
                final Button button = view.findViewById(R.id.forms_date_button);
                // The value stays null until the user picks, so a required date fails checkForm
                // until then.
                button.setOnClickListener(v -> pickDate((FormsType.DatePicker) fc, button));
            }
            // Inflated labels get the same styling as the ones built in code.
            styleLabel(view.findViewById(R.id.forms_label), fc);
        }
        return view;
    }

    private View getRadioButtonView(final FormsType.RadioButton fc) {
        LinearLayout layout = getLabeledLayout(fc);
        RadioGroup group = new RadioGroup(getActivity());
        final FormsType.RadioButtonData[] data = fc.getData();
        for (int i = 0; i < data.length; i++) {
            android.widget.RadioButton radioButton = new android.widget.RadioButton(getActivity());
            // RadioGroup tracks its checked button by view id, so each button gets a generated
            // one; the submitted value travels in the tag.
            radioButton.setId(ViewId.generateViewId());
            radioButton.setTag(data[i].getValue());
            radioButton.setText(data[i].getLabel());
            radioButton.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
            group.addView(radioButton);
        }
        // checkedId is -1 when the group's check is cleared, which resets the value to null.
        group.setOnCheckedChangeListener((g, checkedId) -> fc.setValue(checkedId != -1 ? (String) g.findViewById(checkedId).getTag() : null));
        layout.addView(group);
        return layout;
    }

    private View getCheckBoxesView(final FormsType.CheckBoxes fc) {
        LinearLayout layout = getLabeledLayout(fc);
        for (final FormsType.CheckboxData data : fc.getData()) {
            CheckBox checkBox = new CheckBox(getActivity());
            checkBox.setText(data.getLabel());
            checkBox.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
            // Checked values are kept in tap order; unchecking removes the matching value from the
            // list.
            checkBox.setOnCheckedChangeListener((b, checked) -> {
                if (checked) fc.getValues().add(data.getValue());
                else fc.getValues().remove(data.getValue());
            });
            layout.addView(checkBox);
        }
        return layout;
    }

    private LinearLayout getLabeledLayout(FormsType.FormComponent fc) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Puts 12dp of space above each radio or checkbox group.
        layout.setPadding(0, Units.dpToPx(getActivity(), 12), 0, 0);
        CustomTextView label = new CustomTextView(getActivity());
        styleLabel(label, fc);
        layout.addView(label);
        return layout;
    }

    /**
     * Required fields are marked with an asterisk.
     */
    private void styleLabel(CustomTextView label, FormsType.FormComponent fc) {
        // Reused for inflated labels and the code-built group labels alike.
        label.setText(fc.isOptional() ? fc.getLabel() : fc.getLabel() + " *");
        label.setFontStyle(designHelper.getContent().getFonts().getText().getName());
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, designHelper.getContent().getFonts().getText().getSize());
        label.setTextColor(Color.parseColor(designHelper.getContent().getColors().getText()));
    }

    /**
     * Mode 1 picks a time (HH:mm), mode 2 a date and then a time (yyyy-MM-dd HH:mm), any other
     * mode a date (yyyy-MM-dd).
     */
    private void pickDate(final FormsType.DatePicker fc, final Button button) {
        // Both dialogs open at the current date and time, not at a previously picked value.
        final Calendar now = Calendar.getInstance();
        final TimePickerDialog.OnTimeSetListener onTime = (v, hour, minute) -> {
            String time = String.format(Locale.US, "%02d:%02d", hour, minute);
            // In mode 2 the date part is the first 10 characters ("yyyy-MM-dd"), so picking 09:05
            // replaces any earlier time while the date is kept. Otherwise the value becomes the
            // time alone.
            fc.setValue(fc.getMode() == 2 && fc.getValue() != null ? fc.getValue().substring(0, 10) + " " + time : time);
            button.setText(fc.getValue());
        };
        // The final true selects the 24-hour picker, matching the HH:mm format.
        final TimePickerDialog timePicker = new TimePickerDialog(getActivity(), onTime, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true);
        if (fc.getMode() == 1) {
            timePicker.show();
            return;
        }
        new DatePickerDialog(getActivity(), (v, year, month, day) -> {
            // DatePickerDialog gives a zero-based month, hence the +1: month 0 is written as "01".
            fc.setValue(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            button.setText(fc.getValue());
            // In mode 2 the time dialog opens only after a date is set, so the value is already
            // non-null when onTime runs.
            if (fc.getMode() == 2) timePicker.show();
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
    }

    private View getPostButtonView(final FormsType.PublishButton publishButton, final String url) {
        // The inflated root is expected to be a LinearLayout, since its gravity is set through a
        // cast below.
        View view = LayoutInflater.from(getActivity()).inflate(publishButton.getViewResource(), llForm, false);
        buttonPost = view.findViewById(R.id.forms_post_button);
        buttonPost.setText(publishButton.getText());
        buttonPost.setTextColor(Color.parseColor(designHelper.getContent().getColors().getButtonText()));
        buttonPost.setBackgroundColor(Color.parseColor(designHelper.getContent().getColors().getButtonBackground()));
        // Any alignment other than "left" or "right" centres the button.
        switch (publishButton.getAlignment()) {
            case "left":
                ((LinearLayout) view).setGravity(Gravity.LEFT);
                break;
            case "right":
                ((LinearLayout) view).setGravity(Gravity.RIGHT);
                break;
            default:
                ((LinearLayout) view).setGravity(Gravity.CENTER_HORIZONTAL);
                break;
        }
        // The url from the button data is captured here and passed on to sendForm for "post"
        // actions.
        buttonPost.setOnClickListener(v -> sendForm(publishButton, url));
        return view;
    }
}
