/*
 * Static helpers shared by the news screens: toasts and logging, connection checks, the server's
 * need-login code, input checks, and a tag-based child-view cache for list rows. Also file
 * writing, reading and opening; screenshots, scaling and merging of bitmaps; video thumbnails; and
 * device info. The methods share no state beyond constants.
 */
package com.netease.nim.demo.News.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Pattern;

/**
 * 常用工具：提示、日志、网络、输入校验、文件与图片
 */
public class ToolsUtils {

    /** 服务器返回登录失效的状态码 */
    public static final String CODE_NEED_LOGIN = "203";

    public static void showMsg(Context context, String msg) {
        if (context != null && !StringUtils.isEmpty(msg)) {
            if (Looper.myLooper() != Looper.getMainLooper()) { // 子线程中调用时回到主线程显示
                // Re-posts the same call to the main looper; there the thread check passes and the
                // toast is shown.
                new Handler(Looper.getMainLooper()).post(() -> showMsg(context, msg));
                return;
            }
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike the String form, this one does not switch to the main thread, so call it from the
     * main thread.
     */
    public static void showMsg(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLog(String tag, String msg) {
        // String.valueOf logs a null msg as "null" instead of passing null to Log.i.
        Log.i(tag, String.valueOf(msg));
    }

    /** 是否连接网络 */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // Requires a connected network, a stricter test than the isAvailable check in IntenetUtil.
        return info != null && info.isConnected();
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** ViewHolder：在 convertView 的 tag 中缓存子 View */
    @SuppressWarnings("unchecked")
    public static View getAdapterView(View convertView, int id) {
        // The tag must be null or a SparseArray; a row whose tag holds anything else, such as a
        // ViewHolder, throws ClassCastException here.
        SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
        if (holder == null) {
            holder = new SparseArray<>();
            convertView.setTag(holder);
        }
        View child = holder.get(id);
        if (child == null) {
            // A missing id is cached as null, so the lookup runs again on every call for that id.
            child = convertView.findViewById(id);
            holder.put(id, child);
        }
        return child;
    }

    /** 登录失效，需要重新登录 */
    public static boolean needLogin(String serverCode) {
        // The constant comes first, so a null code gives false.
        return CODE_NEED_LOGIN.equals(serverCode);
    }

    public static boolean isMobileNO(String mobiles) {
        // Example: 11 digits starting with 1 and then 3 to 9 pass; a second digit of 0 to 2, a
        // "+86" prefix, or any spaces fail.
        return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
    }

    public static boolean isNumeric(String str) {
        return StringUtils.isNumeric(str);
    }

    /** 是否含有表情字符 */
    public static boolean containsEmoji(String source) {
        if (source == null) {
            return false;
        }
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            // Any surrogate character (outside the BMP, where most emoji are) or any character in
            // U+2600 to U+27BF counts; emoji-like symbols elsewhere in the BMP do not.
            if (Character.isSurrogate(c) || (c >= 0x2600 && c <= 0x27BF)) {
                return true;
            }
        }
        return false;
    }

    /** SD 卡根目录，没有 SD 卡时为 "" */
    public static String getSDCardPath() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return "";
    }

    public static boolean saveBitmapToFile(Context context, Bitmap bitmap, String dir, String fileName) {
        File folder = new File(dir);
        // An existing folder is reused; false is returned only if the folder is missing and cannot
        // be created.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            // Always JPEG at quality 100, so transparency is lost; an existing file of the same
            // name is overwritten.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean saveFile(Context context, byte[] bytes, String dir, String fileName) {
        File folder = new File(dir);
        // Null bytes return false before any folder is created.
        if (bytes == null || (!folder.exists() && !folder.mkdirs())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static byte[] getBytes(String path) {
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized once from file.length(); the loop stops when it is full or read
            // returns -1, so a file that shrank meanwhile leaves zeros at the end. A missing file
            // returns null.
            byte[] bytes = new byte[(int) file.length()];
            int off = 0;
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) {
                off += n;
            }
            return bytes;
        } catch (IOException e) {
            return null;
        }
    }

    /** 用系统中能打开该类型的应用打开文件 */
    public static void openFile(File file, Context context) {
        String name = file.getName();
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed so a non-Activity context can start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        // Any failure to start, including no app for the type, shows the toast instead of
        // throwing.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            showMsg(context, "没有可以打开该文件的应用！");
        }
    }

    public static Bitmap getBitmapFromPath(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** 截取当前界面 */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // Clamped to at least 1x1, because createBitmap rejects a zero width or height, as an
        // unlaid-out view would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** 缩放到 宽 pixelW、高 pixelH */
    public static Bitmap ratio(Bitmap image, int pixelW, float pixelH) {
        // Both sides are at least 1 and pixelH is truncated, e.g. 199.9f gives 199; the aspect
        // ratio is not kept.
        return Bitmap.createScaledBitmap(image, Math.max(1, pixelW), Math.max(1, (int) pixelH), true);
    }

    /** logo 放在背景图右下角 */
    public static Bitmap mergeBitmap_right_down(Bitmap bg, Bitmap logo) {
        Bitmap result = Bitmap.createBitmap(bg.getWidth(), bg.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bg, 0, 0, null);
        // Aligns the logo's bottom-right corner with bg's; a logo larger than bg gets a negative
        // offset and is cropped.
        canvas.drawBitmap(logo, bg.getWidth() - logo.getWidth(), bg.getHeight() - logo.getHeight(), null);
        return result;
    }

    /** 截图下方拼接二维码图片，宽度与截图一致 */
    public static Bitmap mergeBitmap(Context context, Bitmap first, Bitmap second) {
        return splice(first, second);
    }

    /** 聊天记录截图下方拼接二维码图片 */
    public static Bitmap mergeBitmapHis(Context context, Bitmap first, Bitmap second) {
        // Gives the same result as mergeBitmap; both delegate to splice.
        return splice(first, second);
    }

    private static Bitmap splice(Bitmap first, Bitmap second) {
        Matrix matrix = new Matrix();
        // Example: first is 1080 wide and second is 540x540, so scale is 2, scaled becomes
        // 1080x1080, and the result is 1080 wide by first's height + 1080.
        float scale = (float) first.getWidth() / second.getWidth();
        matrix.postScale(scale, scale);
        Bitmap scaled = Bitmap.createBitmap(second, 0, 0, second.getWidth(), second.getHeight(), matrix, true);
        Bitmap result = Bitmap.createBitmap(first.getWidth(), first.getHeight() + scaled.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(first, 0, 0, null);
        canvas.drawBitmap(scaled, 0, first.getHeight(), null);
        return result;
    }

    public static Bitmap createVideoThumbnail(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // With no time given, a representative frame is returned; a bad path throws a
            // RuntimeException from setDataSource, and null is returned.
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                // Catching Exception also covers the IOException that release declares on newer
                // API levels.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /** [0] 屏幕宽，[1] 屏幕高 */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    public static PackageInfo getVersion(Context context) {
        try {
            // The app's own package is always installed, so null is not expected here.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceId(Activity activity) {
        // ANDROID_ID can be null; removeAnyTypeStr turns null or "null" into "" and trims the
        // rest.
        return StringUtils.removeAnyTypeStr(
                Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}
