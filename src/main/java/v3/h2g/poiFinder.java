/*
 * A plain holder of five text fields, each with its own setter and getter; nothing is checked,
 * parsed or defaulted, so a field that was never set reads as null.
 */
package v3.h2g;

/**
 * Holds one place of interest from the place feed, as text.
 */
public class poiFinder {
	String BlkNo;
	String BuildingName;
	String RoadName;
	/**
	 * Longitude and latitude are stored as the text they were given; turning them into numbers is
	 * left to whoever reads them.
	 */
	String longitude;
	String latitude;

	public void setBlkNo(String BlkNo) {
		this.BlkNo = BlkNo;
	}
	public String getBlkNo() {
		return BlkNo;
	}

	public void setBuildingName(String BuildingName) {
		this.BuildingName = BuildingName;
	}
	public String getBuildingName() {
		return BuildingName;
	}

	public void setRoadName(String RoadName) {
		this.RoadName = RoadName;
	}
	public String getRoadName() {
		return RoadName;
	}

	public void setlongitude(String longitude) {
		this.longitude = longitude;
	}
	public String getlongitude() {
		return longitude;
	}

	public void setlatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getlatitude() {
		return latitude;
	}
}
