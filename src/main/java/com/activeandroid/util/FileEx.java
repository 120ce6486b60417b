/*
 * Copies a file byte for byte to a target path, creating missing parent directories first.
 */
package com.activeandroid.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileEx {
    public static void copy(String sourcePath,String targetPath) throws IOException
    {
        File dest = new File(targetPath);
        if(!dest.getParentFile().exists()) dest.getParentFile().mkdirs();

        // An existing target file is overwritten. Both streams are closed, also after an error.
        try (InputStream in = new FileInputStream(sourcePath);
             OutputStream out = new FileOutputStream(targetPath))
        {
            // The fixed 8 KB buffer keeps memory use independent of file size.
            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, which stops the loop.
            while ((len = in.read(buf, 0, buf.length)) > 0)
            {
                out.write(buf, 0, len);
            }
            out.flush();
        }

    }
}
