/*
 * Reads a raw Android resource, identified by resource id despite the `path` name, fully into
 * memory and decodes it as UTF-8 text. No JSON parsing happens here. An `IOException` is printed
 * and yields null.
 */
package com.zalmerio.zero2hero.engine.model;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class JsonSerializer {
    public static String parse(Context context, int path) {
        String resultText = null;

        try {
            InputStream is = context.getResources().openRawResource(path);

            // The buffer size comes from `available()` and is filled with a single `read` call.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();

            resultText = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return resultText;
    }
}
