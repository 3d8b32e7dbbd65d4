/*
 * Holds one row of the geos table, which DatabaseHelper.GeoCursor.getGeo fills column by column
 * through the setters. getLatLng then turns the stored latitude and longitude into a map point, or
 * null when the point lies within 0.01 degrees of zero on both axes.
 */
package com.quaderen.sedelnikoff.phototracker;

import com.google.android.gms.maps.model.LatLng;

/**
 * Вспомогательный класс для хранения информации о местоположении
 */

class Geo {

  /**
   * Stays -1 until setId is called, so an object not filled from a cursor can be told apart from a
   * stored row.
   */
  private long        mId = -1;
  private long        mPhotoId;
  private int         mOrientation;
  /**
   * Device time at capture in milliseconds, as written by insertGeo.
   */
  private long        mCurrTime;
  private double      mLatitude;
  private double      mLongitude;

  private long        mGPSTime;

  long getId()                            {return mId;}
  void setId(long id)                     {mId = id;}

  long getPhotoId()                       {return mPhotoId;}
  void setPhotoId(long photoId)           {mPhotoId = photoId;}

  int getOrientation()                    { return mOrientation;}
  void setOrientation(int orientation)    {mOrientation = orientation;}

  long getCurrTime()                      {return mCurrTime;}
  void setCurrTime(long currTime)         {mCurrTime = currTime;}

  double getLatitude()                    {return mLatitude;}
  void setLatitude(double latitude)       {mLatitude = latitude;}

  double getLongitude()                   {return mLongitude;}
  void setLongitude(double longitude)     {mLongitude = longitude;}

  long getGPSTime()                       {return mGPSTime;}
  void setGPSTime(long GPSTime)           {mGPSTime = GPSTime;}

  // Координаты, близкие к нулевым, считаются отсутствующими
  LatLng getLatLng()
  {
    // Only both coordinates near zero count as missing: lat 0.005, lng 0.02 gives a point, while
    // 0.005 and -0.008 gives null, so callers must handle null.
    if (Math.abs(mLatitude) > 0.01 || Math.abs(mLongitude) > 0.01 )
           return new LatLng(mLatitude, mLongitude);
    else
      return null;
  }
}
