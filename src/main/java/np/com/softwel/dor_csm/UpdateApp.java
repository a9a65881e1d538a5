/*
 * Downloads a new build of the app into the app's folder on external storage and opens it with
 * the package installer. Home's update check starts it with the APK's address when the update
 * server names another version, and hands it the "Updating Application....." dialog to close.
 */
package np.com.softwel.dor_csm;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import org.zeroturnaround.zip.commons.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateApp extends AsyncTask<String, Void, File> {
    private Context context;
    ProgressDialog progressDialog;

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... urls) {
        try {
            URL url = new URL(urls[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            File folder = new File(CommonActivity.export_path);
            folder.mkdirs();
            File apk = new File(folder, new File(url.getPath()).getName());
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(apk);
            try {
                IOUtils.copy(in, out);
            } finally {
                IOUtils.closeQuietly(in);
                out.close();
            }
            return apk;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File apk) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (apk == null) {
            Toast.makeText(context, "Update download failed", Toast.LENGTH_LONG).show();
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(uri, "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(install);
    }
}
