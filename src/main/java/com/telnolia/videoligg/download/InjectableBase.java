/*
 * Holds a DataRepository that the constructor requests from the app component.
 */
package com.telnolia.videoligg.download;

import com.telnolia.videoligg.VideoBroApp;
import com.telnolia.videoligg.data.local.DataRepository;

import javax.inject.Inject;

public class InjectableBase {

    @Inject
    DataRepository component;

    public InjectableBase() {
        VideoBroApp.getAppComponent().inject(this);
    }
}
