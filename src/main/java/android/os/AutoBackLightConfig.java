/*
 * Carries an automatic backlight mode flag and level across a Parcel. writeToParcel writes the
 * flag as one byte and then the level as an int, and CREATOR reads them back in that same order,
 * so the two must change together.
 */
package android.os;

public class AutoBackLightConfig implements Parcelable {
	public boolean mode = false;
	public int		level = 0;
	
	public AutoBackLightConfig(){}
	public AutoBackLightConfig(boolean Mode, int Level)
	{
		mode = Mode;
		level = Level;
	}
	public static final Parcelable.Creator<AutoBackLightConfig> CREATOR = new Parcelable.Creator<AutoBackLightConfig>() {
		@Override
		public AutoBackLightConfig[] newArray(int size) {
			return new AutoBackLightConfig[size];
		}
        
		@Override
		public AutoBackLightConfig createFromParcel(Parcel source) {
			boolean Mode = source.readByte() != 0;
			int Level = source.readInt();
			return new AutoBackLightConfig(Mode, Level);
		}
	};
    
	@Override
	public int describeContents() {
		return 0;
	}
    
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeByte((byte) (mode ? 1 : 0));
		dest.writeInt(level);
	}
}
