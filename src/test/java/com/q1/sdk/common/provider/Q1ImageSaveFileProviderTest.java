/*
 * Writes a three-byte file under the cache's images folder, gets its content uri from FileProvider
 * under the SDK's imagesave authority, and queries that uri to read back the display name and
 * size.
 */
package com.q1.sdk.common.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class Q1ImageSaveFileProviderTest {

    @Test
    public void savedImageGetsAContentUriTheProviderServes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File image = new File(context.getCacheDir(), "images/shot.png");
        image.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[]{1, 2, 3});
        }
        Uri uri = FileProvider.getUriForFile(context, "com.q1.sdk.imagesave.fileprovider", image);
        // q1_cache is the provider's name for the cache root, so the path after it is the file's
        // path inside the cache.
        assertEquals("content://com.q1.sdk.imagesave.fileprovider/q1_cache/images/shot.png", uri.toString());
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // The query returns a single row, holding the display name and the byte count, 3.
            cursor.moveToFirst();
            assertEquals("shot.png", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(3, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }
}
