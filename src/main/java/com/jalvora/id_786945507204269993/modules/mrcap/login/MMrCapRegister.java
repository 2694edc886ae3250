/*
 * Asks for a customer number, stores it in preferences and restarts the app at the grid menu.
 * isRegistered is the check other screens use, and being registered only means the preference key
 * exists. The page is built once in onCreateView and kept by the retained instance.
 */
package com.jalvora.id_786945507204269993.modules.mrcap.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.navigationmodes.MainViewAppGridMenu;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.modules.MainFragment;

/**
 * Registers this device for a customer: the customer number is kept in the "jalvora" preferences
 * (mrcap_customer_number) and the app opens, as after skipping.
 */
public class MMrCapRegister extends MainFragment {

    JsonHelper.DesignHelper jsonHelper;
    ScrollView scrollView;
    EditText editTextCustomerNumber;

    public static MMrCapRegister newInstance() {
        return new MMrCapRegister();
    }

    static boolean isRegistered(Context context) {
        // Only the key's presence counts, not its value. The button below never stores an empty
        // number, so any stored value marks the device as registered.
        return context.getSharedPreferences("jalvora", Context.MODE_PRIVATE).contains("mrcap_customer_number");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, which reads the design from this field.
        jsonHelper = super.getLayoutHelper();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (scrollView == null) {
            setRetainInstance(true);
            JsonHelper.Content content = jsonHelper.getContent();
            LinearLayout linearLayout = MMrCapInfoStart.createPage(getActivity(), content);
            scrollView = (ScrollView) linearLayout.getParent();
            linearLayout.addView(MMrCapInfoStart.createText(getActivity(), content.getFonts().getTitle(), content.getColors().getTitle(), getString(R.string.mrcap_register_title)));

            editTextCustomerNumber = new EditText(getActivity());
            editTextCustomerNumber.setHint(R.string.mrcap_register_hint);
            // Plain text input, so customer numbers containing letters or separators are accepted
            // as typed.
            editTextCustomerNumber.setInputType(InputType.TYPE_CLASS_TEXT);
            editTextCustomerNumber.setTextSize(TypedValue.COMPLEX_UNIT_DIP, content.getFonts().getText().getSize());
            editTextCustomerNumber.setTextColor(Color.parseColor(content.getColors().getInputText()));
            editTextCustomerNumber.setBackgroundColor(Color.parseColor(content.getColors().getInputBackground()));
            editTextCustomerNumber.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            linearLayout.addView(editTextCustomerNumber);

            linearLayout.addView(MMrCapInfoStart.createButton(getActivity(), content, getString(R.string.mrcap_register_button), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Surrounding spaces are trimmed, so "  1234 " is stored as "1234", and input
                    // made only of spaces counts as empty.
                    String number = editTextCustomerNumber.getText().toString().trim();
                    if (number.isEmpty()) {
                        // On empty input nothing is saved and focus returns to the field.
                        editTextCustomerNumber.requestFocus();
                        return;
                    }
                    // apply() writes to disk in the background but updates the in-memory
                    // preferences at once, so isRegistered sees the number immediately.
                    getActivity().getSharedPreferences("jalvora", Context.MODE_PRIVATE).edit()
                            .putString("mrcap_customer_number", number).apply();
                    Intent intent = new Intent(getActivity(), MainViewAppGridMenu.class);
                    // NEW_TASK with CLEAR_TASK finishes the activities of the current task, so
                    // pressing back from the menu does not return to the login flow.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }));
        } else {
            // Detaches the retained page from its previous container before returning it again.
            ViewGroup vg = (ViewGroup) scrollView.getParent();
            if (vg != null) {
                vg.removeView(scrollView);
            }
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return scrollView;
    }

    /**
     * Empty because the page is built from the design once and never redrawn.
     */
    @Override
    public void onRedrawView(APSModuleClasses module) {
    }
}
