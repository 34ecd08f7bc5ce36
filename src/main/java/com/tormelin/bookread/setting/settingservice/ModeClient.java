/*
 * Defines a Binder callback with one call, notifyModeChanged, that the other side uses to signal a
 * mode change. Stub is the receiving end: it checks the interface token and sends the transaction
 * code to notifyModeChanged. Proxy is the calling end: it writes the token, sends the code, waits
 * for the reply and rethrows any exception the receiver reported. asInterface chooses between the
 * local object and a Proxy.
 */
package com.tormelin.bookread.setting.settingservice;

import android.os.IBinder;

public interface ModeClient extends android.os.IInterface
{
  /**
   * Interface token that Proxy writes first in every call and Stub checks; a different token makes
   * enforceInterface throw.
   */
  java.lang.String DESCRIPTOR = "com.tormelin.bookread.setting.settingservice.ModeClient";
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tormelin.bookread.setting.settingservice.ModeClient
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tormelin.bookread.setting.settingservice.ModeClient interface,
     * generating a proxy if needed.
     */
    public static com.tormelin.bookread.setting.settingservice.ModeClient asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // queryLocalInterface returns an object only when it lives in this process and was attached
      // under DESCRIPTOR, as the Stub constructor does, so calls then skip Parcels entirely.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tormelin.bookread.setting.settingservice.ModeClient))) {
        return ((com.tormelin.bookread.setting.settingservice.ModeClient)iin);
      }
      // An object in another process (or with no local interface under DESCRIPTOR) is wrapped in
      // Proxy, so every call becomes a transaction.
      return new com.tormelin.bookread.setting.settingservice.ModeClient.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // Only codes in the user call range carry the token; system codes such as
      // INTERFACE_TRANSACTION don't, so checking them would fail.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:{
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_notifyModeChanged:{
          this.notifyModeChanged();
          reply.writeNoException();
          return true;
        }
      }
      // Codes not handled here fall to Binder, which answers the remaining system transactions and
      // returns false for anything else.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.tormelin.bookread.setting.settingservice.ModeClient
    {
      private android.os.IBinder remote;
      Proxy(android.os.IBinder remote)
      {
        this.remote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return remote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public void notifyModeChanged() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 makes the call synchronous, so the caller blocks until notifyModeChanged has
          // returned on the receiving side.
          remote.transact(Stub.TRANSACTION_notifyModeChanged, _data, _reply, 0);
          // Rethrows an exception the receiver wrote into the reply; after writeNoException it
          // returns normally.
          _reply.readException();
        }
        finally {
          // Both Parcels come from a pool and go back in finally, so a RemoteException from
          // transact does not leak them.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Proxy and Stub both read this constant, so both ends agree on the code.
     */
    static final int TRANSACTION_notifyModeChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
  }
  public void notifyModeChanged() throws android.os.RemoteException;
  /** Default implementation that does nothing. */
  public static class EmptyImpl implements com.tormelin.bookread.setting.settingservice.ModeClient
  {
    @Override public void notifyModeChanged() throws android.os.RemoteException
    {
    }
    /**
     * With a null binder, writing this object into a Parcel sends null, so the receiver gets no
     * client.
     */
    @Override public android.os.IBinder asBinder() {return null;}
  }
}
