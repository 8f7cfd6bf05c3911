/*
 * Gives the game file access: the app's default shared preferences, and input streams for files
 * read from the root of external storage rather than from bundled assets.
 */
package app.android.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import framework.FileIO;

public class AndroidFileIO implements FileIO {
    public Context context;
    public AssetManager assets;
    public String storagePath;

    public AndroidFileIO(Context context) {
        this.context = context;
        this.assets = context.getAssets();
        // Ends with a separator so openInput can append a relative name directly; a name such as
        // a/b.txt lands right after the storage root.
        this.storagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    @Override
    public SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    @Override
    public InputStream openInput(String file) throws FileNotFoundException {
        return new FileInputStream(this.storagePath + file);
    }

}
