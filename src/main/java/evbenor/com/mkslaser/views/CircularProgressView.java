/*
 * Draws a ring sized to the view on each redraw.
 */
package evbenor.com.mkslaser.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring around the picture of the job being engraved.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xff00aa88);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, and the oval is inset by a full stroke. A 200
        // by 100 view gets a 10 px stroke on the oval from (10,10) to (190,90).
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        paint.setStrokeWidth(stroke);
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(ring, paint);
    }
}
