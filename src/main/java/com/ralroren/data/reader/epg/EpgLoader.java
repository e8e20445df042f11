/*
 * Downloads XMLTV guides from one or more URLs on a background AsyncTask and reports them to an
 * EpgLoadListener on the main thread. LoadTask.doInBackground hands its URLs to loadGuides, which
 * reuses an already populated guide or else fetches each URL with OkHttp, unwraps gzip when needed
 * and feeds the stream to XmlTvParser.parse. Parser progress travels through publishProgress and
 * onProgressUpdate to listener.onProgress, and the finished LoadResult reaches listener.onLoaded
 * in onPostExecute. The listener is fixed at construction and may be null, in which case both
 * callbacks are skipped.
 */
package com.ralroren.data.reader.epg;

import android.content.Context;
import android.os.AsyncTask;

import com.ralroren.util.LoadResult;
import com.ralroren.data.ClientInfo;
import com.ralroren.data.AppConfig;
import com.ralroren.data.EpgRepository;

import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class EpgLoader
{
    public Context context;
    EpgLoadListener listener;

    public EpgLoader(EpgLoadListener listener)
    {
        this.listener = listener;
    }

    /**
     * Inner rather than nested class, so it reads the enclosing loader's listener; create it with
     * loader.new LoadTask() and start it with execute(urls).
     */
    public final class LoadTask extends AsyncTask<URL, Integer, LoadResult<XmlTvParser.EpgGuide>>
    {
        /**
         * Lives on the task, so the count keeps rising across every URL this task parses instead
         * of restarting at 1 for each one; only channel elements increment it.
         */
        AtomicInteger progressCount = new AtomicInteger(0);

        @Override
        protected final void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected final LoadResult<XmlTvParser.EpgGuide> doInBackground(URL... params)
        {
            return loadGuides(params);
        }

        @Override
        protected final void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
            if (values != null && values.length > 0 && listener != null)
            {
                // A null progress entry is passed on as -1.
                listener.onProgress(values[0] != null ? values[0] : -1);
            }
        }

        @Override
        protected final void onPostExecute(LoadResult<XmlTvParser.EpgGuide> result)
        {
            super.onPostExecute(result);
            if (listener != null)
            {
                listener.onLoaded(result);
            }
        }

        private LoadResult<XmlTvParser.EpgGuide> loadGuides(URL... urls)
        {
            LoadResult<XmlTvParser.EpgGuide> result = null;
            XmlTvParser.EpgGuide guide = EpgRepository.getGuide();
            // The network is skipped only when both the static programme map and the repository's
            // guide channels already hold entries; if either is empty, every URL is fetched again.
            if (XmlTvParser.programmesByChannel != null && XmlTvParser.programmesByChannel.size() > 0 && guide.channels != null && guide.channels.size() > 0)
                result = new LoadResult<>(guide);
            else
            {
                OkHttpClient client = new OkHttpClient();
                OkHttpClient.Builder clientBuilder = client.newBuilder();

                clientBuilder.followRedirects(true);
                clientBuilder.followSslRedirects(true);


                // Counts URLs whose stream parsed to non-null data; it becomes
                // result.successCount.
                int numSucceeded = 0;
                OkHttpClient httpClient = clientBuilder.build();

                Response response = null;
                // Keeps the latest successful parse; because each parse appends to XmlTvParser's
                // shared lists, it holds the channels and programmes of every URL parsed so far,
                // not just the last one.
                XmlTvParser.EpgData epgData = null;
                InputStream inputStream;

                for (URL url : urls) {
                    try {
                        String userAgent;
                        if(AppConfig.clientInfo == null)
                            userAgent = System.getProperty("http.agent");
                        else
                        {
                            ClientInfo clientInfo = AppConfig.clientInfo;
                            // Without a configured agent list the fallback formats to "Example
                            // Player 1.0.1 (4)".
                            userAgent = clientInfo.userAgents().length > 0 ? clientInfo.userAgents()[0] : String.format(Locale.US, "Example Player %s (%d)", "1.0.1", 4);
                        }

                        // Since the request sets Accept-Encoding itself, OkHttp does not
                        // transparently decompress the body, so gzip is unwrapped by hand below.
                        response = httpClient.newCall(new Request.Builder()
                                        .url(url)
                                        .method("GET", null)
                                        .addHeader("User-Agent", userAgent)
                                        .addHeader("Accept-Encoding", "gzip")
                                        .build()
                                ).execute();

                        ResponseBody body = response.body();
                        if (body == null)
                            throw new RuntimeException("Null Response body");

                        boolean isGzip;
                        String contentType = response.header("Content-Type") == null ? "" : response.header("Content-Type");
                        String contentEncoding = response.header("Content-Encoding") == null ? "" : response.header("Content-Encoding");
                        String contentDisposition = response.header("Content-Disposition") == null ? "" : response.header("Content-Disposition");

                        // Any one signal is enough: a URL ending in ".gz" is read through
                        // GZIPInputStream even when every header lacks "gzip".
                        isGzip = contentType.contains("gzip")
                                ||
                                contentEncoding.contains("gzip")
                                ||
                                contentDisposition.contains("gzip")
                                ||
                                url.toString().endsWith(".gz");

                        if (isGzip)
                            inputStream = new GZIPInputStream(body.byteStream());
                        else
                            inputStream = body.byteStream();

                        // onItemParsed runs on the background thread; publishProgress hands the
                        // count over to onProgressUpdate on the main thread.
                        epgData = XmlTvParser.parse(inputStream, new XmlTvParser.ProgressListener() {
                            @Override
                            public final void onItemParsed()
                            {
                                publishProgress(progressCount.incrementAndGet());
                            }
                        });

                        // parse signals XML, I/O and programme-time errors by returning null, so
                        // that case is turned into a failure here.
                        if(epgData == null)
                            throw new Exception("Unable to load EPG data from XmlTVParser");
                    } catch (Exception e) {
                        // Only the first failure's exception is kept; later failures just add to
                        // errorCount. With three URLs where one fails, errorCount ends at 1 and
                        // successCount at 2.
                        if (result == null) {
                            result = new LoadResult<>(e);
                        }
                        ++result.errorCount;
                        // Skips the success count and the cancellation check for this URL; the
                        // finally block still closes the response.
                        continue;
                    } finally {
                        if (response != null)
                            response.close();
                    }
                    ++numSucceeded;

                    // Cancellation is only checked after a successful URL, so the current download
                    // always finishes first.
                    if (isCancelled())
                        break;
                }
                // If every URL failed, result keeps the first exception with errorCount equal to
                // the URL count and no guide data.
                if (numSucceeded > 0 && epgData != null) {
                    if (result == null) {
                        result = new LoadResult<>(XmlTvParser.buildGuide(epgData));
                    } else {
                        result.data = XmlTvParser.buildGuide(epgData);
                    }
                    result.successCount = numSucceeded;
                }
            }
            // Null when no cached guide exists and no URLs were passed.
            return  result;
        }
    }
}
