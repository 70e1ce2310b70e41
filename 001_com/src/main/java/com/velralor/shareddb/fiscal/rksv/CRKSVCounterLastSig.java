/*
 * Plain holder whose constructor copies its thirteen arguments one to one into public, mutable
 * fields; numeric-looking values such as the turnover counter and the timeout are kept as strings.
 */
package com.velralor.shareddb.fiscal.rksv;

public class CRKSVCounterLastSig
{
   public String mTurnoverCounter;
   public String mLastSignature;
   public String mAesKey;
   public String mCashId;
   public boolean mRKSVEnabled;
   public String mDeviceType;
   public String mDeviceMAC;
   public String mTid;
   public String mBenid;
   public String mPin;
   public String mTimeout;
   public String mPwd;
   public String mUser;

   /**
    * Two parameter names differ from their fields: device fills mDeviceType and cartreaderMac
    * fills mDeviceMAC. No value is checked or converted.
    */
   public CRKSVCounterLastSig(String turnoverCounter, String lastSignature,String aesKey, String cashId, boolean rksvEnabled, String device, String cartreaderMac,
         String tid, String benid, String pin, String timeout, String pwd, String user)
   {
      mTurnoverCounter=turnoverCounter;
      mLastSignature=lastSignature;
      mAesKey=aesKey;
      mCashId=cashId;
      mRKSVEnabled=rksvEnabled;
      mDeviceType=device;
      mDeviceMAC=cartreaderMac;
      mTid = tid;
      mBenid=benid;
      mPin=pin;
      mTimeout=timeout;
      mPwd=pwd;
      mUser=user;
   }
}
