/*
 * Loads data from the disk data cache. It walks the cache keys in order and looks up each key's
 * file, combined with the request signature. For a file that exists, it tries that file's model
 * loaders until one produces load data with a usable load path and starts fetching. The fetcher
 * reports back through onDataReady or onLoadFailed, which forward to the callback as a
 * data-disk-cache source. Later startNext calls resume from the saved key and loader positions.
 */
package engine.cache;

import com.bumptech.glide.load.data.DataFetcher;

import java.io.File;
import java.util.List;

import load.DataSource;
import load.Key;
import model.ModelLoader;
import util.Tracing;

class DataCacheGenerator implements DataFetcherGenerator,
    DataFetcher.DataCallback {

  private final List<Key> cacheKeys;

  private final DecodeHelper<?> helper;
  private final FetcherCallback callback;

  /**
   * Starts at -1, so the first increment in startNext selects key 0.
   */
  private int sourceIdIndex = -1;

  private Key sourceKey;

  private List<ModelLoader<File, ?>> modelLoaders;
  private int modelLoaderIndex;

  private volatile ModelLoader.LoadData<?> loadData;

  private File cacheFile;

  DataCacheGenerator(DecodeHelper<?> helper, FetcherCallback cb) {
    this(helper.getCacheKeys(), helper, cb);
  }

  DataCacheGenerator(List<Key> cacheKeys, DecodeHelper<?> helper, FetcherCallback cb) {
    this.cacheKeys = cacheKeys;
    this.helper = helper;
    this.callback = cb;
  }

  @Override
  public boolean startNext() {
    Tracing.beginSection("DataCacheGenerator.startNext");
    try {
      // Skips keys that have no cached file, and moves past files whose loaders are used up.
      // Returns false once every key has been tried.
      while (modelLoaders == null || !hasNextModelLoader()) {
        sourceIdIndex++;
        if (sourceIdIndex >= cacheKeys.size()) {
          return false;
        }
        Key sourceId = cacheKeys.get(sourceIdIndex);
        DataCacheKey originalKey = new DataCacheKey(
            sourceId, helper.getSignature());
        cacheFile = helper.getDiskCache().get(originalKey);
        if (cacheFile != null) {
          this.sourceKey = sourceId;
          modelLoaders = helper.getModelLoaders(cacheFile);
          modelLoaderIndex = 0;
        }
      }

      loadData = null;
      boolean started = false;
      while (!started && hasNextModelLoader()) {
        ModelLoader<File, ?> modelLoader = modelLoaders.get(modelLoaderIndex++);
        loadData = modelLoader.buildLoadData(cacheFile, helper.getWidth(), helper.getHeight(), helper.getOptions());
        // Skips loaders that return null load data or whose fetcher's a() value helper.hasLoadPath
        // rejects.
        if (loadData != null && helper.hasLoadPath(loadData.fetcher.a())) {
          started = true;
          loadData.fetcher.loadData(helper.getPriority(), this);
        }
      }
      return started;
    } finally {
      Tracing.endSection();
    }
  }

  private boolean hasNextModelLoader() {
    return modelLoaderIndex < modelLoaders.size();
  }

  @Override
  public void cancel() {
    ModelLoader.LoadData<?> local = loadData;
    if (local != null) {
      local.fetcher.cancel();
    }
  }

  @Override
  public void onDataReady(Object data) {
    callback.onDataFetchReady(sourceKey, data, loadData.fetcher, DataSource.DATA_DISK_CACHE,
        sourceKey);
  }

  @Override
  public void onLoadFailed(Exception e) {
    callback.onDataFetchFailed(sourceKey, e, loadData.fetcher, DataSource.DATA_DISK_CACHE);
  }
}
