package eu.jalberio.pollenvorhersage.utilities;

import android.content.res.AssetManager;
import android.util.Log;

import com.google.gson.Gson;

import eu.jalberio.pollenvorhersage.api.v1.objects.pollen.JPollenPolygons;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class is a helper provider to get and read some
 * included files like SQL statements and stuff from
 * this project.
 */
public class AssetProvider {

    private static final String LOGTAG = AssetProvider.class.getSimpleName();
    /**
     * Only the AssetManager from the first call is kept; later arguments are ignored.
     */
    private static AssetProvider mInstance;
    private AssetManager mAssetManager;
    private InputStream mInputStream;
    private OutputStream mOutputStream;

    private AssetProvider (AssetManager assetManager) {
        mAssetManager = assetManager;
    }

    /**
     * This method will return the one instance of AssetProvider.
     * It will create a new one, if needed. This class is a
     * singleton.
     *
     * @param assetManager AssetManager from Activity
     * @return AssetProvider instance
     */
    public static synchronized AssetProvider getInstance (AssetManager assetManager) {
        if (mInstance == null) {
            mInstance = new AssetProvider(assetManager);
        }
        return mInstance;
    }

    /**
     * This method returns all files inside the given folder,
     * or inside the root of the assets if no folder is given.
     *
     * @param folder name of folder to get files
     * @return String array for files
     */
    public String[] getFiles (String folder) {
        // Null is returned when listing fails.
        String[] files = null;
        try {
            if (folder == null) {
                files = mAssetManager.list("");
            } else {
                files = mAssetManager.list(folder);
            }
        } catch (IOException e) {
        }
        return files;
    }

    /**
     * This method returns an InputStream from given filename.
     * Caller has to close this stream!
     *
     * @param folder name of folder containing the file
     * @param filename name of file (maybe with file extension)
     * @return InputStream filestream
     */
    public InputStream getFileInputStream (String folder, String filename) {
        try {
            mInputStream = mAssetManager.open(folder + "/" + filename);
        } catch (IOException e) {
            mInputStream = null;
        }
        return mInputStream;
    }

    /**
     * This method returns an array of strings, which
     * contains all SQL statements for given filename (SQL).
     *
     * @param filename Filename (maybe with file extension)
     * @return String[] for SQL statements
     */
    public String[] getSqlStatementsForFilename (String filename) {
        String[] sqlStatements = null;
        try {
            mInputStream = mAssetManager.open("sql/" + filename);
            mOutputStream = new ByteArrayOutputStream();

            // The whole file is collected in memory in 1024-byte chunks.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = mInputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, len);
            }

            // Closing a ByteArrayOutputStream has no effect, so its content stays readable below.
            mOutputStream.close();
            mInputStream.close();

            // Each line, ending in LF or CRLF, becomes one statement, so a statement must not span
            // lines. Trailing blank lines are dropped by split; blank lines in between give empty
            // strings.
            sqlStatements = mOutputStream.toString().split("\\r?\\n");
        } catch (Exception e) {
            mInputStream = null;
            mOutputStream = null;
            Log.d(LOGTAG, e.toString());
        }
        return sqlStatements;
    }

    /**
     * This method returns an object of JPollenPolygons from static
     * asset file.
     *
     * @return JPollenPolygons with all polygon lines for all pollen regions
     */
    public JPollenPolygons getSimplifiedJPollenPolygons () {
        return getJPollenPolygons("json/simplifiedPollenregions.json");
    }

    /**
     * This method creates a JPollenPolygons object of given
     * filename to parse some JSON data with GSON parser.
     *
     * @param filename which is placed in assets/ folder.
     * @return JPollenPolygons with all polygon lines for all pollen regions
     */
    private JPollenPolygons getJPollenPolygons (String filename) {
        JPollenPolygons polygons = null;
        try {
            mInputStream = mAssetManager.open(filename);
            mOutputStream = new ByteArrayOutputStream();

            byte[] buffer = new byte[1024];
            int len;
            while ((len = mInputStream.read(buffer)) != -1) {
                mOutputStream.write(buffer, 0, len);
            }

            mOutputStream.close();
            mInputStream.close();

            Gson gson = new Gson();
            // An empty file makes Gson return null here.
            polygons = gson.fromJson(mOutputStream.toString(), JPollenPolygons.class);
        } catch (Exception e) {
            mInputStream = null;
            mOutputStream = null;
            Log.d(LOGTAG, e.toString());
            // On failure an empty object is returned instead of null.
            polygons = new JPollenPolygons();
        }
        return polygons;
    }
}
