package net.dorvodex.android.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of DorvodexVpnService in AIDL style, written like IDorvodexVpnServiceCallback.
 * Both sides must agree on the descriptor, the transaction codes and the argument order.
 */
public interface IDorvodexVpnService extends IInterface {

    /**
     * Registers a callback for state, progress, traffic and log updates.
     */
    void registerCallback(IDorvodexVpnServiceCallback cb) throws RemoteException;

    /**
     * Removes a callback registered before.
     */
    void unregisterCallback(IDorvodexVpnServiceCallback cb) throws RemoteException;

    /**
     * Starts the VPN with the default ports.
     */
    void vpnStart(String gearId, String regId, long[] redIpList) throws RemoteException;

    /**
     * Starts the VPN with the given ports and socket path.
     */
    void vpnStartWithConfig(String gearId, String regId, long[] redIpList, int[] portList, String sockPath) throws RemoteException;

    /**
     * Stops the VPN.
     */
    void vpnStop() throws RemoteException;

    /**
     * Current VPN state.
     */
    int getState() throws RemoteException;

    /**
     * Current connect progress, 0-100.
     */
    int getProgress() throws RemoteException;

    /**
     * Tells the sdk the app's version.
     */
    void setAppVersion(String ver) throws RemoteException;

    /**
     * Routes this app uid through the VPN.
     */
    void addUid(int uid) throws RemoteException;

    /**
     * Stops routing this app uid through the VPN.
     */
    void removeUid(int uid) throws RemoteException;

    /**
     * Blocks or unblocks DNS.
     */
    void blockDNS(boolean isBlock) throws RemoteException;

    abstract class Stub extends Binder implements IDorvodexVpnService {

        private static final String DESCRIPTOR = "net.dorvodex.android.sdk.IDorvodexVpnService";

        /**
         * Codes are positional from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_registerCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_unregisterCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_vpnStart = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_vpnStartWithConfig = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_vpnStop = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_getState = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getProgress = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_setAppVersion = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_addUid = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_removeUid = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_blockDNS = IBinder.FIRST_CALL_TRANSACTION + 10;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null, the local object in the same process, and otherwise a Proxy that
         * marshals each call.
         */
        public static IDorvodexVpnService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IDorvodexVpnService) {
                return (IDorvodexVpnService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDorvodexVpnServiceCallback _arg0 = IDorvodexVpnServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDorvodexVpnServiceCallback _arg0 = IDorvodexVpnServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_vpnStart: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    long[] _arg2 = data.createLongArray();
                    this.vpnStart(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_vpnStartWithConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    long[] _arg2 = data.createLongArray();
                    int[] _arg3 = data.createIntArray();
                    String _arg4 = data.readString();
                    this.vpnStartWithConfig(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_vpnStop: {
                    data.enforceInterface(DESCRIPTOR);
                    this.vpnStop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getState: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_getProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    int _result = this.getProgress();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                }
                case TRANSACTION_setAppVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.setAppVersion(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addUid: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.addUid(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeUid: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.removeUid(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_blockDNS: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = data.readInt() != 0;
                    this.blockDNS(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side. Flags 0 make each call block until the reply arrives.
         */
        private static class Proxy implements IDorvodexVpnService {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCallback(IDorvodexVpnServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IDorvodexVpnServiceCallback cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(cb != null ? cb.asBinder() : null);
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void vpnStart(String gearId, String regId, long[] redIpList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gearId);
                    _data.writeString(regId);
                    _data.writeLongArray(redIpList);
                    mRemote.transact(Stub.TRANSACTION_vpnStart, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void vpnStartWithConfig(String gearId, String regId, long[] redIpList, int[] portList, String sockPath) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(gearId);
                    _data.writeString(regId);
                    _data.writeLongArray(redIpList);
                    _data.writeIntArray(portList);
                    _data.writeString(sockPath);
                    mRemote.transact(Stub.TRANSACTION_vpnStartWithConfig, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void vpnStop() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_vpnStop, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getState, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public int getProgress() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getProgress, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setAppVersion(String ver) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(ver);
                    mRemote.transact(Stub.TRANSACTION_setAppVersion, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addUid(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_addUid, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void removeUid(int uid) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(uid);
                    mRemote.transact(Stub.TRANSACTION_removeUid, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void blockDNS(boolean isBlock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(isBlock ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_blockDNS, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
