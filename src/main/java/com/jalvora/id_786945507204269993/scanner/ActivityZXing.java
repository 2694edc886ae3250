/*
 * Scans a barcode with the camera, treats its decoded text as an app id, fetches that app's data
 * from the API through a worker fragment, and shows the result in a full-screen popup whose button
 * launches the app. onCreate restores the flash, autofocus and format settings, finds or adds the
 * worker fragment, and builds the scanner view. The camera itself starts in onResume or after the
 * camera permission is granted. handleResult opens the popup in its loading state and starts the
 * download. onPostExecute stores the parsed JsonHelper on the application object, records the app
 * in the local SQLite list with a timestamp, and fills the popup. Back or pause dismisses the
 * popup.
 */
package com.jalvora.id_786945507204269993.scanner;

import android.Manifest;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvora.id_786945507204269993.ApplicationLoader;
import com.jalvora.id_786945507204269993.ApplicationSpottr;
import com.jalvora.id_786945507204269993.MainActivity;
import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.application.util.AppsListSQLiteHelper;
import com.jalvora.id_786945507204269993.application.util.JsonHelper;
import com.jalvora.id_786945507204269993.application.util.Response;
import com.jalvora.id_786945507204269993.application.util.WorkerFragmentApplication;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBMP;
import com.jalvora.id_786945507204269993.application.util.asBmpHandler.ASBmpHandler;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityZXing extends AppCompatActivity implements WorkerFragmentApplication.TaskCallback, ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    private WorkerFragmentApplication mTaskFragment;


    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Indices into ZXingScannerView.ALL_FORMATS. Null or empty means every format; setupFormats
     * fills the list in that case.
     */
    private ArrayList<Integer> mSelectedIndices;

    /**
     * The popup and the views below stay null until popUpView runs for the first scan.
     */
    private PopupWindow popupWindow;
    private TextView textViewLoadingData;
    private TextView textViewAppName;
    private ProgressBar progressBar;
    /**
     * Raw text of the last scanned code, set in handleResult and sent by the start button.
     */
    private String appID;
    private APSImageView imageViewAppIcon;
    private CardView buttonStartAppPopUp;

    /**
     * Opens ApplicationLoader for the scanned app id with from_viewer set to true.
     */
    private View.OnClickListener onClickStartApp = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Intent i = new Intent(ActivityZXing.this, ApplicationLoader.class);

            i.putExtra("app_id", appID);
            i.putExtra("from_viewer", true);

            // CLEAR_TASK together with NEW_TASK drops the current task, including this scanner, so
            // back does not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            startActivity(i);
        }
    };

    private void checkPermissions () {

        // Below API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

            prepareMainView();

        } else {

            // Request code 111 is the case matched in onRequestPermissionsResult.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 111);

        }
    }

    private void initializeCameraStuff() {

        mScannerView.setAutoFocus(mAutoFocus);

    }

    private void popUpView() {

        View popupView;
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        // Inflated with a null parent; the PopupWindow below supplies the full-screen MATCH_PARENT
        // size.
        popupView = layoutInflater.inflate(R.layout.scanner_popup_layout, null);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.Animation);

        popupWindow.showAtLocation(popupView, Gravity.NO_GRAVITY, 0, 0);

        // Views are looked up after the popup is shown; updatePopUp later swaps the loading text
        // for the name, icon and button.
        progressBar = popupView.findViewById(R.id.progressbarPopUp);
        textViewAppName = popupView.findViewById(R.id.textViewAppNamePopUp);
        textViewLoadingData = popupView.findViewById(R.id.textViewLoadingAppDataPopUp);
        imageViewAppIcon = popupView.findViewById(R.id.imageViewAppIconPopUp);
        buttonStartAppPopUp = popupView.findViewById(R.id.buttonStartAppPopUp);

        buttonStartAppPopUp.setOnClickListener(onClickStartApp);
    }


    private void prepareCamera(){

        // The handler is set before startCamera so decoded codes reach handleResult. Flash and
        // autofocus are applied once the camera has started.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);

    }

    private void prepareMainView() {

        // Each call builds a new scanner view and replaces the content view, so any earlier view
        // is discarded.
        mScannerView = new ZXingScannerView( this, false );

        setupFormats();
        setContentView(mScannerView);

    }

    private void setupFormats() {

        List<BarcodeFormat> formats = new ArrayList<>();
        if (mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<>();
            // With n formats this yields indices 0 to n-1. Those indices are also saved in
            // onSaveInstanceState.
            for (int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }
        for (int index : mSelectedIndices) {
            // Restored indices such as [0, 3] select ALL_FORMATS entries 0 and 3. Each index must
            // be below the list size, or get throws.
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        if (mScannerView != null) {
            mScannerView.setFormats(formats);
        }

    }

    private void updatePopUp(String appName, String iconURL) {

        // The progress bar is hidden even when the popup was dismissed while the download ran.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);

        }
        // The rest is skipped when back or onPause has already dismissed the popup.
        if (popupWindow != null && popupWindow.isShowing()) {

            textViewLoadingData.setVisibility(View.GONE);
            textViewAppName.setVisibility(View.VISIBLE);
            imageViewAppIcon.setVisibility(View.VISIBLE);
            buttonStartAppPopUp.setVisibility(View.VISIBLE);

            // This local appID shadows the field. It comes from the helper that onPostExecute has
            // just stored on the application.
            String appID = ((ApplicationSpottr)getApplicationContext()).getHelper().getId();

            ASBmpHandler.Builder bmpBuilder = new ASBmpHandler.Builder(this, appID )
                    .withUrl( iconURL )
                    .intoImageView(imageViewAppIcon)
                    .setImageScaling(ASBMP.FILL_WIDTH_HEIGHT)
                    .withDimensions(150, 150);

            bmpBuilder.build();

            textViewAppName.setText(appName);
        }
    }

    @Override
    public void handleResult(Result rawResult) {

        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 250 ms to signal a successful scan.
        v.vibrate(250);

        // The popup opens before the request starts, so its loading state shows while the download
        // runs.
        popUpView();

        appID = rawResult.getText();

        // The scanned text is appended as the last path segment, so a scan of "42" requests
        // api_url + api_app_url + "/42".
        String url = getString(R.string.api_url) + getString(R.string.api_app_url) + "/" + appID;

        // Callbacks are set again because a fragment found by tag in onCreate is reused without
        // being pointed at this activity.
        mTaskFragment.setWorkerCallbacks(this);
        mTaskFragment.startDownload(new String[]{url}, null, 343633, getResources().getBoolean(R.bool.is_viewer));

    }

    @Override
    public void onBackPressed() {

        // With the popup open, back only closes it and restarts the camera so another code can be
        // scanned.
        if (popupWindow != null && popupWindow.isShowing()) {

            popupWindow.dismiss();
            mScannerView.startCamera();

        } else {

            // Otherwise the camera is released before the activity leaves.
            mScannerView.stopCamera();
            super.onBackPressed();

        }

    }

    @Override
    public void onCreate(Bundle state) {

        super.onCreate(state);

        if(state != null) {

            mFlash = state.getBoolean("FLASH_STATE", false);
            mAutoFocus = state.getBoolean("AUTO_FOCUS_STATE", true);
            mSelectedIndices = state.getIntegerArrayList("SELECTED_FORMATS");

        } else {

            // A fresh start uses flash off, autofocus on and all formats.
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;

        }

        FragmentManager fm = getFragmentManager();
        // Looked up by tag so a fragment that already exists in the fragment manager is reused
        // instead of a second one being added.
        mTaskFragment = (WorkerFragmentApplication) fm.findFragmentByTag("task_fragment");

        if (mTaskFragment == null) {

            mTaskFragment = new WorkerFragmentApplication();
            mTaskFragment.setWorkerCallbacks(this);

            fm.beginTransaction()
                    .add( mTaskFragment, "task_fragment")
                    .commit();

        }

        // Builds the scanner view before the permission check so mScannerView is non-null in
        // onStart, onResume and the permission callback.
        prepareMainView();
        checkPermissions();

    }

    @Override
    public void onPause() {

        super.onPause();

        if(mScannerView != null) {
            // Releases the camera while the activity is not in front.
            mScannerView.stopCamera();
        }

        if (popupWindow != null && popupWindow.isShowing()) {

            popupWindow.dismiss();

        }
    }

    @Override
    public void onPostExecute(Response[] response, int kindOfDownload) {

        // The response counts as a success only when at least one response exists and the first
        // has HTTP 200. Anything else takes the error branch.
        if ( response.length >= 1 && response[0].getResponseCode() == 200 ) {

            Response r = response[0];

            ((ApplicationSpottr) getApplicationContext()).setHelper( new Gson().fromJson(r.getBody(), JsonHelper.class) );


            JsonHelper jsonHelper = ((ApplicationSpottr) getApplicationContext()).getHelper();
            JsonHelper.DesignHelper designHelper = ((ApplicationSpottr)getApplicationContext()).getDesignHelper();

            String appName = jsonHelper.getName();
            String appId = jsonHelper.getId();
            String iconURL = designHelper.getIcon().getUrl();

            AppsListSQLiteHelper dataSource = new AppsListSQLiteHelper(this);

            try {
                dataSource.open();
            } catch (SQLException e) {
                e.printStackTrace();
            }

            Date d = new Date();

            // Timestamp pattern: four-digit year, month, day, a literal T, then 24-hour hours,
            // minutes and seconds, formatted in the default locale.
            SimpleDateFormat sdf = new SimpleDateFormat( "yyyyMMdd'T'HHmmss" , Locale.getDefault() );
            String dateString = sdf.format( d );

            // The id, name and icon URL come from the parsed response, not from the scanned text.
            dataSource.createOrUpdateAppEntry(appId, appName, dateString, iconURL);

            dataSource.close();

            updatePopUp(appName, iconURL);

        } else {

            // On failure the popup is closed before the generic error toast is shown.
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            Toast.makeText(this, getString(R.string.alert_unknown_error), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {

            case 111:

                // An empty grantResults array, which happens when the request is interrupted,
                // takes the denial branch.
                if ( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // On grant, the camera is started, the scanner view is re-initialized, and
                    // prepareCamera runs again to reapply the handler, flash and autofocus.
                    prepareCamera();
                    mScannerView.initialize(false);
                    prepareCamera();

                } else {

                    Toast.makeText(this, "You must allow camera access for the qr-code scanner to work", Toast.LENGTH_LONG).show();

                    // On denial, MainActivity is started; this activity is not finished here.
                    Intent i = new Intent(this, MainActivity.class);
                    startActivity(i);

                }

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestRequestCallback(ArrayList<Response> responses, String fragmentTag, int requestCode) {

    }

    @Override
    public void onResume() {

        super.onResume();

        // Without the permission, the camera waits for onRequestPermissionsResult instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){

            prepareCamera();

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle state) {

        super.onSaveInstanceState(state);

        // Keys match those read back in onCreate.
        state.putBoolean("FLASH_STATE", mFlash);
        state.putBoolean("AUTO_FOCUS_STATE", mAutoFocus);
        state.putIntegerArrayList("SELECTED_FORMATS", mSelectedIndices);

    }

    @Override
    protected void onStart() {

        super.onStart();

        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED){

            // Autofocus is only applied when the camera permission is held.
            mScannerView.setAutoFocus(mAutoFocus);
            initializeCameraStuff();

        }
    }
}
