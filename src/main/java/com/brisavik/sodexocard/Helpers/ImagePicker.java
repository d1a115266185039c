/*
 * Lets a fragment get a bitmap from either the camera or the image gallery. showImagePickDialog
 * starts one of two activity requests through the fragment. To decode a camera shot,
 * getPictureFromCamera must be called on the same instance after dispatchTakePictureIntent,
 * because the file path is held only in imagePath. Both decode paths downsample by scaleFactor and
 * correct the rotation from the EXIF orientation tag.
 */
package com.brisavik.sodexocard.Helpers;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;

public class ImagePicker {
    Fragment fragment;
    public static final int DEFAULT_WIDTH = 200;
    public static final int DEFAULT_HEIGHT = 200;

    /**
     * Used as the BitmapFactory inSampleSize. 1 decodes at full size; 4 keeps a quarter of each
     * side, so a 4000x3000 photo decodes to about 1000x750.
     */
    private int scaleFactor = 1;

    /**
     * Request codes passed to startActivityForResult, so the result reaches the fragment tagged 1
     * for a camera shot or 2 for a gallery pick.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1, REQUEST_IMAGE_PIC = 2;
    /**
     * Path of the image to decode. dispatchTakePictureIntent sets it to the fixed capture file,
     * and getPictureFromGallery overwrites it with the resolved gallery path.
     */
    String imagePath;

    public ImagePicker(Fragment fragment){
        this.fragment = fragment;
    }

    public void setScaleFactor(int factor){
        scaleFactor = factor;
    }

    public void showImagePickDialog(){
        final CharSequence[] items = {"Take Photo", "Choose from Library", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their displayed text, so renaming an entry in items also
                // means changing the matching string here.
                if (items[item].equals("Take Photo")) {
                    dispatchTakePictureIntent();
                } else if (items[item].equals("Choose from Library")) {
                    dispatchPickPictureIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void dispatchPickPictureIntent() {
        // Opens the gallery through a chooser; the picked image comes back as a content Uri in the
        // result intent's data.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        this.fragment.startActivityForResult(Intent.createChooser(pickPhoto,"Select File"),REQUEST_IMAGE_PIC);
    }

    public void dispatchTakePictureIntent() {
        // Every capture uses the same file in external storage. Any earlier file is deleted first,
        // so the path never holds an older shot when the camera starts.
        String filePath = Environment.getExternalStorageDirectory() + File.separator + "Brisavik" + File.separator;
        File fileDirectory = new File(filePath);
        fileDirectory.mkdirs();

        imagePath = filePath + "profilepic.jpg";
        File file = new File(fileDirectory, "profilepic.jpg");
        file.delete();
        // The authority, which is the package name plus ".provider", must match a FileProvider
        // declared in the manifest, or getUriForFile throws. The camera app writes the photo
        // through this Uri.
        Uri imageUri = FileProvider.getUriForFile(fragment.getActivity(),
                fragment.getActivity().getApplicationContext().getPackageName() + ".provider", file);

        // If no camera activity resolves, no request is started, and imagePath points to a file
        // that was just deleted.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

            fragment.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);

        }
    }

    public Bitmap getPictureFromGallery(Intent imageReturnedIntent){

        Uri selectedImage = imageReturnedIntent.getData();
        String[] dataColumn = { MediaStore.Images.Media.DATA };

        Cursor cursor = fragment.getActivity().getContentResolver().query(selectedImage,
                dataColumn, null, null, null);
        if (cursor == null) {
            Toast.makeText(fragment.getActivity(), "Could not select photo!", Toast.LENGTH_SHORT).show();
            return null;
        }else {
            // Resolves the gallery Uri to a file path through the DATA column. An empty cursor,
            // a provider without the column or one that gives no path leaves null, which is
            // reported as a failure.
            int column = cursor.getColumnIndex(dataColumn[0]);
            imagePath = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : null;
            // The cursor is closed before decoding; only the path string is kept.
            cursor.close();
            if (imagePath == null) {
                Toast.makeText(fragment.getActivity(), "Could not select photo!", Toast.LENGTH_SHORT).show();
                return null;
            }
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            // The first pass decodes only the file header into outWidth and outHeight, without
            // allocating pixel memory. A failure there is logged and decoding continues.
            bmOptions.inJustDecodeBounds = true;

            try{
                BitmapFactoryInstrumentation.decodeFile(imagePath, bmOptions);
            } catch (Exception e){
                Log.d("TEST","Bitmap exception: "+e.getLocalizedMessage());
            }
            int photoW = bmOptions.outWidth;
            int photoH = bmOptions.outHeight;

            bmOptions.inJustDecodeBounds = false;
            // The second pass decodes the pixels at the sample size; decodeFile returns null if
            // the file cannot be decoded.
            bmOptions.inSampleSize = scaleFactor;
            bmOptions.inPurgeable = true;


            Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(imagePath, bmOptions);
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                // Only ROTATE_90 and ROTATE_180 are corrected; other orientation values leave the
                // bitmap as decoded. A failure while reading EXIF drops the bitmap and reports
                // that the photo could not be selected.
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        bitmap = rotateBitmap(bitmap,90);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        bitmap = rotateBitmap(bitmap,180);
                        break;
                    default:
                        break;
                }
                return bitmap;
            } catch (Exception e) {
                Toast.makeText(fragment.getActivity(), "Could not select photo!", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
    }

    /**
     * Decodes the photo the camera wrote to imagePath, using the same two passes, sample size and
     * EXIF correction as the gallery path.
     */
    public Bitmap getPictureFromCamera(){
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;

        try{
            BitmapFactoryInstrumentation.decodeFile(imagePath, bmOptions);
        } catch (Exception e){
            Log.d("TEST","Bitmap exception: "+e.getLocalizedMessage());
        }
        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        Bitmap bitmap = BitmapFactoryInstrumentation.decodeFile(imagePath, bmOptions);

        try {
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateBitmap(bitmap,90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateBitmap(bitmap,180);
                    break;
                default:
                    break;
            }
            // The capture file is deleted only after a successful decode and rotation; if an
            // exception is thrown, it stays on disk.
            new File(imagePath).delete();
            return bitmap;
        } catch (Exception e) {
            Toast.makeText(fragment.getActivity(), "Could not select photo!", Toast.LENGTH_SHORT).show();
            return null;
        }
    }

    /**
     * Rotates about the bitmap's center. createBitmap sizes the result to the rotated bounds, so a
     * 1000x750 bitmap turned 90 degrees comes back as 750x1000, and filtering smooths the
     * resampled pixels.
     */
    private Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.setRotate(degrees, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return rotatedBitmap;
    }

}
