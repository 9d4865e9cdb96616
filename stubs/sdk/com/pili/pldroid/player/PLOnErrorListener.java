// Stand-in for PLDroidPlayer's PLOnErrorListener (not served by any registry): told of a playback
// error by one of the codes below; returns true when it handled the error.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    /** The media could not be opened or prepared (in time). */
    int ERROR_CODE_OPEN_FAILED = -2;
    /** Reading the media failed. */
    int ERROR_CODE_IO_ERROR = -3;
    /** Seeking failed. */
    int ERROR_CODE_SEEK_FAILED = -4;
    /** Buffering the media timed out. */
    int ERROR_CODE_CACHE_FAILED = -5;

    boolean onError(int errorCode);
}
