package org.valvolor.testing;

import android.graphics.ImageDecoder;
import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;

/**
 * Robolectric's ImageDecoder shadow (its default, legacy graphics) with the one native call it
 * lacks on SDK 35: nCreate(FileDescriptor, long, boolean, Source), which ImageDecoder makes for a
 * picture opened through a file or content Uri (ImageView.setImageURI). Unshadowed, that call
 * answers null and the decode ends in a NullPointerException. The file is read as a stream, which
 * the shadow decodes.
 */
@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = Build.VERSION_CODES.P)
public class ShadowFileImageDecoder extends ShadowImageDecoder {

    @Implementation
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation, ImageDecoder.Source source) {
        return nCreate(new FileInputStream(fd), new byte[16 * 1024], preferAnimation, source);
    }
}
