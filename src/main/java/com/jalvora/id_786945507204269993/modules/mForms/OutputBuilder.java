package com.jalvora.id_786945507204269993.modules.mForms;

import android.content.Context;

import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.application.util.Util;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for generating the output Object the server
 * expects from the form components
 */
public class OutputBuilder {
	// chars used for value obfuscation
	private static final char[] chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!@#$%^&*()_+?:;[]{},"
			.toCharArray();

	/**
	 * Builds the output JSONObject that is passed to the server
	 *
	 */
	public static JSONObject buildMailOutPut(Context context, Mailer mailer,
											 HashMap<Integer, FormsType.FormComponent> formComponents) throws JSONException {
		ApplicationSpottr applicationCxt = (ApplicationSpottr) context
				.getApplicationContext();

		JSONObject toReturn = new JSONObject();

		String appID = obfuscateID(applicationCxt.getHelper().getId());

		toReturn.put("app_id", appID);
		toReturn.put("to", mailer.getTo());
		toReturn.put("from", mailer.getFrom());
		toReturn.put("subject", mailer.getSubject());

		JSONArray arrComponents = new JSONArray();

		// HashMap iteration order is not insertion order, so the "form" array may list elements in
		// a different order than shown on screen.
		for (FormsType.FormComponent fc : formComponents.values()) {
			if (fc == null) {
				continue;
			}

			if (fc instanceof FormsType.InputField) {
				FormsType.InputField inputField = (FormsType.InputField) fc;
				// A field marked "from" or "subject" replaces the Mailer value put above and is
				// left out of the "form" array.
				if (inputField.getDedicated().equals("from")) {
					toReturn.put("from", inputField.getValue());

					continue;
				} else if (inputField.getDedicated().equals("subject")) {

					toReturn.put("subject", inputField.getValue());
					continue;
				}

			}

			JSONObject component = new JSONObject();
			component.put("label", fc.getLabel());
			component.put("type", fc.getType());
			// "string" and "date" write the single value; "array" (checkboxes) writes the list;
			// any other type writes no "values".
			switch (fc.getType()) {
				case "string":
				case "date":
					component.put("values", fc.getValue());
					break;
				case "array":
					component.put("values", new JSONArray(fc.getValues()));
					break;
			}

			arrComponents.put(component);
		}

		toReturn.put("form", arrComponents);

		return toReturn;
	}

	//Builds the output JSONObject that is passed to the server

	public static JSONObject buildPOSTOutput(Context context, String url,
											 HashMap<Integer, FormsType.FormComponent> formComponents) throws JSONException {
		ApplicationSpottr applicationCxt = (ApplicationSpottr) context.getApplicationContext();
		JSONObject toReturn = new JSONObject();

		String appID = obfuscateID(applicationCxt.getHelper().getId());

		toReturn.put("app_id", appID);

		toReturn.put("url", url);

		JSONArray arrComponents = new JSONArray();

		// Null entries are skipped, matching components getForm could not build.
		for (FormsType.FormComponent fc : formComponents.values()) {
			if (fc == null) {
				continue;
			}

			JSONObject component = new JSONObject();
			component.put("type", fc.getType());
			// The post id is the JSON "id" from getForm, or an empty string when it had none.
			component.put("id", fc.getPostID());
			switch (fc.getType()) {
				case "string":
				case "date":
					component.put("values", fc.getValue());
					break;
				case "array":
					component.put("values", new JSONArray(fc.getValues()));
					break;
			}

			arrComponents.put(component);
		}

		toReturn.put("form", arrComponents);

		return toReturn;
	}

	// maps each digit of the app id, in groups of three, to a char of the table
	private static String obfuscateID(String appID) {
		String finalString = "";

		// Splits the id into groups of three characters; the digit's position in its group picks
		// the formula below.
		String[] arrAppID = Util.splitStringEvery(appID, 3);

		int n;

		for (String currentGroup : arrAppID) {
			char[] groupChars = currentGroup.toCharArray();
			for (int i = 0; i < groupChars.length; i++) {
				// Each character must be a decimal digit, or Integer.valueOf throws
				// NumberFormatException.
				n = Integer.valueOf(String.valueOf(groupChars[i]));

				// Worked example: group "123" gives 1*1 = 1, 2*5 = 10 and (3+1)*8 = 32 as indices
				// into chars.
				switch (i) {
					case 0:
						n *= n;
						break;
					case 1:
						n *= 5;
						break;
					case 2:
						n = (n + 1) * 8;
						break;
				}

				// Indices range up to 9*9 = 81, the largest of 81, 45 and 80.
				finalString += chars[n];
			}
		}
		return finalString;
	}
}
