/*
 * Defines a Binder interface through which a client registers or removes download listeners and
 * asks a service to download an Update, possibly across processes. On the service side,
 * Stub.onTransact reads each incoming Parcel by transaction code and calls the matching method on
 * the implementing object. On the client side, Proxy writes the arguments in the same order, sends
 * them with transact, and rethrows any exception the service reported. Stub.asInterface picks
 * between the in-process object and a Proxy, so callers use one interface either way. Both sides
 * must agree on DESCRIPTOR, the transaction codes and the field order of every call.
 */
package com.evrebex.myou;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.evrebex.myou.update.model.Update;

public interface IDownloadInterface extends IInterface {

	void registerListener(IDownloadListener downloadListener)
			throws android.os.RemoteException;

	void unRegisterListener(IDownloadListener downloadListener)
			throws android.os.RemoteException;

	void doDownload(int type, com.evrebex.myou.update.model.Update info)
			throws android.os.RemoteException;

	void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat,
			double aDouble, java.lang.String aString)
					throws android.os.RemoteException;

	public static abstract class Stub extends Binder
			implements IDownloadInterface {

		/**
		 * Written as the interface token by every Proxy call and checked by enforceInterface in
		 * onTransact, so both sides must use exactly this string or the call fails.
		 */
		private static final String DESCRIPTOR = "com.evrebex.myou.IDownloadInterface";

		/**
		 * Each method has its own code, and Proxy and onTransact must use the same number for it;
		 * codes start at 1 so they stay apart from Binder's own INTERFACE_TRANSACTION.
		 */
		static final int TRANSACTION_registerListener = 0x00000001;
		static final int TRANSACTION_unRegisterListener = 0x00000002;
		static final int TRANSACTION_doDownload = 0x00000003;
		static final int TRANSACTION_basicTypes = 0x00000004;

		public Stub() {
			// Attaching this object under DESCRIPTOR lets queryLocalInterface return it directly,
			// so same-process callers skip Parcel marshalling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, a binder in this process gives the Stub itself, and any other
		 * binder is wrapped in a Proxy that marshals each call.
		 */
		public static IDownloadInterface asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null)
					&& (iin instanceof com.evrebex.myou.IDownloadInterface))) {
				return ((IDownloadInterface) iin);
			}

			return new Proxy(obj);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				// Answers a descriptor query by writing DESCRIPTOR, without calling any interface
				// method.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_registerListener: {
					// Reads and checks the token that Proxy wrote with writeInterfaceToken, and it
					// must come before any argument is read.
					data.enforceInterface(DESCRIPTOR);
					// If the client passed a null listener, readStrongBinder yields null,
					// asInterface returns null, and registerListener receives null.
					IDownloadListener arg0 = IDownloadListener.Stub
							.asInterface(data.readStrongBinder());
					this.registerListener(arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_unRegisterListener: {
					data.enforceInterface(DESCRIPTOR);
					IDownloadListener arg0 = IDownloadListener.Stub
							.asInterface(data.readStrongBinder());
					this.unRegisterListener(arg0);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_doDownload: {
					data.enforceInterface(DESCRIPTOR);
					int arg0 = data.readInt();
					Update arg1;
					// A leading int marks whether an Update follows: 0 means null, any other value
					// means the Update fields come next, matching the 1 or 0 that Proxy.doDownload
					// writes.
					if ((0 != data.readInt())) {
						arg1 = Update.CREATOR.createFromParcel(data);
					} else {
						arg1 = null;
					}
					this.doDownload(arg0, arg1);
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_basicTypes: {
					data.enforceInterface(DESCRIPTOR);
					int arg0 = data.readInt();
					long arg1 = data.readLong();
					// Booleans travel as ints, so any non-zero value reads as true.
					boolean arg2 = (0 != data.readInt());
					float arg3 = data.readFloat();
					double arg4 = data.readDouble();
					String arg5 = data.readString();
					this.basicTypes(arg0, arg1, arg2, arg3, arg4, arg5);
					reply.writeNoException();
					return true;
				}
			}
			// Codes not handled above are passed to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		/**
		 * Holds the remote binder and turns each interface call into one synchronous transact with
		 * flags 0, waiting for the reply.
		 */
		private static class Proxy implements IDownloadInterface {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void registerListener(IDownloadListener downloadListener)
					throws RemoteException {
				// Both Parcels come from a shared pool, and the finally block returns them even
				// when transact or readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Sends the listener's binder so the service can call back into this process;
					// a null listener is sent as a null binder.
					_data.writeStrongBinder((((downloadListener != null))
							? (downloadListener.asBinder())
							: (null)));
					mRemote.transact(Stub.TRANSACTION_registerListener, _data,
							_reply, 0);
					// Rethrows an exception the service wrote into the reply, and returns normally
					// when the reply starts with writeNoException.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unRegisterListener(IDownloadListener downloadListener)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((downloadListener != null))
							? (downloadListener.asBinder())
							: (null)));
					mRemote.transact(Stub.TRANSACTION_unRegisterListener, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void doDownload(int downloadType, Update info)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(downloadType);
					// Writes 1 then the Update fields, or just 0 for null, which is the layout
					// onTransact expects.
					if ((info != null)) {
						_data.writeInt(1);
						info.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(Stub.TRANSACTION_doDownload, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void basicTypes(int anInt, long aLong, boolean aBoolean,
					float aFloat, double aDouble, java.lang.String aString)
							throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(anInt);
					_data.writeLong(aLong);
					// Writes true as 1 and false as 0, which onTransact reads back with a non-zero
					// test.
					_data.writeInt(((aBoolean) ? (1) : (0)));
					_data.writeFloat(aFloat);
					_data.writeDouble(aDouble);
					_data.writeString(aString);
					mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply,
							0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

		}
	}
}
