/*
 * Keeps one InsItem in memory, tagged with the lineBrand it was loaded for, in front of a local
 * and a remote source. With a fresh cache, loads try local first and then remote. After
 * refreshInsList they try remote first and then local. Each source is tried at most once per load.
 * A remote success also saves the item's JSON locally, so the next local read can serve it.
 */
package net.dorvodex.android.dorvodex.data.source;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import net.dorvodex.android.dorvodex.data.source.local.InsLocalDataSource;
import net.dorvodex.android.dorvodex.data.source.remote.InsRemoteDataSource;
import net.dorvodex.android.dorvodex.instagram.domain.model.InsItem;
import net.dorvodex.android.dorvodex.util.DorvodexLogger;

import org.json.JSONObject;

/**
 * InsRepository
 */

public class InsRepository implements  InsDataSource {

    /**
     * Set by refreshInsList; cleared by refreshInsCacheList after any successful load.
     */
    private boolean mCacheInsListIsDirty = false;

    private static volatile InsRepository INSTANCE;

    private InsLocalDataSource mInsLocalDataSource;

    private InsRemoteDataSource mInsRemoteDataSource;

    /**
     * Last item delivered by either source; it is valid only for mInsLineBrand.
     */
    private InsItem mIns;

    private int mInsLineBrand;

    public InsRepository(@NonNull InsLocalDataSource insLocalDataSource,
                         @NonNull InsRemoteDataSource insRemoteDataSource) {
        mInsLocalDataSource = insLocalDataSource;
        mInsRemoteDataSource = insRemoteDataSource;
    }

    /**
     * Only the first call's sources are kept; later arguments are ignored.
     */
    public static InsRepository getInstance(@NonNull InsLocalDataSource insLocalDataSource,
                                            @NonNull InsRemoteDataSource insRemoteDataSource) {
        if (INSTANCE == null) {
            synchronized (InsRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new InsRepository(insLocalDataSource, insRemoteDataSource);
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public void loadInsList(@NonNull LoadInsListCallback callback, int insLineBrand) {
        // The cache is used only for the same lineBrand; asking for another lineBrand reloads even
        // when the cache is not dirty.
        if (mIns != null && mInsLineBrand == insLineBrand && !mCacheInsListIsDirty){
            callback.onInsListLoadSuccess(mIns);
            return;
        }
        if (mCacheInsListIsDirty) {
            GetLineRemoteInsList(callback, insLineBrand, true);
            return;
        }else{
            GetLineLocalInsList(callback,insLineBrand, true);
            return;
        }
    }

    /**
     * isGetLocal says whether a failure may fall back to local. The fallback passes false, so a
     * failure there goes straight to the caller instead of looping.
     */
    private void GetLineRemoteInsList(@NonNull final LoadInsListCallback callback, final int line, final boolean isGetLocal){
        mInsRemoteDataSource.loadInsList(new LoadInsListCallback() {
            @Override
            public void onInsListLoadSuccess(InsItem insItem) {
                mInsLineBrand = line;
                refreshInsCacheList(insItem);
                String json = insItem.getJson();
                DorvodexLogger.debugNoSave("json == "+json);
                // Persists the raw JSON for this lineBrand before the caller is told.
                updateInsList(json, line);
                callback.onInsListLoadSuccess(insItem);
            }

            @Override
            public void onInsListLoadFailed(int statusCode, String respBody, @Nullable JSONObject exception) {
                if (isGetLocal){
                    GetLineLocalInsList(callback, line,false);
                }else{
                    callback.onInsListLoadFailed(statusCode, respBody, exception);
                }
            }
        }, line);
    }

    /**
     * Mirror of the remote path: on failure it tries remote once with isGetRemote false, then
     * gives up.
     */
    private void GetLineLocalInsList(@NonNull final LoadInsListCallback callback, final int line, final boolean isGetRemote){
        mInsLocalDataSource.loadInsList(new LoadInsListCallback() {
            @Override
            public void onInsListLoadSuccess(InsItem insItem) {
                mInsLineBrand = line;
                refreshInsCacheList(insItem);
                callback.onInsListLoadSuccess(insItem);
            }
            @Override
            public void onInsListLoadFailed(int statusCode, String respBody, @Nullable JSONObject exception) {
                if (isGetRemote){
                    GetLineRemoteInsList(callback, line, false);
                }else{
                    callback.onInsListLoadFailed(statusCode, respBody, exception);
                }
            }
        }, line);
    }

    /**
     * Every successful load, local or remote, replaces the cached item and clears the dirty flag.
     */
    private void refreshInsCacheList(InsItem listItem) {
        mCacheInsListIsDirty = false;
        mIns = listItem;
    }


    @Override
    public void refreshInsList() {
        mCacheInsListIsDirty = true;
    }

    @Override
    public void updateInsList(@NonNull String originJson, int lineBrand) {
        mInsLocalDataSource.updateInsList(originJson, lineBrand);
    }
}
