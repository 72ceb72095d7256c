package standin;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.Image;

import com.google.android.gms.common.Feature;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.odml.image.MlImage;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.TextRecognizerOptionsInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmap;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Stand-in for ML Kit's text recognition (TextRecognition.getClient), whose model runs in Google
 * Play services on a phone. It recognises nothing in the pixels: it answers with the text the photo
 * file carries in its EXIF user comment, which the tests' camera stand-in writes there. It finds
 * the file through Robolectric's (legacy graphics) record of the file a bitmap was decoded from;
 * a photo without that comment gives no text, as an unreadable photo would. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(TextRecognition.class)
public class ShadowTextRecognition {

    @Implementation
    protected static TextRecognizer getClient(TextRecognizerOptionsInterface options) {
        return new Recognizer();
    }

    private static final class Recognizer implements TextRecognizer {

        @Override
        public Task<Text> process(InputImage image) {
            return process(image.getBitmapInternal(), image.getRotationDegrees());
        }

        @Override
        public Task<Text> process(Bitmap bitmap, int rotationDegrees) {
            String text = "";
            String path = photoFile(bitmap);
            if (path != null) {
                try {
                    String comment = new ExifInterface(path).getAttribute(ExifInterface.TAG_USER_COMMENT);
                    text = comment == null ? "" : comment;
                } catch (IOException e) {
                    return Tasks.forException(e);
                }
            }
            return Tasks.forResult(new Text(text, new ArrayList<>()));
        }

        /** The file the bitmap (or the one it was made from) was decoded from, or null. */
        private static String photoFile(Bitmap bitmap) {
            for (Bitmap b = bitmap; b != null; ) {
                ShadowBitmap shadow = Shadow.extract(b);
                if (shadow.getCreatedFromPath() != null) {
                    return shadow.getCreatedFromPath();
                }
                b = shadow.getCreatedFromBitmap() == b ? null : shadow.getCreatedFromBitmap();
            }
            return null;
        }

        @Override
        public Task<Text> process(MlImage image) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public Task<Text> process(Image image, int rotationDegrees) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public Task<Text> process(Image image, int rotationDegrees, Matrix matrix) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public Task<Text> process(ByteBuffer buffer, int width, int height, int rotationDegrees, int format) {
            throw new UnsupportedOperationException("not called by the app");
        }

        @Override
        public int getDetectorType() {
            return TYPE_TEXT_RECOGNITION;
        }

        @Override
        public Feature[] getOptionalFeatures() {
            return new Feature[0];
        }

        @Override
        public void close() {
        }
    }
}
