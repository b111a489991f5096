package app.plugin.core.multidex;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the files in the secondary dex dir that were not extracted under the current prefix,
 * i.e. the stale ones to clean up.
 */
public class DexFileFilter implements FileFilter {
    public final String extractedFilePrefix;

    public DexFileFilter(String extractedFilePrefix) {
        this.extractedFilePrefix = extractedFilePrefix;
    }

    @Override
    public boolean accept(File pathname) {
        return !pathname.getName().startsWith(extractedFilePrefix);
    }
}
