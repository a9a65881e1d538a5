package np.com.softwel.dor_csm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CommonActivity extends AppCompatActivity {

    //export folder and database name
    public static final String export_folder = "DOR_CSM";
    /**
     * Fixed once at class load from the external storage directory, and always ends with "/".
     */
    public static final String export_path = Environment.getExternalStorageDirectory() + "/" + export_folder + "/";
    public static final String db_path = "/data/np.com.softwel.dor_csm/databases/";
    //database name without extension for path string
    public static final String ex_db_name_only = "dor_csm_ex";
    //name of export database
    public static final String ex_db_name = ex_db_name_only + ".db";
    public static String CURRENT_DB_PATH = Environment.getDataDirectory() + "/np.com.softwel.dor_csm/databases/" + ex_db_name;

    //============================================================================
    //----------------------LOCATION ACITITITY------------------------------------
    public void AlertMessage(Context ctx, String title, String message){
        // The dialog cannot be dismissed by back or an outside tap; only the OK button closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(title);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setCancelable(false);

        builder.setMessage(message);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        builder.setPositiveButton("OK", dialogClickListener);
        AlertDialog alert = builder.show();
    }

    public boolean checkMockLocation(Context ctx,Location location){
        boolean isMockLocation;
        // From API 18 each fix carries its own mock flag. Older versions only have the global
        // developer setting, where any value other than "0" counts as mock.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            isMockLocation = location.isFromMockProvider();
        } else {
            String mockLocation = "0";
            //ctx is needed to get the setting value
            isMockLocation = !Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals(mockLocation);
        }
       return isMockLocation;
    }

//============================================================================
    //----------------------IMAGE ACITITITY------------------------------------

    public byte[] convert(String fileName) throws IOException {
        // Reads the whole file into memory in 1024-byte chunks, so the array is as large as the
        // file.
        FileInputStream in = new FileInputStream(fileName);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while((len = in.read(buffer)) != -1){
            bos.write(buffer, 0, len);
        }
        in.close();
        return bos.toByteArray();
    }

    public static int convertToPixels(Context context, int nDP, double parameter) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        // The result is nDP * parameter / 250, truncated. For example, nDP 8 and parameter 1000
        // give 32.
        return (int) ((nDP * (parameter/250)) );
    }

    private static Bitmap getScaledBitmap( Bitmap bitmap, int bWidth, int bHeight, double whr, double hwr, int intendedH, int intendedW ){

        // Bitmaps that fit within intendedW x intendedH are returned as they are.
        if ( bWidth > intendedW || bHeight > intendedH ){
            Log.v("Response", MessageFormat.format("RESIZING bitmap FROM {0}x{1} ", bWidth, bHeight));

            // Only a strictly wider bitmap takes the width path; square and portrait bitmaps take
            // the height path, which is also passed bHeight.
            if ( bWidth > bHeight )
                bitmap = scaleDimensFromWidth( bitmap, intendedW, bHeight, hwr );
            else
                bitmap = scaleDimensFromHeight( bitmap, intendedH, bHeight, whr );

            Log.v("Response", MessageFormat.format("RESIZED bitmap TO {0}x{1} ", bitmap.getWidth(), bitmap.getHeight()));
        }
        return bitmap;
    }

    private static Bitmap scaleDimensFromWidth( Bitmap bitmap, int intendedW, int intendedScaleH, double hwr ){
        // For a 4000x3000 bitmap: width = min(1024, 3000*0.75) = 1024 and height = 1024*0.75 =
        // 768.
        int newWidth = (int) Math.min(intendedW, intendedScaleH * 0.75);
        int newHeight = (int)(newWidth * hwr);
        return Bitmap.createScaledBitmap( bitmap, newWidth, newHeight, true );
    }

    private static Bitmap scaleDimensFromHeight( Bitmap bitmap, int intendedH, int intendedScaleW, double whr ){
        // For a 3000x4000 bitmap, intendedScaleW is 4000: height = min(1024, 4000*0.55) = 1024 and
        // width = 1024*0.75 = 768.
        int newHeight = (int) Math.min(intendedH, intendedScaleW * 0.55);
        int newWidth = (int)(newHeight * whr);
        return Bitmap.createScaledBitmap( bitmap, newWidth, newHeight, true );
    }

    public static Bitmap scalePhoto( Bitmap bitmap ){
        int bWidth  = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        double wh = (double) bWidth / bHeight;
        double hw = (double) bHeight / bWidth;
        // Caps the photo at 1024 px on its scaled side while keeping the aspect ratio.
        return getScaledBitmap( bitmap, bWidth, bHeight, wh, hw, 1024, 1024 );
    }

    public static void writeFile(File file, int orientation) {
        ExifInterface exifInterface = null;

        try {
            exifInterface = new ExifInterface(file.getCanonicalPath());
            // Overwrites the orientation tag in the file itself. An IOException is only logged,
            // and the file is left unchanged.
            exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exifInterface.saveAttributes();

            String att = exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            Log.v("Orientation:", "" + att);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Bitmap setImageOrientation(File camerFile, Bitmap bitmap){
        ExifInterface exif;
        try {

            exif=new ExifInterface(camerFile.getCanonicalPath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Matrix matrix = new Matrix();
            int angle = 0;

            // Only the three pure rotations are handled. Normal, mirrored and missing tags leave
            // angle at 0 and the bitmap untouched.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    angle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    angle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    angle = 270;
                    break;
            }

            if(angle != 0){
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                matrix.preRotate(angle);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, false);
                // The rotated result is copied to a mutable ARGB_8888 bitmap so that it can be
                // drawn on later.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            }

            // Writes back the same orientation value that was read above.
            writeFile(camerFile,orientation);

        } catch (IOException e) {
            e.printStackTrace();
        }

        // If the EXIF data cannot be read, the bitmap passed in is returned unrotated.
        return bitmap;
    }


        public String createFormId(String strAdmin) {

        Calendar c = Calendar.getInstance();
        long rightNow = c.getTimeInMillis();
        String id = Long.toString(rightNow);
        // The id is "<strAdmin>_<epoch millis>". Two calls within the same millisecond give the
        // same id.
        String strUnique_id = strAdmin + "_" + id;
        return strUnique_id;
    }

    public String getCurrentDate() {
        // Date and time are separated by a tab and use the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd\tHH:mm");
        String currentDateandTime = sdf.format(new Date());
        return currentDateandTime;

    }

    public void setSpinnerValue(String value, Spinner spinner){
        // Selects the first item equal to value. When nothing matches, the current selection
        // stays.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(value)) {
                spinner.setSelection(i);
                break;
            }

        }
        // An empty string always resets the spinner to position 0, even if an empty item matched
        // earlier.
        if(value!=null && value.equals(""))
            spinner.setSelection(0);
    }

    public List<String> listOfFolders() {
        List<String> categories = new ArrayList<>();
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        };

        //list only directories available in that pathname
        File[] all = new File(export_path).listFiles(filter);

        // listFiles returns null when the export folder is missing or unreadable, and that gives
        // an empty list.
        if(all != null && all.length > 0) {
            //Sort the files by timestamp
            Arrays.sort(all, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        long t1 = f1.lastModified(), t2 = f2.lastModified();
                        return t1 < t2 ? -1 : t1 == t2 ? 0 : 1;
                    } else {
                        return Long.valueOf(f1.lastModified()).compareTo(f2.lastModified());
                    }
                }
            });

            //add the sorted files to the list, newest first
            for (File file : all) {
                // Inserting at index 0 reverses the ascending sort, so the most recently modified
                // folder comes first.
                categories.add(0, file.getName());
            }
        }

        return categories;
    }


    public Bitmap writeTextOnDrawable(Bitmap bitmap, int drawableId, String text, String admin, Context context) {
        // Drawing needs a mutable copy; the bitmap passed in is not modified.
        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "tnr.ttf");
        Canvas canvas = new Canvas(bm);
        // This is the geometric mean of the pixel dimensions, not inches. For 1024x768 it is about
        // 887, which gives text size 8*887/250 = 28.
        double screenInches = Math.sqrt(canvas.getWidth() * canvas.getHeight());
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(0x55000000);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(convertToPixels(context, 8, screenInches));
        Rect textRect = new Rect();

        paint.getTextBounds(text, 0, text.length(), textRect);

        //If the text is bigger than the canvas , reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 4))
            paint.setTextSize(convertToPixels(context, 6, screenInches));

        int xPos = (canvas.getWidth() / 2);
        int yPos = (canvas.getHeight() / 2);
        float baseline = -paint.ascent();
        //translucent background behind the top text
        canvas.drawRect(20, 20 + textRect.top - 5, 20 + paint.measureText(text) + 5, 20 + textRect.bottom + 5, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawText(text, 20, 20, paint);

        //translucent background behind the bottom text
        paint.setColor(0x55000000);
        // The bottom box reuses the height of the top text's bounds. Its baseline sits 5 px above
        // the bottom edge.
        canvas.drawRect(20, canvas.getHeight() - 5 + textRect.top - 5, 20 + paint.measureText(admin) + 5, canvas.getHeight() - 5 + textRect.bottom + 5, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawText(admin, 20, canvas.getHeight() - 5, paint);
        return bm;

    }

    public boolean exportDB(String dbName) {
            File sd = Environment.getExternalStorageDirectory();
            // Each export goes into its own DOR_CSM/<dbName>/ folder, and the copy inside is named
            // <dbName>.db.
            File exFolder =  new File(sd + "/" + CommonActivity.export_folder + "/" + dbName);
            if (!exFolder.exists()) {
                exFolder.mkdirs();
            }

            FileChannel source = null;
            FileChannel destination = null;

            String currentDBPath = getApplicationContext().getDatabasePath(CommonActivity.ex_db_name).getPath();

            String backupDBPath = dbName + ".db";
            File currentDB = new File(currentDBPath);
            File backupDB = new File(sd + "/" + CommonActivity.export_folder + "/" + dbName + "/", backupDBPath);

            try {
                source = new FileInputStream(currentDB).getChannel();
                destination = new FileOutputStream(backupDB).getChannel();
                // Copies the whole database file. On IOException the copy stops, the error is
                // logged and false is returned.
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    if (source != null) source.close();
                    if (destination != null) destination.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


    }

}
