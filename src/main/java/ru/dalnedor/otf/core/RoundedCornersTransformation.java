package ru.dalnedor.otf.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Скругляет углы картинки радиусом radius (в пикселях). margin - отступ от краев картинки,
 * за пределами скругленного прямоугольника остается прозрачный фон. Размер картинки не меняется.
 */
public class RoundedCornersTransformation implements Transformation {

    private int radius;
    private int margin;

    public RoundedCornersTransformation(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        Canvas canvas = new Canvas(result);
        canvas.drawRoundRect(new RectF(margin, margin, width - margin, height - margin), radius, radius, paint);

        // Picasso требует освободить исходную картинку, если возвращается новая
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "roundedCornersTransformation(radius=" + radius + ", margin=" + margin + ")";
    }
}
