/*
 * Holds a temperature protection setting, made of an on/off flag plus safe and protect
 * temperatures, which can be sent through a Parcel and changed with setters.
 */
package android.os;

public class HighAndLowConfig implements Parcelable {
	public boolean	isProtect = false;
	public int		safeTemperature = 0;
	public int		protectTemperature = 0;
	
	public HighAndLowConfig(){}
	public HighAndLowConfig(boolean IsProtect, int SafeTem, int ProtectTem)
	{
		isProtect = IsProtect;
		safeTemperature = SafeTem;
		protectTemperature = ProtectTem;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here (flag byte, safe temperature, protect temperature) must match
		// createFromParcel, which reads by position.
		dest.writeByte((byte) (isProtect ? 1 : 0));
		dest.writeInt(safeTemperature);
		dest.writeInt(protectTemperature);
	}
    
	public static final Parcelable.Creator<HighAndLowConfig> CREATOR = new Parcelable.Creator<HighAndLowConfig>() {
		public HighAndLowConfig[] newArray(int size) {
			return new HighAndLowConfig[size];
		}
        
		@Override
		public HighAndLowConfig createFromParcel(Parcel source) {
			// Any nonzero byte reads as true, which matches the 1 or 0 written above.
			boolean IsPro = source.readByte() != 0;
			int safeTemp = source.readInt();
			int proTemp = source.readInt();
			return new HighAndLowConfig(IsPro, safeTemp, proTemp);
		}
	};
	
	public void setProtect(boolean enable) {
		isProtect = enable;
	}
	
	public void setSafeTemperature(int safeTemp) {
		safeTemperature = safeTemp;
	}
	
	public void setProtectTemperature(int protectTemp) {
		protectTemperature = protectTemp;
	}
}
