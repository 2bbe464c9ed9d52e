/*
 * Defines a Binder interface for status, message-list and session-list callbacks across processes.
 * Stub receives incoming transactions, unpacks each Parcel and calls its own abstract callback
 * methods. Proxy does the reverse: it packs arguments into a Parcel and sends them through the
 * remote IBinder. Both sides must use the same transaction codes and must write and read fields in
 * the same order. asInterface decides whether a caller gets the local Stub or a Proxy.
 */
package com.ixrelor.im.listener;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ixrelor.im.aidl.MessageItem;
import com.ixrelor.im.aidl.SessionItem;

import java.util.List;

public interface OnIMMessageListener extends IInterface {

	/**
	 * 消息状态变更回调
	 *
	 * @param status
	 *            状态
	 * @param msg
	 *            通知消息用
	 */
	public void onStatusChanged(int status, String msg) throws RemoteException;

	/**
	 * 消息回调
	 *
	 * @param messageItems
	 * @param mode
	 * @throws RemoteException
	 */
	public void onMessage(List<MessageItem> messageItems, int mode)
			throws RemoteException;

	/**
	 * 会话列表回调
	 *
	 * @param sessionItems
	 */
	public void onSession(List<SessionItem> sessionItems) throws RemoteException;

	public static abstract class Stub extends Binder implements
			OnIMMessageListener {
		/**
		 * Proxy writes this token first in every request, and enforceInterface checks it, so both
		 * processes must use the same string.
		 */
		private static final String DESCRIPTOR = "com.ixrelor.im.listener.OnIMMessageListener";
		/**
		 * The codes are offsets from FIRST_CALL_TRANSACTION and must match on both sides, so
		 * reordering them changes the wire protocol.
		 */
		static final int TRANSACTION_onStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0),
				TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 1),
				TRANSACTION_onSession = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public Stub() {
			// Registering this object lets queryLocalInterface in asInterface find it when the
			// caller is in the same process.
			this.attachInterface(this, DESCRIPTOR);
		}

		public static OnIMMessageListener asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// In the same process this returns the Stub itself, so calls are plain method calls
			// with no parceling; otherwise a Proxy wraps the binder.
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin != null && iin instanceof OnIMMessageListener) {
				return (OnIMMessageListener) iin;
			}
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Answers the standard query for the interface descriptor.
			case INTERFACE_TRANSACTION:
				reply.writeString(DESCRIPTOR);
				return true;
			case TRANSACTION_onStatusChanged:
				// Throws if the request's token is not DESCRIPTOR, so the callback is not run.
				data.enforceInterface(DESCRIPTOR);
				// The int is read before the string because Proxy writes status first, then msg.
				int status = data.readInt();
				String msg = data.readString();
				onStatusChanged(status, msg);
				// Lets the caller's readException return normally.
				reply.writeNoException();
				return true;
			case TRANSACTION_onMessage: {
				data.enforceInterface(DESCRIPTOR);
				// The list travels in the request, ahead of mode.
				List<MessageItem> messageItems = data.createTypedArrayList(MessageItem.CREATOR);
				int mode = data.readInt();
				onMessage(messageItems, mode);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onSession: {
				data.enforceInterface(DESCRIPTOR);
				// A null list sent by writeTypedList is read back as null, so onSession can
				// receive null.
				List<SessionItem> sessionItems = data.createTypedArrayList(SessionItem.CREATOR);
				onSession(sessionItems);
				reply.writeNoException();
				return true;
			}
			}
			// Codes not handled here go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		private static class Proxy implements OnIMMessageListener {
			private IBinder mRemote;

			Proxy(IBinder obj) {
				mRemote = obj;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onStatusChanged(int status, String msg)
					throws RemoteException {
				// Both Parcels come from a shared pool, and the finally block returns them even if
				// transact throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(status);
					_data.writeString(msg);
					// Flags 0 makes the call synchronous, so this blocks until the other side has
					// run onTransact.
					mRemote.transact(TRANSACTION_onStatusChanged, _data,
							_reply, 0);
					// Rethrows an exception that the remote side reported in the reply.
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onMessage(List<MessageItem> messageItems, int mode)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// The list goes before mode because Stub reads the fields in that order.
					_data.writeTypedList(messageItems);
					_data.writeInt(mode);
					mRemote.transact(TRANSACTION_onMessage, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void onSession(List<SessionItem> sessionItems)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeTypedList(sessionItems);
					mRemote.transact(TRANSACTION_onSession, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
