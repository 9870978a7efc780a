/*
 * Reads a whole image file into a byte array sized from the file's length.
 */
package com.dorlevel.jkka.util;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * 读取图片文件的字节，路径为空或文件不存在时返回null
     */
    public static byte[] img(String path) throws IOException {
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            // readFully fills exactly length() bytes, or throws EOFException if the file has
            // become shorter by then.
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }
}
