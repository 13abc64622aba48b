// Stand-in for TakePhoto (com.jph.takephoto): starts the camera or gallery and hands back the picked file's path.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * In the TakePhoto library, TakePhoto is an interface that TakePhotoImpl implements. Here it is a
 * concrete class with a package-private constructor, and it applies no crop or compress options.
 */
public class TakePhoto {
    public interface TakeResultListener {
        void takeSuccess(TResult result);

        void takeFail(TResult result, String msg);

        void takeCancel();
    }

    static final int REQUEST_CAPTURE = 1001, REQUEST_GALLERY = 1002;
    private final Activity activity;
    private final Fragment fragment;
    private final TakeResultListener listener;
    private Uri captureUri;

    TakePhoto(Activity activity, Fragment fragment, TakeResultListener listener) {
        this.activity = activity;
        this.fragment = fragment;
        this.listener = listener;
    }

    /** Camera writes the photo to the file of uri (given to it through the app's FileProvider); the path comes back in takeSuccess. */
    public void onPickFromCapture(Uri uri) {
        captureUri = uri;
        Uri out = FileProvider.getUriForFile(context(), context().getPackageName() + ".fileprovider", new File(uri.getPath()));
        start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, out)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAPTURE);
    }

    /** The picked image is copied into the cache dir; that copy's path comes back in takeSuccess. */
    public void onPickFromGallery() {
        start(new Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), REQUEST_GALLERY);
    }

    private Context context() {
        return fragment != null ? fragment.getContext() : activity;
    }

    private void start(Intent intent, int requestCode) {
        if (fragment != null) fragment.startActivityForResult(intent, requestCode);
        else activity.startActivityForResult(intent, requestCode);
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_GALLERY) return;
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.takeCancel();
            return;
        }
        try {
            String path = requestCode == REQUEST_CAPTURE ? captureUri.getPath() : copyToCache(data.getData());
            listener.takeSuccess(new TResult(new TImage(path)));
        } catch (Exception e) {
            listener.takeFail(null, e.toString());
        }
    }

    private String copyToCache(Uri uri) throws Exception {
        Context context = context();
        File file = new File(context.getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
        InputStream in = context.getContentResolver().openInputStream(uri);
        OutputStream out = new FileOutputStream(file);
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        out.close();
        return file.getPath();
    }
}
