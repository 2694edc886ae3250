package com.jalvora.id_786945507204269993.application.util;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/***
 * The Util is a collection of static helper methods, which can be reused from different classes
 * without the necessity to create a new object.
 */
public class Util {

    /**
     * Uses miles for Locale.US and for the ISO3 countries MMR and LBR, and kilometres everywhere
     * else.
     */
    static public String getDistanceFormatted(float distanceBetweenLocations) {
        Locale def = Locale.getDefault();
        if (def == Locale.US || def.getISO3Country().equals("MMR") || def.getISO3Country().equals("LBR")) {
            return metricMetersToImperialDistance(distanceBetweenLocations);
        } else {
            return metersToKmDistance(distanceBetweenLocations);
        }

    }

    static private String metersToKmDistance(float distanceBetweenLocations) {
        String distance;
        // Below 100 m the text is "< 0.1 km" with a space, while other results have none, e.g.
        // "2km".
        if (distanceBetweenLocations < 100) {
            distance = "< 0.1 km";
        } else {
            // Example: 1500 gives "1.5km", and 2000 gives "2.0", whose zero fraction is dropped to
            // give "2km".
            distanceBetweenLocations = distanceBetweenLocations / 1000;
            distance = String.format(Locale.getDefault(), "%.1f", distanceBetweenLocations);
            String[] splitted2;
            // The locale may format the decimal separator as ".", "," or another sign (the Arabic
            // one, for instance), so anything that is not a digit is split on.
            if (distance.contains(".")) {
                splitted2 = distance.split("\\.");
            } else {
                splitted2 = distance.split("[^\\p{Nd}]");
            }
            if (Integer.valueOf(splitted2[splitted2.length - 1]) == 0) {
                distance = splitted2[0];
            }
            distance += "km";
        }

        return distance;
    }

    /**
     * Lines are joined without separators, so line breaks are lost. Returns null on any read
     * failure.
     */
    public static String getStringFromFile(File file) {
        FileReader fileReader;
        String received;
        StringBuilder sBuilder;
        try {
            fileReader = new FileReader(file);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            sBuilder = new StringBuilder();
            while ((received = bufferedReader.readLine()) != null) {
                sBuilder.append(received);
            }
            fileReader.close();
            bufferedReader.close();
            return sBuilder.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    static private String metricMetersToImperialDistance(float distanceBetweenLocations) {
        // Example: 1609 m times 0.000621371 is about 0.9998, formatted as "1.0" and shortened to
        // "1mi".
        float miles = distanceBetweenLocations * 0.000621371f;
        String distance;
        if (miles < 0.1) {
            distance = "< 0.1mi";
        } else {
            distance = String.format(Locale.getDefault(), "%.1f", miles);
            String[] splitted = distance.split("\\.");
            if (Integer.valueOf(splitted[splitted.length - 1]) == 0) {
                distance = splitted[0];
            }
            distance += "mi";
        }
        return distance;
    }

    /***
     * A simple check, which returns a boolean value. If the value is true, the color is a dark one, otherwise
     * the value of this expression will always be false.
     * @param _color
     * @return
     */
    public static boolean isColorDark(String _color) {

        // parseColor throws IllegalArgumentException for a string it cannot parse.
        int color = Color.parseColor(_color);
        int red = Color.red(color);
        int blue = Color.blue(color);
        int green = Color.green(color);

        // Uses luminance weights 0.299, 0.587 and 0.114. Example: grey 128 gives darkness 0.498,
        // which is not dark, while grey 127 gives 0.502, which is dark.
        double darkness = 1 - (0.299 * red + 0.587 * green + 0.114 * blue) / 255;

        return !(darkness < 0.5);
    }

    /***
     * This method makes a color darker or lighter depending on a percentage value and returns the result in an Int format.
     * Values below 1 darken the color, values from 1 upwards lighten it.
     * @param _color
     * @param _percentage
     * @return
     */
    public static int hueColor(String _color, float _percentage) {

        float[] hsv = new float[3];

        int color = Color.parseColor(_color);
        Color.colorToHSV(color, hsv);

        // Example: p=0.5 on brightness 1 gives (0.5+0.5)*0.5=0.5. Below 1 the result is scaled by
        // p again.
        if (_percentage < 1) {
            hsv[2] = (1 - _percentage) + (hsv[2] * _percentage);
            hsv[2] *= _percentage;
        } else {
            // Example: p=1.5 on brightness 0.4 gives 1-0.5*0.6=0.7. p=1 leaves brightness
            // unchanged, and p=2 gives full brightness.
            hsv[2] = 1f - (2f - _percentage) * (1f - hsv[2]);
        }

        return Color.HSVToColor(hsv);
    }

    /***
     * This method finds a dominant color among the hex values of the design. It takes the highest value of each
     * channel from the colors that are neither too dark nor too bright.
     * @return
     */
    public static String findDominantColor(JsonHelper.DesignHelper design) {
        //add all hex codes into a list
        ArrayList<String> arrColors = new ArrayList<>();
        arrColors.add(design.getContent().getColors().getBackground());
        arrColors.add(design.getContent().getColors().getTopbarBackground());
        arrColors.add(design.getContent().getColors().getTitle());
        arrColors.add(design.getContent().getColors().getDetail());
        arrColors.add(design.getContent().getColors().getForeground());
        arrColors.add(design.getContent().getColors().getLink());
        arrColors.add(design.getMenu().getColors().getBackground());
        arrColors.add(design.getMenu().getColors().getText());
        arrColors.add(design.getMenu().getColors().getTextSelected());
        arrColors.add(design.getMenu().getColors().getBackground());
        //prepare the variables for counting and measuring
        ArrayList<Integer> hmColor = new ArrayList<>();
        hmColor.add(0);
        hmColor.add(0);
        hmColor.add(0);
        int highestColorCount[] = {0, 0, 0};
        int i;
        int j;
        //start parsing all the hex codes
        for (i = 0; i < arrColors.size(); i++) {
            // Each entry must be a non-null "#RRGGBB" string, and each two-character pair is read
            // as one channel.
            String tmp = arrColors.get(i).replace("#", "");
            ArrayList<Integer> arrRgb = new ArrayList<>();
            for (String rgb : splitStringEvery(tmp, 2)) {
                int dec = Integer.parseInt(rgb, 16);
                arrRgb.add(dec);
            }
            //brightness limits a channel must fall between for the color to be considered
            int maxHigh = 200;
            int maxLow = 60;
            boolean disregardValue = true;
            //the color counts if any channel is smaller than maxHigh and higher than maxLow
            for (j = 0; j < arrRgb.size(); j++) {
                // A colour counts only if at least one channel lies strictly between 60 and 200.
                // #000000, #FFFFFF and #FF0000 are all skipped.
                if (arrRgb.get(j) > maxLow && arrRgb.get(j) < maxHigh) {
                    disregardValue = false;
                }
            }
            if (disregardValue) continue;
            //keep the highest value of each channel
            if (hmColor.get(0) < arrRgb.get(0)) {
                hmColor.set(0, arrRgb.get(0));
            }
            if (hmColor.get(1) < arrRgb.get(1)) {
                hmColor.set(1, arrRgb.get(1));
            }
            if (hmColor.get(2) < arrRgb.get(2)) {
                hmColor.set(2, arrRgb.get(2));
            }
            //count which channel is the highest in this color
            int most = 0;
            for (j = 0; j < highestColorCount.length; j++) {
                if (arrRgb.get(j) > most)
                    most = arrRgb.get(j);
            }
            // Every channel that ties for the maximum gets counted.
            for (j = 0; j < highestColorCount.length; j++) {
                if (arrRgb.get(j) == most)
                    highestColorCount[j]++;
            }
        }
        //search for the highest count and build the hex string
        int highestCount = 0;

        for (int hcc : highestColorCount) {
            if (highestCount < hcc) {
                highestCount = hcc;
            }
        }

        // If no colour was counted, every channel is still 0 and the result is "#000000".
        String bestColor = "#";

        for (i = 0; i < highestColorCount.length; i++) {
            if (highestColorCount[i] - 1 >= highestCount) {
                hmColor.set(i, 0);
            }
            // Each channel becomes two lowercase hex digits, e.g. 10 becomes "0a".
            String hexVal = Integer.toString(hmColor.get(i), 16);
            if (hexVal.length() < 2) {
                hexVal = "0" + hexVal;
            }
            bestColor += hexVal;
        }

        return bestColor;
    }

    /**
     * The last piece holds the remainder, e.g. "abcde" split every 2 gives ["ab","cd","e"]. An
     * empty string gives a zero-length array, and writing its last slot throws.
     */
    public static String[] splitStringEvery(String s, int interval) {
        int arrayLength = (int) Math.ceil(((s.length() / (double) interval)));
        String[] result = new String[arrayLength];

        int j = 0;
        int lastIndex = result.length - 1;
        for (int i = 0; i < lastIndex; i++) {
            result[i] = s.substring(j, j + interval);
            j += interval;
        } //Add the last bit
        result[lastIndex] = s.substring(j);

        return result;
    }

    /***
     * This method returns the color lying at the given fraction of the gradient between the background and the color.
     * @param _color
     * @param _fraction
     * @return
     */
    public static int getFractionBetweenColors(String _color, String _background, float _fraction) {

        ArgbEvaluator evaluator = new ArgbEvaluator();

        // A fraction of 0 yields the background colour and 1 yields _color.
        return (int) evaluator.evaluate(_fraction, Color.parseColor(_background), Color.parseColor(_color));
    }

    /***
     * This method searches the text for the regex and collects the first capture group of every match.
     * If nothing matches, the list contains a single empty String.
     * @param _text
     * @return
     */
    public static ArrayList<String> regexCaptureGroups(String _text, String regex) {
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(_text);
        ArrayList<String> list = new ArrayList<>();

        // The regex needs at least one capture group, because group(1) throws otherwise.
        while (m.find())
            list.add(m.group(1));

        // The placeholder "" lets callers read get(0) without a size check.
        if (list.isEmpty()) {
            list.add("");
        }

        return list;
    }

    /***
     * This method checks if the GPS location provider of the current device is enabled.
     * @return
     */
    public static boolean isLocationEnabled(Context ctx) {
        LocationManager locMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked, so network-based location does not count.
        return locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /***
     * This method converts an ISO 8601 String into a Date. Returns null for an empty or unparsable String.
     * @param _isoDate
     * @return
     */
    public static Date isoStringToDateInstance(String _isoDate) {
        // A null argument throws NullPointerException instead of returning null.
        if (!_isoDate.isEmpty()) {

            // Every "Z" in the string is replaced with "+00:00", not just a trailing one. Input
            // without the ".SSS" milliseconds fails to parse and yields null.
            _isoDate = _isoDate.replace("Z", "+00:00");

            // ISO 8601 Date
            SimpleDateFormat iso8601format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

            Date outDate = null;

            try {
                outDate = iso8601format.parse(_isoDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return outDate;
        }

        return null;
    }


    /***
     * This method checks if the given permission is granted. Below API 23 permissions are always granted.
     * @return
     */
    public static boolean checkPermission(Context _context, String _permission) {
        // A null context always yields false.
        return _context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || _context.checkSelfPermission(_permission) == PackageManager.PERMISSION_GRANTED);

    }


    /***
     * Returns the drawable for the given resID, using the themed variant from API 21 onwards.
     *
     * @param _context
     * @param resID
     * @return
     */
    public static Drawable getDrawable(final Context _context, int resID) {
        Drawable draw;

        // API 21 is needed to call this statement. All older versions take the method without the argument
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            draw = _context.getResources().getDrawable(resID, null);
        } else {
            //noinspection deprecation
            draw = _context.getResources().getDrawable(resID);
        }

        return draw;
    }

    /***
     * Returns the file "<_modID>_json.json" inside the private directory of the given app.
     * @param _ctx
     * @param _modID
     */
    public static File getFile(Context _ctx, String _appID, String _modID) {
        // This name must match the one built in saveJson. Example: module "42" maps to
        // "42_json.json".
        String filename = _modID + "_json" + ".json";

        File fileDir = _ctx.getDir(_appID, Context.MODE_PRIVATE);

        return new File(fileDir, filename);
    }


    public static boolean saveJson(Context _ctx, String _appID, String _filename, String _jsonString) {
        if (_ctx == null)
            return false;
        boolean isSuccess = true;

        // This must stay in step with getFile, or getModule will not find the saved file.
        String fileName = _filename + "_json" + ".json";
        File file = _ctx.getDir(_appID, Context.MODE_PRIVATE);
        File fileURL = new File(file, fileName);

        // A null string writes nothing and still returns true.
        if (_jsonString != null) {
            try {
                FileWriter fileWriter = new FileWriter(fileURL);
                BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(_jsonString);
                bufferedWriter.flush();
                bufferedWriter.close();
            } catch (IOException e) {
                isSuccess = false;
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

}
