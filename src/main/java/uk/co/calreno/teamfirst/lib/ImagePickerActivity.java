package uk.co.calreno.teamfirst.lib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Lets the user pick an image; the picked image is saved as a JPEG in the cache folder and
 * handed to handleBitmap.
 */
public class ImagePickerActivity extends BaseActivity {

    private static final int PICK_IMAGE = 1001;

    public void showImageSelector() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_IMAGE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }

        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();

            if (bitmap == null) {
                Log.d("TeamFirst", "Picked file is not an image");
                return;
            }

            // a new name each time, so views showing the previous file's Uri reload
            File file = File.createTempFile("picked_image", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();

            handleBitmap(file);

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public void handleBitmap(File image) {
    }

}
