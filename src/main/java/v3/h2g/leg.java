/*
 * Carries one journey leg between two stops as plain text fields: the from_ and to_ stop id, leg
 * name, type, lon, lat and color lookup, plus service, mode, duration, distance, stop count,
 * agency, interchange, route, line geometry and fare. Every accessor pair stores or returns its
 * field unchanged, so nothing is parsed or checked here. The only logic, processSvcSpecial,
 * rewrites service in place from svcSpecial. Both must be set before it runs, and any later read
 * of service sees the marked form.
 */
package v3.h2g;

public class leg {

	/**
	 * Fields are package-private, so other classes in v3.h2g can read or write them without the
	 * accessors. Coordinates, durations, distances and counts are all held as strings that callers
	 * must parse.
	 */
	String from_stop_id;
	String from_leg_name;
	String from_type;
	String from_lon;
	String from_lat;
	String from_color_lookup;
	String to_stop_id;
	String to_leg_name;
	String to_type;
	String to_lon;
	String to_lat;
	String to_color_lookup;
	/**
	 * A slash-separated list that processSvcSpecial splits and rebuilds; its entries pair by
	 * position with the comma-separated flags in svcSpecial.
	 */
	String service;
	String direction;
	String mode;
	String leg_duration;
	String leg_distance;
	String no_of_stops;
	String agency;
	String interchange;
	String intertimes;
	String route;
	String line_geom;
	String leg_fare;
	String svcCat;
	String svcSpecial;
	String int_color_lookup;
	String int_names;
	
	/**
	 * Setters keep the reference as given, so null or blank input is stored as is. For service and
	 * svcSpecial, a null only fails later, inside processSvcSpecial.
	 */
	public void setFrom_Stop_id(String from_stop_id) {
        this.from_stop_id = from_stop_id;
    }
    public String getFrom_Stop_id() {
        return from_stop_id;
    }
    
    public void setFrom_Leg_name(String from_leg_name) {
        this.from_leg_name = from_leg_name;
    }
    public String getFrom_Leg_name() {
        return from_leg_name;
    }
    
    public void setFrom_Type(String from_type) {
        this.from_type = from_type;
    }
    public String getFrom_Type() {
        return from_type;
    }
    
    public void setFrom_Lon(String from_lon) {
        this.from_lon = from_lon;
    }
    public String getFrom_Lon() {
        return from_lon;
    }
    
    public void setFrom_Lat(String from_lat) {
        this.from_lat = from_lat;
    }
    public String getFrom_Lat() {
        return from_lat;
    }
    
    public void setFrom_Color_lookup(String from_color_lookup) {
        this.from_color_lookup = from_color_lookup;
    }
    public String getFrom_Color_lookup() {
        return from_color_lookup;
    }
    
    public void setTo_Stop_id(String to_stop_id) {
        this.to_stop_id = to_stop_id;
    }
    public String getTo_Stop_id() {
        return to_stop_id;
    }
    
    public void setTo_Leg_name(String to_leg_name) {
        this.to_leg_name = to_leg_name;
    }
    public String getTo_Leg_name() {
        return to_leg_name;
    }
    
    public void setTo_Type(String to_type) {
        this.to_type = to_type;
    }
    public String getTo_Type() {
        return to_type;
    }
    
    public void setTo_Lon(String to_lon) {
        this.to_lon = to_lon;
    }
    public String getTo_Lon() {
        return to_lon;
    }
    
    public void setTo_Lat(String to_lat) {
        this.to_lat = to_lat;
    }
    public String getTo_Lat() {
        return to_lat;
    }    
    
    public void setTo_Color_lookup(String to_color_lookup) {
        this.to_color_lookup = to_color_lookup;
    }
    public String getTo_Color_lookup() {
        return to_color_lookup;
    }
        
	/**
	 * Calling this after processSvcSpecial replaces the marked value, so the ^ markers are lost
	 * unless processing runs again.
	 */
	public void setService(String service) {
		this.service = service;
	}
	public String getService() {
		return this.service;
	} 
    
    public void setMode(String mode) {
        this.mode = mode;
    }
    public String getMode() {
        return mode;
    }
    
    public void setLeg_duration(String leg_duration) {
        this.leg_duration = leg_duration;
    }
    public String getLeg_duration() {
        return leg_duration;
    }
    
    public void setLeg_distance(String leg_distance) {
        this.leg_distance = leg_distance;
    }
    public String getLeg_distance() {
        return leg_distance;
    }		
    
    public void setNo_of_stops(String no_of_stops) {
        this.no_of_stops = no_of_stops;
    }
    public String getNo_of_stops() {
        return no_of_stops;
    }
    
    public void setAgency(String agency) {
        this.agency = agency;
    }
	public String getAgency() {
	    return agency;
	}
	
	public void setDirection(String direction) {
        this.direction = direction;
    }
	public String getDirection() {
	    return direction;
	}
	
	public void setInterchange(String interchange) {
        this.interchange = interchange;
    }
    public String getInterchange() {
        return interchange;
    }
        
    public void setIntertimes(String intertimes) {
        this.intertimes = intertimes;
    }
    public String getIntertimes() {
        return intertimes;
    }
     
    public void setRoute(String route) {
        this.route = route;
    }
    public String getRoute() {
        return route;
    }
    
    public void setLine_geom(String line_geom) {
        this.line_geom = line_geom;
    }   
    public String getLine_geom() {
        return line_geom;
    }
    
    public void setLeg_fare(String leg_fare) {
        this.leg_fare = leg_fare;
    }
    public String getLeg_fare() {
        return leg_fare;
    }
    
    public void setSvcCat(String svcCat) {
        this.svcCat = svcCat;
    }
    public String getSvcCat() {
    	return svcCat;
    }
    
    public void setSvcSpecial(String svcSpecial) {
    	this.svcSpecial = svcSpecial;
    }
    public String getSvcSpecial() {
    	return svcSpecial;
    }
    
	public void setInt_color_lookup(String int_color_lookup) {
	    this.int_color_lookup = int_color_lookup;
	}
	public String getInt_color_lookup() {
	    return int_color_lookup;
	}
	
	public void setInt_names(String int_names) {
	    this.int_names = int_names;
	}
	public String getInt_names() {
	    return int_names;
	}
	
	/**
	 * Appends ^ to each slash-separated service entry whose flag at the same position in
	 * svcSpecial equals Y, ignoring case. Example: service 10/20/30 with svcSpecial N,Y,N becomes
	 * 10/20^/30. Both fields must be non-null, and a Y flag at position k needs a kth service
	 * entry; flags past the last service that are not Y are skipped. Running it twice appends a
	 * second ^.
	 */
	public void processSvcSpecial(){
		String[] specialFlags = svcSpecial.split(",");
		String[] services = service.split("/");
		
		for (int k = 0; k < specialFlags.length; k++){
			if (specialFlags[k].equalsIgnoreCase("Y")){
				services[k] = services[k] + "^";
			}
		}
		// Rejoins with / between entries and none after the last. Because String.split drops
		// trailing empty parts, 10/20/ comes back as 10/20.
		String newService = "";
		for (int j = 0; j < services.length; j++){
			if (j == services.length - 1){
				newService += services[j];
			} else {
				newService += services[j] + "/";
			}
		}
		service = newService;
	}
}
