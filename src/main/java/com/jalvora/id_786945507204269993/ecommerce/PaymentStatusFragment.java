/*
 * Shows the outcome of the order from the fragment's arguments and styles the screen from the
 * design settings. updateLayout picks the success or failure texts and sets the main icon through
 * the hosting activity, which must implement EcommerceCommunnicationInterface. Continue is hidden
 * for both outcomes.
 */
package com.jalvora.id_786945507204269993.ecommerce;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.EcommerceSettings;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.modules.MainFragment;

/**
 * The result of the order: the shop's success text, or its failure title with the server's message
 * and code (arguments "success", "message", "code").
 */
public class PaymentStatusFragment extends MainFragment {

    private View root;
    private CustomTextView textViewTitle;
    private CustomTextView textViewContent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.ecommerce_status_view, container, false);
        textViewTitle = root.findViewById(R.id.ecommerceStatusTitle);
        textViewContent = root.findViewById(R.id.ecommerceStatusContent);
        updateLayout();
        super.onCreateView(inflater, container, savedInstanceState);
        return root;
    }

    public void updateLayout() {
        EcommerceCommunnicationInterface interfaceCart = (EcommerceCommunnicationInterface) getActivity();
        JsonHelper.DesignHelper design = getLayoutHelper();
        EcommerceSettings settings = applicationContext.getEcommerceSettings();
        // Arguments must be set before the view is created; a missing success flag reads as false,
        // which shows the failure branch.
        Bundle args = getArguments();

        if (args.getBoolean("success")) {
            textViewTitle.setText(settings.getPaymentSuccess().getTitle());
            textViewContent.setText(settings.getPaymentSuccess().getContent());
            interfaceCart.updateMainIcon(R.string.ion_checkmark);
        } else {
            textViewTitle.setText(settings.getPaymentFailure().getTitle());
            // The message defaults to empty; with code 402 it becomes "Card declined (402)", or
            // just "(402)" when the message is empty.
            String message = args.getString("message", "");
            // The code is added only when present, since getInt returns 0 for a missing key.
            if (args.containsKey("code")) {
                message = TextUtils.isEmpty(message) ? "(" + args.getInt("code") + ")" : message + " (" + args.getInt("code") + ")";
            }
            textViewContent.setText(message);
            interfaceCart.updateMainIcon(R.string.ion_android_close);
        }
        interfaceCart.hideContinue();

        root.setBackgroundColor(Color.parseColor(design.getContent().getColors().getBackground()));
        textViewTitle.setFontProperties(design.getContent().getFonts().getTitle());
        textViewTitle.setColor(design.getContent().getColors().getTitle());
        textViewContent.setFontProperties(design.getContent().getFonts().getText());
        textViewContent.setColor(design.getContent().getColors().getText());
    }
}
