package app.hud;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the Six15 HUD service's HudImage parcelable (com.six15.hudservice, not served): an
 * uncompressed image from the HUD (HudServiceCallback.onImage). On the wire: width, height, then
 * the ARGB pixels row by row as an int array.
 */
public class HudImage implements Parcelable
{
	public final int width;
	public final int height;
	public final int[] pixels;

	public HudImage(int width, int height, int[] pixels)
	{
		this.width = width;
		this.height = height;
		this.pixels = pixels;
	}

	public static final Parcelable.Creator<HudImage> CREATOR = new Parcelable.Creator<HudImage>()
	{
		@Override
		public HudImage createFromParcel(Parcel in)
		{
			int width = in.readInt();
			int height = in.readInt();
			return new HudImage(width, height, in.createIntArray());
		}

		@Override
		public HudImage[] newArray(int size)
		{
			return new HudImage[size];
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
		out.writeInt(width);
		out.writeInt(height);
		out.writeIntArray(pixels);
	}
}
