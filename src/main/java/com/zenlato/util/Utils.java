package com.zenlato.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.squareup.picasso.Picasso;
import com.zenlato.R;
import com.zenlato.service.model.CameraOptions;
import com.zenlato.service.model.CameraResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * General helpers: validation, images, intents, device state.
 */
public final class Utils {

    private static final String TAG = "APUD_MI";

    /**
     * Phone as masked by Mask: "(99) 9999-9999" or "(99) 99999-9999".
     */
    private static final Pattern PHONE = Pattern.compile("^\\(\\d{2}\\) \\d{4,5}-\\d{4}$");

    private static final String DATE_FORMAT = "dd/MM/yyyy HH:mm";

    // JPEG quality of the images sent as Base64
    private static final int JPEG_QUALITY = 80;

    // Longest side of a picked photo; larger ones are sampled down when decoded
    private static final int MAX_IMAGE_SIZE = 1024;

    private Utils() {
    }

    /********* VALIDAÇÃO *********/

    /**
     * True for null, "" or only blanks.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    /**
     * True for null or no elements.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * True for zero, e.g. an item count or a resource id that was not given.
     */
    public static boolean isEmpty(int value) {
        return value == 0;
    }

    /**
     * True for a valid e-mail address (surrounding blanks ignored).
     */
    public static boolean isEmailValid(CharSequence email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email.toString().trim()).matches();
    }

    /**
     * True for "(99) 99999-9999" or "(99) 9999-9999", the forms Mask writes.
     */
    public static boolean isPhoneValid(CharSequence phone) {
        return phone != null && PHONE.matcher(phone.toString().trim()).matches();
    }

    /**
     * True (and the field shows the "required" error) when the field is empty; otherwise the error
     * is cleared.
     */
    public static boolean isRequired(TextView field) {
        if (isEmpty(field.getText())) {
            field.setError(field.getContext().getString(R.string.field_required));
            field.requestFocus();
            return true;
        }
        field.setError(null);
        return false;
    }

    /**
     * Trimmed text of the field, null when empty.
     */
    public static String getValue(TextView field) {
        if (field == null || isEmpty(field.getText())) {
            return null;
        }
        return field.getText().toString().trim();
    }

    /********* TEXTO *********/

    /**
     * The date as "dd/MM/yyyy HH:mm".
     */
    public static String formatDate(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DATE_FORMAT, Locale.getDefault()).format(date);
    }

    /**
     * HTML as plain text; "" for null.
     */
    public static String toText(String html) {
        if (html == null) {
            return "";
        }
        return fromHtml(html).toString().trim();
    }

    /**
     * The string resource read as HTML, for dialog titles and messages.
     */
    public static Spanned getMessage(Context context, int res) {
        return fromHtml(context.getString(res));
    }

    /**
     * The text read as HTML, for dialog titles and messages.
     */
    public static Spanned getMessage(String html) {
        return fromHtml(html == null ? "" : html);
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /********* INTENTS *********/

    /**
     * Shares the text (text/plain) through the system chooser.
     */
    public static void share(Context context, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        startChooser(context, send);
    }

    /**
     * Opens an e-mail app (mailto:) with the address, subject and body filled in.
     */
    public static void sendEmail(Context context, String to, String body, String subject) {
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : to)));
        if (to != null) {
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, body);
        startChooser(context, email);
    }

    private static void startChooser(Context context, Intent intent) {
        Intent chooser = Intent.createChooser(intent, context.getString(R.string.app_name));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No activity for " + intent.getAction());
        }
    }

    /********* IMAGENS *********/

    /**
     * Opens the photo picker; the result comes to the activity's onActivityResult with the request
     * code CameraOptions.GET_IMAGE_CODE.ordinal(). GALLERY_CAMERA offers the gallery with the
     * camera as an extra choice; CAMERA_ONLY and GALLERY_ONLY offer just one of them.
     */
    public static void openPhoto(CameraOptions option, Activity activity) {
        Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
        gallery.setType("image/*");
        gallery.addCategory(Intent.CATEGORY_OPENABLE);
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String title = activity.getString(R.string.app_name);
        Intent chooser;
        if (option == CameraOptions.CAMERA_ONLY) {
            chooser = Intent.createChooser(camera, title);
        } else if (option == CameraOptions.GALLERY_ONLY) {
            chooser = Intent.createChooser(gallery, title);
        } else {
            chooser = Intent.createChooser(gallery, title);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        activity.startActivityForResult(chooser, CameraOptions.GET_IMAGE_CODE.ordinal());
    }

    /**
     * The picked image (gallery uri in data.getData(), or the camera thumbnail in the extra
     * "data") as a Base64 JPEG. Null when no image can be read.
     */
    public static String getBase64ImageCameraOrGallery(Intent data, Context context) {
        Bitmap bitmap = readImage(data, context);
        return bitmap == null ? null : convertImageToBase64(bitmap);
    }

    /**
     * The picked image as Base64 JPEG and Bitmap. Null when data is null or no image can be read.
     */
    public static CameraResult getImageCameraOrGallery(Intent data, Context context) {
        Bitmap bitmap = readImage(data, context);
        if (bitmap == null) {
            return null;
        }
        String base64 = convertImageToBase64(bitmap);
        if (base64 == null) {
            return null;
        }
        CameraResult result = new CameraResult();
        result.setPhotoBitmap(bitmap);
        result.setPhotoBase64(base64);
        return result;
    }

    /**
     * The bitmap as a Base64 JPEG (no line breaks). Null for a null bitmap.
     */
    public static String convertImageToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    // Gallery uri first, then the camera thumbnail
    private static Bitmap readImage(Intent data, Context context) {
        if (data == null || context == null) {
            return null;
        }
        Bitmap bitmap = null;
        Uri uri = data.getData();
        if (uri != null) {
            bitmap = decodeUri(context, uri);
        }
        if (bitmap == null) {
            Bundle extras = data.getExtras();
            Object thumbnail = extras == null ? null : extras.get("data");
            if (thumbnail instanceof Bitmap) {
                bitmap = (Bitmap) thumbnail;
            }
        }
        return bitmap;
    }

    // Decodes the image of the uri, sampled down so its longest side is near MAX_IMAGE_SIZE
    private static Bitmap decodeUri(Context context, Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, bounds);
            } finally {
                in.close();
            }

            BitmapFactory.Options options = new BitmapFactory.Options();
            int largest = Math.max(bounds.outWidth, bounds.outHeight);
            int sample = 1;
            while (largest / (sample * 2) >= MAX_IMAGE_SIZE) {
                sample *= 2;
            }
            options.inSampleSize = sample;

            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException | SecurityException | OutOfMemoryError e) {
            Log.e(TAG, "Could not read the image " + uri + ": " + e);
            return null;
        }
    }

    /**
     * Shows the image: an http(s) link is loaded with Picasso, a Base64 image is decoded, and
     * anything else (or an image that can't be read) shows the placeholder.
     */
    public static void loadImageOrNoPhoto(Context context, ImageView imageView, String image, int placeholderRes) {
        if (imageView == null) {
            return;
        }
        if (isImageLink(image)) {
            Picasso.with(context)
                    .load(image.trim())
                    .placeholder(placeholderRes)
                    .error(placeholderRes)
                    .into(imageView);
            return;
        }
        Bitmap bitmap = decodeBase64(image);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageResource(placeholderRes);
        }
    }

    // Null when the text is empty or not a Base64 image; accepts a "data:image/...;base64," prefix
    private static Bitmap decodeBase64(String image) {
        if (isEmpty(image)) {
            return null;
        }
        String base64 = image.trim();
        int comma = base64.indexOf("base64,");
        if (comma >= 0) {
            base64 = base64.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            if (bytes.length == 0) {
                return null;
            }
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException | OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * True for an http or https link.
     */
    public static boolean isImageLink(String image) {
        if (image == null) {
            return false;
        }
        String link = image.trim().toLowerCase(Locale.US);
        return link.startsWith("http://") || link.startsWith("https://");
    }

    /********* MAPA *********/

    /**
     * The drawable with that name, scaled to width x height, for a map marker icon. A transparent
     * bitmap of that size when the drawable doesn't exist.
     */
    public static Bitmap resizeMapIcons(Context context, String drawableName, int width, int height) {
        int id = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
        Bitmap image = null;
        if (id != 0) {
            image = BitmapFactory.decodeResource(context.getResources(), id);
            if (image == null) {
                // e.g. a vector or xml drawable
                Drawable drawable = ContextCompat.getDrawable(context, id);
                if (drawable != null) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    drawable.setBounds(0, 0, width, height);
                    drawable.draw(canvas);
                    return bitmap;
                }
            }
        }
        if (image == null) {
            Log.w(TAG, "Drawable not found: " + drawableName);
            return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        return Bitmap.createScaledBitmap(image, width, height, false);
    }

    /**
     * Makes the marker drop and bounce on its position for a moment.
     */
    public static void animateMarker(final Marker marker) {
        if (marker == null) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        final long start = SystemClock.uptimeMillis();
        final long duration = 1500;
        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                float t = Math.max(1 - interpolator.getInterpolation((float) elapsed / duration), 0);
                // anchor below 1 lifts the marker over its position; ends at (0.5, 1), the tip
                marker.setAnchor(0.5f, 1.0f + 2 * t);
                if (t > 0.0) {
                    // about 60 frames a second
                    handler.postDelayed(this, 16);
                }
            }
        });
    }

    /********* DISPOSITIVO *********/

    /**
     * True when the smallest screen width is at least 600dp.
     */
    public static boolean isTablet(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }

    /**
     * True when the active network is connected.
     */
    @SuppressWarnings("deprecation")
    public static boolean isInternetConnection(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (SecurityException e) {
            return false;
        }
    }

    /**
     * True when the GPS provider is enabled.
     */
    public static boolean isGPSConnection(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * True from Android 5 (Lollipop, API 21).
     */
    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /********* VIEWS *********/

    public static <T extends View> T findById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static <T extends View> T findById(View view, int id) {
        return view.findViewById(id);
    }

    public static void gc() {
        System.gc();
    }
}
