/*
 * Loads the image behind the intent's data Uri at reduced resolution and shows it in a ClipView
 * above a confirm button. On confirm it writes the centred square of that same bitmap as a JPEG
 * and returns the file's Uri with RESULT_OK. The bitmap field links the steps: onCreate fills it
 * once, ClipView draws it and saveAndReturn crops it. Because of that, the framed square matches
 * the saved one. The "type" extra changes only the drawing; the saved file is square either way.
 */
package com.sdk.douyou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the image in the intent's data Uri to its centred square, saves it as a JPEG in the cache
 * directory and returns the file's Uri. Type 1 (the avatar) also outlines the circle it is shown in.
 */
public class DouYouClipImageActivity extends Activity {

    /**
     * Set in onCreate before any view exists, so ClipView and saveAndReturn see it non-null
     * whenever the layout is shown.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "type" extra counts as 1, so the circle outline is drawn unless the caller
        // passes another value.
        int type = getIntent().getIntExtra("type", 1);
        bitmap = loadBitmap(getIntent().getData());
        // A decode failure ends the activity before any layout is built; no result is set, so the
        // caller gets the default cancelled result.
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.BLACK);
        // Height 0 with weight 1 gives the clip view all vertical space the button leaves.
        layout.addView(new ClipView(this, bitmap, type == 1),
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndReturn();
            }
        });
        layout.addView(confirm, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    /**
     * Decodes the image, sampled down so that its longer side stays near 1024 pixels.
     */
    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass reads only the dimensions into options and allocates no pixels.
            options.inJustDecodeBounds = true;
            // The bounds pass consumes this stream, which is why a second one is opened for the
            // real decode.
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            int sample = 1;
            // Doubles the sample while halving once more would still leave the longer side at 1024
            // or more. Example: 4000x3000 gives 4000/2=2000, so sample 2; then 4000/4=1000, so it
            // stops and decodes about 2000x1500. A 1500-pixel image keeps 1, since 1500/2=750.
            while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= 1024) {
                sample *= 2;
            }
            // New options, so inJustDecodeBounds is false again and real pixels are decoded.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap result = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void saveAndReturn() {
        // The kept square's side is the shorter dimension, and the offsets centre it. Example:
        // 2000x1500 gives side 1500, x offset (2000-1500)/2=250 and y offset 0.
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap clip = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side);
        // Uses the external cache when it is available, otherwise the internal cache.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File file = new File(dir, "dy_clip_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 90 of 100.
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    /**
     * Shows the whole image fitted to the view, dims it outside the centred square that will be
     * kept and frames that square.
     */
    private static class ClipView extends View {

        private final Bitmap bitmap;
        private final boolean circle;
        /**
         * Shared by the bitmap draw, the dimming and the outline; anti-aliasing and filtering
         * smooth the scaled image and the circle edge.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        ClipView(Context context, Bitmap bitmap, boolean circle) {
            super(context);
            this.bitmap = bitmap;
            this.circle = circle;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The smaller ratio keeps the whole image visible. Example: a 1080x1500 view and a
            // 2000x1500 bitmap give min(0.54, 1.0)=0.54, drawn at 1080x810 with 345 px above and
            // below.
            float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            float w = bitmap.getWidth() * scale;
            float h = bitmap.getHeight() * scale;
            RectF image = new RectF((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
            canvas.drawBitmap(bitmap, null, image, paint);

            // The frame is a centred square of the shorter drawn side, the same rule saveAndReturn
            // uses. Continuing the example: side 810, spanning x 135 to 945.
            float side = Math.min(w, h);
            RectF frame = new RectF(image.centerX() - side / 2, image.centerY() - side / 2,
                    image.centerX() + side / 2, image.centerY() + side / 2);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x99000000);
            // Top and bottom strips span the full width, while left and right strips only cover
            // the frame's height, so no area is dimmed twice.
            canvas.drawRect(image.left, image.top, image.right, frame.top, paint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, paint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, paint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, paint);

            // The paint is reused, so style and colour are reset on every draw; the stroke is 2 dp
            // converted to pixels.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(frame, paint);
            if (circle) {
                // The circle is inscribed in the square frame, and both outlines are drawn.
                canvas.drawOval(frame, paint);
            }
        }
    }
}
