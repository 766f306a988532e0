/*
 * Draws a tiled map with OpenGL ES and keeps its camera, tile textures, route, markers and
 * position tracer in step with touch, location and download events. Nearly all state is static and
 * is changed from other threads through the setters, the synchronized tile maps and the public
 * flags. onDrawFrame reads that state once per frame. Pan and pinch deltas build up in the
 * translate and zoom fields, and are folded into the camera on the first frame with no pan, zoom
 * or flick. After a fold, or when the view leaves the center tile, the visible tile keys are
 * rebuilt and texture slots are handed out. setReturnTileList then feeds the downloaded bitmaps
 * back into mPending for upload.
 */
package map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import v3.h2g.Global;
import v3.h2g.R;
import v3.h2g.ViewMap;

public class OpenGLRenderer implements GLSurfaceView.Renderer {

	/**
	 * Static, so the context given to the most recent constructor is the one every instance uses,
	 * including the static setTrackingMode for its Toast.
	 */
	private static Context context;

	private MapView mapView = new MapView();
	/**
	 * Holds one icon object per drawable; their textures are loaded on the first frame. _VGoIcon
	 * is also reloaded per marker whenever the map is tilted.
	 */
	private VGoIcon _VGoIcon= new VGoIcon();
	private VGoIcon _VGoIconLocateMarker= new VGoIcon();
	private VGoIcon _VGoIconAFlag= new VGoIcon();
	private VGoIcon _VGoIconBFlag= new VGoIcon();
	private VGoIcon _VGoIconBusStop= new VGoIcon();
	private VGoIcon _VGoIconMRTStop= new VGoIcon();
	private VGoIcon _VGoIconWalkPin= new VGoIcon();
	private VGoIcon _VGoIconBusPin= new VGoIcon();
	private VGoIcon _VGoIconMRTPin= new VGoIcon();
	private VGoIcon _VGoIconPOI= new VGoIcon();
	private VGoIcon _VGoIconStar= new VGoIcon();
	private int VGoIconRotator =0;
	
	/**
	 * Maps each tile key to the texture slot holding its image. A key has a slot from the moment
	 * it is requested, even before its bitmap arrives.
	 */
	protected static Map<String, Integer> mKeyValuePair = Collections.synchronizedMap(new HashMap<String, Integer>());
	protected static Map<String, Integer> mKeyValuePairBackground = Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * Holds bitmaps waiting to be uploaded as textures. It is filled by setReturnTileList from
	 * download callbacks and by cache hits during a tile rebuild, and drained by onDrawFrame a few
	 * per frame.
	 */
	protected static Map<String, Bitmap> mPending = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Keeps downloaded bitmaps across tile-set changes so that revisited tiles skip the download.
	 * It is capped at MAX_MAPCACHE_SIZE.
	 */
	protected static Map<String, Bitmap> mCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Holds keys that have a slot but have not yet been drawn. While it is not empty, the old
	 * tiles stay as background and a spinner is shown.
	 */
	protected static Set<String> mWaiting = Collections.synchronizedSet( new HashSet<String>());
	/**
	 * Holds keys whose textures are loaded; they are redrawn every frame at the current camera.
	 */
	protected static Set<String> mDone = Collections.synchronizedSet( new HashSet<String>());
	/**
	 * Holds keys from the previous visible set. They are drawn beneath the new tiles, with the
	 * previous transform, until every new tile has arrived.
	 */
	protected static Set<String> mDoneBackground = Collections.synchronizedSet( new HashSet<String>());

	/**
	 * Holds the markers drawn each frame while drawIcon is set. It is edited both here and by
	 * callers through the public flags.
	 */
	public static ArrayList<VGoIconMarker> mIconList= new ArrayList<VGoIconMarker>();
	public static ArrayList<VGoIconMarker> mIconListDrawRoute= new ArrayList<VGoIconMarker>();
	
	/**
	 * Holds the free texture slot indices 0 to numberOfTexture-1. A slot is taken when a key is
	 * assigned and returned when the key leaves both the visible and background sets.
	 */
	protected static Set<Integer> availableIndexList = Collections.synchronizedSet( new HashSet<Integer>());
	/**
	 * Holds the keys of the tiles currently visible. Clearing it makes every key of the next
	 * visible set count as newly arrived background-free.
	 */
	protected static Set<String> newList = Collections.synchronizedSet( new HashSet<String>());
	public static boolean clearIconList = false;
	public static boolean currentlocation = false;

	private MyLocator mLocator = new MyLocator();
	private DrawCircle mDrawCircle = new DrawCircle();
	private DrawSquare mDrawSquare = new DrawSquare();
	private DrawNumber mDrawNumber = new DrawNumber();
	private DrawLetter mDrawLetter = new DrawLetter();
	private DrawDirection mDrawDirection = new DrawDirection();
	private DrawRefresh mDrawRefresh = new DrawRefresh();

	private static VGoPolyline _VGoPolyline = new VGoPolyline();
	private static VGoPolygon _VGoPolygon = new VGoPolygon();

	/**
	 * Holds the route vertices in pixels at DEFAULT_ZOOMLEVEL, with latitude stored negated. They
	 * stay null until routeLongLatToMercatorPoint runs, and onDrawFrame reads their length
	 * whenever drawRoad is set.
	 */
	protected static float latitude[] = null;
	protected static float longitude[] = null;

	/**
	 * Holds the current position in pixels at zoomLevelZooming, with y growing southward and not
	 * negated.
	 */
	protected static float xLocationGPS = 0;
	protected static float yLocationGPS = 0;
	protected static float bearingLocationGPS = 0;
	/**
	 * Holds the displayed bearing. It is eased toward bearingLocationGPS each frame so that the
	 * map and marker turn gradually.
	 */
	protected static float smoothBearingRotation = 0;
	protected static float speedGPS = 0;
	protected static boolean isGPS_Enabled = false;
	protected static boolean isUsingDummy = false;
	protected static boolean routeReturnedByOBU = false;
	/**
	 * Set by any pan or zoom so that tracking mode does not skip the camera fold; a new fix clears
	 * it.
	 */
	protected static boolean gpsOutdated = true;
	protected static float destinationPosLon = 0;
	protected static float destinationPosLat = 0;
	protected static double departPosLon = 0;
	protected static double departPosLat = 0;
	protected static boolean drawRoad = false;
	protected static boolean drawPolygon = false;
	public static boolean drawIcon = false;
	/**
	 * The temp flags keep the user's overlay choices. The matching draw flags are overwritten from
	 * them each frame unless the map is zooming or below level 11.
	 */
	public static boolean tempDrawIcon = false;
	protected static boolean tempDrawRoad = false;
	protected static boolean drawText = false;
	protected static boolean tempDrawText = false;
	protected static boolean drawTracer = true;
	protected static boolean tempDrawTracer = true;
	protected static boolean drawDirection = false;
	protected static boolean drawSpeed = false;

	/**
	 * zoomLevel is the requested tile level. zoomLevelZooming is the level that camera and GPS
	 * coordinates are currently expressed in, and it catches up at the next fold.
	 */
	public static int zoomLevel = V3GoConstants.DEFAULT_ZOOMLEVEL;
	private static int zoomLevelZooming = V3GoConstants.DEFAULT_ZOOMLEVEL;
	/**
	 * These dirty flags are set by event handlers and cleared by onDrawFrame once the work they
	 * request is done.
	 */
	private static boolean needToChangeTexture = true;
	private static boolean needToDrawBackground = false;
	public static boolean needToUpdateIconTexture = false;  
	private static boolean needToGenerateRoadCoordinate = true;
	private static boolean needToGeneratePolygonCoordinate = true;
	private static boolean updated = true;
	public static boolean drawStops = false;

 	/**
 	 * Holds the flick velocity left after a pan ends. It is added to the translation and divided
 	 * by FLICK_MODIFIER each frame until both components are within 1.
 	 */
 	protected static float flickTranslateX = 0;
 	protected static float flickTranslateY = 0;
 	/**
 	 * Holds the offset gained since the last fold. It is folded into the camera and reset to 0 on
 	 * the next still frame.
 	 */
 	private static float xTranslate = 0;
	private static float yTranslate = 0;
	/**
	 * Holds the eye distance along z. It is also passed as the window depth to gluUnProject, and
	 * the unprojected point is scaled by it.
	 */
	private static float zTranslate = V3GoConstants.DEFAULT_Z_TRANSLATE;
	/**
	 * Holds the map position in scaled pixels, with x negated: cameraX is -x*xScale and cameraY is
	 * y*xScale, as set in zoomToLonLat.
	 */
	private static float cameraX = V3GoConstants.DEFAULT_xCameraCoord;
	private static float cameraY = V3GoConstants.DEFAULT_yCameraCoord;
	/**
	 * Holds the tile under the view center at the last check. -1 guarantees a mismatch, so the
	 * first still frame rebuilds the tile set.
	 */
	private static int centerX = -1;
	private static int centerY = -1;

	private static boolean isPanning = false;
	private static boolean isZooming = false;
	private static boolean isFlicking = false;
	private static boolean isInTrackingMode = false;
	private static boolean isInNavigationMode = false;
	public static boolean isRouting = false;
	private static boolean enteringTrackingMode = false;

	/**
	 * Holds the pinch scale that was baked into the camera at the last fold. It is divided back
	 * out before the camera is rescaled.
	 */
	private static float tempScaleX = 1;
	private static float tempScaleY = 1;
	private static float angle = 0;
	private static float xRotate = 1;
	/**
	 * xScale is the scale applied to tiles since the last fold. xZooming is the live pinch factor
	 * relative to zoomLevel, kept between 0.5 and 2 by setGL_Scale.
	 */
	public static float xScale = 1;
	private static float yScale = 1;
	private static float zScale = 1;
	private static float xZooming = 1;
	private static float yZooming = 1;
	/**
	 * Holds the camera with the pinch scale divided out. Tiles are placed with it, and taps and
	 * default pins are converted with it.
	 */
	public static float tempCameraX = V3GoConstants.DEFAULT_xCameraCoord;
	public static float tempCameraY = V3GoConstants.DEFAULT_yCameraCoord;
	private static float[] snapToRoadCoord = new float[2];
	/**
	 * Holds the time in ms of the last road snap. 0 means no snap yet, which disables the re-route
	 * check in onLocationChanged.
	 */
	public static Long lastSnapped = 0l;
	public static boolean forMarkerA = false;
	public static boolean forMarkerB = false;

	/**
	 * These are read back at the start of each frame and reused by onTap to unproject tap
	 * positions.
	 */
	public static int[] viewport = new int[16];
	public static float[] modelViewMatrix = new float[16];
	public static float[] projectionMatrix = new float[16];
	public static float[] pointInPlane = new float[16];
	/**
	 * Holds map-plane x,y of the top-left corner (elements 0 and 1) and the bottom-right corner
	 * (elements 2 and 3) of the screen.
	 */
	public static float[] screenBounds = new float[4];

	
	protected static int directionIndex = -1;
	protected static int directionIndexDummy = 0;
	/**
	 * Holds the distance to the next instruction multiplied by 1000 and rounded.
	 */
	protected static int nextInstructionDistanceLeft = 0;
	private static float[] prevSnapToRoadCoord = new float [2];
	private static boolean snapped = false;
	private static float tempXLocationGPS = 0;
	private static float tempYLocationGPS = 0;
	private static double rawLongitude = 0;
	private static double rawLatitude = 0;
	private static float bearing = 0;
	
	public static boolean reverseIcons = false;
	public static boolean needToUpdateIconList = false;
	public static boolean placeDefaultPin = false;

	/**
	 * Writes the shared static context and starts the frame-time baseline used by the FPS limit.
	 */
	public OpenGLRenderer(Context context) {
		this.context = context;
		startTime = System.currentTimeMillis();
	}

	private Long startTime;
	private Long endTime;
	private Long dt;

	@Override
	public void onDrawFrame(GL10 gl) {

		// Resets the modelview before it is read back, so the unprojection below uses only the
		// projection set in onSurfaceChanged.
		gl.glLoadIdentity();

		// Get viewport and matrices, which will be used to extract screen coordinates.
		// glGetFloatv is only available through the GL11 interface.
		GL11 gl11 = (GL11) gl;
		gl11.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
		gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix, 0);
		gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projectionMatrix, 0);
		// Unprojects the window's top-left corner (GL window y runs upward, so viewport[3] is the
		// top edge). It then scales the result by -zTranslate to get its position on the map
		// plane.
		GLU.gluUnProject(0, viewport[3], zTranslate, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);	
		screenBounds[0] = -pointInPlane[0]*zTranslate;
		screenBounds[1] = -pointInPlane[1]*zTranslate;
		
		// Does the same for the bottom-right corner, window (width, 0).
		GLU.gluUnProject(viewport[2], 0, zTranslate, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);	
		screenBounds[2] = -pointInPlane[0]*zTranslate;
		screenBounds[3] = -pointInPlane[1]*zTranslate;
		

		// Forces FPS limit when rendering
		endTime = System.currentTimeMillis();
		// Sleeps away the rest of the frame budget. If FPS_LIMIT were 30 ms and 12 ms had passed
		// since the last frame, the thread would sleep 18 ms. startTime is reset after the sleep,
		// so the next dt measures from here.
		dt = endTime - startTime;
		if (dt < V3GoConstants.FPS_LIMIT) {
			try {
				Thread.sleep(V3GoConstants.FPS_LIMIT - dt);
			} catch (InterruptedException e) { 
			}
		}
		startTime = System.currentTimeMillis();

		// load the icon textures once
 		if(GLTextureLoaded == false){
 			_VGoIcon.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.b_flag, index);
 			_VGoIconLocateMarker.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.locate_marker, index);
 			_VGoIconAFlag.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.a_flag, index);
 			_VGoIconBFlag.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.b_flag, index);
 			_VGoIconBusStop.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.bus_stop, index);
 			_VGoIconMRTStop.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.mrt_stop, index);
 			_VGoIconWalkPin.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.walk_pin, index);
 			_VGoIconBusPin.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.bus_pin, index);
 			_VGoIconMRTPin.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.mrt_pin, index);
 			_VGoIconPOI.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.circle_poi_2x, index);
 			_VGoIconStar.loadGLTexture(gl, OpenGLRenderer.context, R.drawable.circle_star_2x, index);
 			GLTextureLoaded = true;
 		}

		// Simulated positions are applied on one frame in 31. The count is reset to 0 and
		// incremented to 1, so it next passes 30 after 30 more frames.
		if (isUsingDummy) {
			isGPS_Enabled = true;
			if (count > 30) {
				// Calculates coordinate from latitude, longitude
				float dummyCoord[] = VGoDummyDataCreator.getDummyLocation();
				
				if(dummyCoord != null){
					double sinLat = dummyCoord[1];
					sinLat = sinLat * Math.PI / 180;
					sinLat = Math.sin ( sinLat );
					// Applies the Web Mercator projection at zoomLevelZooming. Longitude 0 gives
					// half of MAPTILE_SIZE*2^z, and latitude 0 gives sin 0, log 1 = 0, so also
					// half.
					tempXLocationGPS = (float) (((dummyCoord[0] + 180) / 360) * V3GoConstants.MAPTILE_SIZE * Math.pow(2, zoomLevelZooming));
					tempYLocationGPS = (float) ((0.5 - Math.log ( (1 + sinLat) / (1 - sinLat) ) / (4 * Math.PI)) * V3GoConstants.MAPTILE_SIZE
							* Math.pow(2, zoomLevelZooming));
					// snaps location to next road
					if(drawRoad){
						// The route arrays store latitude negated, so y is negated on the way in
						// and again on the way out.
						snapToRoadCoord = RoutePositionHandler.getSnapToRoadCoordinate(tempXLocationGPS, -tempYLocationGPS, tempCameraX, tempCameraY, zoomLevelZooming);
								
						if(snapToRoadCoord != null){
							tempXLocationGPS = snapToRoadCoord[0];
							tempYLocationGPS = -snapToRoadCoord[1];
							// The snap point is also kept at zoom-0 scale by dividing by
							// 2^zoomLevelZooming.
							prevSnapToRoadCoord[0] = (float) (snapToRoadCoord[0] / Math.pow(2, zoomLevelZooming));
							prevSnapToRoadCoord[1] = (float) (snapToRoadCoord[1] / Math.pow(2, zoomLevelZooming));			
							snapped = true;
							directionIndex = RoutePositionHandler.getNextDirection();
							VGoDummyDataCreator.writeLogData("direction index : " + directionIndex);
							lastSnapped = System.currentTimeMillis();
						}
						else
						{
							snapped = false;
							if(System.currentTimeMillis() - lastSnapped > V3GoConstants.REROUTING_TIME)
							{
								//TODO: logic to re-route
							}
						}
						nextInstructionDistanceLeft = (int) Math.round(RoutePositionHandler.getDistanceToNextInstruction(dummyCoord[0], dummyCoord[1]) * 1000);
						VGoDummyDataCreator.writeLogData("distance left : " + nextInstructionDistanceLeft);
					}
					isGPS_Enabled = true;
					gpsOutdated = false;
					// With a route shown, moves shorter than GPS_IGNORE_DISTANCE are ignored to
					// damp jitter. Without a route, every update is accepted.
					if(!drawRoad || RoutePositionHandler.getMagnitude(xLocationGPS - tempXLocationGPS, yLocationGPS - tempYLocationGPS, 0) > V3GoConstants.GPS_IGNORE_DISTANCE)
					{
						prevDummyLocationGPSX = xLocationGPS;
						prevDummyLocationGPSY = yLocationGPS;
						xLocationGPS = tempXLocationGPS;
						yLocationGPS = tempYLocationGPS;
	
						// Tracking centers the camera on the position in the same negated, scaled
						// form as cameraX elsewhere, and locks panning.
						if (enteringTrackingMode) {
							// TODO: Adjust this or get values from GPS?
							cameraX = (0 - xLocationGPS) * xScale;
							cameraY = yLocationGPS * yScale;
							updated = false;
							needToGenerateRoadCoordinate = true;
							MultiTouchHandler.disablePanning();
							isInTrackingMode = true;
						} else {
							// Re-Enable panning if all the tracking modes are disabled
							MultiTouchHandler.enablePanning();
							isInTrackingMode = false;
						}
						// When snapped, the heading follows the current road segment. Otherwise it
						// is the bearing from the previous simulated point to this one, converted
						// back to degrees.
						if(snapped){
							bearingLocationGPS = -(float) CalculateBearing.getBearingMercator(RoutePositionHandler.getRoadStartCoord()[0], RoutePositionHandler.getRoadStartCoord()[1], 
									RoutePositionHandler.getRoadEndCoord()[0], RoutePositionHandler.getRoadEndCoord()[1]);
						}
						else{
							Location loc1 = new Location("");
							Location loc2 = new Location("");
							loc1.setLongitude(mercatorToLon(prevDummyLocationGPSX));
							loc1.setLatitude(mercatorToLat(prevDummyLocationGPSY));
							loc2.setLongitude(mercatorToLon(xLocationGPS));
							loc2.setLatitude(mercatorToLat(yLocationGPS));
							bearingLocationGPS = -(float) CalculateBearing.getBearing(loc1.getLongitude(), loc1.getLatitude(), loc2.getLongitude(), loc2.getLatitude());						
						}
					}
				}
				else
				{
					snapped = false;		
				}
				
				
				count = 0;
			}
			count++;
		}

		// Sets the eye distance and pushes the outer matrix; the last pop of this method restores
		// it.
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT | GL10.GL_STENCIL_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, zTranslate);
		gl.glPushMatrix();
		if (angle != 0){
			gl.glRotatef(angle, xRotate, yRotate, zRotate);
		}
		// Any pan or zoom marks every derived value stale, so the next still frame refolds the
		// camera and rebuilds road and polygon vertices.
		if (isPanning || isZooming) {
			updated = false;
			needToDrawBackground = false;
			needToGenerateRoadCoordinate = true;
			needToGeneratePolygonCoordinate = true;
			gpsOutdated = true;
		}
 		// Disable certain features while zooming or below zoomlevel 11
		if (isZooming || zoomLevel < 11) {
			drawIcon = false;
			isGPS_Enabled = false;
			drawTracer = false;
			drawRoad = false;
			drawText = false;
		} else {
			drawIcon = tempDrawIcon;
			drawRoad = tempDrawRoad;
			drawText = tempDrawText;
			drawTracer = tempDrawTracer;
		}

		if(!isPanning)
		{
			// when panning the function will only set the flickTranslateX and flickTranslateY
			if(flickTranslateX > 1 || flickTranslateY > 1 || (flickTranslateX < -1) || (flickTranslateY < -1))
			{
				xTranslate += flickTranslateX;
				yTranslate += flickTranslateY;
				flickTranslateX = (float) (flickTranslateX / V3GoConstants.FLICK_MODIFIER);
				flickTranslateY = (float) (flickTranslateY / V3GoConstants.FLICK_MODIFIER);
				isFlicking = true;
			}
			else
			{
				flickTranslateX = 0;
				flickTranslateY = 0;
				isFlicking = false;
			}
		}
		
		// Only a frame with no pan, zoom or flick folds the accumulated offsets and checks whether
		// the tile set must change.
		if (!isPanning && !isZooming && !isFlicking){
			needToDrawBackground = true;
			
			if (!updated) {
				// Captures the transform the current tiles were drawn with, so they can be redrawn
				// as background after the camera moves.
				xPreviousTranslation = xTranslate;
				yPreviousTranslation = yTranslate;
				previousCameraX = tempCameraX;
				previousCameraY = tempCameraY;
				// In tracking mode with a fresh fix, the camera already follows the position and
				// is not refolded.
				if (!isInTrackingMode || gpsOutdated) {
					// Removes the old pinch scale, applies 2^(level change) and the new pinch
					// scale. One level deeper, with tempScaleX and xZooming both 1, cameraX
					// doubles. The pending translate is rescaled the same way before being added.
					if (zoomLevel > zoomLevelZooming) {
						cameraX = ((cameraX / tempScaleX) * (float) Math.pow(2, zoomLevel - zoomLevelZooming) * xZooming);
						cameraY = ((cameraY / tempScaleY) * (float) Math.pow(2, zoomLevel - zoomLevelZooming) * yZooming);
						xTranslate = xTranslate / xScale * (float) Math.pow(2, zoomLevel - zoomLevelZooming) * xZooming;
						yTranslate = yTranslate / yScale * (float) Math.pow(2, zoomLevel - zoomLevelZooming) * yZooming;
					} else if (zoomLevel < zoomLevelZooming) {
						cameraX = ((cameraX / tempScaleX) / (float) Math.pow(2, zoomLevelZooming - zoomLevel) * xZooming);
						cameraY = ((cameraY / tempScaleY) / (float) Math.pow(2, zoomLevelZooming - zoomLevel) * yZooming);
						xTranslate = (xTranslate / xScale / (float) Math.pow(2, zoomLevelZooming - zoomLevel) * xZooming);
						yTranslate = (yTranslate / yScale / (float) Math.pow(2, zoomLevelZooming - zoomLevel) * yZooming);
					} else {
						cameraX = (cameraX / tempScaleX) * xZooming;
						cameraY = (cameraY / tempScaleY) * yZooming;
						xTranslate = xTranslate / xScale * xZooming;
						yTranslate = yTranslate / yScale * yZooming;
					}
					cameraX += xTranslate;
					cameraY += yTranslate;
				}
				// Records the new baseline. Camera values with the pinch divided out become
				// tempCamera, and the translation is reset to zero.
				tempScaleX = xZooming;
				tempScaleY = yZooming;
				tempCameraX = cameraX / xZooming;
				tempCameraY = cameraY / yZooming;
				xTranslate = 0;
				yTranslate = 0;
	
				// From here on, coordinates are expressed at zoomLevel. The previous scales are
				// saved for background drawing before xScale takes the new pinch value.
				zoomLevelZooming = zoomLevel;
				xPreviousScale = xScale;
				yPreviousScale = yScale;
				zPreviousScale = zScale;
				xScale = xZooming;
				yScale = yZooming;
				zScale = zZooming;
				// Re-calculates the road coordinate
				if (drawRoad && !isPanning && !isZooming && !isFlicking && needToGenerateRoadCoordinate) {
					if (longitude.length > 0 && latitude.length > 0) {
						_VGoPolyline.generateRoadVerticesIndices(longitude, latitude, V3GoConstants.ROAD_WIDTH, zoomLevel - V3GoConstants.DEFAULT_ZOOMLEVEL,
								tempCameraX, tempCameraY);
						needToGenerateRoadCoordinate = false;
					}
				}
	
				// Re-calculates polygon coordinate
				if (drawPolygon && !isPanning && !isZooming && !isFlicking && needToGeneratePolygonCoordinate) {
					_VGoPolygon.generatePolygonVerticesIndices(polygonX, polygonY, zoomLevel - V3GoConstants.DEFAULT_ZOOMLEVEL, cameraX, cameraY, xScale);
					needToGeneratePolygonCoordinate = false;
				}
	
				updated = true;
			}
			
			// The center tile comes from the unscaled camera with x negated back to positive. A
			// new center tile or level triggers a tile rebuild and aborts in-flight downloads.
			int[] centerTile = MapTileRenderHelper.getCenter(-tempCameraX, tempCameraY);
			if (centerX != centerTile[0] || centerY != centerTile[1] || zoomLevelTracer != zoomLevel) {
				needToChangeTexture = true;
				V3GoTileDownloader.abortTask();
				centerX = centerTile[0];
				centerY = centerTile[1];
				zoomLevelTracer = zoomLevel;
			}else{
				needToDrawBackground = true;
			}

		} 

		if (needToChangeTexture) {
			needToDrawBackground = true;
			// Rebuilds the tile set. Previous keys that had finished (not waiting) become
			// background, and newList is refilled from the (x, y) pairs returned for the current
			// level. If the call returns null, the previous sets are left as they are.
			int[] visibleTiles = MapTileRenderHelper.getSmallVisibleMapTile(centerX, centerY, xScale, zoomLevelTracer);
			if (visibleTiles != null) {
				mDone.clear();
				mDoneBackground.clear();
				mKeySet = new String[newList.size()];
				newList.toArray(mKeySet);
				for (int i = 0; i < mKeySet.length; i++) {
					if (!mWaiting.contains(mKeySet[i])) {
						mDoneBackground.add(mKeySet[i]);
					}
				}
				newList.clear();
				for (int j = 0; j < visibleTiles.length; j += 2) {
					String name = V3GoConstants.url + zoomLevel + "/" + visibleTiles[j] + "/" + visibleTiles[j + 1] + ".png";
					newList.add(name);
				}
			}
			
			// Sorts every slotted key. A visible, loaded key is drawn directly. A visible key
			// still waiting is requested again. A key that is neither visible nor background gives
			// its slot back.
			mKeySet = new String[mKeyValuePair.size()];
			mKeyValuePair.keySet().toArray(mKeySet);
			for (int i = 0; i < mKeySet.length; i++) {
				if (newList.contains(mKeySet[i])) {
					if (!mWaiting.contains(mKeySet[i])) {
						mDone.add(mKeySet[i]);
					} else {
						VGoMapTileProvider.getMapTile(mKeySet[i]);
					}
				} else {
					if (!mDoneBackground.contains(mKeySet[i])) {
						availableIndexList.add(mKeyValuePair.get(mKeySet[i]));
						mKeyValuePair.remove(mKeySet[i]);
					}
				}
			}
			// The waiting set is cleared here and then refilled only with keys that receive a slot
			// in the loop below.
			mWaiting.clear();
			
			mKeySet = new String[newList.size()];
			newList.toArray(mKeySet);
			// Gives each visible key without a slot the lowest free slot below numberOfTexture. A
			// cached bitmap is queued straight for upload; otherwise a download is requested. If
			// no slot is free, the key stays unslotted and is not drawn until a later rebuild.
			for (int j = 0; j < mKeySet.length; j++) {
				if (!mKeyValuePair.containsKey(mKeySet[j])) {
					for (int i = 0; i < numberOfTexture; i++) {
						if (availableIndexList.contains(i)) {
							mKeyValuePair.put(mKeySet[j], i);
							if (mCache.containsKey(mKeySet[j])) {
								mPending.put(mKeySet[j], mCache.get(mKeySet[j]));
							} else {
								VGoMapTileProvider.getMapTile(mKeySet[j]);
							}
							mWaiting.add(mKeySet[j]);
							availableIndexList.remove(i);
							break;
						}
					}
				}
			}
			// We don't need to change texture as it's already binded
			needToChangeTexture = false;
		}
		// Draws the old tiles with the transform captured at the last fold, rotated when tracking,
		// and pushed back by -0.3 in z so that new tiles cover them.
		if (needToDrawBackground) {
			gl.glPushMatrix();
				gl.glTranslatef(xPreviousTranslation, yPreviousTranslation, 0);
				if (isInTrackingMode) {
					gl.glRotatef(0 - bearingLocationGPS, 0, 0, 1);
				}
				gl.glScalef(xPreviousScale, yPreviousScale, zPreviousScale);
			
			// Draw the previous tiles as background
			{
				if (!mDoneBackground.isEmpty()) {
					int size = mDoneBackground.size();
					int limit = size;
					String[] keys = new String[size];
					mDoneBackground.toArray(keys);
					for (int i = 0; i < limit; i++) {
						if (mKeyValuePair.containsKey(keys[i])) {
							// Field 5 of the "/"-split key is the tile x and field 6 is the tile y
							// with ".png" removed. This depends on the key being built as
							// V3GoConstants.url + zoom/x/y.png, as above.
							splitter = keys[i].split("/");
							splitter[6] = splitter[6].replace(".png", "");
							mapView.draw(gl, Integer.parseInt(splitter[5]), Integer.parseInt(splitter[6]), mKeyValuePair.get(keys[i]), previousCameraX, previousCameraY,
									V3GoConstants.MAPTILE_SIZE, -0.3f);
						}
						mWaiting.remove(keys[i]);
					}
				}
			}
			
			gl.glPopMatrix();
		}

		// Pushes matrix A, which holds the pending pan offset and, while tracking, the eased
		// bearing rotation. The map, road and polygon are drawn inside it.
		gl.glTranslatef(xTranslate, yTranslate, 0);
		gl.glPushMatrix(); // Push Matrix A
		if (isGPS_Enabled && isInTrackingMode) {
			// Easing example: with the eased bearing at 0 and the target at 50, the difference is
			// -50 and the eased bearing becomes 5. Differences within 5 degrees, or of 180 or
			// more, jump straight to the target.
			if (smoothBearingRotation - bearingLocationGPS < -5 && smoothBearingRotation - bearingLocationGPS > -180) {
				smoothBearingRotation = smoothBearingRotation - ((smoothBearingRotation - bearingLocationGPS) / 10);
			} else if (smoothBearingRotation - bearingLocationGPS > 5 && smoothBearingRotation - bearingLocationGPS < 180) {
				smoothBearingRotation = smoothBearingRotation - ((smoothBearingRotation - bearingLocationGPS) / 10);
			} else {
				smoothBearingRotation = bearingLocationGPS;
			}
			
 			gl.glRotatef(0 - smoothBearingRotation, 0, 0, 1f);
		}

		//draw map tiles
		gl.glPushMatrix(); // Push Matrix B 
		{
			gl.glScalef(xScale, yScale, zScale);

			// Uploads at most MAP_LOADTEXTURE_LIMIT bitmaps per frame to bound the stall. Every
			// key visited is removed from mPending, even one that has lost its slot, which is
			// simply dropped.
			if (!mPending.isEmpty()) {
				int size = mPending.size();
		
	 				// Limits the number of tiles loaded as textures per frame
					int limit = size > V3GoConstants.MAP_LOADTEXTURE_LIMIT ? V3GoConstants.MAP_LOADTEXTURE_LIMIT : size;
					String[] keys = new String[size];
					mPending.keySet().toArray(keys);
					for (int i = 0; i < limit; i++) {
						if (mKeyValuePair.containsKey(keys[i])) {
							splitter = keys[i].split("/");
							splitter[6] = splitter[6].replace(".png", "");
							// A null bitmap skips the upload, and the tile is drawn with whatever
							// texture its slot already holds.
							if (mPending.get(keys[i]) != null) {
				   				mapView.loadTexture(gl, context, keys[i], mKeyValuePair.get(keys[i]), mPending.get(keys[i]));
							}
							mapView.draw(gl, Integer.parseInt(splitter[5]), Integer.parseInt(splitter[6]), mKeyValuePair.get(keys[i]), tempCameraX,
									tempCameraY, V3GoConstants.MAPTILE_SIZE, 0);
							mDone.add(keys[i]);
			 			}
			 			mWaiting.remove(keys[i]);
			 			mPending.remove(keys[i]);
					}
			}
	        
			// Redraws every loaded tile at the current camera each frame, because the color buffer
			// is cleared every frame.
			if (!mDone.isEmpty()) {
				int size = mDone.size();
				String[] keys = new String[size];
				mDone.toArray(keys);
				for (int i = 0; i < size; i++) {
					if (mKeyValuePair.containsKey(keys[i])) {
						splitter = keys[i].split("/");
						splitter[6] = splitter[6].replace(".png", "");
						mapView.draw(gl, Integer.parseInt(splitter[5]), Integer.parseInt(splitter[6]), mKeyValuePair.get(keys[i]), tempCameraX,
								tempCameraY, V3GoConstants.MAPTILE_SIZE, 0);
					}
					mWaiting.remove(keys[i]);
				}
			}
	        
			// Once nothing is waiting, the background is no longer drawn. Otherwise, on a still
			// frame, a refresh spinner is drawn at the view center. It undoes any tilt and turns
			// 10 degrees per frame, wrapping after 36 frames.
			if (mWaiting.isEmpty()) {
				needToDrawBackground = false;
				refreshAngle = 0.0f;
			}else if (!isPanning && !isZooming && !isFlicking) { 
				gl.glPopMatrix(); // Pop Matrix B
				gl.glPushMatrix(); // Push Matrix B 
				
				if (angle != 0)
					gl.glRotatef(0 - (angle ), xRotate, yRotate, zRotate);				
				gl.glRotatef(refreshAngle, 0.0f, 0.0f, -1f);	
				mDrawRefresh.draw(gl, 0, 0, 40);
				refreshAngle += 10.0f;
				if (refreshAngle == 360.0f) {
					refreshAngle = 0.0f;
				}
                gl.glPopMatrix(); // Pop Matrix B
                gl.glPushMatrix(); // Push Matrix B 
			}
		}
		gl.glPopMatrix();  // Pop Matrix B 

		// The road and polygon vertices are built in unscaled units, so they get the same scale as
		// the tiles.
		gl.glScalef(xScale, yScale, zScale);
		if (drawRoad && longitude.length > 0 && latitude.length > 0) {
			_VGoPolyline.draw(gl);
		}
		if (drawPolygon) {
			_VGoPolygon.draw(gl);
		}

		// Pops matrix A, so icons are placed without the bearing rotation and use their own scale
		// and camera arguments.
		gl.glPopMatrix(); // Pop Matrix A
		if (drawIcon) {
			// Replaces the current-location marker with a fresh one. The flag is cleared only once
			// both coordinates are nonzero, so the marker is re-added every frame until a fix
			// exists.
			if (currentlocation){
				try{
					// remove the existing location marker, then add it again
					for (Iterator<VGoIconMarker> it = mIconList.iterator(); it.hasNext();) {
						if (it.next().getIconID() == R.drawable.locate_marker) {
							it.remove();
							Log.d("iconsdrawn",	"locate_marker");
						}
					}

					for (int i = 0; i < mIconList.size(); i++) {
						Log.d("iconlistsize",i+"");
					}
					
					// add a marker at the current location
					VGoIconMarker marker = new VGoIconMarker(Global.current_lon, Global.current_lat, R.drawable.locate_marker);
					mIconList.add(marker);
					
					if (Global.current_lat!=0 && Global.current_lon!=0)
					currentlocation = false;
				}
				catch(ConcurrentModificationException e){
					Log.d("myGpsLoc","occurred");
				}
			}
			if(clearIconList){
				mIconList.clear();
				clearIconList=false;
			}
			// Places the pin at the view center by converting the unscaled camera back to lon/lat.
			// Because needToUpdateIconList is set, the list is rebuilt from the tapped A/B
			// positions later in this same frame.
			if (placeDefaultPin){
				if(forMarkerA){
					Global.tap_lat_A = mercatorToLat(tempCameraY);// using yCamera
					Global.tap_lon_A = mercatorToLon(-tempCameraX);// using xCamera
					VGoIconMarker marker = new VGoIconMarker(mercatorToLon(-tempCameraX),mercatorToLat(tempCameraY), R.drawable.a_flag);
					mIconList.clear();
					mIconList.add(marker);
				}
				if(forMarkerB){
					Global.tap_lat_B = mercatorToLat(tempCameraY);// using yCamera
					Global.tap_lon_B = mercatorToLon(-tempCameraX);// using xCamera
					VGoIconMarker marker = new VGoIconMarker(mercatorToLon(-tempCameraX), mercatorToLat(tempCameraY), R.drawable.b_flag);
					mIconList.add(marker);
				}
				needToUpdateIconList = true;
				placeDefaultPin=false;
			}
			// add markers for all bus and MRT stops
			if (drawStops){
				// Inserts stops at positions 0 to n-1, ahead of existing markers. Types other than
				// BUS or MRT keep stopID 0, which no branch of the untilted drawing matches.
				for (int i = 0; i< Global.transport.size(); i++){
					int stopID = 0;
					if(Global.transport.get(i).getType().equalsIgnoreCase("BUS"))
						stopID = R.drawable.bus_stop;
					if(Global.transport.get(i).getType().equalsIgnoreCase("MRT"))	
						stopID = R.drawable.mrt_stop;
					VGoIconMarker marker = new VGoIconMarker(Double.parseDouble(Global.transport.get(i).getlongitude()),Double.parseDouble(Global.transport.get(i).getlatitude()), stopID);
					mIconList.add(i, marker);
				}
				drawStops = false;
			}
			
			// place pin when finish tap the location at the map
			if (needToUpdateIconList){
				mIconList.clear();
				if (Global.tap_lat_A!=0){
					VGoIconMarker marker = new VGoIconMarker(Global.tap_lon_A,Global.tap_lat_A, R.drawable.a_flag);
					mIconList.add(marker);
				}
				if (Global.tap_lat_B!=0){
					VGoIconMarker marker = new VGoIconMarker(Global.tap_lon_B,Global.tap_lat_B, R.drawable.b_flag);
					mIconList.add(marker);
				}
				needToUpdateIconList = false;
			}
			
			// swap pin A and pin B
			if(reverseIcons){
				float swapLatA = Global.tap_lat_A;
				float swapLonA = Global.tap_lon_A;
				Global.tap_lat_A = Global.tap_lat_B;
				Global.tap_lon_A = Global.tap_lon_B;
				Global.tap_lat_B = swapLatA;
				Global.tap_lon_B = swapLonA;
				mIconList.clear();
				VGoIconMarker marker = new VGoIconMarker(Global.tap_lon_A,Global.tap_lat_A, R.drawable.a_flag);
				mIconList.add(marker);
				marker = new VGoIconMarker(Global.tap_lon_B,Global.tap_lat_B, R.drawable.b_flag);
				mIconList.add(marker);
				reverseIcons = false;
			}
			
			// With a tilt, a single shared icon object reloads the texture for each marker on
			// every frame. The third argument sets the drawn size per marker type.
			if(angle!= 0){
				if (!mIconList.isEmpty()) {
					for (VGoIconMarker marker : mIconList) {
			 			
						_VGoIcon.loadGLTexture(gl, context, marker.getIconID(), index);
						marker.setIndex(index);
						
						if (marker.getIconID() == R.drawable.locate_marker) {
							_VGoIcon.draw(gl, marker.getX(), marker.getY(), 30,
									0, zoomLevelZooming, xZooming,
									cameraX, cameraY, marker.getIndex()); }
						else if (marker.getIconID() == R.drawable.bus_stop) {
							_VGoIcon.draw(gl, marker.getX(), marker.getY(), 20, 0, zoomLevelZooming, xZooming, cameraX,
									cameraY, marker.getIndex());
						} 
						else if (marker.getIconID() == R.drawable.mrt_stop) {
							_VGoIcon.draw(gl, marker.getX(), marker.getY(), 30, 0, zoomLevelZooming, xZooming, cameraX,
									cameraY, marker.getIndex());
						} 
						else if (marker.getIconID() == R.drawable.a_flag) {
							_VGoIcon.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
									cameraY, marker.getIndex());
							
						} 
						else if (marker.getIconID() == R.drawable.b_flag) {
							_VGoIcon.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
									cameraY, marker.getIndex());
							
						} 
						else{
							_VGoIcon.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
							cameraY, marker.getIndex());
						}								
				}
			}
			}else{
				// Without a tilt, each type uses its preloaded icon. The POI and star branches
				// record their marker's lon/lat so onTap can hit-test them. Ids not listed here
				// are not drawn.
				if (!mIconList.isEmpty()) {
							for (VGoIconMarker marker : mIconList) {
			 					
								marker.setIndex(index);
		
								if (marker.getIconID() == R.drawable.locate_marker ) {
							
									_VGoIconLocateMarker.draw(gl, marker.getX(), marker.getY(), 30, 0, zoomLevelZooming, xZooming, cameraX,
										cameraY, marker.getIndex());
								} 
								else if (marker.getIconID() == R.drawable.bus_stop) {
									_VGoIconBusStop.draw(gl, marker.getX(), marker.getY(), 20, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());
								} 
								else if (marker.getIconID() == R.drawable.mrt_stop) {
									_VGoIconMRTStop.draw(gl, marker.getX(), marker.getY(), 30, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());
								} 
								else if (marker.getIconID() == R.drawable.a_flag) {
									_VGoIconAFlag.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());
							
								} 
								else if (marker.getIconID() == R.drawable.b_flag) {
									_VGoIconBFlag.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());
							
								} 
								else if (marker.getIconID() == R.drawable.walk_pin) {
									_VGoIconWalkPin.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());				
								} 
								else if (marker.getIconID() == R.drawable.bus_pin) {
									_VGoIconBusPin.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());				
								} 
								else if (marker.getIconID() == R.drawable.mrt_pin) {
									_VGoIconMRTPin.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());				
								} 
								else if (marker.getIconID() == R.drawable.circle_poi_2x) {
									_VGoIconPOI.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());
									POILon = marker.getLon();
									POILat = marker.getLat();
								} 
								else if (marker.getIconID() == R.drawable.circle_star_2x) {
									_VGoIconStar.draw(gl, marker.getX(), marker.getY(), 50, 0, zoomLevelZooming, xZooming, cameraX,
											cameraY, marker.getIndex());	
									SearchLon = marker.getLon();
									SearchLat = marker.getLat();
								} 
							}
						}
			}	
		} 
		// circleCount is 1 on every frame after the first, so tempCircleCount grows by one per
		// frame. It returns to 0 after passing TRACER_CIRCLE_RADIUS, which makes the tracer ring
		// pulse.
		if(circleCount>0){
			tempCircleCount++;
			if(tempCircleCount>V3GoConstants.TRACER_CIRCLE_RADIUS){
				tempCircleCount=0;
			}
			circleCount=0;
		}
		circleCount++;
		// Draw my locator
		if (isGPS_Enabled && drawTracer) {
			if(isInTrackingMode) {
				// Tracking rotates by the gap between the target and eased bearings, then draws in
				// map coordinates.
				gl.glRotatef(bearingLocationGPS - smoothBearingRotation, 0, 0, 1);
				// The size factor is 2^((zoomLevelZooming - DEFAULT_ZOOMLEVEL)/6) using integer
				// division. Seven levels above the default give 7/6 = 1, so the factor is 2, while
				// one to five levels above give 1.
				mDrawCircle.draw(gl, xLocationGPS, yLocationGPS, (int)(1 * (int) Math.pow(2, (zoomLevelZooming - V3GoConstants.DEFAULT_ZOOMLEVEL)/6) * tempCircleCount), xScale, cameraX, cameraY);
				mLocator.draw(gl, xLocationGPS, yLocationGPS, (int)(V3GoConstants.TRACER_DIAMETER * Math.pow(2, (zoomLevelZooming - V3GoConstants.DEFAULT_ZOOMLEVEL)/6)), xScale,  (angle != 0) ? true : false, cameraX, cameraY);
			}
			else
			{
				if (smoothBearingRotation - bearingLocationGPS < -5 && smoothBearingRotation - bearingLocationGPS > -180) {
					smoothBearingRotation = smoothBearingRotation - ((smoothBearingRotation - bearingLocationGPS) / 10);
				} else if (smoothBearingRotation - bearingLocationGPS > 5 && smoothBearingRotation - bearingLocationGPS < 180) {
					smoothBearingRotation = smoothBearingRotation - ((smoothBearingRotation - bearingLocationGPS) / 10);
				} else {
					smoothBearingRotation = bearingLocationGPS;
				}
				// Without tracking, the matrix is moved to the marker's screen position (x*xScale
				// + cameraX, -y*xScale + cameraY). It is then rotated by the eased bearing, and
				// the marker is drawn at the origin.
				gl.glTranslatef(xLocationGPS * xScale + cameraX, (0 - yLocationGPS) * xScale + cameraY, 0);
				gl.glRotatef(smoothBearingRotation, 0, 0, 1);
				mDrawCircle.draw(gl, 0, 0, (int)(1 * (int) Math.pow(2, (zoomLevelZooming - V3GoConstants.DEFAULT_ZOOMLEVEL)/6) * tempCircleCount), 0, 0 , 0);
				mLocator.draw(gl, 0, 0, (int)(V3GoConstants.TRACER_DIAMETER * Math.pow(2, (zoomLevelZooming - V3GoConstants.DEFAULT_ZOOMLEVEL)/6)), 0,  (angle != 0) ? true : false, 0 , 0);
			}
		}
		gl.glPopMatrix();

		gl.glLoadIdentity();
		gl.glTranslatef(0f, 0f, V3GoConstants.DEFAULT_Z_TRANSLATE);
	}

	/**
	 * This index is passed as both the icon texture index and the marker index; nothing in this
	 * class changes it from 0.
	 */
	int index = 0;

	/**
	 * These are frame counters for the simulated-position interval and the tracer pulse.
	 */
	int count = 0;
	int circleCount=0;
	int tempCircleCount=0;

	int counter = 0;
	int total = 0;
	boolean GLTextureLoaded = false;
	
	/**
	 * These hold the last drawn POI and search marker positions, where 0 means none. onTap uses
	 * them for hit-testing.
	 */
	double POILon = 0;
	double POILat = 0;
	double SearchLat = 0;
	double SearchLon = 0;

	int hundreds = 0;
	int tens = 0;
	int ones = 0;
	int increment = 0;
	int speedCount = 0;
	int directionCount = 0;

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The size is kept for setGL_Scale, which converts between screen-center and focus-point
		// coordinates.
		this.width = width;
		this.height = height;
		gl.glViewport(0, 0, width, height);

		// make adjustments for screen ratio
		gl.glMatrixMode(GL10.GL_PROJECTION); // set matrix to projection mode
		gl.glLoadIdentity(); // reset the matrix to its default state
		// A 45-degree vertical field of view with depth 100 to 10000, so zTranslate must keep the
		// map plane within that range. A height of 0 is treated as 1 to avoid dividing by zero.
		GLU.gluPerspective(gl, 45.0f, (float) width / (float) (height == 0 ? 1 : height), 100.0f, 10000.0f); // apply the projection matrix

		// switch to modelview matrix in order to set scene
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		// Blending with GL_ONE as the source factor expects bitmaps with premultiplied alpha.
		gl.glClearColor(0.597f, 0.695f, 0.796f, 1.0f);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
 		
		// Clear all related lists
		newList.clear();
		mWaiting.clear();
		mKeyValuePair.clear();
		mPending.clear();
		// Force it to generate road and polygon coordinate
		needToGenerateRoadCoordinate = true;
		needToGeneratePolygonCoordinate = true;
		// Forces it to change map tile
		needToChangeTexture = true;
		updated = false;

		VGoDummyDataCreator.getDummyData(); // Sets dummy data

		V3GoFileSystem.maintainNumberOfFileInMemory();

		centerX = -1;
		centerY = -1;

		// Enable needed modules once
		_VGoPolyline.loadGLTexture(gl, this.context);
		mDrawCircle.LoadTexture(gl, this.context);
		mDrawSquare.LoadTexture(gl, this.context);
		mDrawRefresh.loadGLTexture(gl, this.context);
		mDrawLetter.initializeDrawLetter(gl, this.context);
		mDrawNumber.initializeDrawNumber(gl, this.context);
		mDrawDirection.initializeDrawDirection(gl, this.context);
		mapView.loadTextureInitializer(gl, this.context);

		// Marks every texture slot free again, matching the cleared slot map.
		availableIndexList.clear();
		for (int i = 0; i < numberOfTexture; i++) {
			availableIndexList.add(i);
		}

		// Forces re-calculation for current location
		int[] centerTile = MapTileRenderHelper.getCenter(-cameraX, cameraY);
		centerX = centerTile[0];
		centerY = centerTile[1];

		// enable 2D texturing
		gl.glEnable(GL10.GL_TEXTURE_2D);


	}

	/**
	 * Projects Global.routing to pixels at DEFAULT_ZOOMLEVEL, with latitude negated. A non-empty
	 * route re-projects the last raw fix at zoomLevelZooming, jumps to it at level 17, and builds
	 * the road for that level. It returns true, or false for an empty route, which hides the road.
	 * A coordinate string that Double.parseDouble rejects throws NumberFormatException.
	 */
	public static boolean routeLongLatToMercatorPoint() {
		snapped = false;
		int size = Global.routing.size();
		longitude = new float[size];
		latitude = new float[size];

		for (int i = 0; i < size; i++) {

			longitude[i] = (float) (Math.pow(2, V3GoConstants.DEFAULT_ZOOMLEVEL) * (V3GoConstants.MAPTILE_SIZE * ((Double.parseDouble(Global.routing.get(i).getLongitude()) + 180) / 360)));
			double sinLat = Double.parseDouble(Global.routing.get(i).getLatitude());
 			sinLat = sinLat * Math.PI / 180;
			sinLat = Math.sin(sinLat);
			latitude[i] = -(float) (V3GoConstants.MAPTILE_SIZE * (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * Math.pow(2, V3GoConstants.DEFAULT_ZOOMLEVEL));
		}

		if (longitude.length > 0 && latitude.length > 0) {
			xLocationGPS = (float) (V3GoConstants.MAPTILE_SIZE * ((rawLongitude + 180) / 360) * Math.pow(2, zoomLevelZooming));
			double sinLat = rawLatitude;
			sinLat = sinLat * Math.PI / 180;
			sinLat = Math.sin(sinLat);
			yLocationGPS = (float) (V3GoConstants.MAPTILE_SIZE * (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * Math.pow(2, zoomLevelZooming));
			// zoomToMercator takes coordinates at zoomLevelZooming, which matches how the position
			// was just projected.
			zoomToMercator(xLocationGPS,yLocationGPS,17);
			_VGoPolyline.generateRoadVerticesIndices(longitude, latitude, V3GoConstants.ROAD_WIDTH, 17 - V3GoConstants.DEFAULT_ZOOMLEVEL, tempCameraX,tempCameraY);
			needToGenerateRoadCoordinate = false;
			drawRoad = true;
			tempDrawRoad = true;
			isInNavigationMode = true;
			
			return true;
		} else {
			drawRoad = false;
			tempDrawRoad = false;
			isInNavigationMode = false;
			return false;
		}
	}

	/**
	 * Acts only while panning. The flick velocity is the latest delta times
	 * FLICK_INITIAL_SENSITIVITY, so the last move before release sets the flick speed.
	 */
	public void setGL_Translate(float x, float y, float z) {

		if (isPanning)// Behavior for panning
		{
			xTranslate += x;
			flickTranslateX = (x * V3GoConstants.FLICK_INITIAL_SENSITIVITY);

			yTranslate += y;
			flickTranslateY = (y * V3GoConstants.FLICK_INITIAL_SENSITIVITY);

			zTranslate += z;
		}
	}

	/**
	 * Lets touch handling set or cancel the flick velocity directly; zero stops it on the next
	 * frame.
	 */
	public static void setFlickTranslate(float x, float y)
	{
		flickTranslateX = x;
		flickTranslateY = y;
	}

	/**
	 * Scales about focusPos. The translation is shifted so the focus point becomes the origin,
	 * scaled, then shifted back. When the pinch factor reaches 2 or falls to 0.5, it resets to 1
	 * and the zoom level changes instead. For example, a factor of 1.8 times 1.2 gives 2.16, so it
	 * resets and goes one level deeper, and the next fold applies the 2x.
	 */
	public void setGL_Scale(float scale, float[] focusPos) {
		xTranslate += (width / 2);
		yTranslate -= (height / 2);
		xTranslate -= focusPos[0];
		yTranslate += focusPos[1];
		// At MAX_ZOOMLEVEL, zooming in snaps the pinch factor back to 1 rather than enlarging
		// further.
		if(scale > 1 && zoomLevel == V3GoConstants.MAX_ZOOMLEVEL && xZooming * scale >= 1) {
			xZooming = 1;
			yZooming = 1;
		}
		else if(scale < 1 && zoomLevel == V3GoConstants.MAX_ZOOMLEVEL && angle < 0 && xZooming * scale <= 1)
		{
			xZooming = 1;
			yZooming = 1;
		}
		else if (xZooming * scale >= 2) {
			xZooming = 1;
			yZooming = 1;
			setZoomLevel(1);
		} else if (xZooming * scale <= 0.5f && zoomLevel != V3GoConstants.MIN_ZOOMLEVEL){ 
			xZooming = 1;
			yZooming = 1;
			setZoomLevel(-1);
		}else if(zoomLevel == V3GoConstants.MIN_ZOOMLEVEL && scale < 1 && xScale <= 1){
 			// cannot zoom out any further
		} else {           
			xTranslate *= scale;
			yTranslate *= scale;
			xScale *= scale;
			yScale *= scale;
			zScale *= scale;
			xZooming *= scale;
			yZooming *= scale;

		}
		xTranslate += focusPos[0];
		yTranslate -= focusPos[1];
		xTranslate -= (width / 2);
		yTranslate += (height / 2);
	}

	/**
	 * Receives a finished tile bitmap. It is queued for upload only if its key still holds a
	 * texture slot, and it is cached either way.
	 */
	public static void setReturnTileList(String key, Bitmap tile) {
		if (mKeyValuePair.containsKey(key)) {
			mPending.put(key, tile);
		}

		// At capacity, the key removed is whichever one the HashMap iterates first, not
		// necessarily the oldest. It is removed before the new bitmap is inserted.
		if (mCache.size() >= V3GoConstants.MAX_MAPCACHE_SIZE) {
			String[] keys = new String[mCache.size()];
			mCache.keySet().toArray(keys);
			mCache.remove(keys[0]);
			mCache.put(key, tile);
		} else {
			mCache.put(key, tile);
		}

	}

	/**
	 * Changes the level by n, but not past MAX_ZOOMLEVEL or MIN_ZOOMLEVEL. It returns 1 if the
	 * level changed and 0 if it was already at that bound.
	 */
	public int setZoomLevel(int n) {
		if (zoomLevel == V3GoConstants.MAX_ZOOMLEVEL && n > 0) {
			zoomLevel = V3GoConstants.MAX_ZOOMLEVEL;
			return 0;
		} else if (zoomLevel == V3GoConstants.MIN_ZOOMLEVEL && n < 0) {
			zoomLevel = V3GoConstants.MIN_ZOOMLEVEL;
			return 0;
		} else {
			zoomLevel += n;
			return 1;
		}
	}

	public float getAngle() {
		return angle;
	}

	/**
	 * Holds the spinner's current rotation in degrees, stepped by 10 per waiting frame.
	 */
	private float refreshAngle = 0;

	private int width = 0;
	private int height = 0;

	/**
	 * Holds the level the current tile set was built for; a change of zoomLevel away from it
	 * triggers a rebuild.
	 */
	private int zoomLevelTracer = 0;
	/**
	 * The tilt rotates angle degrees about (xRotate, yRotate, zRotate), which starts as the x
	 * axis.
	 */
	private float yRotate = 0;
	private float zRotate = 0;
	private float zZooming = 1;
	/**
	 * These hold the transform captured at the last fold, used to draw background tiles. Their
	 * initializers copy the static values at construction time.
	 */
	private float xPreviousScale = 1;
	private float yPreviousScale = 1;
	private float zPreviousScale = 1;
	private float xPreviousTranslation = xTranslate;
	private float yPreviousTranslation = yTranslate;
	private float previousCameraX = cameraX;
	private float previousCameraY = cameraY;

	public static void setPanning(boolean panning) {
		isPanning = panning;
	}

	public static void setZooming(boolean scaling) {
		isZooming = scaling;
	}

	/**
	 * The camera is the negated projected point times xScale. Clearing newList and updated makes
	 * the next still frame refold and reload tiles.
	 */
	public static void zoomToLonLat(double lng, double lat, int zoom) {
		float longitude = (float) ((lng + 180) / 360 * V3GoConstants.MAPTILE_SIZE * Math.pow(2, zoom));
		double sinLat = lat;
		sinLat = sinLat * Math.PI / 180;
		sinLat = Math.sin(sinLat);
		float latitude = (float) ((0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * V3GoConstants.MAPTILE_SIZE * Math
				.pow(2, zoom));
		
		cameraX = -longitude* xScale;
		cameraY = latitude* xScale;
		tempCameraX = cameraX / xZooming;
		tempCameraY = cameraY / yZooming;
		// Both levels are set equal, so the next fold applies no 2^level rescale to the new
		// camera.
		zoomLevel = zoom;
		zoomLevelZooming = zoom;
		newList.clear();
		updated = false;
	}

	public static void zoomToMercator(float longitude, float latitude, int zoom) {

		// The input is at zoomLevelZooming and is scaled by 2^(zoom - zoomLevelZooming); a point
		// at level 15 sent to 17 is multiplied by 4. This must run before zoomLevelZooming is
		// overwritten.
		cameraX = -longitude* xScale * (float)Math.pow(2, zoom-zoomLevelZooming);
		cameraY = latitude* xScale * (float)Math.pow(2, zoom-zoomLevelZooming);
		tempCameraX = cameraX / xZooming;
		tempCameraY = cameraY / yZooming;
		zoomLevel = zoom;
		zoomLevelZooming = zoom;
		
		newList.clear();
		updated = false;
	}

	/**
	 * Only the requested level changes, so the next fold rescales the camera from zoomLevelZooming
	 * to it.
	 */
	public static void setZoomLevelOnResume(int zoom) {
		zoomLevel = zoom;
	}

	/**
	 * These are scratch arrays reused across frames for key snapshots and key splitting.
	 */
	private String[] mKeySet;
	private String[] splitter;
	/**
	 * Sets the number of texture slots shared by all tiles; visible keys beyond it wait for a free
	 * slot.
	 */
	private int numberOfTexture = V3GoConstants.NUMBER_OF_TEXTURE;

	/**
	 * Holds the previous simulated position, used to compute a heading when not snapped to the
	 * road.
	 */
	protected float prevDummyLocationGPSX = 0;
	protected float prevDummyLocationGPSY = 0;
	/**
	 * These fixed polygon vertex coordinates are passed to generatePolygonVerticesIndices when
	 * drawPolygon is set.
	 */
	protected float[] polygonX = { 413340.0f, 413398.0f, 413372.0f, 413350.0f };
	protected float[] polygonY = { -260020.0f, -260058.0f, -260090.0f, -260032.0f };

	/**
	 * Applies a location fix. It converts speed from m/s to km/h (10 m/s becomes 36), projects to
	 * pixels at zoomLevelZooming, snaps to the route if one is drawn, and moves the tracer. It
	 * returns false when a re-route is due; a null location just clears the snap.
	 */
	public boolean onLocationChanged(Location location) {
		if(location != null){
			
			speedGPS = location.getSpeed() * 3600 / 1000;
			rawLongitude = location.getLongitude();
			rawLatitude = location.getLatitude();
			
			double lon = location.getLongitude();
			lon = (lon + 180) / 360;
			lon *= V3GoConstants.MAPTILE_SIZE;
			tempXLocationGPS = (float) (lon * Math.pow(2, zoomLevelZooming));
			double sinLat = location.getLatitude();
			sinLat = sinLat * Math.PI / 180;
			sinLat = Math.sin(sinLat);
	
			tempYLocationGPS = (float) (V3GoConstants.MAPTILE_SIZE * (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * Math.pow(2, zoomLevelZooming));
			// snaps location to next road
			if(drawRoad){
				snapToRoadCoord = RoutePositionHandler.getSnapToRoadCoordinate(tempXLocationGPS, -tempYLocationGPS, tempCameraX, tempCameraY, zoomLevelZooming);
				if(snapToRoadCoord != null){
					tempXLocationGPS = snapToRoadCoord[0];
					tempYLocationGPS = -snapToRoadCoord[1];
					prevSnapToRoadCoord[0] = (float) (snapToRoadCoord[0] / Math.pow(2, zoomLevelZooming));
					prevSnapToRoadCoord[1] = (float) (snapToRoadCoord[1] / Math.pow(2, zoomLevelZooming));			
					snapped = true;
					directionIndex = RoutePositionHandler.getNextDirection();
					VGoDummyDataCreator.writeLogData("direction index : " + directionIndex);
					lastSnapped = System.currentTimeMillis();
				}
				else
				{
					snapped = false;
				}
				nextInstructionDistanceLeft = (int) Math.round(RoutePositionHandler.getDistanceToNextInstruction(location.getLongitude(), location.getLatitude()) * 1000);
				VGoDummyDataCreator.writeLogData("distance left : " + nextInstructionDistanceLeft);
			}
			isGPS_Enabled = true;
			gpsOutdated = false;
			// Moves under GPS_IGNORE_DISTANCE are ignored only while a route is drawn.
			if(!drawRoad || RoutePositionHandler.getMagnitude(xLocationGPS - tempXLocationGPS, yLocationGPS - tempYLocationGPS, 0) > V3GoConstants.GPS_IGNORE_DISTANCE)
			{
				xLocationGPS = tempXLocationGPS;
				yLocationGPS = tempYLocationGPS;
				
				if (enteringTrackingMode) {
					// TODO: Adjust this or get values from GPS?
					cameraX = (0 - xLocationGPS) * xScale;
					cameraY = yLocationGPS * yScale;
					updated = false;
					needToGenerateRoadCoordinate = true;
					MultiTouchHandler.disablePanning();
					isInTrackingMode = true;
				} else {
					// Re-Enable panning if all the tracking modes are disabled
					MultiTouchHandler.enablePanning();
					isInTrackingMode = false;
				}
				
				// Only snapped fixes set the heading here; otherwise onOrientationChanged drives
				// it.
				if(snapped)
					bearingLocationGPS = getTravelingAngle( location);
			}

			// not snapped to the road for too long, a re-route is needed
			if(!snapped && lastSnapped != 0 && !isRouting
					&& System.currentTimeMillis() - lastSnapped > V3GoConstants.REROUTING_TIME)
			{
				return false;
			}
			
		}
		else
		{
			snapped = false;
		}
		return true;
	}

	/**
	 * When not snapped, the heading follows the compass, negated, once it differs by more than 10
	 * degrees. The bearing holds -orientation, so the sum is the difference. With the bearing at
	 * -30, an orientation of 35 gives 5 and is kept, while 45 gives 15 and sets the bearing to
	 * -45. It also applies the tracking-mode toggle.
	 */
	public static void onOrientationChanged(float orientation)
	{
		if(!snapped && (bearingLocationGPS + orientation > 10 || bearingLocationGPS + orientation < -10))
			bearingLocationGPS = -orientation;
		if (enteringTrackingMode) {
			// TODO: Adjust this or get values from GPS?
			cameraX = (0 - xLocationGPS) * xScale;
			cameraY = yLocationGPS * yScale;
			updated = false;
			needToGenerateRoadCoordinate = true;
			MultiTouchHandler.disablePanning();
			isInTrackingMode = true;
		} else {
			// Re-Enable panning if all the tracking modes are disabled
			MultiTouchHandler.enablePanning();
			isInTrackingMode = false;
		}
	}

	/**
	 * Returns the negated Mercator bearing of the current road segment when snapped; otherwise it
	 * returns the last value computed.
	 */
	private static float getTravelingAngle(Location currentLoc) {
		if(snapped)
		{
			bearing = -(float) CalculateBearing.getBearingMercator(RoutePositionHandler.getRoadStartCoord()[0], RoutePositionHandler.getRoadStartCoord()[1], 
					RoutePositionHandler.getRoadEndCoord()[0], RoutePositionHandler.getRoadEndCoord()[1]);
		}
		
		return bearing;
	}

	/**
	 * Only flips the request flag. The camera lock and isInTrackingMode follow on the next
	 * location, orientation or simulated update.
	 */
	public static boolean setTrackingMode() {
		
		enteringTrackingMode = !enteringTrackingMode;
		
		Toast.makeText(context, "Navigation mode " + ((enteringTrackingMode ) ? "activated" : "deactivated"), Toast.LENGTH_SHORT).show();
		
		return enteringTrackingMode;
	}
	
	public static boolean setNavigationMode() {
		
		isInNavigationMode = !isInNavigationMode;
		
		return isInNavigationMode;
	}
	
	/**
	 * Packs the view state into the Intent so setValues can restore it later.
	 */
	public static Intent getValues(Intent i) {
		i.putExtra("cameraX", cameraX);
		i.putExtra("cameraY", cameraY);
		i.putExtra("xTranslate", xTranslate);
		i.putExtra("yTranslate", yTranslate);
		i.putExtra("zTranslate", zTranslate);
		i.putExtra("cameraY", cameraY);
		i.putExtra("zoomLevel", zoomLevel);
		i.putExtra("zoomLevelZooming", zoomLevelZooming);
		i.putExtra("xScale", xScale);
		i.putExtra("yScale", yScale);
		i.putExtra("tempScaleX", tempScaleX);
		i.putExtra("tempScaleY", tempScaleY);
		i.putExtra("tempCameraX", tempCameraX);
		i.putExtra("tempCameraY", tempCameraY);
		i.putExtra("angle", angle);
		i.putExtra("xZooming", xZooming);
		i.putExtra("yZooming", yZooming);

		return i;
	}

	/**
	 * Most fields are taken from the Intent only while they still hold their default value, so
	 * values already changed in this process are kept. Clearing updated makes the next still frame
	 * refold with the restored values.
	 */
	public static void setValues(Intent i) {

		if (cameraX == V3GoConstants.DEFAULT_xCameraCoord)
			cameraX = i.getFloatExtra("cameraX", V3GoConstants.DEFAULT_xCameraCoord);
		if (cameraY == V3GoConstants.DEFAULT_yCameraCoord)
			cameraY = i.getFloatExtra("cameraY", V3GoConstants.DEFAULT_yCameraCoord);
		if (xTranslate == 0)
			xTranslate = i.getFloatExtra("xTranslate", 0);
		if (yTranslate == 0)
			yTranslate = i.getFloatExtra("yTranslate", 0);
		if (zTranslate != 0)
			zTranslate = i.getFloatExtra("zTranslate", zTranslate);
		if (zoomLevel == V3GoConstants.DEFAULT_ZOOMLEVEL)
			zoomLevel = i.getIntExtra("zoomLevel", V3GoConstants.DEFAULT_ZOOMLEVEL);
		if (zoomLevel == V3GoConstants.DEFAULT_ZOOMLEVEL)
			zoomLevelZooming = i.getIntExtra("zoomLevelZooming", V3GoConstants.DEFAULT_ZOOMLEVEL);
		if (xScale == 1)
			xScale = i.getFloatExtra("xScale", 1);
		if (yScale == 1)
			yScale = i.getFloatExtra("yScale", 1);
		if (tempScaleX == 1)
			tempScaleX = i.getFloatExtra("tempScaleX", 1);
		if (tempScaleY == 1)
			tempScaleY = i.getFloatExtra("tempScaleY", 1);
		if (tempCameraX == V3GoConstants.DEFAULT_xCameraCoord)
			tempCameraX = i.getFloatExtra("tempCameraX", V3GoConstants.DEFAULT_xCameraCoord);
		if (tempCameraY == V3GoConstants.DEFAULT_yCameraCoord)
			tempCameraY = i.getFloatExtra("tempCameraY", V3GoConstants.DEFAULT_yCameraCoord);
		if (angle == 0)
			angle = i.getFloatExtra("angle", 0);
		if (xZooming == 1)
			xZooming = i.getFloatExtra("xZooming", 1);
		if (yZooming == 1)
			yZooming = i.getFloatExtra("yZooming", 1);

		updated = false;
	}

	/**
	 * Requests a route between two fixed codes and converts whatever Global.routing holds when the
	 * call returns.
	 */
	public void testRun() {
 		String origin = "368324";
		String destination = "820198";
		String url = "https://map.example/webservice/webservice.client.php?";
		Routing.route(url, origin, destination, 0);
		routeLongLatToMercatorPoint();
	}

	/**
	 * Inverts the x projection at zoomLevel: x = 0.5*MAPTILE_SIZE*2^zoomLevel gives 0.5*360-180 =
	 * 0 degrees.
	 */
	public static float mercatorToLon(float x)
	{
		return (float) ((double) x / Math.pow(2, zoomLevel) / V3GoConstants.MAPTILE_SIZE * 360 - 180); 
	}
	
	public static float mercatorToLat(float y)
	{
		// Inverts the y projection: the exponent is (0.5 - y/MAPTILE_SIZE/2^zoomLevel)*4*pi, and
		// latitude is asin((z-1)/(z+1)). At y = half the world height, z = e^0 = 1 and the
		// latitude is 0.
		float z = (float) (Math.pow(Math.E, (0.5 - (y / V3GoConstants.MAPTILE_SIZE) / Math.pow(2, zoomLevel)) * (4 * Math.PI)));
		return (float) (Math.asin((z - 1)/(z + 1)) * 180/Math.PI);
	}
	
	public static void onRouteReturnedByOBU() {
		routeReturnedByOBU = true;
	}
	
	/**
	 * Converts a window point to lon/lat using the matrices saved by the last frame and the
	 * unscaled camera. It stores the point as pin A and/or B, then hit-tests stops, the current
	 * location, the POI and the search marker within a box of plus or minus 0.0003 degrees.
	 */
	public void onTap(float x, float y) {
		
		GLU.gluUnProject(x, y, zTranslate, modelViewMatrix, 0, projectionMatrix, 0, viewport, 0, pointInPlane, 0);
		// Scales the unprojected point onto the map plane, as onDrawFrame does for the screen
		// bounds; the result is the offset from the view center.
		pointInPlane[0] *= -zTranslate;
		pointInPlane[1] *= -zTranslate;
		if(forMarkerA){
			needToUpdateIconList  = true;
			Global.tap_lat_A = mercatorToLat(tempCameraY + (pointInPlane[1]/yScale));// using yCamera
			Global.tap_lon_A = mercatorToLon(-tempCameraX + ( pointInPlane[0]/xScale));// using xCamera
		}
		if(forMarkerB){
			
			needToUpdateIconList  = true;
			Global.tap_lat_B = mercatorToLat(tempCameraY + (pointInPlane[1]/yScale));// using yCamera
			Global.tap_lon_B = mercatorToLon(-tempCameraX + ( pointInPlane[0]/xScale));// using xCamera
		}
		
		needToUpdateIconTexture =true;
		drawIcon = true;
		tempDrawIcon = true;
		
		float lat;
		float lon;
		int kl = 0; 
		if(Global.transport.isEmpty() == false){
				
				// When stops exist, this cancels the A/B list rebuild requested above; the same
				// happens in each check below whose data is present.
				needToUpdateIconList  = false;	
				lat = mercatorToLat(tempCameraY + (pointInPlane[1]/yScale));
				lon = mercatorToLon(-tempCameraX + ( pointInPlane[0]/xScale));
				for(kl=0; kl<Global.transport.size(); kl++)
				{
					float realLat = Float.parseFloat(Global.transport.get(kl).getlatitude());
					float realLon = Float.parseFloat(Global.transport.get(kl).getlongitude());

					if(lat+0.0003 > realLat && realLat > lat-0.0003 && lon+0.0003 > realLon && realLon > lon-0.0003)
					{
					// analyze the selected icon
						if (Global.transport.get(kl).getType().equalsIgnoreCase("BUS"))
						{
							 
							ViewMap.iconTap(this.context,"BUS",Global.transport.get(kl).getCode(),Global.transport.get(kl).getName(),Global.transport.get(kl).getServices());
					
							// Only the first stop within the box is reported.
							break;
						}
						else if (Global.transport.get(kl).getType().equalsIgnoreCase("MRT"))
						{
							ViewMap.iconTap(this.context,"MRT",Global.transport.get(kl).getCode(),Global.transport.get(kl).getName(),Global.transport.get(kl).getServices());		
							break;
						}		
					}
				}
		}//Check for current location marker
		if(Global.current_lat !=0 && Global.current_lon !=0){//current location marker exists
			 
	 			needToUpdateIconList  = false;
				
				lat = mercatorToLat(tempCameraY + (pointInPlane[1]/yScale));
				lon = mercatorToLon(-tempCameraX + ( pointInPlane[0]/xScale));		 
				
				float realLat = Global.current_lat;
				float realLon = Global.current_lon;
				if(lat+0.0003 > realLat && realLat > lat-0.0003 && lon+0.0003 > realLon && realLon > lon-0.0003)
				{
					ViewMap.doAsyncTaskMyLoc(this.context);
				}
				
		}
		if(POILat != 0 && POILon !=0){
			
			needToUpdateIconList  = false;
			
			lat = mercatorToLat(tempCameraY + (pointInPlane[1]/yScale));
			lon = mercatorToLon(-tempCameraX + ( pointInPlane[0]/xScale));		 
			
			double realLat = POILat;
			double realLon = POILon;
			
			if(lat+0.0003 > realLat && realLat > lat-0.0003 && lon+0.0003 > realLon && realLon > lon-0.0003)
			{
				ViewMap.showPOIDetails(this.context);
			}
		}
		
		if(SearchLat != 0 && SearchLon !=0){
			
			needToUpdateIconList  = false;
			
			lat = mercatorToLat(tempCameraY + (pointInPlane[1]/yScale));
			lon = mercatorToLon(-tempCameraX + ( pointInPlane[0]/xScale));		 
			
			double realLat = SearchLat;
			double realLon = SearchLon;
			
			if(lat+0.0003 > realLat && realLat > lat-0.0003 && lon+0.0003 > realLon && realLon > lon-0.0003)
			{
				ViewMap.showSearchDetails(this.context);
			}
		}
	}

	/**
	 * Zooms in by 1.5 about the tap. A pinch factor of 1.4 would become 2.1, which moves up one
	 * level and resets the factor to 1.
	 */
	public void onDoubleTap(float x, float y) {
 		setGL_Scale(1.5f, new float[] { x, y });
  	}

	/**
	 * Road vertices are rebuilt only inside a fold, so this takes effect on the next frame that
	 * refolds the camera.
	 */
	public static void setGenerateRoadCoordinateToTrue() {
		needToGenerateRoadCoordinate = true;
	}
	
}
