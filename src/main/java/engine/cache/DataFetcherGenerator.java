/*
 * Contract for a generator that tries to start a data fetch with startNext and can cancel it.
 * Outcomes are reported through FetcherCallback.
 */
package engine.cache;

import com.bumptech.glide.load.data.DataFetcher;

import load.DataSource;
import load.Key;

interface DataFetcherGenerator {

  interface FetcherCallback {
    void onDataFetchReady(Key sourceKey, Object data, DataFetcher<?> fetcher,
                          DataSource dataSource, Key attemptedKey);

    void onDataFetchFailed(Key sourceKey, Exception exception,
                           DataFetcher<?> fetcher, DataSource dataSource);

    void reschedule();
  }

  boolean startNext();

  void cancel();
}
