/*
 * Receives loaded annotations per group, load failures, and the server's notice that this app
 * version is too old.
 */
package com.galvovel.izurvive.network;

import com.galvovel.izurvive.model.Annotation;
import com.galvovel.izurvive.model.Group;

import java.util.Set;

public interface RequestManagerCallback {
    void onAnnotationsLoaded(Group group, Set<Annotation> annotations);
    void onLoadFailed();
    void onVersionTooLow();
}
