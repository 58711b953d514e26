/*
 * Shows one stored MMS attachment, found in Realm by the "data" content id and "data1" thread id
 * extras, and lets the user save or share it. typeMMS 1 shows the bytes as a zoomable image. Any
 * other type is written to a temporary file by ImageAndSound and played through a MediaPlayer,
 * which the play button toggles. Save and share both run through action(), either directly or
 * after the storage permission request, and share saves first so it can share the saved path.
 * onDestroy releases the player and closes the Realm.
 */
package com.elvelix.apple.os12;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvelix.apple.os12.custom.TouchImageView;
import com.elvelix.apple.os12.item.ItemMessage;
import com.elvelix.apple.os12.until.ImageAndSound;
import com.elvelix.apple.os12.until.Untils;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ActivityShowMms extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
    private Bitmap bitmap;
    private Realm realm;
    /**
     * Attachment type. initView treats 1 as an image, and save treats 2 as audio.
     */
    private int typeMMS;
    /**
     * Raw attachment bytes; onNewIntent finishes the screen when they are null.
     */
    private byte[] bytes;
    private ImageView imPlay;
    private MediaPlayer mediaPlayer;
    /**
     * Id of the save or share button last pressed. It is kept so action() can pick the branch
     * after the permission callback.
     */
    private int id;
    /**
     * Built once in initView from the current time, for example "img", then the millisecond count,
     * then ".png". Every save made from one screen therefore uses the same name.
     */
    private String name;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
        realm = Realm.getDefaultInstance();
        onNewIntent(getIntent());
        initView();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            long idContent = intent.getLongExtra("data", -1);
            long idThread = intent.getLongExtra("data1", -1);

            // If either extra is missing, there is nothing to look up.
            if (idContent == -1 || idThread == -1) {
                finish();
                return;
            }

            // Both the content id and the thread id must match.
            ItemMessage itemMessage = realm.where(ItemMessage.class).equalTo("id", idContent).equalTo("threadId", idThread).findFirst();

            if (itemMessage != null) {
                bytes = itemMessage.getDataMMS();
                typeMMS = itemMessage.getTypeMMS();
                if (bytes == null) {
                    finish();
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }

    private void initView() {
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.im_share).setOnClickListener(this);
        findViewById(R.id.im_save).setOnClickListener(this);
        if (typeMMS == 1) {
            name = "img" + System.currentTimeMillis() + ".png";
            bitmap = ImageAndSound.byteToBitmap(bytes);

            TouchImageView iv = findViewById(R.id.im);
            iv.setVisibility(View.VISIBLE);
            iv.setImageBitmap(bitmap);
        } else {
            name = "audio" + System.currentTimeMillis() + ".mp3";
            // A null file means the audio could not be written. The error text is shown and the
            // play button stays hidden.
            File tempMp3 = ImageAndSound.playAudioFromByte(bytes);
            if (tempMp3 == null) {
                findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                return;
            }
            imPlay = findViewById(R.id.im_play);
            imPlay.setOnClickListener(this);
            
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setVolume(1.0f, 1.0f);
                // MediaPlayer lets the caller close the stream once setDataSource has returned.
                // prepare() then loads the audio synchronously before the play button is shown.
                FileInputStream input = new FileInputStream(tempMp3);
                mediaPlayer.setDataSource(input.getFD());
                input.close();
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(this);
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                findViewById(R.id.tv_error).setVisibility(View.VISIBLE);
                return;
            }
            imPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
                onBackPressed();
                break;
            case R.id.im_play:
                // Toggles between playing and paused and swaps the icon to show the next action.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    imPlay.setImageResource(R.drawable.ic_play);
                } else {
                    mediaPlayer.start();
                    imPlay.setImageResource(R.drawable.ic_pause);
                }

                break;
            case R.id.im_save:
            case R.id.im_share:
                id = v.getId();
                // Request code 2 ties this request to onRequestPermissionsResult. The id stored
                // above tells action() which button started it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Untils.lacksPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && Untils.lacksPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
                } else {
                    action();
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 2) {
            // Only the first result, the write permission, is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A denial does nothing, so the user has to press the button again.
                action();
            }
        }
    }

    private void action() {
        if (id == R.id.im_save) {
            save();
        } else {
            share();
        }
    }

    private String save() {
        // typeMMS 2 takes the audio branch and copies the raw bytes. Every other value is handled
        // as an image and needs the decoded bitmap. The method returns the saved path, or null
        // when there is nothing to save or the copy throws.
        if (typeMMS == 2) {
            if (bytes == null) {
                return null;
            }
            // The folder is the external storage root, then a folder named after the app, then
            // "audio".
            String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/audio";
            File file = new File(path, name);
            try {
                Untils.copy(bytes, file);
                Toast.makeText(this, "Complete", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                return null;
            }
            return path + "/" + name;
        } else {
            if (bitmap == null) {
                return null;
            }

            String path = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name) + "/image";
            // The outcome of saveImage is not checked, so the path is returned in every case that
            // reaches here.
            Untils.saveImage(this, path, name, bitmap);
            return path + "/" + name;
        }
    }

    private void share() {
        // Share always saves first, so sharing also leaves a copy in external storage.
        String savedPath = save();

        if (savedPath != null) {
            try {
                // The boolean tells the helper whether the file is an image.
                Untils.shareImageFunction(this, savedPath, typeMMS == 1);
            } catch (Exception e) {
                Toast.makeText(this, "ShareMessage error", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "ShareMessage error", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        imPlay.setImageResource(R.drawable.ic_play);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        realm.close();
    }
}
