package app.hud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Six15 HUD service's HudJpeg parcelable (com.six15.hudservice, not served): one
 * JPEG frame, sent to the HUD or back from it (HudServiceCallback.onJpeg). On the wire: the JPEG's
 * bytes as a byte array.
 */
public class HudJpeg implements Parcelable
{
	public final byte[] data;

	public HudJpeg(byte[] data)
	{
		this.data = data;
	}

	public static final Parcelable.Creator<HudJpeg> CREATOR = new Parcelable.Creator<HudJpeg>()
	{
		@Override
		public HudJpeg createFromParcel(Parcel in)
		{
			return new HudJpeg(in.createByteArray());
		}

		@Override
		public HudJpeg[] newArray(int size)
		{
			return new HudJpeg[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeByteArray(data);
	}
}
