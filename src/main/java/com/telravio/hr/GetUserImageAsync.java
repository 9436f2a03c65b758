package com.telravio.hr;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Dohvaća sliku s danog URL-a i zaobljuje joj kutove za dani radijus. Poziva se iz pozadinskih
 * threadova, jer getImage čeka mrežu.
 */
public class GetUserImageAsync {

    private String url;
    private float radius;

    public GetUserImageAsync(String url, Activity activity, float radius) {
        this.url = url;
        this.radius = radius;
    }

    /**
     * Vraća skinuti bitmap sa zaobljenim kutovima, ili null kada se slika ne može dohvatiti.
     */
    public Bitmap getImage() {
        Bitmap image;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                image = BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            System.out.println("Greška prilikom dohvata slike " + url + ": " + e.getMessage());
            return null;
        }
        if (image == null || radius <= 0) {
            return image;
        }
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(image, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(output).drawRoundRect(new RectF(0, 0, image.getWidth(), image.getHeight()), radius, radius, paint);
        return output;
    }
}
