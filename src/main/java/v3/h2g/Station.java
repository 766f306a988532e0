/*
 * Plain holder for a block number, road name, MRT code and MRT name. The four-argument constructor
 * sets them, getters read them, and the no-argument constructor leaves all four null.
 */
package v3.h2g;

public class Station {
    
	String BlkNo;
	String RoadName;
	String MrtCode;
	String MrtName;
	
	public Station() {
		
	}
	
	public Station(String _BlkNo, String _RoadName, String _MrtCode, String _MrtName) {	    
		this.BlkNo = _BlkNo;
		this.RoadName = _RoadName;
		this.MrtCode = _MrtCode;
		this.MrtName = _MrtName;
    }

	public String getBlkNo() {
		return BlkNo;
	}
	
	public String getRoadName() {
		return RoadName;
	}
	
	public String getMrtCode() {
		return MrtCode;
	}
	
	public String getMrtName() {
		return MrtName;
	}

}
