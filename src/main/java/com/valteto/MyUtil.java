package com.valteto;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

/**
 * Removes the app's photo and signature files once they are no longer needed.
 */
public class MyUtil {

    /** Deletes the named file from the app's "gorkha" folder, if it is there. */
    public static void deletePhysicalImage(String fileName) {
        // An empty name would make the File point at the "gorkha" folder itself.
        if (fileName == null || fileName.length() == 0) {
            return;
        }
        // A missing file is not an error; the result of delete() is ignored.
        new File(Environment.getExternalStorageDirectory() + "/gorkha/", fileName).delete();
    }

    /** Deletes the MediaStore image row with this id (the camera photo's gallery entry). */
    public static void deleteImageFromGallery(String mediaId, Context ctx) {
        try {
            // The row is matched by its URI and by its _ID; a failure, such as a denied
            // permission, is only logged.
            ctx.getContentResolver().delete(
                    Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId),
                    MediaStore.Images.Media._ID + "=?", new String[]{mediaId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
