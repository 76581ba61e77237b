package com.telnolia.videoligg.data.local;

/**
 * The app's local data as a single dependency; the download listener and InjectableBase are given
 * it and read nothing from it yet.
 */
public class DataRepository {
}
