/*
 * A non-cancellable dialog that records microphone audio while it is visible. onStart creates and
 * starts a MediaRecorder writing to one fixed file in the app's external data folder; onStop stops
 * and releases it. Because the path never changes, each showing overwrites the previous recording.
 * Done stops the recorder and, if something was recorded, passes the file path to RecorderResult.
 * Cancel just closes, and the cleanup in onStop then discards the recorder.
 */
package com.elvelix.apple.os12.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import com.elvelix.apple.os12.R;

import java.io.File;
import java.io.IOException;

public class DialogRecorder extends Dialog implements View.OnClickListener {
    private RecorderResult recorderResult;

    private MediaRecorder recorder;
    private String path;

    public interface RecorderResult {
        void resultVoice(String path);
    }

    public DialogRecorder(Context context, int themeResId, RecorderResult recorderResult) {
        super(context, themeResId);
        this.recorderResult = recorderResult;
        // Back presses and outside taps cannot close it, so recording ends only through Cancel,
        // Done or a failure while starting.
        setCancelable(false);

        String patch = Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/recorder";
        File file = new File(patch);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The same file name is used for every recording, so a new one replaces the last.
        this.path = patch + "/" + "iMessage" + ".mp3";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_recorder);

        initView();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_done).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A fresh recorder is built on each start, because onStop releases the previous one and
        // sets it to null.
        initRecorder();
        startRecording();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopRecorder();
    }

    /**
     * Nulling after release makes the second call, from onStop after Done, do nothing. Returns
     * whether a recording was finished; stop throws when nothing was recorded.
     */
    private boolean stopRecorder() {
        boolean recorded = false;
        if (recorder != null) {
            try {
                recorder.stop();
                recorded = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        return recorded;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_done) {
            // Stopping first finalizes the file before its path is handed on; with no recording
            // there is nothing to hand on.
            if (stopRecorder()) {
                recorderResult.resultVoice(path);
            }
        }
        cancel();
    }

    private void initRecorder() {
        recorder = new MediaRecorder();
        // These setters must come in this order (source, output format, encoder, output file)
        // before prepare, or MediaRecorder throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
    }

    private void startRecording() {
        // onStart always initialises first, so this branch only matters if startRecording is
        // called on its own.
        if (recorder == null) {
            initRecorder();
        }
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
            Toast.makeText(getContext(), "Error", Toast.LENGTH_SHORT).show();
            cancel();
        }
    }
}
