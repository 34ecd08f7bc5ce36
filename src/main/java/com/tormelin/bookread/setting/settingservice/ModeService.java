/*
 * Defines the Binder interface of a mode service with two calls: resetMode, and registerClient,
 * which hands the service a ModeClient to call back later. A call goes from Proxy, which writes
 * the interface token and arguments into a Parcel and waits synchronously for the reply, to
 * Stub.onTransact, which checks the token, reads the arguments and runs the matching method. The
 * client passed to registerClient crosses as a Binder and is turned back into a ModeClient on the
 * receiving side, so the service can later call notifyModeChanged on it across the process
 * boundary.
 */
package com.tormelin.bookread.setting.settingservice;

import android.os.IBinder;

public interface ModeService extends android.os.IInterface
{
  /**
   * Token written by Proxy before the arguments and checked by Stub before reading them; both ends
   * must use the same string.
   */
  java.lang.String DESCRIPTOR = "com.tormelin.bookread.setting.settingservice.ModeService";
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements com.tormelin.bookread.setting.settingservice.ModeService
  {
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an com.tormelin.bookread.setting.settingservice.ModeService interface,
     * generating a proxy if needed.
     */
    public static com.tormelin.bookread.setting.settingservice.ModeService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // In the same process the Stub object itself is returned, so calls run directly on it with
      // no Parcel and no copying of arguments.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof com.tormelin.bookread.setting.settingservice.ModeService))) {
        return ((com.tormelin.bookread.setting.settingservice.ModeService)iin);
      }
      return new com.tormelin.bookread.setting.settingservice.ModeService.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      // System codes such as INTERFACE_TRANSACTION are sent without a token, so only the user call
      // range is checked.
      if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code)
      {
        case INTERFACE_TRANSACTION:{
          reply.writeString(DESCRIPTOR);
          return true;
        }
        case TRANSACTION_registerClient:{
          com.tormelin.bookread.setting.settingservice.ModeClient _arg0;
          // The client arrives as a raw Binder; asInterface turns it into the client's own object
          // when both sides share a process and into a ModeClient Proxy otherwise. A null binder
          // comes through as a null client and is passed on unchanged.
          _arg0 = com.tormelin.bookread.setting.settingservice.ModeClient.Stub.asInterface(data.readStrongBinder());
          this.registerClient(_arg0);
          // Reached only after registerClient returns; Proxy.readException then returns normally.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_resetMode:{
          this.resetMode();
          reply.writeNoException();
          return true;
        }
      }
      // Unknown codes are left to Binder, which handles the system transactions and returns false
      // for the rest.
      return super.onTransact(code, data, reply, flags);
    }
    private static class Proxy implements com.tormelin.bookread.setting.settingservice.ModeService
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
      /**
       * Sends only the token and no arguments; the Stub matches it by TRANSACTION_resetMode.
       */
      @Override public void resetMode() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Flags 0 keeps the call synchronous: the caller waits until resetMode has finished
          // remotely.
          remote.transact(Stub.TRANSACTION_resetMode, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void registerClient(com.tormelin.bookread.setting.settingservice.ModeClient cb) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeStrongInterface writes cb.asBinder(), or a null binder when cb is null; an
          // EmptyImpl client also arrives as null because its asBinder returns null.
          _data.writeStrongInterface(cb);
          // The reply is awaited, so registration is complete on the service side once this
          // returns without an exception.
          remote.transact(Stub.TRANSACTION_registerClient, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Parcels are recycled in finally, so they return to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }
    }
    /**
     * Codes are set here, not by the order in which the methods are declared; Proxy and Stub share
     * these constants, so any change must keep both ends the same.
     */
    static final int TRANSACTION_registerClient = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_resetMode = (IBinder.FIRST_CALL_TRANSACTION + 1);
  }
  public void resetMode() throws android.os.RemoteException;
  public void registerClient(com.tormelin.bookread.setting.settingservice.ModeClient cb) throws android.os.RemoteException;
  /** Default implementation that does nothing. */
  public static class EmptyImpl implements com.tormelin.bookread.setting.settingservice.ModeService
  {
    @Override public void resetMode() throws android.os.RemoteException
    {
    }
    @Override public void registerClient(com.tormelin.bookread.setting.settingservice.ModeClient cb) throws android.os.RemoteException
    {
    }
    /**
     * This object has no binder, so it cannot be sent through registerClient as a usable client.
     */
    @Override public android.os.IBinder asBinder() {return null;}
  }
}
