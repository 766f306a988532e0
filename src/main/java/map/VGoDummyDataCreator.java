/*
 * Appends text lines to a log file and a dummy file under the data folder, and replays the dummy
 * file as a sequence of locations. getDummyData loads the whole file into the static dummy string.
 * getDummyLocation then splits that string on '~' and returns the current entry as two floats,
 * advancing a static pointer. If getDummyData has not loaded anything, dummy is "", the only entry
 * has no ", " separator, and getDummyLocation returns null.
 */
package map;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VGoDummyDataCreator 
{
	private static int dummyLocationPointer = 0;
	
	/**
	 * Returns 0 on success, -2 if the file cannot be created and -1 if the write fails.
	 * createNewFile does not create the data folder, so that folder must already exist. Each call
	 * opens the file, appends one line and closes it.
	 */
	public static int writeLogData( String err ) {
		File logFile = new File(V3GoConstants.DATA_ROOT_DEVICE, V3GoConstants.DATA_PATH+ File.separator + "log.txt");
		if( !logFile.exists()) {
			try {
				logFile.createNewFile();
			} catch (IOException e) {
				return -2;
			}
		}
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter(logFile, true));
			bw.append(err);
			bw.newLine();
			bw.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}
	
	/**
	 * Uses the same return codes as writeLogData. Each value is followed by a newline, while
	 * getDummyLocation splits only on '~'.
	 */
	public static int writeDummyData( String dummy ) {
		File dummyFile = new File(V3GoConstants.DATA_ROOT_DEVICE, V3GoConstants.DATA_PATH+ File.separator + "dummy.txt");
		if( !dummyFile.exists()) {
			try {
				dummyFile.createNewFile();
			} catch (IOException e) {
				return -2;
			}
		}
		BufferedWriter bw;
		try {
			bw = new BufferedWriter(new FileWriter(dummyFile, true));
			bw.append(dummy);
			bw.newLine();
			bw.close();
		} catch (IOException e) {
			return -1;
		}
		return 0;
	}

	
	public static void deleteLog()
	{
		File file = new File(V3GoConstants.DATA_ROOT_DEVICE, V3GoConstants.DATA_PATH + File.separator + "log.txt");
		if(file.exists())
			file.delete();
	}

	private static String dummy="";
	
	public static void getDummyData() {
		File file = new File(V3GoConstants.DATA_ROOT_DEVICE, V3GoConstants.DATA_PATH + File.separator + "dummy.txt");
		if( file.exists() && file.canRead()) {
			InputStream isIn = null;
			OutputStream osOut = null;

			try {
				isIn = new BufferedInputStream(new FileInputStream(file), 4096);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				osOut = new BufferedOutputStream(dataStream, StreamUtils.IO_BUFFER_SIZE);
				StreamUtils.copy(isIn, osOut);
				osOut.flush();
				// Converts the bytes with the platform default charset. A read error is swallowed
				// and leaves the earlier value of dummy in place.
				dummy = dataStream.toString();
			} catch (final IOException e) {
			} finally {
				StreamUtils.closeStream(isIn);
				StreamUtils.closeStream(osOut);
			}
		}
	}
	
	private static String[] splitter;
	
	/**
	 * An entry such as "1.5, 2.5" gives {1.5, 2.5}. The separator must be a comma followed by one
	 * space; an entry that does not split into exactly two parts returns null. Text that is not a
	 * number throws NumberFormatException.
	 */
	public static float[] getDummyLocation() {
		float[] location = new float[2];
		splitter = dummy.split("~");
		int entryCount = splitter.length;
		splitter = splitter[dummyLocationPointer].split(", ");
		// Steps two entries per call: with 5 entries it reads 0, 2 and 4, then keeps returning
		// entry 4; with 4 entries it reads 0 and 2, then keeps returning entry 2.
		if(dummyLocationPointer < entryCount-2)
			dummyLocationPointer = dummyLocationPointer + 2;
		if( splitter.length == 2) {
			location[0] = Float.valueOf(splitter[0]);
			location[1] = Float.valueOf(splitter[1]);
		}
		else {
			return null;
		}
		return location;
	}
}
