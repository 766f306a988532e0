package map;

/**
 * One turn point of the route. index is the position of the matching point in Global.routing;
 * it stays 0 until Routing sets it. Coordinates are kept as text, exactly as they were set.
 */
public class TurnRecord {

	int index;
	String longitude = "";
	String latitude = "";

	public void setIndex(int index) {
		this.index = index;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public int getIndex() {
		return index;
	}
	public String getLongitude() {
		return longitude;
	}
	public String getLatitude() {
		return latitude;
	}

}
