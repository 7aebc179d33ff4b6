package com.app.devzone.mehndidesigen;

import java.util.HashMap;

/**
 * One map for the whole app from a design's "full" entry to its lock status: 1 once a rewarded
 * video has unlocked it, 0 (locked) for a name never updated.
 */
public class MySingleton {
    private static MySingleton instance;
    private final HashMap<String, Integer> lockedImages = new HashMap<>();

    public static synchronized MySingleton getInstance() {
        if (instance == null) {
            instance = new MySingleton();
        }
        return instance;
    }

    public void updateHashMapLockedImage(String name, int status) {
        lockedImages.put(name, status);
    }

    public int getLockStatus(String name) {
        Integer status = lockedImages.get(name);
        return status == null ? 0 : status;
    }
}
