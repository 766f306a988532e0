/*
 * Shared settings for the map: storage paths, the tile count limits for the cache, zoom range,
 * camera defaults, drawing sizes and timing. Apart from the three final path fields, every value
 * is a public mutable static, so any class can change it at runtime and all readers see the
 * change.
 */
package map;

import android.os.Environment;

import java.io.File;

public class V3GoConstants {
	
	public static final String DATA_PATH = "/V3Go";
	public static final String TILE_CACHE_PATH = DATA_PATH + "/tiles";
	/**
	 * Read once when the class loads; the tile cache, log and dummy files are all placed under
	 * this root.
	 */
	public static final File DATA_ROOT_DEVICE = Environment.getExternalStorageDirectory();


	
	/**
	 * V3GoFileSystem starts pruning only when the tile count exceeds MAX_MAPTILE, then deletes
	 * until the count is at most MAX_MAPTILE_RUNTIME. The 500-tile gap keeps pruning from starting
	 * again on each new tile.
	 */
	public static int MAX_MAPTILE                   = 18000;
	public static int MAX_MAPTILE_RUNTIME           = 17500;
	
	
	public static int MAX_MAPCACHE_SIZE             = 100;
	public static int MAP_LOADTEXTURE_LIMIT         = 5;
	public static int DEFAULT_ZOOMLEVEL             = 11;

	public static int NUMBER_OF_TEXTURE             = 70;
	public static int VISIBLE_X_TILE                = 5;
	public static int VISIBLE_Y_TILE                = 7;
	
	public static String url = "https://map.tracker.example/tms/";
	 
	
	public static float DEFAULT_xCameraCoord        = -413366; 
	public static float DEFAULT_yCameraCoord        = 260056;     
	 
	public static int TRACER_DIAMETER         = 24;       
	public static int TRACER_CIRCLE_RADIUS    = 35;       
	public static int ROAD_WIDTH              = 5; 

	public static int ICON_SIZE               = 25;
	public static int ICON_OFFSET             = 25;
	public static int TEXTBOX_SIZE            = 25;
	public static int TEXTBOX_OFFSET          = 25;

	public static int MAPTILE_SIZE            = 256;
	public static double FLICK_MODIFIER       = 1.2;
	public static float FLICK_INITIAL_SENSITIVITY = 0.5f;
	
	public static int MAX_ZOOMLEVEL          = 18;
	public static int MIN_ZOOMLEVEL          = 3;
	
	public static float MAX_ANGLE                   = -60;
	public static float Z_TRANSLATE_MODIFIER        = 10;
	public static float DEFAULT_Z_TRANSLATE         = -878;
	
	public static float DEFAULT_ROAD_SNAP_RADIUS    = 20.0f;
	public static double METER_TO_PIXEL_CONSTANT    = 156543.034;
	
	public static int FPS_LIMIT                 = 33;
	
	public static int listItemsLimit              = 11;
	
	public static Long REROUTING_TIME = (long) 5000;
	public static Long REROUTING_DELAY = (long) 2000;
	
	public static int GPS_IGNORE_DISTANCE 	  = 5;
	
	public static boolean LOCK_SCREEN_ORIENTATION_ON_PORTRAIT = true; 
}
