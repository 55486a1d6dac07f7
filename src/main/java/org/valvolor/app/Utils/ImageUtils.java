/*
 * Bitmap helpers for photos: rotating by EXIF tag or by a given angle, shrinking to a maximum
 * width and saving as JPEG in app storage, and loading a remote image into an ImageView through
 * Glide. Both rotation overloads go through rotateImage, which recycles its input, so callers must
 * use only the returned bitmap afterwards.
 */
package org.valvolor.app.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

  public static Bitmap rotateImageIfRequired(Bitmap img, Uri imageUri) throws IOException {

    // The Uri's path is read as a local file path. A missing tag, flips and any orientation other
    // than the three rotations return the input bitmap unchanged.
    ExifInterface ei = new ExifInterface(imageUri.getPath());
    int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

    Bitmap rotatedImage;

    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        rotatedImage = rotateImage(img, 90);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        rotatedImage = rotateImage(img, 180);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        rotatedImage = rotateImage(img, 270);
        break;
      default:
        rotatedImage = img;
    }

    return rotatedImage;

  }

  public static Bitmap rotateImageIfRequired(Bitmap bitmap, int orientationInDegrees) {

    Bitmap rotatedImage;

    // The given angle maps to a different correction: 0 gives a 90° turn, 180 gives 270° and 270
    // gives 180°. Any other value, including 90, leaves the bitmap as it is.
    switch (orientationInDegrees) {
      case 0:
        rotatedImage = rotateImage(bitmap, 90);
        break;
      case 180:
        rotatedImage = rotateImage(bitmap, 270);
        break;
      case 270:
        rotatedImage = rotateImage(bitmap, 180);
        break;
      default:
        rotatedImage = bitmap;
    }

    return rotatedImage;
  }

  public static Bitmap rotateImage(Bitmap source, int angle){
    Matrix matrix = new Matrix();
    matrix.postRotate(angle);
    Bitmap rotatedBmp = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
        matrix, true);
    // The source is freed as soon as the rotated copy exists, so the caller must not draw or reuse
    // it.
    source.recycle();
    return rotatedBmp;
  }

  public static Uri resizeAndCompress(Context context, Bitmap bitmap, String storageName) {
    //Later when we want we can edit these parameters to control compression level
    int desiredPdfWidth = 900;
    // The ratio caps the width at 900 and keeps the aspect ratio. A 1800×1200 bitmap gives
    // 900/1800 = 0.5 and becomes 900×600, while a 600-wide one gives 1.0 and keeps its size.
    double percentageReduction = (double) Math.min(bitmap.getWidth(), desiredPdfWidth) / (double) bitmap.getWidth();

    Bitmap resizedImage = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * percentageReduction),
        (int) (bitmap.getHeight() * percentageReduction), true);

    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    resizedImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
    byte[] byteArray = stream.toByteArray();
    // The same storageName always maps to the same file. createNewFile leaves an existing file in
    // place, and the stream then overwrites its content.
    File newFile = new File(context.getFilesDir(),storageName+"_compressed.jpeg");
    try {
      newFile.createNewFile();
      FileOutputStream fos = new FileOutputStream(newFile);
      try {
        fos.write(byteArray);
        fos.flush();
      } finally {
        fos.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
      UserSessionData sessionData = new UserSessionData(context);
      CrashlyticsHelper crashlytics = new  CrashlyticsHelper();
      crashlytics.logError(e, sessionData);
      // A null return means writing failed, so callers must check for it.
      return null;
    }
    return Uri.fromFile(newFile);
  }

  public static ImageView loadImageFromUrl(String url, ImageView imageView) {

    // Glide loads asynchronously, so the view is returned before the image appears.
    Glide.with(imageView.getContext())
        .load(url)
        .into(imageView);

    return imageView;
  }

}
