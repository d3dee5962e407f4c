/*
 * Carries a pair of off and on times as longs and an enable flag through a Parcel.
 */
package android.os;

public class TimeSwitchConfig implements Parcelable {
	public long setOffTime = -1;
	public long setOnTime = -1;
	public boolean isEnable = false;

	public TimeSwitchConfig(long setOff, long setOn, boolean enable)
	{
		setOffTime = setOff;
		setOnTime = setOn;
		isEnable = enable;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the off time, then the on time, then the flag as one byte; createFromParcel reads
		// by position in this order, so the two must stay in step.
		dest.writeLong(setOffTime);
		dest.writeLong(setOnTime);
		dest.writeByte((byte) (isEnable ? 1 : 0));
	}
    
	public static final Parcelable.Creator<TimeSwitchConfig> CREATOR = new Parcelable.Creator<TimeSwitchConfig>() {
		public TimeSwitchConfig[] newArray(int size) {
			return new TimeSwitchConfig[size];
		}
        
		@Override
		public TimeSwitchConfig createFromParcel(Parcel source) {
			long setOff = source.readLong();
			long setOn = source.readLong();
			boolean isEn = source.readByte() != 0;
			return new TimeSwitchConfig(setOff, setOn, isEn);
		}
	};
}
