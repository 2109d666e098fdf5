/*
 * Stand-in for androidx.core's FileProvider, under the shrinker's member names: a(context,
 * authority) gives the provider of that authority, whose b(file) is the file's content Uri.
 */
package androidx.core.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {

    public final String authority;

    public FileProvider(String authority) {
        this.authority = authority;
    }

    public static FileProvider a(Context context, String authority) {
        return new FileProvider(authority);
    }

    /**
     * Puts the whole absolute path in the Uri and accepts any file, whereas FileProvider maps it
     * to a configured root and rejects files outside its roots.
     */
    public Uri b(File file) {
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode(file.getAbsolutePath(), "/")).build();
    }
}
