package com.telmelio.heroesdelaeducacion.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Utils {

    /**
     * Rounds half up through the float's decimal text, so 1.005f gives 1.01.
     */
    public static BigDecimal round(float value, int places) {
        return new BigDecimal(Float.toString(value)).setScale(places, RoundingMode.HALF_UP);
    }

    public static Typeface getFontNunitoSansBlack(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/nunito_sans_black.ttf");
    }

    public static Typeface getFontNunitoBlack(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/nunito_black.ttf");
    }

    /**
     * Top to bottom over one text-size height, from the primary red to the dark primary.
     */
    public static Shader getGradientRedPrimary(float textSize) {
        return new LinearGradient(0, 0, 0, textSize,
                Color.parseColor("#EE2737"), Color.parseColor("#890C58"), Shader.TileMode.CLAMP);
    }

    //borra todo lo que hay dentro del directorio cache de la app
    public static void deleteCache(Context context) {
        for (File file : context.getCacheDir().listFiles()) {
            deleteDir(file);
        }
    }

    private static void deleteDir(File file) {
        if (file.isDirectory()) {
            for (File hijo : file.listFiles()) {
                deleteDir(hijo);
            }
        }
        file.delete();
    }
}
