/*
 * Binder interface that carries download and update events between processes. Stub receives
 * transactions and dispatches them to the implementing object. Proxy turns each call into a Parcel
 * and sends it through the remote IBinder. Both sides follow one layout: the interface token, an
 * int flag of 1 or 0 that tells whether an Update follows, then the remaining arguments in
 * parameter order. Every call waits for the receiver to finish.
 */
package com.evrebex.myou;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrebex.myou.update.model.Update;

public interface IDownloadListener extends IInterface {

	void onDownloadStart(Update update) throws RemoteException;

	void onDownloadUpdate(Update update, int progress) throws RemoteException;

	void onDownloadSuccess(Update update, String apkPath) throws RemoteException;

	void onDownloadFailed(Update update, int errorCode, String errorMessage) throws RemoteException;

	void onShowUpdateDialog(Update update) throws RemoteException;

	void onReadyInstall(Update update) throws RemoteException;

	void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
			double aDouble, String aString) throws RemoteException;

	/**
	 * Base class for the receiving side; a subclass implements the seven methods and hands itself
	 * out as an IBinder.
	 */
	public static abstract class Stub extends Binder implements IDownloadListener {

		/**
		 * Token written by Proxy and checked by onTransact; both ends must use the same string.
		 */
		private static final String DESCRIPTOR = "com.evrebex.myou.IDownloadListener";

		/**
		 * Stub and Proxy must use the same transaction codes; onTransact treats 1 to 7 as its own
		 * range.
		 */
		static final int TRANSACTION_onDownloadStart = 0x00000001;
		static final int TRANSACTION_onDownloadUpdate = 0x00000002;
		static final int TRANSACTION_onDownloadSuccess = 0x00000003;
		static final int TRANSACTION_onDownloadFailed = 0x00000004;
		static final int TRANSACTION_onShowUpdateDialog = 0x00000005;
		static final int TRANSACTION_onReadyInstall = 0x00000006;
		static final int TRANSACTION_basicTypes = 0x00000007;

		public Stub() {
			// Registering this object under DESCRIPTOR lets queryLocalInterface find it within the
			// same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDownloadListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process this yields the Stub itself, so calls reach it directly without
			// parceling; otherwise a Proxy wraps the remote binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IDownloadListener) {
				return (IDownloadListener) iin;
			}
			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Mirror of Proxy.start: a leading 0 means null, and anything else means the Update's own
		 * parcel data follows.
		 */
		private static Update readUpdate(Parcel data) {
			return data.readInt() != 0 ? Update.CREATOR.createFromParcel(data) : null;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// Codes outside 1 to 7, such as the base Binder's own codes, go to the default
			// handling.
			if (code < TRANSACTION_onDownloadStart || code > TRANSACTION_basicTypes) {
				return super.onTransact(code, data, reply, flags);
			}
			// Fails the call when the token written by the sender differs from DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			switch (code) {
				case TRANSACTION_onDownloadStart:
					this.onDownloadStart(readUpdate(data));
					break;
				case TRANSACTION_onDownloadUpdate: {
					Update update = readUpdate(data);
					this.onDownloadUpdate(update, data.readInt());
					break;
				}
				case TRANSACTION_onDownloadSuccess: {
					Update update = readUpdate(data);
					this.onDownloadSuccess(update, data.readString());
					break;
				}
				case TRANSACTION_onDownloadFailed: {
					Update update = readUpdate(data);
					int errorCode = data.readInt();
					this.onDownloadFailed(update, errorCode, data.readString());
					break;
				}
				case TRANSACTION_onShowUpdateDialog:
					this.onShowUpdateDialog(readUpdate(data));
					break;
				case TRANSACTION_onReadyInstall:
					this.onReadyInstall(readUpdate(data));
					break;
				// Only code 7 reaches here, because the range check above excluded all others; the
				// fields are read in the order basicTypes writes them.
				default: {
					int arg0 = data.readInt();
					long arg1 = data.readLong();
					boolean arg2 = (0 != data.readInt());
					float arg3 = data.readFloat();
					double arg4 = data.readDouble();
					this.basicTypes(arg0, arg1, arg2, arg3, arg4, data.readString());
					break;
				}
			}
			// Marks success, so that readException on the Proxy side returns normally.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IDownloadListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			/**
			 * Begins every call that carries an Update; call recycles the returned Parcel, so it
			 * must not be used afterwards.
			 */
			private Parcel start(Update update) {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				if (update != null) {
					data.writeInt(1);
					update.writeToParcel(data, 0);
				} else {
					data.writeInt(0);
				}
				return data;
			}

			private void call(int code, Parcel data) throws RemoteException {
				Parcel reply = Parcel.obtain();
				try {
					// Flags 0 makes the call block until the receiver's onTransact returns.
					mRemote.transact(code, data, reply, 0);
					// Rethrows on this side any exception reported in the reply.
					reply.readException();
				} finally {
					// Both parcels return to the pool even when transact throws.
					reply.recycle();
					data.recycle();
				}
			}

			public void onDownloadStart(Update update) throws RemoteException {
				call(Stub.TRANSACTION_onDownloadStart, start(update));
			}

			public void onDownloadUpdate(Update update, int progress) throws RemoteException {
				Parcel data = start(update);
				data.writeInt(progress);
				call(Stub.TRANSACTION_onDownloadUpdate, data);
			}

			public void onDownloadSuccess(Update update, String apkPath) throws RemoteException {
				Parcel data = start(update);
				data.writeString(apkPath);
				call(Stub.TRANSACTION_onDownloadSuccess, data);
			}

			public void onDownloadFailed(Update update, int errorCode, String errorMessage)
					throws RemoteException {
				Parcel data = start(update);
				data.writeInt(errorCode);
				data.writeString(errorMessage);
				call(Stub.TRANSACTION_onDownloadFailed, data);
			}

			public void onShowUpdateDialog(Update update) throws RemoteException {
				call(Stub.TRANSACTION_onShowUpdateDialog, start(update));
			}

			public void onReadyInstall(Update update) throws RemoteException {
				call(Stub.TRANSACTION_onReadyInstall, start(update));
			}

			public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
					double aDouble, String aString) throws RemoteException {
				Parcel data = Parcel.obtain();
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(anInt);
				data.writeLong(aLong);
				// The boolean travels as int 1 or 0, matching the 0 != readInt test in onTransact.
				data.writeInt(aBoolean ? 1 : 0);
				data.writeFloat(aFloat);
				data.writeDouble(aDouble);
				data.writeString(aString);
				call(Stub.TRANSACTION_basicTypes, data);
			}
		}
	}
}
