package com.mopub.common;

/** Stand-in for MoPub's initialisation callback (see {@link MoPub}). */
public interface SdkInitializationListener {
    void onInitializationFinished();
}
