/*
 * Defines a binder interface with a single one-way call, notify, that carries a name, id, tag and
 * Notification across processes. Proxy marshals the call into a Parcel under transaction code 1,
 * and Stub.onTransact reads it back in the same order, so the two sides must change together.
 * asInterface chooses between the local object and a Proxy.
 */
package app.support.notify;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public abstract interface NotificationSideChannel
  extends IInterface
{
  /**
   * Built by replacing '$' with '.'. The sender writes this token, and the receiver's
   * enforceInterface rejects a Parcel carrying any other.
   */
  public static final String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');
  
  public abstract void notify(String name, int id, String tag, Notification notification)
    throws RemoteException;
  
  static abstract class ParcelUtil
  {
    private static void writeParcelable(Parcel parcel, Parcelable parcelable, int flags)
    {
      // Writes a 1 or 0 flag first so the reader can tell a null Parcelable from a present one,
      // matching the readInt check in onTransact.
      if (parcelable != null)
      {
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, flags);
        return;
      }
      parcel.writeInt(0);
    }
  }
  
  static abstract class Stub
    extends Binder
    implements NotificationSideChannel
  {
    public Stub()
    {
      // Registers this object under DESCRIPTOR so that asInterface finds it in the same process
      // instead of wrapping it in a Proxy.
      attachInterface(this, NotificationSideChannel.DESCRIPTOR);
    }

    public static NotificationSideChannel asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface(NotificationSideChannel.DESCRIPTOR);
      // A binder in the same process returns its own object, so calls reach it directly without a
      // Parcel. A remote binder gets a Proxy.
      if ((localInterface != null) && ((localInterface instanceof NotificationSideChannel))) {
        return (NotificationSideChannel)localInterface;
      }
      return new Proxy(binder);
    }
    
    /**
     * Reads a notify call in the order that Proxy writes it and hands it to notify().
     */
    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code == 1)
      {
        data.enforceInterface(NotificationSideChannel.DESCRIPTOR);
        String name = data.readString();
        int id = data.readInt();
        String tag = data.readString();
        Notification notification = data.readInt() != 0 ? Notification.CREATOR.createFromParcel(data) : null;
        notify(name, id, tag, notification);
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy
      implements NotificationSideChannel
    {
      private IBinder binder;
      
      Proxy(IBinder binder)
      {
        this.binder = binder;
      }
      
      public IBinder asBinder()
      {
        return this.binder;
      }
      
      public void notify(String name, int id, String tag, Notification notification)
        throws RemoteException
      {
        Parcel parcel = Parcel.obtain();
        try
        {
          parcel.writeInterfaceToken(NotificationSideChannel.DESCRIPTOR);
          parcel.writeString(name);
          parcel.writeInt(id);
          parcel.writeString(tag);
          NotificationSideChannel.ParcelUtil.writeParcelable(parcel, notification, 0);
          // one-way call
          this.binder.transact(1, parcel, null, 1);
          return;
        }
        finally
        {
          // Runs even when transact throws, so the obtained Parcel is always recycled.
          parcel.recycle();
        }
      }
    }
  }
}
