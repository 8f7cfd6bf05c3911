/*
 * Supplies a SharedPreferences store and opens named files as input streams.
 */
package framework;

import android.content.SharedPreferences;

import java.io.IOException;
import java.io.InputStream;

public interface FileIO {
    public SharedPreferences getPreferences();

    public InputStream openInput(String file) throws IOException;
}
