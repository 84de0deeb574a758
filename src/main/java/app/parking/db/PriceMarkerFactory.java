/*
 * Draws a price label onto a copy of the parking icon to make a map marker bitmap. A selected
 * marker uses the larger icon and bigger text. When bitmap memory runs out, callers receive no
 * bitmap and must handle that case.
 */
package app.parking.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;

import com.lorrinor.ezetc.R;

public class PriceMarkerFactory {
    public Context context = null;

    public PriceMarkerFactory(Context context) {
        if (this.context == null) this.context = context;
    }

    public Bitmap createPriceMarker(String price, int color, Boolean selected) {
        try {
            String text;
            int size;
            // The text is always '$' plus the price. Prices of up to two characters get the larger
            // size: "50" draws at 35 (45 when selected), and "120" at 30 (40 when selected).
            if (price.length() > 2){ text = '$'+price; size = 30; if(selected) size = 40;}
            else { text = '$'+price; size = 35; if(selected) size = 45;}
            Bitmap originalBitmap;
            if (selected) {
                // The decoded resource is copied to a mutable ARGB_8888 bitmap, because a Canvas
                // can draw only onto a mutable bitmap.
                originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_parking_large).copy(Bitmap.Config.ARGB_8888, true);
            } else {
                originalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.poi_parking).copy(Bitmap.Config.ARGB_8888, true);
            }

            Canvas canvas = new Canvas(originalBitmap);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            paint.setTextSize(size);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(Typeface.create("普通", Typeface.NORMAL));
            paint.setAntiAlias(true);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
            // With centre alignment, x is the middle of the text while y is its baseline, so the
            // label sits just above the vertical centre.
            canvas.drawText(text, canvas.getWidth() / 2,  canvas.getHeight() / 2, paint);

            return originalBitmap;
        } catch (OutOfMemoryError e) {
            // 記憶體不足時返回 null
            return null;
        }
    }
}
