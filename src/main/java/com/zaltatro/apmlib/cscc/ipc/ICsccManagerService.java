/*
 * Defines the binder interface for reporting one entity or a list of entities, plus an abstract
 * stub that a service subclasses to receive those calls. The stub decodes each incoming
 * transaction from the Parcel and calls the matching abstract method. It then writes a
 * no-exception header and a 1 or 0 result.
 */
package com.zaltatro.apmlib.cscc.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.apmlib.statistics.cscc.entity.CsccEntity;

import java.util.List;

public interface ICsccManagerService extends IInterface {
    boolean reportEntity(CsccEntity entity, boolean uploadImmediate) throws RemoteException;
    boolean reportEntities(List<CsccEntity> entities) throws RemoteException;

    abstract class CsccServiceStub extends Binder implements ICsccManagerService {
        public CsccServiceStub() {
            // This descriptor must equal the string checked by enforceInterface below and the one
            // callers send, or their calls are refused.
            this.attachInterface(this, "com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Code 1 layout: the interface token, then an int flag that is nonzero when an
                // entity follows, then the entity's parcel, then an int for uploadImmediate. A
                // zero flag passes null to reportEntity.
                case 1: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    CsccEntity protocolInfo = null;
                    if (data.readInt() != 0) {
                        protocolInfo = CsccEntity.CREATOR.createFromParcel(data);
                    }
                    boolean immediate = data.readInt() != 0;
                    boolean result = reportEntity(protocolInfo, immediate);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    // Code 2 reads a list written as a typed list, and a null list from the sender
                    // arrives here as null.
                    List<CsccEntity> list = data.createTypedArrayList(CsccEntity.CREATOR);
                    boolean result = reportEntities(list);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    return true;
                }
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

    }
}
