/*
 * Holds settings (database file name, two integers defaulting to 800 and 2, an SD card flag and a
 * key string) and checks the key against a value derived from the device's Android ID with MD5.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.content.Context;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Params {

    final String DB_FILE_NAME = "com.quaderen.devname.phototracker.db_file";
    final String PHOTO_PIC = "com.quaderen.devname.phototracker.pic";
    final String PHOTO_TIMER = "com.quaderen.devname.phototracker.timer";
    final String PROGRAM_KEY = "com.quaderen.devname.phototracker.key";
    final String SD_FILES = "com.quaderen.devname.phototracker.sd_files";
    private String mDBFileName;
    private int mPhotoPic = 800;
    private int mPhotoTimer = 2;
    private boolean isSDCard = true;
    private String mKey = "";

    Params() {
    }

    String getDBFileName() {
        return mDBFileName;
    }

    void setDBFileName(String DBFileName) {
        mDBFileName = DBFileName;
    }

    int getPhotoPic() { return mPhotoPic;}

    void setPhotoPic(int photoPic) { mPhotoPic = photoPic;}

    int getPhotoTimer() { return mPhotoTimer;}

    void setPhotoTimer(int photoTimer) { mPhotoTimer = photoTimer;}

    boolean isSDCard() {return isSDCard;}

    void setSDCard(boolean SDCard) {isSDCard = SDCard;}

    String getKey() {
        return mKey;
    }

    void setKey(String key) {
        mKey = key;
    }

    boolean isKey(Context context) {
        // Recomputes the expected key on each call; a null key gives false.
        return ((mKey != null) && (mKey.equals(getCryptKey(context))));
    }

    //этот метод получает Android ID
    String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    //этот метод получает зашифрованный код для аппарата
    String getCryptKey(Context context) {
        String devId = getAndroidId(context);
        // Hashes the id, a "%" and the part of the id before its first "1", then keeps as many hex
        // digits as the id has, starting at the fourth: a 16-character id gives digest characters
        // 3 to 18.
        return toCrypt(devId+"%"+devId.split("1")[0]).substring(3,devId.length()+3);
    }

    //этот метод получает зашифрованную строку
    String toCrypt(String input) {
        // Null or empty input is hashed as the text "null".
        if (input == null || input.length() < 1) input = "null";
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(input.getBytes());
            byte[] mdByte = md5.digest();
            // Two hex digits per byte: 16 MD5 bytes give 32 characters.
            StringBuilder result = new StringBuilder(mdByte.length << 1);
            int byteIntValue;
            for (byte mdByteItem : mdByte) {
                // Masking before the shift drops sign extension: byte 0xA3 gives the digits 'a'
                // and '3'.
                byteIntValue = (mdByteItem & 0xF0) >> 4;
                result.append(Character.forDigit(byteIntValue, 16));
                byteIntValue = mdByteItem & 0x0F;
                result.append(Character.forDigit(byteIntValue, 16));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable.
        return null;
    }

}
