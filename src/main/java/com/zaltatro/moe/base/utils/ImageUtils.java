/*
 * Collects image helpers. A list of image paths is kept in shared preferences as one string joined
 * by the "#@##@" separator: the add methods append to it, getImagePaths splits it and
 * clearImagePaths empties it. Other helpers read dimensions without decoding pixels, and scale or
 * crop bitmaps while recycling the source. One checks names for a _WxH size suffix, and one saves
 * a bitmap as JPEG. The crop launchers start uCrop screens that write to a timestamped file.
 */
package com.zaltatro.moe.base.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.moe.MyApplication;
import com.zaltatro.moe.R;
import com.zaltatro.moe.videoupload.util.FolderManager;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageUtils {

    public static int[] sizeLimits = new int[]{720, 1080};

    public static void clearImagePaths() {
        if (KGLog.isDebug()) {
            KGLog.d("hzd", "clearDatas");
        }
        // An empty string makes getImagePaths return an empty list, since TextUtils.isEmpty is
        // true for it.
        SharedPrefsUtil.putSharedString(MyApplication.getContext(), "image_path_list", "");
    }

    public static ArrayList<String> getImagePaths() {
        ArrayList<String> imagePathList = new ArrayList<>();
        String allPath = SharedPrefsUtil.getSharedString(MyApplication.getContext(), "image_path_list");
        if (!TextUtils.isEmpty(allPath)) {

            // Neither '#' nor '@' is special in a regex, so "a#@##@b" splits into [a, b].
            String[] imagePaths = allPath.split("#@##@");
            if (imagePaths.length > 0) {
                imagePathList.addAll(Arrays.asList(imagePaths));
            }
        }

        return imagePathList;
    }

    public static void addImagePath(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            StringBuilder sBuilder;
            String allpath = SharedPrefsUtil.getSharedString(MyApplication.getContext(), "image_path_list");
            // With a stored list the separator goes before the new path; an empty store gets the
            // bare path, so no leading separator appears.
            if (!TextUtils.isEmpty(allpath)) {
                sBuilder = new StringBuilder(allpath);
                sBuilder.append("#@##@").append(imagePath);
            } else {
                sBuilder = new StringBuilder();
                sBuilder.append(imagePath);
            }

            if (KGLog.isDebug()) {
                KGLog.d("hzd", sBuilder.toString().trim());
            }
            // trim removes surrounding whitespace from the whole string, which affects the first
            // and last stored paths.
            SharedPrefsUtil.putSharedString(MyApplication.getContext(), "image_path_list", sBuilder.toString().trim());
        }
    }

    public static void addImagePaths(ArrayList<String> imagePaths) {
        if (null == imagePaths || imagePaths.size() == 0) {
            return;
        }

        StringBuilder sBuilder;
        String allPath = SharedPrefsUtil.getSharedString(MyApplication.getContext(), "image_path_list");
        sBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(allPath)) {
            sBuilder.append(allPath);
            if (imagePaths.size() > 0) {
                // Each new path is preceded by the separator so that it joins onto the existing
                // list.
                for (String path : imagePaths) {
                    sBuilder.append("#@##@").append(path);
                }
            }
        } else {
            for (String path : imagePaths) {
                // With no stored list each path is followed by the separator, and the trailing one
                // is cut below.
                sBuilder.append(path).append("#@##@");
            }

            // Five is the separator's length: [a, b] builds "a#@##@b#@##@", and deleting the last
            // five characters leaves "a#@##@b".
            int last = sBuilder.length() - 5;
            if (last > 0) {
                sBuilder.delete(last, sBuilder.length());
            }
        }

        if (KGLog.isDebug()) {
            KGLog.d("hzd", sBuilder.toString().trim());
        }
        SharedPrefsUtil.putSharedString(MyApplication.getContext(), "image_path_list", sBuilder.toString().trim());
    }

    public static String getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the header, filling outWidth and outHeight
        // without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file.getPath(), options);

        return options.outWidth + "x" + options.outHeight;
    }

    public static int[] getImageBounds(String path) {
        // An empty path returns {0, 0} without any decoding.
        if (TextUtils.isEmpty(path)) return new int[]{0, 0};
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        // A zero dimension is reported as 1, e.g. decoded bounds of 0x0 come back as {1, 1}.
        if (imgWidth == 0) imgWidth = 1;
        if (imgHeight == 0) imgHeight = 1;
        if (KGLog.isDebug()) KGLog.d("imgWidth  ：" + imgWidth + "  imgHeight:" + imgHeight);
        return new int[]{imgWidth, imgHeight};
    }

    /**
     * 按目标宽度等比缩放
     */
    public static Bitmap loadScaledBitmap(String imgPath, int... size) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Only size[0] is read, and the height uses the same factor: 1000x500 with size[0] = 500
        // gives a scale of 0.5 and a 500x250 result.
        float scaleW = size[0] / (float) w;
        float scaleH = scaleW;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleH);
        Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
        if (scaledBitmap != null) {
            // createBitmap can return the source itself, so the source is recycled only when a
            // separate bitmap was produced.
            if (!bitmap.equals(scaledBitmap) && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return scaledBitmap;
        }
        return bitmap;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int w, int h, boolean isRecycled) {
        if (null == bitmap) return null;
        if (KGLog.isDebug()) KGLog.d("danxx", "cropBitmapRight before w : " + bitmap.getWidth());
        if (KGLog.isDebug()) KGLog.d("danxx", "cropBitmapRight before h : " + bitmap.getHeight());
        // The width and height are clamped to what remains past x and y: a width of 100 with x =
        // 80 and w = 50 crops 20.
        Bitmap cropedBitmap = Bitmap.createBitmap(bitmap, x, y,
                //x crop finish, should left to crop
                x + w > bitmap.getWidth() ? bitmap.getWidth() - x : w,
                //y crop finish, should bottom to crop
                y + h > bitmap.getHeight() ? bitmap.getHeight() - y : h);
        // The source is recycled only on request, and only when the crop is a distinct bitmap.
        if (isRecycled && !bitmap.equals(cropedBitmap) && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return cropedBitmap;
    }

    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) return null;
        Uri uri = Uri.parse(path);
        return uri;
    }

    public static boolean isSizedImageName(String name) {
        try {
            // find matches anywhere in the name, e.g. "cover_720x1080.jpg" or "a_2x3.png.bak",
            // with lower-case extensions only; a thrown exception, as for a null name, gives
            // false.
            Matcher matcher = Pattern.compile("\\_[0-9]+x[0-9]+\\.(jpg|png|jpeg|bmp|webp)").matcher(name);
            return matcher.find();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    public static void startCrop(Activity context, Uri uri, String destImgFileName, int maxWidth, int maxHeight, float wRatio, float hRatio) {
        UCrop crop = buildCrop(uri, destImgFileName, maxWidth, maxHeight, wRatio, hRatio);
        crop.start(context);
    }

    /**
     * 裁剪发帖图片，可选原比例
     */
    public static void startPostCrop(Activity context, Uri toCropUri, int[] sizes) {
        // Output is capped at 1080x1920, and sizes supplies the "原比例" ratio offered in
        // buildPostCrop.
        startPostImgCrop(context, toCropUri, System.currentTimeMillis() + ".jpg", 1080, 1920, sizes);
    }

    public static void startCoverCrop(Activity context, Uri toCropUri, int[] sizes) {
        // The cover crop uses a fixed 3:4 ratio with output capped at 600x800.
        startCoverImgCrop(context, toCropUri, System.currentTimeMillis() + ".jpg", 600, 800, sizes);
    }

    private static void startCoverImgCrop(Activity context, Uri toCropUri, String destImgFileName, int maxWidth, int maxHeight, int[] size) {
        UCrop crop = buildCrop(toCropUri, destImgFileName, maxWidth, maxHeight, 3.0f, 4.0f);
        crop.start(context);
    }

    private static void startPostImgCrop(Activity context, Uri toCropUri, String destImgFileName, int maxWidth, int maxHeight, int[] sizes) {
        UCrop crop = buildPostCrop(toCropUri, destImgFileName, maxWidth, maxHeight, sizes);
        crop.start(context);
    }

    private static UCrop buildPostCrop(Uri sourceUri, String destImgFileName, int maxWidth, int maxHeight, int[] sizes) {
        // Results go to the public Pictures directory, falling back to the app cache when that
        // directory cannot be created.
        File destDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        boolean makeSuccess = true;
        if (!destDir.exists()) {
            makeSuccess = destDir.mkdirs();
        }
        if (!makeSuccess) {
            destDir = MyApplication.getContext().getCacheDir();
        }
        // Another timestamp is prefixed here, so names from startPostCrop carry two timestamps.
        destImgFileName = System.currentTimeMillis() + "_" + destImgFileName;
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(SkinManager.getInstance().getColor(R.color.b_color_c4));
        options.setStatusBarColor(SkinManager.getInstance().getColor(R.color.transparent));
        options.setToolbarWidgetColor(SkinManager.getInstance().getColor(R.color.b_color_t1));
        // With free-style cropping off the user picks only from the listed ratios; index 0
        // preselects the ratio built from sizes[0] and sizes[1], so sizes needs two elements.
        options.setFreeStyleCropEnabled(false);
        //参考值 [1:1] [3:4] [4:3]
        options.setAspectRatioOptions(0, new AspectRatio("原比例", sizes[0], sizes[1]),
                new AspectRatio("3:4", 3, 4), new AspectRatio("1:1", 1, 1),
                new AspectRatio("4:3", 4, 3));
        UCrop crop = UCrop.of(sourceUri,
                Uri.fromFile(new File(destDir.getAbsolutePath() + File.separator + destImgFileName)))
                .withOptions(options)
                .withMaxResultSize(maxWidth, maxHeight);
        return crop;
    }

    private static UCrop buildCrop(Uri sourceUri, String destImgFileName, int maxWidth, int maxHeight, float wRatio, float hRatio) {
        // Results go to the FolderManager crop directory, with the same cache fallback when it
        // cannot be created.
        File destDir = new File(FolderManager.getManager().getImageUcropDir());
        boolean makeSuccess = true;
        if (!destDir.exists()) {
            makeSuccess = destDir.mkdirs();
        }
        if (!makeSuccess) {
            destDir = MyApplication.getContext().getCacheDir();
        }
        destImgFileName = System.currentTimeMillis() + "_" + destImgFileName;
        UCrop.Options options = new UCrop.Options();
        options.setToolbarColor(SkinManager.getInstance().getColor(R.color.b_color_c4));
        options.setStatusBarColor(SkinManager.getInstance().getColor(R.color.transparent));
        options.setToolbarWidgetColor(SkinManager.getInstance().getColor(R.color.b_color_t1));
        UCrop crop = UCrop.of(sourceUri,
                Uri.fromFile(new File(destDir.getAbsolutePath() + File.separator + destImgFileName)))
                .withOptions(options)
                .withAspectRatio(wRatio, hRatio)
                .withMaxResultSize(maxWidth, maxHeight);
        return crop;
    }

    /**
     * 从fragment开启ucrop
     */
    public static void startFragmentCrop(Fragment fragment, Uri sourceUri, String destImgFileName, int maxWidth, int maxHeight, float wRatio, float hRatio) {
        UCrop crop = buildCrop(sourceUri, destImgFileName, maxWidth, maxHeight, wRatio, hRatio);
        // Passing the fragment routes the crop result to it rather than to its activity.
        crop.start(fragment.getActivity(), fragment);
    }

    public static int saveBitmapToFile(Bitmap bitmap, String filePath) {
        if (bitmap == null) return -1;
        File file = new File(filePath);
        OutputStream os = null;
        try {
            // The result of createNewFile is ignored; FileOutputStream still truncates an existing
            // file, and a missing parent directory ends in an exception and -1.
            file.createNewFile();
            os = new FileOutputStream(file);
            // JPEG at quality 80 drops any alpha channel.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, os);
            os.flush();
            os.close();
            // Returns 1 on success and -1 for a null bitmap or an I/O failure.
            return 1;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            KGLog.w("ImageFileCache", "FileNotFoundException");
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            KGLog.w("ImageFileCache", "IOException");
            return -1;
        } finally {
            // The finally block closes again so the stream is released when compress or flush
            // throws.
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
