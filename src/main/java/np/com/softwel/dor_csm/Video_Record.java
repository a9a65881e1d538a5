/*
 * Records an event's video with the device's camera app. EventsRecording starts it with the
 * target path (videoName), the file name (v_name), form_id, dbname and uuid. A recorded video is
 * added as a "Video" row of the file table and the database is copied into the report folder;
 * either way the screen finishes back to EventsRecording, which lists the form's video.
 */
package np.com.softwel.dor_csm;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

import np.com.softwel.dor_csm.databases.ExternalDatabase;
import np.com.softwel.dor_csm.models.File_Model;

public class Video_Record extends CommonActivity {
    private static final int VIDEO_REQUEST_CODE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        File videoFile = new File(getIntent().getStringExtra("videoName"));
        Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", videoFile);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, VIDEO_REQUEST_CODE);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VIDEO_REQUEST_CODE && resultCode == RESULT_OK) {
            Intent intent = getIntent();
            File_Model video = new File_Model();
            video.file_name = intent.getStringExtra("v_name");
            video.file_note = "";
            video.file_type = "Video";
            video.form_id = intent.getStringExtra("form_id");
            video.uuid = intent.getStringExtra("uuid");
            new ExternalDatabase(getApplicationContext()).addImage(video);
            exportDB(intent.getStringExtra("dbname"));
        }
        finish();
    }
}
