/*
 * Builds form components from server-supplied JSON and holds their settings and the values a user
 * enters. getForm reads one element object, picks a component class from its "type" text, gives it
 * a fresh view id, and fills in its options; getPostButton does the same for the submit button.
 * Each component carries a type of "string", "date" or "array", and OutputBuilder uses it to
 * decide whether to write getValue or getValues. The element and option classes are inner
 * (non-static) classes, so creating one needs a FormsType instance, as getForm does through this.
 */
package com.jalvora.id_786945507204269993.modules.mForms;

import android.text.InputType;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.ViewId;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class represents the types of form elements and their properties.
 * <p/>
 * The complete Form consists of several FormComponent instances, one inner class per element type.
 * <p/>
 * Additionally, three classes (SelectData, CheckboxData and RadioButtonData) describe the options of checkboxes,
 * radio buttons and dropdowns (in German: "Auswahlboxen")
 */
public final class FormsType {

    //base class of the form components (InputField, RadioButton etc.)
    public class FormComponent {

        /**
         * viewResource is a layout resource id for the widget; RadioButton and CheckBoxes pass -1
         * instead of a layout. id is the generated view id, which is also the key pattern used for
         * CheckboxData parents.
         */
        private int viewResource, id;
        /**
         * type is set by each subclass to "string", "date" or "array"; OutputBuilder writes
         * "values" only for these three.
         */
        private String label, postID, type;
        /**
         * value is null until setValue is called; it holds the single answer of string and date
         * elements.
         */
        private String value;
        private ArrayList<String> values;
        private boolean optional;

        /**
         * values starts as an empty list, so getValues never returns null unless setValues is
         * given null.
         */
        public FormComponent(int viewResource, int id, String label, String type, boolean optional, String postID) {
            this.viewResource = viewResource;
            this.id = id;
            this.label = label;
            this.type = type;
            this.postID = postID;
            this.optional = optional;

            values = new ArrayList<>();
        }

        public int getId() {
            return this.id;
        }

        public String getLabel() {
            return this.label;
        }

        public String getPostID() {
            return this.postID;
        }

        public String getType() {
            return this.type;
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Returns the stored list itself, so adding to it changes what OutputBuilder later
         * serializes.
         */
        public ArrayList<String> getValues() {
            return values;
        }

        public int getViewResource() {
            return viewResource;
        }

        public boolean isOptional() {
            return this.optional;
        }

        /**
         * A type other than "string", "date" or "array" makes OutputBuilder write the element with
         * no "values" key.
         */
        public void setType(String type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setValues(ArrayList<String> values) {
            this.values = values;
        }

    }

    //Inner Classes (Children)

    //Datepicker
    class DatePicker extends FormComponent {

        /**
         * mode is the integer read from the JSON "mode" key, stored unchanged.
         */
        private int mode;

        public DatePicker(int mode, int id, String label, boolean optional, String postID) {
            super(R.layout.forms_time_date_button, id, label, "date", optional, postID);
            this.mode = mode;
        }

        public int getMode() {
            return this.mode;
        }
    }

    //Dropdowns (in German "Auswahlboxen")
    class SelectBox extends FormComponent {

        private SelectData[] data;

        // The option of this array that is selected by default
        private int defaultSelected;

        public SelectBox(String label, int id, boolean optional, SelectData[] data, int defaultSelected, String postID) {
            super(R.layout.forms_spinner, id, label, "string", optional, postID);
            this.data = data;
            // defaultSelected comes from the JSON "default" key and is not checked against the
            // length of data here.
            this.defaultSelected = defaultSelected;
        }

        public SelectData[] getData() {
            return this.data;
        }

        public int getDefaultSelected() {
            return defaultSelected;
        }

    }

    //RadioButton
    class RadioButton extends FormComponent {

        private RadioButtonData[] data;

        public RadioButton(String label, int id, boolean optional, RadioButtonData[] data, String postID) {
            // -1 takes the place of a layout resource, as for CheckBoxes.
            super(-1, id, label, "string", optional, postID);
            this.data = data;
        }

        public RadioButtonData[] getData() {
            return data;
        }
    }

    // CheckBoxes
    class CheckBoxes extends FormComponent {
        private CheckboxData[] data;
        /**
         * min and max are read from JSON and stored without checks, for example min greater than
         * max is accepted.
         */
        private int min, max;

        public CheckBoxes(String label, int id, boolean optional, CheckboxData[] data, int min, int max, String postID) {
            super(-1, id, label, "array", optional, postID);

            this.data = data;
            this.min = min;
            this.max = max;
        }

        public CheckboxData[] getData() {
            return data;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }
    }

    // EditText Field
    class InputTextBox extends FormComponent {
        /**
         * inputType holds the android InputType flags produced by convertInputType, not the JSON
         * text.
         */
        int rows, inputType;

        public InputTextBox(int id, String label, boolean optional, int rows, String inputType, String postID) {
            super(R.layout.forms_input_textbox, id, label, "string", optional, postID);

            this.rows = rows;
            this.inputType = convertInputType(inputType);
        }

        public int getInputType() {
            return this.inputType;
        }

        public int getRows() {
            return rows;
        }
    }

    /**
     * This class represents a one line EditText Field
     */
    class InputField extends FormComponent {

        //"from" and "subject" replace the mail's sender and subject
        private String dedicated;
        private int inputType;

        public InputField(String label, int id, boolean optional, String dedicated, String inputType, String postID) {
            super(R.layout.forms_input_field, id, label, "string", optional, postID);
            this.dedicated = dedicated;
            // The JSON input_type text is turned into flags once here, for example "email" becomes
            // text class with the email variation.
            this.inputType = convertInputType(inputType);
        }

        public String getDedicated() {
            return this.dedicated;
        }

        public int getInputType() {
            return inputType;
        }
    }

    //get individual widget forms classes and propoerties for each one
    public FormComponent getForm(JSONObject formsData) throws JSONException {
        // Stays null when "type" matches no case, and OutputBuilder skips null components.
        FormComponent fc = null;
        JSONArray jsArr;
        // getString throws JSONException if "type" is missing, so every element must name its
        // type.
        String type = formsData.getString("type"), postID;

        // Not all types have the extra field postID
        if (formsData.has("id")) {
            postID = formsData.getString("id");
        } else {
            // An empty string rather than null, so the POST output always writes a text "id".
            postID = "";
        }

        // Every call takes a new view id, so the same JSON parsed twice yields two components with
        // different ids.
        final int id = ViewId.generateViewId();

        switch (type) {
            // Selector Box (Dropdown)
            case "select": {

                jsArr = formsData.getJSONArray("values");

                SelectData[] selectDatas = new SelectData[jsArr.length()];

                // make objects and put them into array (which will be passed to main object)
                for (int i = 0; i < jsArr.length(); i++) {
                    // Each option needs both "label" and "value", or JSONException stops the whole
                    // element.
                    SelectData selectData = new SelectData(jsArr.getJSONObject(i).getString("label"), jsArr.getJSONObject(i).getString("value"));
                    selectDatas[i] = selectData;
                }
                // "optional" and "default" are required here; a missing key throws JSONException.
                fc = new SelectBox(formsData.getString("label"), id, formsData.getBoolean("optional"), selectDatas, formsData.getInt("default"), postID);
            }
            break;

            // Date/Time Picker
            case "date": {
                int mode = formsData.getInt("mode");

                String label = formsData.getString("label");

                // Dates count as optional when the key is absent, and become required only when
                // "optional" is present and false.
                boolean optional = true;
                if (formsData.has("optional")) {
                    if (!formsData.getBoolean("optional")) {
                        optional = false;
                    }
                }
                fc = new DatePicker(mode, id, label, optional, postID);
            }
            break;

            // Multiline Item
            case "input_textbox":

                // "rows" and "input_type" are required; an input_type text that is not known falls
                // back to plain text.
                fc = new InputTextBox(id, formsData.getString("label"), formsData.getBoolean("optional"), formsData.getInt("rows"), formsData.getString("input_type"), postID);

                break;

            // This is single line input field
            case "input_field":

                // "dedicated" is required, so getDedicated is never null for parsed fields;
                // OutputBuilder compares it with "from" and "subject".
                fc = new InputField(formsData.getString("label"), id, formsData.getBoolean("optional"), formsData.getString("dedicated"), formsData.getString("input_type"), postID);
                break;

            // Radio Buttons
            case "radio_button":

                jsArr = formsData.getJSONArray("values");

                RadioButtonData[] radioButtons = new RadioButtonData[jsArr.length()];

                for (int i = 0; i < jsArr.length(); i++) {
                    RadioButtonData radioButtonData = new RadioButtonData(jsArr.getJSONObject(i).getString("label"), jsArr.getJSONObject(i).getString("value"));
                    radioButtons[i] = radioButtonData;
                }

                fc = new RadioButton(formsData.getString("label"), id, formsData.getBoolean("optional"), radioButtons, postID);

                break;

            // Checkboxes
            case "checkboxes":

                jsArr = formsData.getJSONArray("values");

                CheckboxData[] cbd = new CheckboxData[jsArr.length()];

                for (int i = 0; i < jsArr.length(); i++) {
                    // Each option gets the component's own view id as parentID, tying options to
                    // their group.
                    CheckboxData cd = new CheckboxData(id, jsArr.getJSONObject(i).getString("label"), jsArr.getJSONObject(i).getString("value"));
                    cbd[i] = cd;
                }

                // Unlike dates, a missing "optional" makes checkboxes required (false).
                fc = new CheckBoxes(formsData.getString("label"), id, formsData.has("optional") && formsData.getBoolean("optional"), cbd, formsData.getInt("min"), formsData.getInt("max"), postID);
                break;
        }

        // Returns one component per call; callers collect them, for example into the map
        // OutputBuilder reads.
        return fc;
    }

    /**
     * "text", "action" and "alignment" are all required; a missing key throws JSONException.
     */
    public PublishButton getPostButton(JSONObject buttonData) throws JSONException {
        return new PublishButton(buttonData.getString("text"), buttonData.getString("action"), buttonData.getString("alignment"));
    }

    // Inner classes for form elements

    public class CheckboxData {

        /**
         * parentID equals the id of the CheckBoxes component that owns this option.
         */
        private int parentID;
        private String label, value;

        public CheckboxData(int parentID, String label, String value) {
            this.parentID = parentID;
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public int getParentID() {
            return parentID;
        }

        public String getValue() {
            return value;
        }
    }

    class RadioButtonData {
        private String label, value;

        public RadioButtonData(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }

    class PublishButton {
        /**
         * Always the post-button layout; unlike FormComponent, no constructor argument changes it.
         */
        int viewResource = R.layout.forms_post_button;

        String text, action, alignment;

        public PublishButton(String text, String action, String alignment) {
            this.text = text;
            this.action = action;
            this.alignment = alignment;
        }

        public String getAction() {
            return action;
        }

        public String getAlignment() {
            return alignment;
        }

        public String getText() {
            return this.text;
        }

        public int getViewResource() {
            return viewResource;
        }
    }

    /**
     * One option of a selector (in German: Auswahlbox)
     */
    class SelectData {

        //the label displayed to the user
        private String label;
        //the value of the form param
        private String value;

        public SelectData(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Maps the JSON input_type text to android InputType flags; for example "number" gives the
     * number class with the decimal flag, and "default" or any unknown text gives plain text.
     */
    protected int convertInputType(String inputType) {
        int toReturn;
        switch (inputType) {
            case "email":
                toReturn = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case "url":
                toReturn = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
            case "number":
                toReturn = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
                break;
            case "phone_number":
                toReturn = InputType.TYPE_CLASS_PHONE;
                break;
            case "name":
                toReturn = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME;
                break;
            case "default":
            default:
                toReturn = InputType.TYPE_CLASS_TEXT;
                break;
        }
        return toReturn;
    }
}
