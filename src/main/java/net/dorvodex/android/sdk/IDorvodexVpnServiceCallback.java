/*
 * Binder interface for four callbacks: state, progress, traffic and log messages. Stub is the
 * receiving side. An implementation extends it, and onTransact unpacks each incoming Parcel and
 * calls the matching method. Proxy is the sending side. asInterface wraps a remote IBinder in it,
 * and each Proxy method packs its arguments in the order Stub reads them, then makes a blocking
 * transact call. Both sides must agree on DESCRIPTOR, the transaction codes and the argument
 * order.
 */
package net.dorvodex.android.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDorvodexVpnServiceCallback extends IInterface {

    /**
     * 从 sdk 获取当前状态更新。
     * @param status 当前 vpn 更新到的状态。
     * @param errorCode 有关连的错误码。
     */
    void stateChanged(int status, int errorCode) throws RemoteException;

    /**
     * 从 sdk 获取当前 vpn 连接的进度/百分比。
     * @param progress 进度值，值域是：0-100。
     */
    void progressChanged(int progress) throws RemoteException;

    /**
     * 更新当前通过 sdk 发送或者接收的包数及它们对应的 uid。
     * @param trafficType 流量的类型。
     * @param uid 对应的应用程序的 uid。
     * @param bytes 传输数据的大小（字节数）
     */
    void trafficUpdated(int trafficType, int uid, long bytes) throws RemoteException;

    /**
     * 从 sdk 获取到当前 vpn 的日志信息。
     * @param msg 当前 vpn 运行阶段的log
     */
    void logMessageReceived(String msg) throws RemoteException;

    abstract class Stub extends Binder implements IDorvodexVpnServiceCallback{

        /**
         * Interface token that Proxy writes and Stub checks. A mismatch makes enforceInterface
         * throw SecurityException.
         */
        private static final String DESCRIPTOR = "net.dorvodex.android.sdk.IDorvodexVpnServiceCallback";

        /**
         * The codes count up from FIRST_CALL_TRANSACTION, one per method. The sender and receiver
         * must use the same numbers.
         */
        static final  int TRANSACTION_stateChanged = IBinder.FIRST_CALL_TRANSACTION;

        static final  int TRANSACTION_progressChanged = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final  int TRANSACTION_trafficUpdated = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_logMessageReceived = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub(){

            // Registers this object under DESCRIPTOR so that queryLocalInterface finds it within
            // the same process.
            this.attachInterface(this, DESCRIPTOR);

        }

        /**
         * Returns null for null, and the local object itself when the binder lives in this
         * process. Otherwise it returns a new Proxy, so callers use the result the same way in or
         * across processes.
         */
        public static IDorvodexVpnServiceCallback asInterface(IBinder obj){

            if (obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if(iin != null && iin instanceof IDorvodexVpnServiceCallback){
                return (IDorvodexVpnServiceCallback) iin;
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
                // Answers descriptor queries by returning DESCRIPTOR.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_stateChanged: {

                    // Arguments are read in the order Proxy wrote them: status first, then error
                    // code.
                    data.enforceInterface(DESCRIPTOR);

                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();

                    this.stateChanged(_arg0, _arg1);
                    // Marks success so that the caller's readException returns normally.
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_progressChanged: {

                    data.enforceInterface(DESCRIPTOR);

                    int _arg0;
                    _arg0 = data.readInt();

                    this.progressChanged(_arg0);
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_trafficUpdated: {

                    data.enforceInterface(DESCRIPTOR);

                    int _arg0;
                    _arg0 = data.readInt();
                    int _arg1;
                    _arg1 = data.readInt();
                    long _arg2;
                    // bytes travels as a long after two ints, and the reads must match that
                    // layout.
                    _arg2 = data.readLong();

                    this.trafficUpdated(_arg0, _arg1, _arg2);
                    reply.writeNoException();

                    return true;
                }

                case TRANSACTION_logMessageReceived: {

                    data.enforceInterface(DESCRIPTOR);

                    String _arg0;
                    _arg0 = data.readString();

                    this.logMessageReceived(_arg0);
                    reply.writeNoException();

                    return true;
                }
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDorvodexVpnServiceCallback{

            private IBinder mRemote;

            Proxy(IBinder remote){
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; it returns the token that Stub checks.
             */
            public String getInterfaceDescriptor(){
                return DESCRIPTOR;
            }

            @Override
            public void stateChanged(int status, int errorCode) throws RemoteException {

                // Both parcels come from the pool and go back to it in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(status);
                    _data.writeInt(errorCode);
                    // Flags 0 makes the call wait for the reply. readException then rethrows any
                    // exception the remote side reported.
                    mRemote.transact(Stub.TRANSACTION_stateChanged, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void progressChanged(int percent) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(percent);
                    mRemote.transact(Stub.TRANSACTION_progressChanged, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void trafficUpdated(int trafficType, int uid, long bytes) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(trafficType);
                    _data.writeInt(uid);
                    _data.writeLong(bytes);
                    mRemote.transact(Stub.TRANSACTION_trafficUpdated, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void logMessageReceived(String log) throws RemoteException {

                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(log);
                    mRemote.transact(Stub.TRANSACTION_logMessageReceived, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

}
