package com.jalvora.id_786945507204269993.scanner;

import android.content.Context;

/**
 * Camera view that decodes barcodes, built on the dm7 zxing scanner. Screens call startCamera on
 * every resume and again after a result; while the camera is open that only resumes the preview,
 * so the camera is never opened twice.
 */
public class ZXingScannerView extends me.dm7.barcodescanner.zxing.ZXingScannerView {

    private ResultHandler resultHandler;
    private boolean cameraStarted = false;

    /**
     * @param fillView true when the view sits inside a module's layout: the preview then fills the
     *                 view instead of keeping the camera's aspect ratio
     */
    public ZXingScannerView(Context context, boolean fillView) {
        super(context);
        initialize(fillView);
    }

    public void initialize(boolean fillView) {
        setShouldScaleToFill(fillView);
    }

    @Override
    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        super.setResultHandler(resultHandler);
    }

    @Override
    public void startCamera() {
        if (cameraStarted) {
            // A result clears the handler and stops the preview; both come back here.
            resumeCameraPreview(resultHandler);
        } else {
            cameraStarted = true;
            super.startCamera();
        }
    }

    @Override
    public void stopCamera() {
        cameraStarted = false;
        super.stopCamera();
    }
}
