package com.brisavik.sodexocard.Activities;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scanner started for result by the virtual card form: a decoded barcode goes back as "code".
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleScannerActivityTest {

    @Test
    public void aScannedBarcodeIsReturnedAsCode() {
        // No camera is present, so the decoder callback below stands in for a real scan.
        SimpleScannerActivity activity = Robolectric.buildActivity(SimpleScannerActivity.class).setup().get();

        // The camera is a device these machines lack: the decoder's callback is driven directly.
        activity.barcodeResult(new BarcodeResult(new Result("5941234567890", null, null, BarcodeFormat.EAN_13), null));

        ShadowActivity shadow = shadowOf(activity);
        // The value goes back as a result with RESULT_OK under "code", and the activity finishes
        // so the caller receives it.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("5941234567890", shadow.getResultIntent().getStringExtra("code"));
        assertTrue(activity.isFinishing());
    }
}
