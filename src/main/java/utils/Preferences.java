package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A class encapsulating a key-value data structure with persistent and temporary variables' contents.
 * Detailed access modes can be specified by users (mainly for internal use).
 */
public class Preferences {
    public static final int ACCESS_PERSISTENT_ONLY = 0;
    public static final int ACCESS_PERSISTENT_FIRST = 1;
    public static final int ACCESS_TEMPORARY_ONLY = 2;
    public static final int ACCESS_TEMPORARY_FIRST = 3;
    /**
     * 1 | 3 is 3, the same value as ACCESS_TEMPORARY_FIRST, so the two modes behave identically.
     */
    public static final int ACCESS_BOTH = ACCESS_PERSISTENT_FIRST | ACCESS_TEMPORARY_FIRST;

    private Map persistentContents = null;
    private Map temporaryContents = null;
    private File file = null;

    /**
     * Creates a new non-persistent map.
     */
    public Preferences() {
        this(null, new HashMap());
    }

    /**
     * Creates a new persistent map and loads the initial contents from a file.
     * @param f - the source file, or null
     */
    public Preferences(File f)  {
        this(f, new HashMap());
    }

    /**
     * Creates a new persistent map and loads its contents from a file.
     * @param f - the source file, or null
     * @param defaults - the default values used if the file cannot be read
     */
    public Preferences(File f, Map defaults) {
        // On any read failure the defaults map itself becomes the persistent store, so later puts
        // also change the caller's map.
        file = f;
        if(defaults == null) defaults = new HashMap();
        temporaryContents = new HashMap();
        if(f != null) {
            try {
                FileInputStream s = new FileInputStream(f);
                try {
                    ObjectInputStream ois = new ObjectInputStream(s);
                    // The file must hold a serialized HashMap; any other map type throws a
                    // ClassCastException, which is not caught here.
                    persistentContents = (HashMap)ois.readObject();
                    ois.close();
                } finally {
                    s.close();
                }
            } catch(FileNotFoundException e) {
                persistentContents = defaults;
            } catch(IOException e) {
                persistentContents = defaults;
            } catch(ClassNotFoundException e) {
                persistentContents = defaults;
            }
        } else {
            persistentContents = defaults;
        }
    }

    /**
     * Gets a a variable's contents using ACCESS_BOTH access mode.
     * @param key - the variable's name
     * @return - the contents or null, if either the key was not found or the contents have been explicitly
     * set to null
     */
    public Serializable get(Serializable key) {
        // ACCESS_BOTH equals ACCESS_TEMPORARY_FIRST, so a temporary value overrides the persistent
        // one.
        return get(key, ACCESS_BOTH);
    }

    /**
     * Puts a variable's contents into the persistent store.
     * @param key - the variable's name
     * @param value - the new contents
     */
    public void put(Serializable key, Serializable value) {
        // Only the persistent store is written, so an existing temporary value for the key still
        // wins in get(key).
        persistentContents.put(key, value);
    }

    /**
     * Gets a a variable's contents using a certain access mode.
     * @param key - the variable's name
     * @param accessMode - the access mode to use (ACCESS_* constants)
     * @return - the contents or null, if either the key was not found or the contents have been explicitly
     * set to null
     */
    public Serializable get(Serializable key, int accessMode) {
        // A stored null cannot be told apart from a missing key; the *_FIRST modes fall back to
        // the other store in both cases.
        Serializable fromPersistent = (Serializable)persistentContents.get(key);
        Serializable fromTemporary = (Serializable)temporaryContents.get(key);
        switch(accessMode) {
            case ACCESS_PERSISTENT_ONLY: return fromPersistent;
            case ACCESS_PERSISTENT_FIRST:
                return (fromPersistent != null) ? fromPersistent : fromTemporary;
            case ACCESS_TEMPORARY_ONLY: return fromTemporary;
            case ACCESS_TEMPORARY_FIRST:
                return (fromTemporary != null) ? fromTemporary : fromPersistent;
            default: return null;
        }
    }

    /**
     * Puts a a variable's contents using a certain access mode.
     * @param key - the variable's name
     * @param value - the new contents
     * @param accessMode - the access mode to use (ACCESS_* constants)
     */
    public void put(Serializable key, Serializable value, int accessMode) {
        switch(accessMode) {
            case ACCESS_PERSISTENT_ONLY:
                persistentContents.put(key, value);
                break;
            // ACCESS_BOTH has the same value as ACCESS_TEMPORARY_FIRST, so that mode also writes
            // to both stores.
            case ACCESS_PERSISTENT_FIRST: case ACCESS_BOTH:
                persistentContents.put(key, value);
                temporaryContents.put(key, value);
                break;
            case ACCESS_TEMPORARY_ONLY:
                temporaryContents.put(key, value);
                break;
            default:
                break;
        }
    }

    /**
     * Removes a variable from the temporary contents store.
     * Subsequent get operations will use the persistent store again.
     * @param key - the varibale's name
     */
    public void remove(Serializable key) {
        temporaryContents.remove(key);
    }

    /**
     * Saves the persistent contents. Does nothing if this is a non-persistent storage.
     */
    public void save() {
        // Only persistent contents are saved. Write errors, including non-serializable values, are
        // ignored, so a failed save leaves no trace.
        if(file != null) {
            try {
                FileOutputStream s = new FileOutputStream(file);
                try {
                    ObjectOutputStream oos = new ObjectOutputStream(s);
                    oos.writeObject(persistentContents);
                    oos.close();
                } finally {
                    s.close();
                }
            } catch(FileNotFoundException e) {
            } catch(IOException e) {
            }
        }
    }
}
