/*
 * Shows a barcode camera view in a fragment, classifies each scanned QR text and starts the
 * matching Android action: a browser, an email chooser, the dialer, an SMS app or a contact
 * viewer. onCreateView returns an empty container; onPrepareView adds the scanner view, restores
 * flash, autofocus and format choices, and asks for camera permission if needed. resumeCamera
 * starts the camera from onRedrawView, onResume and the permission callback path, while onPause
 * and onFocusLost stop it. The allowedTypes list, read from module JSON in onRedrawView, decides
 * which kinds of content catchScheme accepts. Rejected text is reported in a toast and scanning
 * restarts.
 */
package com.jalvora.id_786945507204269993.modules.mQRScanner;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSModuleClasses;
import com.jalvora.id_786945507204269993.application.util.Log;
import com.jalvora.id_786945507204269993.application.util.Util;
import com.jalvora.id_786945507204269993.modules.MainFragment;
import com.jalvora.id_786945507204269993.scanner.ZXingScannerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MQRScanner extends MainFragment {

    private ZXingScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    private LinearLayout mainLayout;
    /**
     * Indices into ZXingScannerView.ALL_FORMATS, not formats themselves; null or empty means every
     * format, see setupFormats.
     */
    private ArrayList<Integer> mSelectedIndices;

    /**
     * Stays null until onRedrawView receives module data, so until then catchScheme rejects every
     * scan.
     */
    private ArrayList<String> allowedTypes;

    private static class AllowedTypes {
        /**
         * A null list counts as allowing nothing, so no type matches before configuration has
         * loaded.
         */
        public static boolean isIn(ArrayList<String> allowedTypes, String type) {
            return allowedTypes != null ? allowedTypes.contains(type) : false;
        }
    }

    /**
     * Pairs the scanned text with the integer code chosen by catchScheme, which handleResult
     * switches on.
     */
    private class Scheme{
        private int scheme;
        String qrString;
        private Scheme(String qrString, int scheme){
            this.qrString = qrString;
            this.scheme = scheme;
        }
        public String getQrString(){
            return this.qrString;
        }
        public int getScheme(){
            return this.scheme;
        }
    }

    /**
     * Set on the scanner view in prepareCameraView, so no result arrives before the camera has
     * been prepared.
     */
    ZXingScannerView.ResultHandler resultHandler = new ZXingScannerView.ResultHandler() {
        @Override
        public void handleResult(Result rawResult) {
            // Only QR_CODE results are acted on, even though setupFormats may enable every format.
            // Other formats and the not-allowed case call startCamera again to go on scanning.
            if (rawResult != null) {
                if (rawResult.getBarcodeFormat().equals(BarcodeFormat.QR_CODE)) {
                    Scheme scheme = catchScheme(rawResult.getText());
                    switch(scheme.getScheme()){
                        // The toast appends the raw scanned text after the localized prefix.
                        case 1111111: // unknown or not allowed barcode
                            Toast.makeText(getActivity(), getString(R.string.unknown_qr_code) + scheme.getQrString(), Toast.LENGTH_LONG).show();
                            mScannerView.startCamera();
                            break;
                        case 2222222: // weblink
                            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme.getQrString()));
                            startActivity(browser);
                            break;
                        case 3333333: // email
                            String to;
                            String subject;
                            String body;
                            if(scheme.getQrString().startsWith("MATMSG")){
                                ArrayList<String> mail = Util.regexCaptureGroups(scheme.getQrString(), "TO:(.+?)(?=;)");
                                to = mail.get(0);
                                mail = Util.regexCaptureGroups(scheme.getQrString(), "SUB:(.+?)(?=;)");
                                subject = mail.get(0);
                                mail = Util.regexCaptureGroups(scheme.getQrString(), "BODY:(.+?)(?=;)");
                                body = mail.get(0);
                            }else{
                                // Other email texts passed MailTo.isMailTo in catchScheme, so
                                // MailTo parses the recipient, subject and body from the mailto
                                // URI.
                                MailTo m = MailTo.parse(scheme.getQrString());
                                to = m.getTo();
                                subject = m.getSubject();
                                body = m.getBody();
                            }
                            // The message/rfc822 type with a chooser lets the user pick a mail
                            // app; the recipient goes in as a one-element array because
                            // EXTRA_EMAIL expects String[].
                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.setType("message/rfc822");
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                            email.putExtra(Intent.EXTRA_SUBJECT, subject);
                            email.putExtra(Intent.EXTRA_TEXT, body);
                            startActivity(Intent.createChooser(email, "Mail: "));
                            break;
                        case 4444444: //phone tel:xyz
                            // ACTION_DIAL only fills in the dialer with the tel: URI, so no call
                            // permission is needed.
                            Intent phone = new Intent(Intent.ACTION_DIAL, Uri.parse(scheme.getQrString()));
                            startActivity(phone);
                            break;
                        case 5555555: // vcard
                            handleVcard(scheme.getQrString());
                            break;
                        case 6666666: // sms sms:xyz
                            intentSMS(scheme.getQrString());
                            break;
                        default:
                            break;
                    }
                } else {
                    mScannerView.startCamera();
                }
            }
        }
    };

    /**
     * The checks run in a fixed order and the first match wins; each one needs both a prefix match
     * and its type in allowedTypes. For example, with "phone" allowed, "TEL:0123" lowercases to
     * "tel:0123" and gives 4444444, but if "phone" is absent it falls through to 1111111. The web,
     * tel and sms prefixes ignore case, while "MATMSG" and "BEGIN:VCARD" must match exactly.
     */
    private Scheme catchScheme(String qrString){
        if(AllowedTypes.isIn(allowedTypes, "web") && (qrString.toLowerCase().startsWith("http://") || qrString.toLowerCase().startsWith("https://"))){ // weblink
            return new Scheme(qrString, 2222222);
        }else if((MailTo.isMailTo(qrString) || qrString.startsWith("MATMSG")) && AllowedTypes.isIn(allowedTypes, "email")){  // email
            return new Scheme(qrString, 3333333);
        }else if(qrString.toLowerCase().startsWith("tel:") && AllowedTypes.isIn(allowedTypes, "phone")){  // phone
            return new Scheme(qrString, 4444444);
        }else if((qrString.toLowerCase().startsWith("smsto:") || qrString.toLowerCase().startsWith("sms:")) && AllowedTypes.isIn(allowedTypes, "sms")){ // sms
            return new Scheme(qrString, 6666666);
        }else if(qrString.startsWith("BEGIN:VCARD") && AllowedTypes.isIn(allowedTypes, "contact")){ // vcard
            return new Scheme(qrString, 5555555);
        }else{
            return new Scheme(qrString, 1111111);
        }
    }

    /**
     * The vCard text is written to a fixed file in the app cache, so each scan overwrites the one
     * before.
     */
    private void handleVcard(String vcf){
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        File vcfFile = new File(this.getActivity().getCacheDir(), "tmp.vcf");
        try {
            FileOutputStream fos = new FileOutputStream(vcfFile);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(vcf);
            osw.close();
            fos.close();
            // The file is exposed through a content URI with the authority
            // "<package>.fileprovider", and the read grant flag lets the receiving app open it.
            Uri uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", vcfFile);
            i.setDataAndType(uri, "text/vcard");
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(i);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void intentSMS(String url) {
        try {
            // The first "word:" prefix is replaced, so "smsto:123:hello" and "SMS:123" both become
            // "sms:..." URIs for ACTION_VIEW.
            url = url.replaceFirst("(\\w+):", "sms:");
            Uri uri = Uri.parse(url);
            Intent sms = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(sms);
        } catch (ActivityNotFoundException e) {
            Log.e("MQRScanner.class", "Activity Not Found");
            e.printStackTrace();
            // The toast fills the intent_fail format string with the rewritten URL.
            Toast.makeText(this.getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
        } catch (NullPointerException e) {
            Toast.makeText(this.getActivity(), String.format(getString(R.string.intent_fail), url), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The null check covers pauses that come before onPrepareView has created the scanner view.
     */
    private void pauseCamera() {
        if (mScannerView != null) {
            mScannerView.stopCamera();
        }
    }

    private void prepareCameraView() {
        mScannerView.setResultHandler(resultHandler);
        mScannerView.startCamera();
        // Flash and autofocus are applied after startCamera from the stored fields, so a restart
        // keeps the user's earlier state.
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
    }

    private void resumeCamera() {
        // Without camera permission nothing is started, but setScreenShotReady is still called
        // either way.
        if (Util.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
            setupFormats();
            prepareCameraView();
        }
        setScreenShotReady();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // An empty full-size layout is returned; the scanner view is added to it later in
        // onPrepareView, and the view from super.onCreateView is not used.
        mainLayout = new LinearLayout(getActivity());
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        super.onCreateView(inflater, container, savedInstanceState);
        return mainLayout;
    }

    @Override
    public void onFocusLost() {
        pauseCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseCamera();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPrepareView(APSModuleClasses moduleClasses) {
        // The keys match those written in onSaveInstanceState; with no saved state flash is off,
        // autofocus is on and all formats are selected.
        if (mSavedInstanceState != null) {
            mFlash = mSavedInstanceState.getBoolean("FLASH_STATE", false);
            mAutoFocus = mSavedInstanceState.getBoolean("AUTO_FOCUS_STATE", true);
            mSelectedIndices = mSavedInstanceState.getIntegerArrayList("SELECTED_FORMATS");
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
        }
        mScannerView = new ZXingScannerView(getActivity(), true);
        mainLayout.addView(mScannerView);
        if (!Util.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
            // Request code 143 is the one handled in onRequestPermissionsResult, which prepares
            // the camera once permission is granted.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 143);
        } else {
            setupFormats();
        }
        super.onPrepareView(moduleClasses);
    }

    @Override
    public void onRedrawView(APSModuleClasses moduleData) {
        super.onRedrawView(moduleData);
        // The camera is resumed before allowedTypes is rebuilt, so the new list takes effect for
        // scans handled after this method returns.
        resumeCamera();
        if(moduleData != null){
            // The list is replaced on each redraw; if the JSON lacks the expected keys it stays
            // empty or only partly filled, and every scan without a match is treated as unknown.
            allowedTypes = new ArrayList<>();
            JSONObject moduleClasses = moduleData.getModuleClasses();
            try {
                JSONArray jsonMQR = moduleClasses.getJSONArray("qr");
                // Only the first object of the "qr" array is read, in the shape
                // {"qr":[{"allowedTypes":["web","email",...]}]}.
                JSONArray jsonAllowedTypes = jsonMQR.getJSONObject(0).getJSONArray("allowedTypes");
                for(int i = 0; i < jsonAllowedTypes.length(); i++){
                    allowedTypes.add(jsonAllowedTypes.getString(i));
                }
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 143:
                // An empty grantResults array, which can happen when the request is interrupted,
                // counts as a denial and shows the toast.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The scanner view is initialized again now that the camera can be opened,
                    // before the handler, camera, flash and autofocus are set.
                    mScannerView.initialize(true);
                    prepareCameraView();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.camera_not_granted), Toast.LENGTH_LONG).show();
                }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // resumeCamera uses mScannerView, which exists only after onPrepareView, so it is skipped
        // until the view is prepared.
        if (isViewPrepared()) {
            resumeCamera();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("FLASH_STATE", mFlash);
        outState.putBoolean("AUTO_FOCUS_STATE", mAutoFocus);
        // This may store the full index list that setupFormats filled in, so a restore selects the
        // same formats.
        outState.putIntegerArrayList("SELECTED_FORMATS", mSelectedIndices);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mScannerView != null) {
            if (Util.checkPermission(getActivity(), Manifest.permission.CAMERA)) {
                // Autofocus is applied again only when both the view and permission exist.
                mScannerView.setAutoFocus(mAutoFocus);
            }
        }
    }

    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<>();
        // An empty or missing selection is widened to every index, for example [0,1,2] when
        // ALL_FORMATS has three entries, and saved back into mSelectedIndices.
        if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<>();
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }
        for (int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        // The formats are pushed only when the scanner view exists; otherwise only the selection
        // is updated.
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }
}
