/*
 * Fetches a route from a web service as XML and turns it into the shared lists in Global:
 * instructions, turn records, and route records, each route record tagged with how many turns have
 * been reached. route builds the request and checks the reply's requestStatus. On success it
 * clears the previous route, then splits the '~'-separated turn points and coordinates and the
 * comma-separated instructions. It then walks the coordinates once to give each turn the index of
 * its matching coordinate. The static coordinates and turnPoints lists are scratch state refilled
 * on every successful call, and RoutePositionHandler is reset to position 0 at the end.
 */
package map;

import java.util.ArrayList;

import org.w3c.dom.Document;

import v3.h2g.Global;
import v3.h2g.Http;
import v3.h2g.XMLfunctions;

public class Routing {
	/**
	 * Raw "longitude,latitude" strings for every route point, cleared and refilled by each
	 * successful call.
	 */
	static ArrayList<String> coordinates = new ArrayList<String>();
	static ArrayList<String> turnPoints = new ArrayList<String>();
	
	/**
	 * Returns true only for a non-blank reply whose requestStatus is success. A blank reply,
	 * another status, or any exception gives false. An exception thrown after the clears leaves
	 * the Global lists holding whatever was added before it.
	 */
	public static boolean route(String url, String origin, String destination, int mode)
	{
		String strURl = "";
		try
		{	
			// origin, destination and mode are appended without escaping, and url must already end
			// with whatever separator precedes "params=".
			strURl = url +"params=%3Csvctype%3Eget_route%3C/svctype%3E%3Corigin%3E"+origin+"%3C/origin%3E%3Cdestination%3E"+destination+"%3C/destination%3E%3Croute_type%3E"+mode+ "%3C/route_type%3E";
			
			String xml  = Http.executeHttpGet(strURl);
			if (!(xml.trim().equals("")))
			{
				Document doc = XMLfunctions.XMLfromString(xml);
				// A missing requestStatus element makes item(0) null, so the call throws and the
				// catch below turns it into false.
				if (doc.getElementsByTagName("requestStatus").item(0).getTextContent().equalsIgnoreCase("success")) {
					// Clearing first makes the new route replace the previous one instead of being
					// appended to it.
					turnPoints.clear();
					coordinates.clear();
					Global.routing.clear();
					Global.turning.clear();
					Global.instruction.clear();
					
					String coordinateText = doc.getElementsByTagName("coordinates").item(0).getTextContent();
					String turnPointText = doc.getElementsByTagName("TurnPoint").item(0).getTextContent();
					String instructionText = doc.getElementsByTagName("Instructions").item(0).getTextContent();
					
					// Turn points are separated by '~'
					StringBuilder turnBuffer = new StringBuilder();
					// Each '~' flushes the buffer, and the last character flushes it too:
					// "1,2~3,4" gives "1,2" and "3,4". Two '~' in a row add an empty entry, and
					// empty text adds nothing.
					for (int n=0; n<turnPointText.length(); n++)
					{
						if (turnPointText.charAt(n) != '~')
						{
							char ch = turnPointText.charAt(n);
							turnBuffer.append(ch);
							if(n==turnPointText.length()-1)
							{
								turnPoints.add(turnBuffer.toString());
								turnBuffer.delete(0,turnBuffer.length());
							}
								
						}
						else
						{
							turnPoints.add(turnBuffer.toString());
							turnBuffer.delete(0,turnBuffer.length());
						}
					}
					
					
					// Instruction i is taken to belong to turn i; the removals below drop both
					// lists at the same index.
					String[] inst = instructionText.split(",");
					for(int n=0; n<inst.length;n++)
					{
						Global.instruction.add(inst[n]);
					}
									
				
					// Each turn point is "longitude,latitude"
					StringBuilder turnPartBuffer = new StringBuilder();
					String turnPoint = null;
					for(int n=0;n<turnPoints.size();n++)
					{	
						turnPoint = turnPoints.get(n);
						String turnLongitude = "";
						// Each comma moves the buffered text into turnLongitude: "12.5,3.4" gives
						// longitude "12.5" and latitude "3.4". With no comma, the longitude stays
						// "" and the whole text becomes the latitude.
						for (int m = 0; m<turnPoint.length(); m++)
						{
							if (turnPoint.charAt(m) != ',')
							{
								char ch = turnPoint.charAt(m);
								turnPartBuffer.append(ch);
							}
							if (turnPoint.charAt(m) == ',')
							{
								turnLongitude = turnPartBuffer.toString();
								turnPartBuffer.delete(0,turnPartBuffer.length());
							}
						}
						String turnLatitude = turnPartBuffer.toString();
						turnPartBuffer.delete(0,turnPartBuffer.length());
						
						TurnRecord turn = new TurnRecord();
						turn.setLongitude(turnLongitude);
						turn.setLatitude(turnLatitude);
						Global.turning.add(turn);
					}
					
					int turning_pointer=Global.turning.size()-1;
					
					// Dropping the first entry shifts the lists, so the pointer moves back to stay
					// on the last turn. For example, 5 turns give pointer 4; after the removal 4
					// turns remain and pointer 3 is still the last.
					if(instructionText.contains("Depart on"))
					{
						Global.instruction.remove(0);
						Global.turning.remove(0);
						turning_pointer--;
					}
					
					// If the instructions list is shorter than turning_pointer + 1, this removal
					// throws and the method returns false.
					if(instructionText.contains("ReachingDestination"))
					{
						Global.instruction.remove(turning_pointer);
						Global.turning.remove(turning_pointer);
					}
					
					
					StringBuilder coordinateBuffer = new StringBuilder();
					for (int n=0; n<coordinateText.length(); n++)
					{
						if (coordinateText.charAt(n) != '~')
						{
							char ch = coordinateText.charAt(n);
							coordinateBuffer.append(ch);
							if(n==coordinateText.length()-1)
							{
								coordinates.add(coordinateBuffer.toString());
								coordinateBuffer.delete(0,coordinateBuffer.length());
							}
								
						}
						else
						{
							coordinates.add(coordinateBuffer.toString());
							coordinateBuffer.delete(0,coordinateBuffer.length());
						}
					}
					
					
					// Link each turn point to the index of its matching route coordinate
					StringBuilder coordinatePartBuffer = new StringBuilder();
					String coordinate = null;
					// number is the 1-based position of the next turn to match. Only
					// turning[number-1] is compared, so turns must appear among the coordinates in
					// route order.
					int number=1;
					for(int n=0;n<coordinates.size();n++)
					{
						coordinate = coordinates.get(n);
						String longitude = "";
						for (int m = 0; m<coordinate.length(); m++)
						{
							if (coordinate.charAt(m) != ',')
							{
								char ch = coordinate.charAt(m);
								coordinatePartBuffer.append(ch);
						}
							if (coordinate.charAt(m) == ',')
							{
								longitude = coordinatePartBuffer.toString();
								coordinatePartBuffer.delete(0,coordinatePartBuffer.length());
							}
						}
						String latitude=coordinatePartBuffer.toString();
						coordinatePartBuffer.delete(0,coordinatePartBuffer.length());
						
						// The match compares exact strings, so a turn and its coordinate must be
						// formatted identically. With turns at coordinates 3 and 7, coordinates 0
						// to 2 get number 1, coordinates 3 to 6 get 2, and coordinates from 7 on
						// get 3.
						if(number<= Global.turning.size() && Global.turning.get(number-1).getLatitude().equals(latitude) && Global.turning.get(number-1).getLongitude().equals(longitude) )
						{
							Global.turning.get(number-1).setIndex(n);
							number=number+1;
						}
					
						RouteRecord route = new RouteRecord();
						route.setIndex(n);
						route.setNumber(number);
						route.setLongitude(longitude);
						route.setLatitude(latitude);
						
						Global.routing.add(route);
												
						// The last coordinate is appended as a final turn, so the destination is
						// always the last entry in Global.turning.
						if(n==coordinates.size()-1)
						{
							TurnRecord turn = new TurnRecord();
							turn.setLatitude(latitude);
							turn.setLongitude(longitude);
							turn.setIndex(n);
							Global.turning.add(turn);
						}
					}
					
					RoutePositionHandler.setCurrentPosition(0);
					return true;
				}
			}
		}
		catch(Exception e)
		{
			VGoDummyDataCreator.writeLogData(e.getMessage());
		}
		
		return false;
	}
}
