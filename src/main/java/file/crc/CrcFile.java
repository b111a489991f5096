package file.crc;

import java.io.File;

public class CrcFile extends File {

    /**
     * -1 means no CRC has been set yet.
     */
    public long crc = -1;
    /**
     * Instantiates a new file, passing its path and name elements separately.
     *
     * @param dir  File containing directory.
     * @param name Name of file.
     */
    public CrcFile(File dir, String name) {
        super(dir, name);
    }

}
