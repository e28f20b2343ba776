package com.evmeria.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/** The paywalls' background: a radial gradient of three colours around a centre point. */
public class GoProGradientView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GoProGradientView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Colours from the centre (centerX, centerY) out to the radius, and beyond it the outer colour. */
    public void setGradient(int centerColor, int middleColor, int outerColor, float centerX, float centerY, float radius) {
        paint.setShader(new RadialGradient(centerX, centerY, Math.max(1f, radius),
                new int[]{centerColor, middleColor, outerColor}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (paint.getShader() != null)
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
