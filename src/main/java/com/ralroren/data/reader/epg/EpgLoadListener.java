/*
 * Callback contract through which the EPG loader reports parse progress and the final load result.
 */
package com.ralroren.data.reader.epg;

import com.ralroren.util.LoadResult;

public interface EpgLoadListener
{
    void onProgress(int parsedChannels);
    void onLoaded(LoadResult result);
}
