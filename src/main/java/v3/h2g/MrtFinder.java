/*
 * Plain holder for one station: building name, station code, road name, block number and
 * coordinates, all kept as strings. The fields have no initial value, so each getter returns null
 * until its setter runs. The fields are package-visible, and MrtLrt's task reads two of them
 * directly.
 */
package v3.h2g;

public class MrtFinder {
	String BuildingName;
	String mrt_code;
	String RoadName;
	String BlkNo;
	String Latitude;
	String Longitude;

	public void setBuildingName(String BuildingName) {
		this.BuildingName = BuildingName;
	}
	public String getBuildingName() {
		return BuildingName;
	}
	
	public void setMrtCode(String mrt_code) {
		this.mrt_code = mrt_code;
	}
	public String getMrtCode() {
		return mrt_code;
	}

	public void setRoadName(String RoadName) {
		this.RoadName = RoadName;
	}
	public String getRoadName() {
		return RoadName;
	}
	
	public void setBlkNo(String BlkNo) {
		this.BlkNo = BlkNo;
	}
	public String getBlkNo() {
		return BlkNo;
	}
	
	public void setLatitude(String Latitude) {
		this.Latitude = Latitude;
	}
	public String getLatitude() {
		return Latitude;
	}
	
	public void setLongitude(String Longitude) {
		this.Longitude = Longitude;
	}
	public String getLongitude() {
		return Longitude;
	}
}
