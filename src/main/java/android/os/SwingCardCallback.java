/*
 * Defines a Binder callback that delivers one error string, with a Stub for the receiving side and
 * a Proxy for the calling side. asInterface returns the local object when the binder lives in the
 * same process and otherwise wraps it in a Proxy. The Proxy marshals the string after the
 * interface token under the getInfo transaction code. The Stub's onTransact checks the token,
 * reads the string and calls getInfo.
 */
package android.os;

/***************************************************************
* Description: Callback interface for receiving info from reading card errors.
***************************************************************/
public interface SwingCardCallback extends IInterface {

	/***************************************************************
	* Description: Get info from local native function
	* Input: 
	*			info : Error information
	* Throws: RemoteException
	* Return void
	***************************************************************/
	public void getInfo(String info) throws RemoteException;
	
	public static abstract class Stub extends Binder implements SwingCardCallback {
		private static final String DESCRIPTOR = "android.os.SwingCardCallback";
		
		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface find this object, so
			// asInterface skips the Proxy within the same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static SwingCardCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			
			if (iin != null && iin instanceof SwingCardCallback) {
				return (SwingCardCallback) iin;
			}
			
			return new Proxy(obj);
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch(code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_getInfo: {
					// Rejects a parcel whose interface token differs from DESCRIPTOR before the
					// string is read.
					data.enforceInterface(DESCRIPTOR);
					getInfo(data.readString());
					reply.writeNoException();
					return true;
				}
				default: {
					return super.onTransact(code, data, reply, flags);
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
		
		static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION);
		
		private static class Proxy implements SwingCardCallback {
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
			public void getInfo(String info) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(info);
					mRemote.transact(TRANSACTION_getInfo, data, reply, 0);
					// Rethrows any exception that the receiving side wrote into the reply.
					reply.readException();
				} finally {
					reply.recycle();
                	data.recycle();
                }
			}
		}
	}
}
