/*
 * Defines a Binder callback interface whose ten methods receive events either as a byte plus a
 * string, or as an image or JPEG parcelable. Stub is the receiving side: a subclass implements the
 * methods, and onTransact decodes each incoming transaction by its code, checks the interface
 * token, reads the arguments in a fixed order, calls the matching method and writes an empty
 * success reply. asInterface turns a binder into this interface, returning the local object when
 * the binder lives in the same process and wrapping it in Proxy2 otherwise.
 */
package app.hud;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HudServiceCallback extends IInterface {

    abstract class Stub extends Binder implements HudServiceCallback {

        /**
         * Interface token: callers must write this same string before their arguments or
         * enforceInterface rejects the call. It is also the answer to the standard interface
         * query.
         */
        private static final String DESCRIPTOR = "com.six15.hudservice.IHudServiceCallback";

        /**
         * Transaction codes 1 to 10 choose the callback in onTransact, and the sending side must
         * use the same numbers, so renumbering any of them breaks existing callers.
         */
        static final int TRANSACTION_onCamera = 1;

        static final int TRANSACTION_onAudio = 2;

        static final int TRANSACTION_onPing = 3;

        static final int TRANSACTION_onInfo = 4;

        static final int TRANSACTION_onDisplay = 5;

        static final int TRANSACTION_onSettings = 6;

        static final int TRANSACTION_onImuData = 7;

        static final int TRANSACTION_onData = 8;

        static final int TRANSACTION_onImage = 9;

        static final int TRANSACTION_onJpeg = 10;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface find this object, which is how
            // asInterface avoids wrapping a stub that is in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static HudServiceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null result means the binder is local, so calls reach the object directly
            // without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof HudServiceCallback))) {
                return ((HudServiceCallback) iin);
            }
            return new Proxy2(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These stay null unless the incoming flag says a parcelable follows, so onImage and
            // onJpeg can receive null.
            HudImage hudImage = null;
            HudJpeg hudJpeg = null;
            switch (code) {
                // Answers the framework's descriptor query without checking a token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCamera:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The byte is read before the string; the writer must use the same order or
                    // both values are misread.
                    onCamera(data.readByte(), data.readString());
                    // The reply carries no values, only the no-exception marker.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onAudio:
                    data.enforceInterface(DESCRIPTOR);
                    onAudio(data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onPing:
                    data.enforceInterface(DESCRIPTOR);
                    onPing(data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onInfo:
                    data.enforceInterface(DESCRIPTOR);
                    onInfo(data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDisplay:
                    data.enforceInterface(DESCRIPTOR);
                    onDisplay(data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onSettings:
                    data.enforceInterface(DESCRIPTOR);
                    onSettings(data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onImuData:
                    data.enforceInterface(DESCRIPTOR);
                    onImuData(data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onData:
                    data.enforceInterface(DESCRIPTOR);
                    onData(data.readByte(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onImage:
                    data.enforceInterface(DESCRIPTOR);
                    // An int flag comes before the parcelable: zero means the sender passed null
                    // and nothing more is read, while any other value means HudImage data follows.
                    if (data.readInt() != 0) {
                        hudImage = HudImage.CREATOR.createFromParcel(data);
                    }
                    onImage(hudImage);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onJpeg:
                    data.enforceInterface(DESCRIPTOR);
                    // Same null-flag convention as onImage, decoding a HudJpeg instead.
                    if (data.readInt() != 0) {
                        hudJpeg = HudJpeg.CREATOR.createFromParcel(data);
                    }
                    onJpeg(hudJpeg);
                    reply.writeNoException();
                    return true;
            }
            // The interface query is handled above; codes outside 1 to 10 fall through to Binder's
            // default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Wraps a binder from another process; asBinder hands back that binder rather than this
         * wrapper.
         */
        private static class Proxy2 implements HudServiceCallback {

            private IBinder mRemote;

            Proxy2(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onCamera(byte info, String message) {
            }

            @Override
            public void onAudio(byte info, String message) {
            }

            @Override
            public void onPing(byte info, String message) {
            }

            @Override
            public void onInfo(byte info, String message) {
            }

            @Override
            public void onDisplay(byte info, String message) {
            }

            @Override
            public void onSettings(byte info, String message) {
            }

            @Override
            public void onImuData(byte info, String message) {
            }

            @Override
            public void onData(byte info, String message) {
            }

            @Override
            public void onImage(HudImage image) {
            }

            @Override
            public void onJpeg(HudJpeg jpeg) {
            }

        }

    }

    void onCamera(byte info, String message);

    void onAudio(byte info, String message);

    void onPing(byte info, String message);

    void onInfo(byte info, String message);

    void onDisplay(byte info, String message);

    void onSettings(byte info, String message);

    void onImuData(byte info, String message);

    void onData(byte info, String message);

    /**
     * Receives null when the sender wrote a zero flag.
     */
    void onImage(HudImage image);

    void onJpeg(HudJpeg jpeg);

}
