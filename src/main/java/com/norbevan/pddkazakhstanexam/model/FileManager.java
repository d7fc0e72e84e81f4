/*
 * Reading and writing use Java serialization through the app's private files directory. A failed
 * save is only logged under the "FileManager" tag. A failed read, or one that meets an unknown
 * class, returns the caller's default.
 */
package com.norbevan.pddkazakhstanexam.model;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** Keeps serialized objects in app-private files. */
public class FileManager {
    public static final String STATISTIC = "statistic";

    public static void saveObject(Context context, String name, Object object) {
        // MODE_PRIVATE replaces any earlier file of that name. The object graph must be
        // Serializable, or the resulting IOException is only logged.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(name, Context.MODE_PRIVATE))) {
            out.writeObject(object);
        } catch (IOException e) {
            Log.e("FileManager", "Can't save " + name, e);
        }
    }

    /** The saved object, or the default when it is absent or unreadable. */
    public static Object loadObject(Context context, String name, Object defaultObject) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(name))) {
            return in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            // A missing file raises FileNotFoundException, an IOException, so a first run gets the
            // default.
            return defaultObject;
        }
    }
}
