/*
 * Stores downloaded map tiles on external storage and keeps their number bounded. saveFile writes
 * a tile's bytes to the path getFileForURL derives from its URL. maintainNumberOfFileInMemory
 * starts a daemon thread that counts tiles with countFileOnPhone and calls deleteLeastAccessedFile
 * until the count falls to the runtime limit. Deletion chooses folders and files by lastModified
 * time, then writes the recorded times back onto the parent folders, so removing an entry does not
 * make those folders look newer.
 */
package map;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class V3GoFileSystem {
	
	protected static final String tileFolder = V3GoConstants.TILE_CACHE_PATH;
	/**
	 * Holds only the most recently started pruning thread; starting another replaces the reference
	 * while earlier threads keep running.
	 */
	protected static Thread mThread;

	/**
	 * Empty data, or a storage root that cannot be written, is refused with an IOException before
	 * any file or folder is touched. The file is closed whether or not the write succeeds.
	 */
	public static void saveFile(final String aURLString, final byte[] aData) throws IOException {
		if (aData.length == 0) throw new IOException("Cannot save file of zero length: " + aURLString);
		OutputStream out = null;
		final File fileSave = getFileForURL(aURLString);
		final File parent = fileSave.getParentFile();

		// Only the storage root is checked. Folders below it are created by mkdirs, whose result
		// is not checked, so a failure there surfaces as an exception from FileOutputStream.
		if (V3GoConstants.DATA_ROOT_DEVICE.canWrite()) {
			parent.mkdirs();
			out = new FileOutputStream(fileSave);
		} else {
			throw new IOException("Cannot save file, storage not writable: " + aURLString);
		}

		final BufferedOutputStream allOut = new BufferedOutputStream(out, 4096);

		try {
			allOut.write(aData);
			allOut.flush();
		} finally {
			allOut.close();
		}
	}
	
	/**
	 * Returns at once; the pruning runs on a daemon thread, so it does not keep the process alive.
	 */
	public static void maintainNumberOfFileInMemory() {
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				int numberOFile =  countFileOnPhone();
		
				// For example, 18010 tiles start pruning and about 510 deletions follow. Each pass
				// recounts the whole tree, and a pass that removes only an empty folder leaves the
				// count unchanged.
				if( numberOFile > V3GoConstants.MAX_MAPTILE ) {
					while( numberOFile > V3GoConstants.MAX_MAPTILE_RUNTIME) {
						V3GoFileSystem.deleteLeastAccessedFile();
						numberOFile = V3GoFileSystem.countFileOnPhone();
					}
				}
				
			}
		});
		mThread.setDaemon(true);
		mThread.start();
	}
	
	public static File getFileForURL(final String aURLString) {
		// The first seven characters of the URL are dropped and the rest, slashes included,
		// becomes the relative path with ".osn" appended. A URL shorter than seven characters
		// throws StringIndexOutOfBoundsException.
		String aValidFilename = aURLString.substring(7);
	
		final File fileSave = new File(V3GoConstants.DATA_ROOT_DEVICE, tileFolder + File.separator + aValidFilename + ".osn");
		return fileSave;
	}
	
	// Walks down the least recently modified folder at each level and deletes the oldest tile found there
	public static void deleteLeastAccessedFile() {
		File mainServerFolder = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms"); 
		File [] mainServerFolderList = mainServerFolder.listFiles(); 
		if( mainServerFolderList != null) {
			Long fileLastModified_1Lowest=0l;
			Long fileLastModified_2Lowest=0l;
			Long fileLastModified_3Lowest=0l;
			int number1=0, number2=0, number3=0;
			// With a single entry, the loop is skipped and number1 stays 0, so that entry is used.
			if( mainServerFolderList.length > 1) {
				fileLastModified_1Lowest = mainServerFolderList[0].lastModified();
				number1=0;
				for(int x=1; x < mainServerFolderList.length ; x++) {
					// A strict comparison keeps the first of several equal times here and at the
					// third level. The second level uses >=, so it picks the last of equal times.
					if( fileLastModified_1Lowest > mainServerFolderList[x].lastModified() ){
						fileLastModified_1Lowest = mainServerFolderList[x].lastModified();
						number1=x;
					}	
				}
				
			}
			else if( mainServerFolderList.length == 0 ){
				// An empty server folder is removed and nothing else happens on this call.
				mainServerFolder.delete();
				return ;
			}
			File fileLevel2 = new File(mainServerFolderList[number1].toString());
			File [] columnList = fileLevel2.listFiles();
			
			if( columnList != null && columnList.length > 1) {
				fileLastModified_2Lowest = columnList[0].lastModified();
				number2 = 0;
				for(int y=1; y < columnList.length ; y++) {
					if( fileLastModified_2Lowest >= columnList[y].lastModified() ){
						fileLastModified_2Lowest = columnList[y].lastModified();
						number2=y;
					}	
				}
			}
			else if( columnList.length == 0 ){
				// An empty folder is deleted in place of a tile. Its parent's recorded time is
				// then written back, since the deletion changes that folder's modification time.
				fileLevel2.delete();
				File fileLevel2_change = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms" + File.separator + mainServerFolderList[number1].getName());
				fileLevel2_change.setLastModified(fileLastModified_1Lowest);
				return ;
			}
			
			File fileLevel3 = new File(columnList[number2].toString());
			File [] tileIDList = fileLevel3.listFiles();
			if( tileIDList != null && tileIDList.length > 1) {
				fileLastModified_3Lowest = tileIDList[0].lastModified();
				number3 = 0;
				for(int x=1; x < tileIDList.length ; x++) {
					if( fileLastModified_3Lowest > tileIDList[x].lastModified() ){
						fileLastModified_3Lowest   = tileIDList[x].lastModified();
						number3=x;
					}	
				}
			}
			else if( tileIDList.length == 0 ){
				fileLevel3.delete();
				File fileLevel3_change = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms" + File.separator + mainServerFolderList[number1].getName());
				fileLevel3_change.setLastModified(fileLastModified_1Lowest);
				File fileLevel2_change = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms" + File.separator + mainServerFolderList[number1].getName() + File.separator + columnList[number2].getName());
				fileLevel2_change.setLastModified(fileLastModified_2Lowest);
				return ;
			}
			
			// Only one tile is removed per call, so the caller's loop repeats until the count is
			// low enough.
			tileIDList[number3].delete();
			
			// Each folder on the path gets back the time recorded before the delete, keeping the
			// age order used to choose the next victim.
			File tileCache1 = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms" + File.separator + mainServerFolderList[number1].getName());
			tileCache1.setLastModified(fileLastModified_1Lowest);
			File tileCache2 = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms" + File.separator + mainServerFolderList[number1].getName() + File.separator + columnList[number2].getName());
			tileCache2.setLastModified(fileLastModified_2Lowest);
			File tileCache3 = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms" + File.separator + mainServerFolderList[number1].getName() + File.separator + columnList[number2].getName() + File.separator + tileIDList[number3].getName());
			tileCache3.setLastModified(fileLastModified_3Lowest);
			
		}
	}

	/**
	 * Counts the entries at the third level below the server folder, files or folders alike.
	 * Anything lying directly in the first two levels is not counted.
	 */
	public static int countFileOnPhone() {
		int numberOFFileOnPhone = 0;
		File fileLevel1 = new File(V3GoConstants.DATA_ROOT_DEVICE + tileFolder + File.separator +"map.tracker.example/tms");
		File [] zoomLevelList = fileLevel1.listFiles();
		if( zoomLevelList != null) {
			for( int x=0; x < zoomLevelList.length ; x++) {
				File fileLevel2 = new File(zoomLevelList[x].toString());
				File [] tileIDList = fileLevel2.listFiles();
				
				if( tileIDList != null) {
					for( int y=0; y < tileIDList.length ; y++) {
						File fileLevel3 = new File(tileIDList[y].toString());
						File [] tileFilesList = fileLevel3.listFiles();
						
						if( tileFilesList != null) {
							numberOFFileOnPhone += tileFilesList.length;
						}
					}
				}
			}
		} 
		return numberOFFileOnPhone; 
	}
}
