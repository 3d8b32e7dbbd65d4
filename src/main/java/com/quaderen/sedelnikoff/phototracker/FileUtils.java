package com.quaderen.sedelnikoff.phototracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class FileUtils {
    
    /******************************************************************
     Вспомогательный метод для копирования содержимого входного потока
     в выходной блоками по 4 Кб до конца входного потока.
     *******************************************************************/
    static void WriteBuf(InputStream bis, OutputStream bos) throws IOException {
        byte[] bbuf = new byte[4096];
        int availableByte;
        // read returns -1 at end of stream. This method closes neither stream; the caller does.
        while ((availableByte = bis.read(bbuf)) >= 0) {
            bos.write(bbuf, 0, availableByte);
        }
    }
}
