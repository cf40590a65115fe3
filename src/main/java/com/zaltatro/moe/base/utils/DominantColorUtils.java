/*
 * Estimates a bitmap's dominant color. getDominantColor shrinks the bitmap to a quarter per side
 * and collects every pixel's opaque RGB value except pure white and pure black. It counts how
 * often each exact color occurs and sorts the counts in descending order. pickColor then returns
 * the most frequent color among the first fifty that is neither dark nor low in saturation.
 * Failing that it returns the most frequent color overall, or
 * BannerColorBitmapEntity.COLOR_NOT_DATA when nothing was counted.
 */
package com.zaltatro.moe.base.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.zaltatro.moe.self.entity.BannerColorBitmapEntity;

import java.util.ArrayList;
import java.util.Collections;

public class DominantColorUtils {

   private static Bitmap downscale(Bitmap bitmap) {
       Matrix lCompatMatrix = new Matrix();
       // A scale of 0.25 per axis cuts the pixel count sixteenfold, e.g. 400x200 becomes 100x50.
       lCompatMatrix.postScale(0.25f, 0.25f);
       Bitmap lCompatBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), lCompatMatrix, true);
       return lCompatBitmap;
   }

   public static ArrayList<Integer> extractColors(Bitmap bitmap) {
       int lWidth = bitmap.getWidth();
       int lHeight = bitmap.getHeight();
       int lSampleSize = lWidth * lHeight;
       int[] lBuffer = new int[lSampleSize];
       ArrayList<Integer> lReturn = new ArrayList<>();
       bitmap.getPixels(lBuffer, 0, lWidth, 0, 0, lWidth, lHeight);
       for (int i = 0; i < lBuffer.length; i++) {
           int lPixel = lBuffer[i];
           // Rebuilding through Color.rgb forces alpha to 255, so pixels compare by their RGB
           // channels only.
           int lRGBColor = Color.rgb((lPixel & 0xFF0000) >> 16, (lPixel & 0x00FF00) >> 8, (lPixel & 0x0000FF));
           if (lRGBColor != Color.WHITE && lRGBColor != Color.BLACK) {
               lReturn.add(lRGBColor);
           }
       }

       return lReturn;
   }

   public static int getDominantColor(Bitmap bitmap) {
       ArrayList<Integer> colors;
       try {
           Bitmap lCompatBitmap = downscale(bitmap);
           colors = extractColors(lCompatBitmap);
       } catch (OutOfMemoryError e) {
           colors = new ArrayList<>();
       }
       ArrayList<ColorCount> lColors = new ArrayList<>();
       for (Integer color : colors) {
           // Each pixel is matched by a linear search over the colors found so far, so the cost
           // grows with pixels times distinct colors.
           int lIndex = ColorCount.indexOfColor(lColors, color);
           if (lIndex >= 0) {
               ColorCount lColorCount = lColors.get(lIndex);
               lColorCount.setCount(lColorCount.getCount() + 1);
           } else {
               lColors.add(new ColorCount(color));
           }
       }
       // compareCount orders by descending count, so index 0 holds the most frequent color.
       Collections.sort(lColors);
       // At most the fifty most frequent colors are searched for a vivid one.
       return pickColor(lColors,lColors.size() <= 50 ? lColors.size() : 50);
   }

   private static int pickColor(ArrayList<ColorCount> lColors, int iTry) {
       ArrayList<ColorCount> lToPickColors = new ArrayList<>();
       for (int i = 0; i < iTry; i++) {
           ColorCount lColor = lColors.get(i);
           // The first color that passes wins, and the break stops the loop, so the list holds at
           // most one entry.
           if (!isDark(lColor.getColor()) && !isGray(lColor.getColor())) {
               lToPickColors.add(lColor);
               break;
           }
       }

       return lToPickColors.size() > 0 ? lToPickColors.get(0).getColor() : (null != lColors && lColors.size() > 0 ? lColors.get(0).getColor() : BannerColorBitmapEntity.COLOR_NOT_DATA);
   }

   public static int normalizeColor(int color) {
       float[] lHSL = new float[3];
       Color.colorToHSV(color, lHSL);
       lHSL[0] = lHSL[0];
       // Saturation and value are squeezed into 0.3 to 0.7 with the hue kept; a value of 1.0
       // becomes 0.7 and 0 becomes 0.3.
       lHSL[1] = 0.3f + lHSL[1] * 0.4f;
       lHSL[2] = 0.3f + lHSL[2] * 0.4f;
       return Color.HSVToColor(lHSL);
   }

   public static boolean isDark(int color) {
       float[] lHSL = new float[3];
       Color.colorToHSV(color, lHSL);
       // The array holds HSV, and a value (brightness) below 0.2 counts as dark.
       return lHSL[2] < 0.2;
   }

   public static boolean isGray(int color) {
       float[] lHSL = new float[3];
       Color.colorToHSV(color, lHSL);
       // A saturation below 0.2 counts as gray, whatever the brightness.
       return lHSL[1] < 0.2;
   }


   /**
    * Pairs one exact color with the number of pixels seen so far; the one-argument constructor
    * starts the count at 1.
    */
   public static class ColorCount implements Comparable {
       private int color;
       private int count;

       public ColorCount() {
       }

       public ColorCount(int color) {
           this(color, 1);
       }

       public ColorCount(int color, int count) {
           this.color = color;
           this.count = count;
       }

       public int getColor() {
           return color;
       }

       public int getCount() {
           return count;
       }

       public void setCount(int count) {
           this.count = count;
       }

       public static int indexOfColor(ArrayList<ColorCount> colors, int color) {
           if (colors == null) {
               return -1;
           }

           for (int i = 0; i < colors.size(); i++) {
               if (colors.get(i).getColor() == color) {
                   return i;
               }
           }

           return -1;
       }

       public int compareCount(ColorCount another) {
           if (another == null) {
               return 0;
           }
           // Subtracting this count from the other gives descending order: counts 5 and 3 compare
           // as 3 - 5 = -2, so 5 sorts first.
           return another.getCount() - getCount();
       }


       @Override
       public int compareTo(Object o) {
           return compareCount((ColorCount) o);
       }
   }
}
