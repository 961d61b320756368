/*
 * Client-side base for binder proxies: a subclass builds a request parcel with newParcelWithToken,
 * writes its arguments and passes the parcel to transact to get the reply.
 */
package remote.binder;

import android.os.RemoteException;

/**
 * Base for client side binder proxies: writes the interface token and
 * performs the transaction on the remote binder.
 */
public abstract class BinderProxy implements android.os.IInterface {
	private final android.os.IBinder remote;
	private final String descriptor;

	protected BinderProxy(android.os.IBinder remote, String descriptor) {
		this.remote = remote;
		this.descriptor = descriptor;
	}

	@Override
	public final android.os.IBinder asBinder() { return remote; }

	protected final android.os.Parcel transact(int code,
					android.os.Parcel data) throws RemoteException {

		final android.os.Parcel reply = android.os.Parcel.obtain();

		// The data parcel is recycled on every path, so callers must not touch it after this call;
		// the reply is recycled only on failure, and otherwise the caller owns it.
		try {
			// Flag 0 makes a blocking two-way call that waits for the reply.
			remote.transact(code, data, reply, 0);
			// Rethrows any exception the remote side wrote into the reply.
			reply.readException();
		} catch (RuntimeException | RemoteException e) {
			reply.recycle();
			throw e;
		} finally { data.recycle(); }

		return reply;
	}

	protected final android.os.Parcel newParcelWithToken() {
		final android.os.Parcel p = android.os.Parcel.obtain();
		p.writeInterfaceToken(descriptor);
		return p;
	}
}
