/*
 * Saves and loads one CompassDataWrapper with Java serialization in the app's private internal
 * storage, under a file name the caller gives. Writing logs and swallows I/O errors. Reading
 * returns null when the file is missing or unreadable, or when it holds an unknown class, so
 * callers see a failed load only as null.
 */
package com.lorlalin.core.utils;

import android.content.Context;

import com.lorlalin.core.managers.datasource.CompassDataWrapper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistence {

	public static void witeObjectToFile(Context context, CompassDataWrapper object, String filename) {

		ObjectOutputStream objectOut = null;
		FileOutputStream fileOut = null;
		try {

			fileOut = context.openFileOutput(filename, Context.MODE_PRIVATE);
			objectOut = new ObjectOutputStream(fileOut);
			objectOut.writeObject(object);
			// Asks the OS to push the bytes already written to the file out to storage before the
			// streams are closed.
			fileOut.getFD().sync();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing the object stream also closes the file stream beneath it. The file stream is
			// closed directly only when the object stream was never created.
			if (objectOut != null) {
				try {
					objectOut.close();
				} catch (IOException e) {}
			} else if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {}
			}
		}
	}

	public static CompassDataWrapper readObjectFromFile(Context context, String filename) {

		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		CompassDataWrapper object = null;
		// A missing file is ignored without logging and leaves the result null. Other read or
		// class errors are logged and also give null.
		try {

			fileIn = context.getApplicationContext().openFileInput(filename);
			objectIn = new ObjectInputStream(fileIn);
			object = (CompassDataWrapper)objectIn.readObject();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (objectIn != null) {
				try {
					objectIn.close();
				} catch (IOException e) {}
			} else if (fileIn != null) {
				try {
					fileIn.close();
				} catch (IOException e) {}
			}
		}

		return object;
	}

}
