/*
 * Fetches and prepares what a story step or a survey needs before it is shown: cached images,
 * typefaces, video files and their sizes, an audio file, attribute values and preloaded web views.
 * Each loader takes a Callback2 and calls onComplete when done, and prepareAssets and
 * prepareSurveyAssets chain them by nesting callbacks, so each stage starts only after the
 * previous one finishes. The list loaders for images, fonts and web views remove items from the
 * caller's list as they go. Background work runs in AsyncTask subclasses handed to TaskExecutor,
 * and downloadFile is the shared blocking HTTP GET they use.
 */
package app.json;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;


import app.animation.Animation2;
import app.executor2.AttributesFetchTask;
import app.executor2.TaskExecutor;
import app.media.LayoutBuilder;
import app.media.UiUtils;
import app.story.SlideCallback;
import app.storage.AttributeEntity;
import app.story2.ConditionSpec;
import app.story2.Layout;
import app.story2.PipVideoConfig;
import app.story2.Step;
import app.story2.SurveyQuestion;
import app.survey.SurveyBottomSheet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDownloader{

    /**
     * The callback must be non-null here; a null or empty URL completes at once without starting a
     * task.
     */
    public static void downloadMedia(Context context, String audioUrl, Step step,Callback2 callback2) {
        if(audioUrl==null || audioUrl.isEmpty())
            callback2.onComplete();
        else
            TaskExecutor.executeTask(new DownloadTask(context,audioUrl,callback2,step));
    }

    /**
     * With a null callback nothing runs. The fetched names and values replace step.customParams.
     * step.filters is set to all requested keys, including those that returned no attribute.
     */
    public static void loadKeyValues(Context context, List<String> keys, Step step,Callback2 callback2) {
        if(callback2==null)
            return;
        if(keys ==null || keys.size()==0){
            callback2.onComplete();
        }else{
            TaskExecutor.executeTask(new AttributesFetchTask(keys, null, (attributes, responseMap) -> {
                Map<String,String> customParams = new HashMap<>();
                for (AttributeEntity attributeEntity:attributes) {
                    // If two attributes share a name, the later one wins.
                    customParams.put(attributeEntity.attributeName,attributeEntity.attributeValue);
                }
                step.customParams=customParams;
                // filters holds the same list object as keys, not a copy.
                step.filters = keys;
                callback2.onComplete();
            }));
        }
    }

    // Loads images, fonts, videos, audio, attributes and web views one after another
    public static void prepareAssets(Context context,Step step,Callback2 callback){
        // Everything is collected from step.layout before any loading starts.
        List<String> frameImageUrls = LayoutBuilder.collectImageUrls(step.layout);
        List<ConditionSpec> fonts = LayoutBuilder.collectFonts(step.layout);
        List<Layout> videos = LayoutBuilder.collectVideos(step.layout);
        List<String> texts = LayoutBuilder.collectTexts(step.layout);
        List<Layout> webViews = LayoutBuilder.collectWebViews(step.layout);
        String audioUrl = step.audioUrl;

        // Stages run in a fixed order, and the caller's callback is passed only to the last one.
        // Because downloadFiles also completes on failure, a failed image still lets the chain go
        // on to fonts.
        downloadFiles(context, frameImageUrls, () -> {
            loadTypefaces(context, fonts, () -> {
                extractVideoInfo(context, videos, () -> {
                    downloadMedia(context, audioUrl, step, () -> {
                        loadKeyValues(context,texts,step,() -> {
                            loadWebViews(context, webViews, callback);
                        });
                    });
                });
            });
        });
    }

    /**
     * Completion signal with no result or error: failures in the loaders below are reported as
     * plain completion.
     */
    public interface Callback2{
        void onComplete();
    }

    /**
     * A null path returns without a request. Any existing file is removed first, and a request that
     * fails, before or while the body is read, leaves no file at filePath. The body is copied in
     * 1024-byte chunks.
     */
    public static void downloadFile(String fileUrl,String filePath) throws Exception {
        if (filePath == null)
                return;
        File file = new File(filePath);
        if (file.exists())
            file.delete();
        // The connection is opened before the try, so if opening throws there is nothing to
        // disconnect.
        HttpURLConnection urlConnection = (HttpURLConnection) new URL(fileUrl).openConnection();
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // try-with-resources closes both streams before the catch block runs, so the partial
            // file is already closed when it is deleted.
            try (InputStream inputStream = urlConnection.getInputStream();
                 FileOutputStream fileOutput = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int bufferLength = 0;
                while ((bufferLength = inputStream.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
            } catch (Exception e) {
                file.delete();
                // Rethrown so the calling task sees the failure.
                throw e;
            }
        } finally {
            urlConnection.disconnect();
        }
    }

    /**
     * Errors from release are ignored so that cleanup in a finally block cannot replace the
     * outcome of the metadata read.
     */
    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception e) {
        }
    }

    /**
     * Downloads the step's audio to its cached path in the background, then hands control back
     * through the callback.
     */
    public static class DownloadTask extends AsyncTask<Void, Void, Void> {
        public Context context = null;
        public Callback2 callback;
        public String url;
        public Step step;
        public DownloadTask(Context context, String url,Callback2 callback,Step step) {
            this.context = context;
            this.callback = callback;
            this.url = url;
            this.step = step;
        }
        @Override
        public Void doInBackground(Void... lists) {
            try {
                String imagePath = UiUtils.getCachedFilePath(context,url);
                // With no cache path nothing is downloaded, but onPostExecute still calls the
                // callback.
                if (imagePath == null)
                        return null;
                File imageFile = new File(imagePath);
                if (imageFile.exists())
                    imageFile.delete();
                downloadFile(url,imagePath);
                // Set only after a download that did not throw; any exception leaves
                // step.isEnabled as it was.
                step.isEnabled = false;
            }catch (Exception e){}
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, so the next stage of the chain starts there.
            callback.onComplete();
        }
    }

    /**
     * Loads fonts one at a time by recursing on the shrinking list: with [A, B], A loads and is
     * removed, then B, then the empty list completes.
     */
    public static void loadTypefaces(Context context, List<ConditionSpec> fontFamilies, Callback2 callback) {
        if(callback==null)
            return;
        if(fontFamilies ==null || fontFamilies.size()==0){
            callback.onComplete();
        } else {
            ConditionSpec fontFamily = fontFamilies.get(0);
            FontLoader.loadFont(context, fontFamily, typeface -> {
                // remove(Object) drops only the first equal entry, so a duplicate font is loaded
                // again on a later round.
                if (fontFamilies.contains(fontFamily)) {
                    fontFamilies.remove(fontFamily);
                    loadTypefaces(context, fontFamilies, callback);
                } else
                    callback.onComplete();
            });
        }
    }

    /**
     * Loads images one at a time, removing each URL after it succeeds. With [u1, u2, u3] and u2
     * failing, u1 loads, u2 fails, the callback fires and u3 is never requested.
     */
    public static void downloadFiles(Context context, List<String> urls, Callback2 callback) {
        if(callback==null)
            return;
        if(urls==null || urls.size()==0)
            callback.onComplete();
        else {
            final String url = urls.get(0);
            UiUtils.loadImageWithCallback(url, context, new UiUtils.LoadCallback() {
                @Override
                public void onSuccess() {
                    if (urls.contains(url)) {
                        urls.remove(url);
                        downloadFiles(context, urls, callback);
                    } else
                        callback.onComplete();
                }
                @Override
                public void onFailure() {
                    callback.onComplete();
                }
            });
        }
    }

    /*
     * Surveys
     */

    public static void prepareSurveyAssets(Context context, List<SurveyQuestion> questions, Callback2 callback) {
        // The three lists are consumed in place by the loaders below, in the order images, fonts,
        // web views.
        List<String> frameImageUrls = SurveyBottomSheet.collectImageUrls(questions);
        // Fonts come from SurveyBottomSheet, not from the questions passed in.
        List<ConditionSpec> fonts = SurveyBottomSheet.getFonts();
        List<Layout> webviewPages = SurveyBottomSheet.getWebViewPages(questions);

        downloadFiles(context, frameImageUrls, () -> {
            loadTypefaces(context, fonts, () -> {
                loadWebViews(context, webviewPages, callback);
            });
        });
    }

    /**
     * Downloads one video to its cached path, reads its pixel size and writes it into
     * item.videoSettings. tooLarge starts true and is cleared only when both sides fit within the
     * larger of the two maximum values: with a maximum of (1080, 1920), 1920x1080 fits, while
     * 3840x2160 does not.
     */
    public static class VideoInfoTask extends AsyncTask<Void, Void, Void> {
        public Context context = null;
        public Layout item =null;
        public int width = 0;
        public int height = 0;
        public Boolean tooLarge = true;
        public Callback2 callback;
        public VideoInfoTask(Context context, Layout item,Callback2 callback) {
            this.context = context;
            this.item = item;
            this.callback = callback;
        }

        @Override
        public Void doInBackground(Void... lists) {
            try {
                String url = this.item.value;
                String videoPath = UiUtils.getCachedVideoPath(context,url);
                Pair<Integer, Integer> maxVideoResolution = UiUtils.getMaxVideoResolution();
                if (videoPath == null)
                        return null;
                // The video is fetched on every run, since downloadFile deletes any existing file
                // first.
                downloadFile(url, videoPath);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(videoPath);
                    width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    if(width <= Math.max(maxVideoResolution.first,maxVideoResolution.second) && height <= Math.max(maxVideoResolution.first,maxVideoResolution.second)) {
                        tooLarge = false;
                    }
                } finally {
                    releaseRetriever(retriever);
                }
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Requires item.videoSettings to be non-null. If anything above failed, the values
            // written are 0, 0 and true.
            PipVideoConfig settings = this.item.videoSettings;
            settings.pipX = width;
            settings.pipY = height;
            settings.showControls = tooLarge;
            callback.onComplete();
        }

    }

    /**
     * Only the first video in the list is handled, and its task calls the callback; the list must
     * be non-null.
     */
    public static void extractVideoInfo(Context context,List<Layout> videos,Callback2 callback) {
        if(videos.size()==0)
            callback.onComplete();
        else {
            Layout videoItem = videos.get(0);
            TaskExecutor.executeTask(new VideoInfoTask(context,videoItem,callback));
        }
    }

    /**
     * Preloads web views one at a time: the view for the head of the list is stored on that
     * layout, and the next one starts only when the page reports finished.
     */
    public static void loadWebViews(Context context, List<Layout> webViews, Callback2 callback2){
        if(webViews.size()==0)
            callback2.onComplete();
        else{
            Animation2 webView = new Animation2(context, webViews.get(0));
            webViews.get(0).animation = webView;
            webView.setWebViewClient(new WebViewClient() {
                // onPageFinished can be reported more than once for a view, and the flag makes
                // each view advance the queue only once.
                private boolean finished = false;
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (finished)
                        return;
                    finished = true;
                    // If a page never reports finished, the rest of the list and callback2 are
                    // never reached.
                    webViews.remove(0);
                    loadWebViews(context,webViews,callback2);
                }
            });
        }
    }

    /**
     * Downloads a story video into the cache when it is not there yet, keeping the cache bounded,
     * then reports the video's size or an error to the listener.
     */
    public static class VideoCacheTask extends AsyncTask<Void, Void, Void> {
        public Context context;
        public String url;
        public int width = 0;
        public int height = 0;
        public int maxCount = 15;
        public SlideCallback listener;
        public VideoCacheTask(Context context, String url, SlideCallback listener) {
            this.context = context;
            this.url = url;
            this.listener = listener;
        }
        @Override
        public Void doInBackground(Void... lists) {
            try {
                String videoPath = UiUtils.getVideoCachePath(context, url);
                File file = new File(videoPath);
                if(videoPath == null)
                    return null;
                // A cached file is reused without downloading or trimming.
                if (file.exists())
                    return null;
                // Trimming happens before the new file is written, so the directory can hold
                // maxCount + 1 files afterwards, for example 15 kept plus the new one.
                trimCache();
                downloadFile(url, videoPath);
            }catch (Exception e) {

            }
            return null;
        }

        // Sorts cached videos by last-modified time and deletes those past maxCount
        public final void trimCache() {
            File directory = context.getFilesDir();
            File fileHolder = new File(directory, "storyVideos");
            try {
                // listFiles returns null when the directory is missing; reading length then
                // throws, and the catch below logs it.
                File[] fileList = fileHolder.listFiles();
                DebugLog.log("Number of files: " + String.valueOf(fileList.length));
                if(fileList.length > maxCount) {
                    Arrays.sort(fileList, new Comparator<File>() {
                        @Override
                        public int compare(File o1, File o2) {
                            return Long.compare(o2.lastModified(), o1.lastModified());
                        }
                    });
                    // The files are sorted newest first, so with 18 files the oldest ones, at
                    // positions 15 to 17, are deleted and 15 remain.
                    List<File> filesToDelete = Arrays.asList(Arrays.copyOfRange(fileList, maxCount, fileList.length));
                    for (File file : filesToDelete) {
                        if (!file.delete()) {
                            DebugLog.log("Error Removing File:" + file.getPath());
                        }
                    }
                }
            } catch (Exception e) {
                DebugLog.log("Error reading contents of storyVideos directory: " + e.getMessage());
            }
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            try {
                // Runs on the main thread and reads the cached file even when the download was
                // skipped or failed; a missing or unreadable file makes setDataSource throw, and
                // that goes to onError.
                String videoPath = UiUtils.getVideoCachePath(context, url);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                Pair<Integer, Integer> maxVideoResolution;
                try {
                    retriever.setDataSource(videoPath);
                    maxVideoResolution = UiUtils.getMaxVideoResolution();
                    width = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                    // Missing metadata makes parseInt throw NumberFormatException, which is
                    // reported through onError.
                    height = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                } finally {
                    releaseRetriever(retriever);
                }
                // Same size rule as VideoInfoTask: either side above the larger maximum value is
                // rejected.
                if(width > Math.max(maxVideoResolution.first,maxVideoResolution.second) || height > Math.max(maxVideoResolution.first,maxVideoResolution.second)) {
                    listener.onError(new Exception("Video Corrupted"));
                } else {
                    // The listener receives height before width.
                    listener.onVideoReady(videoPath, height, width);
                }
            } catch (Exception e) {
                listener.onError(e);
            }
        }

    }
}
