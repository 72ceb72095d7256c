/*
 * Captures a photo with the system camera app into an app-owned file and runs on-device ML Kit
 * Latin text recognition on it. startActivityToTakePicture creates the target file and returns it.
 * After the activity result for REQUEST_IMAGE_CAPTURE arrives, the caller passes that same file to
 * findTextFromImage. That method decodes the image upright using its EXIF orientation and reports
 * the result asynchronously through TextRecognitionCallbacks. getCardId is a standalone string
 * helper.
 */
package jp.co.welrirel.bs.smartoffice.synappxgomobile.managers.mlServices;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TextRecognitionService {
    public static final int REQUEST_IMAGE_CAPTURE = 3;

    /**
     * Returns null when no app handles ACTION_IMAGE_CAPTURE or the file cannot be created. If
     * building the Uri or starting the activity throws, the exception is only printed and the
     * already created file is still returned.
     */
    public static File startActivityToTakePicture(Activity activity) {
        File file = null;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            // Create the File where the photo should go
            try {
                file = createImageFile(activity);
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // Continue only if the File was successfully created
            if (file != null) {
                try {
                    Uri photoUri = FileProvider.getUriForFile(activity,
                            "jp.co.welrirel.bs.smartoffice.synappxgomobile.fileprovider", file);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    activity.startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return file;
    }

    /**
     * createTempFile adds a random part between the time-stamped prefix and .jpg, so two captures
     * in the same second still get distinct files.
     */
    private static File createImageFile(Context context) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    /**
     * getBitmap has already rotated the image upright, so rotation 0 is passed here. A decoding
     * error in getBitmap is thrown to the caller instead of reaching the callbacks.
     */
    public static void findTextFromImage(Context context, File file, @NonNull TextRecognitionCallbacks callbacks) {
        InputImage image = InputImage.fromBitmap(getBitmap(file), 0);
        TextRecognizer recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS);
        recognizer.process(image)
                .addOnSuccessListener(new OnSuccessListener<Text>() {
                    @Override
                    public void onSuccess(Text text) {
                        if (!text.getText().isEmpty())
                            callbacks.onSuccess(text);
                        else callbacks.onFailure(new TextNotRecognizedException());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        callbacks.onFailure(e);
                    }
                });
    }

    // Decodes the image and rotates it according to its EXIF orientation
    private static Bitmap getBitmap(File file) {
        String filePath = file.getAbsolutePath();
        ExifInterface exif = null;
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // This header-only pass fills outWidth and outHeight without allocating pixels, and those
        // sizes bound the region copied at the end.
        bitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, bitmapOptions);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, new BitmapFactory.Options());
        try {
            exif = new ExifInterface(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the EXIF data is unreadable or the tag is missing, the orientation stays
        // ORIENTATION_NORMAL and the image is not rotated. Mirrored orientations also keep angle
        // 0.
        String exifOrientation = exif != null ? exif.getAttribute(ExifInterface.TAG_ORIENTATION) : null;
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        if (exifOrientation != null) {
            orientation = Integer.parseInt(exifOrientation);
        }
        int angle = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            angle = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            angle = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            angle = 270;
        }
        Matrix mat = new Matrix();
        // createBitmap applies this centred rotation and shifts the result to the origin, so a
        // 4000x3000 photo tagged ROTATE_90 comes back as 3000x4000.
        mat.setRotate(angle, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmapOptions.outWidth, bitmapOptions.outHeight, mat, true);
    }

    // Keeps the text before the first space
    public static String getCardId(String preFilteredCardId){
        String filteredId = preFilteredCardId;
        // For example, "AB12 front" gives index 4 and returns "AB12". With no space the whole
        // string is returned, and a leading space yields an empty string.
        int index = preFilteredCardId.indexOf(' ');
        if(index>=0){
            filteredId = preFilteredCardId.substring(0, index);
        }
        return filteredId;
    }

    /**
     * Receives findTextFromImage's outcome. onFailure gets either the recognizer's exception or
     * TextNotRecognizedException.
     */
    public interface TextRecognitionCallbacks {
        void onSuccess(Text text);

        void onFailure(Throwable throwable);
    }
}
