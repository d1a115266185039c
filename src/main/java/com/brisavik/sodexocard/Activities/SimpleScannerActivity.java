/*
 * Runs a camera barcode view that decodes one code, returns its text as the "code" extra with
 * RESULT_OK, and closes. The camera preview follows the activity's resume and pause.
 */
package com.brisavik.sodexocard.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.brisavik.sodexocard.R;

import java.util.List;

/**
 * Scans one barcode with the camera and hands its text back to the virtual card form as "code".
 */
public class SimpleScannerActivity extends AppCompatActivity implements BarcodeCallback {

    DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_scanner);

        barcodeView = findViewById(R.id.barcode_scanner);
        // decodeSingle calls barcodeResult once for the first code read, then stops decoding.
        barcodeView.decodeSingle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("code", result.getText());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Intermediate points are ignored, so nothing is drawn from them.
     */
    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {
    }
}
