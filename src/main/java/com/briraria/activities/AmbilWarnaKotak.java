/*
 * Draws a colour square for one hue by multiplying a white-to-hue gradient across the width with a
 * white-to-black gradient down the height. The result is white at top left, the pure hue at top
 * right, and black along the bottom.
 */
package com.briraria.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AmbilWarnaKotak extends View {

    Paint paint;
    Shader shader;

    /**
     * Only the hue is changed, by setHue, so the colour made from this array is always fully
     * saturated and at full brightness.
     */
    final float[]hsv={ 1f, 1f, 1f };

    public AmbilWarnaKotak(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public AmbilWarnaKotak(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The vertical shader is built once, on the first draw, from the height measured at that
        // time.
        if(paint==null){
            paint=new Paint();
            shader=new LinearGradient(0,0,0,getMeasuredHeight(),Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
        }
            int color=Color.HSVToColor(hsv);
            // Rebuilt every draw so it shows the latest hue; for example, hue 0 runs from white at
            // the left edge to red at the right.
            Shader dshader = new LinearGradient(0,0,getMeasuredWidth(),0,Color.WHITE,color, Shader.TileMode.CLAMP);

            ComposeShader xshader=new ComposeShader(shader,dshader, PorterDuff.Mode.MULTIPLY);
            paint.setShader(xshader);

        canvas.drawRect(0,0,getMeasuredWidth(),getMeasuredHeight(),paint);
    }

    void setHue(float hue){
        // Invalidating makes onDraw run again with the new hue.
        hsv[0]=hue;
        invalidate();
    }

}
