/*
 * Checks whether a ZIP file can be read, and packs the media and database files directly inside a
 * folder into a ZIP beside it. isValid opens the archive both as a ZipFile and as a sequential
 * ZipInputStream and walks every entry. Any exception or an empty archive counts as invalid.
 * zipFile records in the hasMediaFiles field whether any file was packed and returns that flag.
 */
package np.com.softwel.dor_csm;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.zeroturnaround.zip.commons.IOUtils;

public class NewZipManager {

	/**
	 * Set by zipFile: 1 once any matching file is added, otherwise 0, and 0 again when a matching
	 * file cannot be opened.
	 */
	int hasMediaFiles;
	/**
	 * Validates a ZIP file.
	 * 
	 * @param path path of zip
	 * @return true if ZIP is valid
	 */
	public boolean isValid(String path) {
		ZipFile zipfile = null;
		ZipInputStream zipStream = null;
		try 
		{
			// Opening the same path two ways reads the central directory (ZipFile) and the local
			// entry headers (ZipInputStream), so damage in either part raises an exception.
			zipfile = new ZipFile(path);
			zipStream = new ZipInputStream(new FileInputStream(path));
			ZipEntry entry = zipStream.getNextEntry();
			if (entry == null) { 
				try { 
					zipfile.close();
					zipStream.close();
				} catch (IOException ioe) {
					return false;
				}
				return false;
				}
			while (entry != null) 
			{
				// Looks each streamed entry up in the ZipFile, so an entry that cannot be opened
				// there throws ZipException or IOException.
				zipfile.getInputStream(entry);
				entry.getCrc(); //ignore retval
				entry.getCompressedSize(); //ignore retval
				entry.getName(); //ignore retval
				entry = zipStream.getNextEntry();
			}
			try {
				zipfile.close();
				zipStream.close();
			} catch (IOException ioe) {
				return false;
			}

		} catch (ZipException e) {
			Log.e("Log exception", "Zip exception catched-Zip file is corrupted");
			return false;
		} catch (IOException ioe) {
			Log.e("Log exception", "IO exception catched-Zip file is corrupted");
			return false;
		} finally {
			// The streams may already be closed on the normal path; closing them again here has no
			// effect.
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException ioe) {
					return false;
				}//catch
			}//if
			if (zipStream != null) {
				try { 
					zipStream.close();
				} catch (IOException ioe) {
					return false;
				}//catch
			}//if

		}//finally
		return true;
	}

	/**
	 * Zips the media and database files of a folder.
	 * @param archive path of the folder; the output is written to the same path with ".zip" appended
	 * @return 1 if at least one file was zipped and every matching file could be opened, else 0
	 * @throws IOException
	 */
	
	public int zipFile(String archive) throws IOException {
		File archiveFile = new File(archive);
		// Output is a sibling of the folder: "/x/site1" writes "/x/site1.zip". The file is created
		// even when nothing matches, leaving an empty archive and a return of 0.
		FileOutputStream fos = new FileOutputStream(archiveFile + ".zip");
		ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));

		try {
			// Only the folder's direct children are scanned; entries are named by file name alone,
			// so the archive is flat.
			File[] files = archiveFile.listFiles();
			hasMediaFiles=0;
			for (File childAsFile : files) {

				//*********Only zip files ending with .jpg, .mp4, .mp3 and .db
				String filePath = childAsFile.getPath();
				// The suffix test is case-sensitive, so ".JPG" or ".DB" files are left out.
				if (filePath.endsWith(".jpg") || filePath.endsWith(".mp4") || filePath.endsWith(".mp3") || filePath.endsWith(".db")) {
					hasMediaFiles=1;
					ZipEntry entry = new ZipEntry(childAsFile.getName());
					entry.setSize(childAsFile.length());
					entry.setTime(childAsFile.lastModified());
					zos.putNextEntry(entry);
					InputStream is = new FileInputStream(childAsFile);
					try {
						IOUtils.copy(is, zos);
					} finally {
						IOUtils.closeQuietly(is);
					}
					zos.closeEntry();
				}
			}
			zos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			hasMediaFiles=0;
		} finally {
			// zos may already be closed above; closeQuietly ignores a second close and any error
			// from it.
			IOUtils.closeQuietly(zos);
		}
		return hasMediaFiles;
    }
}
