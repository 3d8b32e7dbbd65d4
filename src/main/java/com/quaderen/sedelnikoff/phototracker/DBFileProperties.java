/*
 * Holds what is known about one database file: the file itself, the span its records cover and a
 * Bitmap of its first cadr. Dates are stored as raw longs and formatted through the shared
 * PhotoLab.dateFormat only when read, so the getters return display strings rather than numbers.
 */
package com.quaderen.sedelnikoff.phototracker;

import android.graphics.Bitmap;

import java.io.File;

class DBFileProperties {

    // ##################
    // # Properties fields
     // database file
    private File mDBFile;
    /**
     * Both dates stay 0 until their setters run, and the getters format whatever value is present.
     */
    private long mBeginDate;
    private long mEndDate;
    // first cadr in database file
    private Bitmap mFirstCadr;

    // ########|
    // # Inits |
    // #########
     DBFileProperties(File dbFile){
        mDBFile = dbFile;
    }
    // ###########
    // # Methods |
    // ###########
     File getDBFile() {
        return mDBFile;
    }

    String getBeginDate(){
        return PhotoLab.dateFormat.format(mBeginDate);
    }

    void setBeginDate(long beginDate){
        mBeginDate = beginDate;
    }

    String getEndDate(){
        return PhotoLab.dateFormat.format(mEndDate);
    }

    void setEndDate(long endDate) {
        mEndDate = endDate;
    }

     Bitmap getFirstCadr() {
        return mFirstCadr;
    }

     void setFirstCadr(Bitmap firstCadr) {
        mFirstCadr = firstCadr;
    }
}
