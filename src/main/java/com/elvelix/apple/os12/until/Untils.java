package com.elvelix.apple.os12.until;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.elvelix.apple.os12.R;
import com.elvelix.apple.os12.item.ItemContact;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Shared helpers: animations, permissions, intents, files, system services, dates, send-effect
 * codes and the contact list.
 */
public class Untils {

    /**
     * Makes the view visible when the animation starts and, with hideAtEnd, gone when it ends.
     */
    public static Animation anim(final View view, Animation animation, final boolean hideAtEnd) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (hideAtEnd) view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        return animation;
    }

    public static void startAnim(Context context, View view, int animRes) {
        if (context == null || view == null) return;
        view.startAnimation(AnimationUtils.loadAnimation(context, animRes));
    }

    public static void startAnim(Context context, View view, int animRes, boolean hideAtEnd) {
        if (context == null || view == null) return;
        view.startAnimation(anim(view, AnimationUtils.loadAnimation(context, animRes), hideAtEnd));
    }

    /**
     * Endless turn around the view's centre, one turn per duration.
     */
    public static Animation rotateAnimation(int duration) {
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }

    public static int setImage(boolean on) {
        return on ? R.drawable.switch_on : R.drawable.switch_off;
    }

    /**
     * True when the permission is NOT granted, so the caller asks for it.
     */
    public static boolean lacksPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks an image from the gallery; the result comes back with request code 1.
     */
    public static void getPic(Fragment fragment) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    /**
     * Takes a photo; the thumbnail comes back in the "data" extra with request code 2.
     */
    public static void takePic(Fragment fragment) {
        fragment.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2);
    }

    /**
     * Calls the number, or opens the dialer with it when calling is not permitted.
     */
    public static void callNumber(Context context, String number) {
        String action = lacksPermission(context, Manifest.permission.CALL_PHONE) ? Intent.ACTION_DIAL : Intent.ACTION_CALL;
        context.startActivity(new Intent(action, Uri.parse("tel:" + number)));
    }

    /**
     * Opens the contact that has this number for editing, or a new contact with the name and
     * number when there is none.
     */
    public static void contactEdit(Context context, String name, String number) {
        long contactId = -1;
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
                new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) contactId = cursor.getLong(0);
            cursor.close();
        }
        Intent intent;
        if (contactId != -1) {
            intent = new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));
        } else {
            intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.NAME, name);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, number);
        }
        context.startActivity(intent);
    }

    /**
     * Shares a saved image or audio file.
     */
    public static void shareImageFunction(Context context, String path, boolean isImage) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(isImage ? "image/*" : "audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void copy(byte[] bytes, File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
    }

    /**
     * Saves the bitmap as a PNG under path/name, adds it to the gallery and tells the user.
     */
    public static void saveImage(Context context, String path, String name, Bitmap bitmap) {
        File dir = new File(path);
        if (!dir.exists()) dir.mkdirs();
        File file = new File(dir, name);
        boolean saved = false;
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                saved = bitmap != null && bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (saved) {
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
            Toast.makeText(context, "Complete", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, "Error", Toast.LENGTH_SHORT).show();
        }
    }

    public static void closeKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Cancels the notification with this id (the thread id narrowed to int).
     */
    public static void removeNotification(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) manager.cancel(id);
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the connected network is the mobile one, which MMS needs.
     */
    public static boolean isMobileDataEnable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when this app is the default SMS app; otherwise asks the user to make it so and
     * returns false.
     */
    public static boolean checkDefaultApp(Context context) {
        if (context.getPackageName().equals(Telephony.Sms.getDefaultSmsPackage(context))) {
            return true;
        }
        Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
        intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return false;
    }

    /**
     * Shows the stored background image in the layout's R.id.im_bg, or as the view's own
     * background when the layout has none. Nothing changes while no background is stored.
     */
    public static void setBackground(Context context, final View view) {
        if (context == null || view == null) return;
        String bg = new ShareMessage(context).getBg();
        if (bg.isEmpty()) return;
        View im = view.findViewById(R.id.im_bg);
        if (im instanceof ImageView) {
            Glide.with(context).load(Uri.parse(bg)).into((ImageView) im);
        } else {
            Glide.with(context).load(Uri.parse(bg)).into(new CustomViewTarget<View, Drawable>(view) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    view.setBackground(resource);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                }

                @Override
                protected void onResourceCleared(@Nullable Drawable placeholder) {
                }
            });
        }
    }

    public static void setBackground(Context context, Activity activity) {
        setBackground(context, activity.getWindow().getDecorView());
    }

    /**
     * "HH:mm" of the time.
     */
    public static String longToHour(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return setNum(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + setNum(calendar.get(Calendar.MINUTE));
    }

    /**
     * Pads to two digits: 5 gives "05".
     */
    public static String setNum(int num) {
        return num < 10 ? "0" + num : String.valueOf(num);
    }

    /**
     * Day name of Calendar.DAY_OF_WEEK (1 is Sunday).
     */
    public static String dayToString(Context context, int dayOfWeek) {
        return context.getResources().getStringArray(R.array.day_of_week)[dayOfWeek - 1];
    }

    /**
     * Month name of Calendar.MONTH (0 is January).
     */
    public static String monthToString(Context context, int month) {
        return context.getResources().getStringArray(R.array.month_of_year)[month];
    }

    /**
     * True when time falls on another day than last, so a new date header is due.
     */
    public static boolean isAnotherDay(long last, long time) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(last);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(time);
        return a.get(Calendar.YEAR) != b.get(Calendar.YEAR) || a.get(Calendar.DAY_OF_YEAR) != b.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The send effect of a code: "@&1".."@&9" give 1..9, "@&a".."@&d" give 10..13, anything else 0.
     */
    public static int getTypeMode(String code) {
        if (code == null || code.length() != 3 || !code.startsWith("@&")) return 0;
        char c = code.charAt(2);
        if (c >= '1' && c <= '9') return c - '0';
        if (c >= 'a' && c <= 'd') return c - 'a' + 10;
        return 0;
    }

    /**
     * Every contact phone number with its contact's name, sorted by name.
     */
    public static ArrayList<ItemContact> getAllContact(Context context) {
        ArrayList<ItemContact> arr = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String number = cursor.getString(1);
                if (number == null) continue;
                arr.add(new ItemContact(name != null ? name : number, number));
            }
            cursor.close();
        }
        Collections.sort(arr, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return arr;
    }
}
