/*
 * Turns a ConditionSpec into a Typeface and hands it to a TypefaceCallback, which receives null on
 * failure. loadFont tries the shared cache, then loadTypeface for bundled assets or res/font, then
 * FontDownloadTask when fontUrl is set, otherwise the downloadable fonts provider. The singleton's
 * typefaceCache is the state they share: loadFont stores bundled hits under fontFamily,
 * FontDownloadTask stores downloads under fontUrl in onPostExecute, and getCachedTypeface reads
 * both keys. Downloaded files also persist in a "fonts" folder of the app cache directory, matched
 * by a hash prefix and extension, so a later run can reuse a file without fetching it again.
 */
package app.json;

import app.executor2.TaskExecutor;
import app.insights.WidgetStyleIds;
import app.media.UiUtils;
import app.story2.ConditionSpec;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;


import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Resolves a ConditionSpec to a Typeface and caches results in one process-wide map. Bundled fonts
 * are keyed by fontFamily and downloaded fonts by URL.
 */
public class FontLoader {

    /**
     * Map from fontFamily or fontUrl to Typeface; a key can map to null, because onPostExecute
     * stores a failed download's null result as well.
     */
    public Map<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Every failure path in this class calls onTypefaceLoaded(null) rather than throwing, so
     * implementations must handle a null Typeface.
     */
    public interface TypefaceCallback {
        public void onTypefaceLoaded(Typeface tf);
    }

    /**
     * Created lazily on first getInstance call; all the static methods reach typefaceCache through
     * this one instance.
     */
    public static FontLoader instance = null;
    public static FontLoader getInstance() {
        if (FontLoader.instance == null) {
            FontLoader.instance = new FontLoader();
        }
        return FontLoader.instance;
    }

    /**
     * Sources are tried in this order: the cache, then bundled fonts by fontFamily, then the download
     * URL in fontUrl if it is non-empty, otherwise the fonts provider. A null callback means nothing
     * is done. Invalid input reports null.
     */
    public static void loadFont(Context context, ConditionSpec font, TypefaceCallback callback) {

        // Every later path reports through the callback, so without one there is nothing to
        // deliver.
        if (callback == null) {
            return;
        }

        if ((context == null) || (font == null) || (!font.isValid())) {
            callback.onTypefaceLoaded(null);
            return;
        }

        // A cache hit skips asset lookups, disk and network; see getCachedTypeface for which key
        // wins.
        Typeface cachedTypeface = getCachedTypeface(font);
        if (cachedTypeface != null) {
            callback.onTypefaceLoaded(cachedTypeface);
            return;
        }

        Typeface typeface = loadTypeface(context, font);
        if (typeface != null) {
            // Stored under fontFamily only, so a later spec with the same family but different
            // decoration or weight gets this same Typeface from the cache.
            getInstance().typefaceCache.put(font.fontFamily, typeface);
            callback.onTypefaceLoaded(typeface);
            return;
        }

        // A non-empty fontUrl is treated as a download URL and takes precedence over the provider.
        if (!font.fontUrl.equals("")) {
            // The download runs in the background and answers the callback later, in
            // FontDownloadTask.onPostExecute.
            loadFromDownload(context, font, callback);
            return;
        }

        // Reached when no bundled font matched and fontUrl is empty; the provider answers
        // asynchronously.
        loadFromProvider(context, font, callback);
    }

    /**
     * Tries assets/fonts/<fontFamily>.ttf, then .otf, then a res/font resource named fontFamily. Each
     * failure is logged before the next source is tried. Returns null for an empty fontFamily or when
     * nothing matches.
     */
    public static Typeface loadTypeface(Context context, ConditionSpec font) {

        // An empty family would produce paths like "fonts/.ttf", so it is rejected before any
        // lookup.
        if (font == null || context == null || font.fontFamily.equals("")) {
            return null;
        }
        //ttf
        try {
            // For fontFamily "Lato" this opens "fonts/Lato.ttf"; a missing asset throws, is caught
            // and printed, and the .otf attempt follows.
            Typeface d = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.fontFamily + ".ttf");
            if(d!=null) {
                return d;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //otf
        try {
            Typeface d = Typeface.createFromAsset(context.getAssets(), "fonts/" + font.fontFamily + ".otf");
            if(d!=null) {
                return d;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //res/font
        try {
            // getIdentifier returns 0 when no font resource has this name, and getFont then
            // throws, which the catch turns into a fall-through to null.
            Typeface d = ResourcesCompat.getFont(context, context.getResources().getIdentifier(font.fontFamily, "font", context.getPackageName()));
            if(d!=null) {
                return d;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Requests the font from the Google Play services font provider. BOLD maps to weight 700 and
     * ITALIC to italic=1.0, and a positive fontWeight overrides the weight. For example, fontFamily "Lato"
     * with BOLD and no fontWeight gives "name=Lato&weight=700&besteffort=true".
     */
    public static void loadFromProvider(Context context, ConditionSpec font, TypefaceCallback callback) {
        // Any exception while building or sending the request, including Handler creation, ends
        // with callback null.
        try {
            String query = font.fontFamily;
            // Sent as besteffort=true, so the provider may return its closest match rather than
            // failing on an exact style.
            Boolean bestEffort = true;
            Integer weight = null;
            Float italic = null;
            if (font.textDecoration.contains("BOLD")) {
                weight = 700;
            }
            if (font.textDecoration.contains("ITALIC")) {
                italic = 1.f;
            }

            // An explicit positive fontWeight beats the BOLD flag: BOLD with fontWeight 400
            // requests weight 400, while fontWeight 0 or null keeps 700 from BOLD or no weight at
            // all.
            weight = ((font.fontWeight != null) && (font.fontWeight > 0)) ? font.fontWeight : weight;

            // Width is passed as null, so the query never carries a width field.
            String fontQuery = buildQuery(query, null, weight, italic, bestEffort);

            // Handler() binds to the calling thread's Looper and throws on a thread without one,
            // which the outer catch reports as null.
            final Handler handler = new Handler();
            // FontRequest takes the provider authority, provider package, query string and a
            // certificates resource id, here WidgetStyleIds.styleId.
            FontsContractCompat.requestFont(
                    context,
                    new FontRequest(
                            "com.google.android.gms.fonts",
                            "com.google.android.gms",
                            fontQuery,
                            WidgetStyleIds.styleId),
                    new FontsContractCompat.FontRequestCallback() {

                        @Override
                        public void onTypefaceRetrieved(@Nullable final Typeface typeface) {
                            // The result is re-posted to the same handler, so the callback runs on
                            // the requesting thread in a later message rather than inside the
                            // provider callback.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the callback itself throws, it is invoked a second time
                                    // with null.
                                    try {
                                        callback.onTypefaceLoaded(typeface);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        callback.onTypefaceLoaded(null);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onTypefaceRequestFailed(int reason) {
                            // The failure reason code is ignored; callers only learn that no
                            // Typeface came back.
                            callback.onTypefaceLoaded(null);
                        }
                    }, handler
            );
        } catch (Exception e) {
            e.printStackTrace();
            callback.onTypefaceLoaded(null);
        }
    }

    /**
     * Downloads fontUrl on a background thread, reusing a previously downloaded file when one
     * matches, and reports on the main thread through onPostExecute.
     */
    public static class FontDownloadTask extends AsyncTask<Void, Void, Typeface> {

        public Context context = null;
        public String fontUrl = "";
        public TypefaceCallback callback = null;
        /**
         * Upper bound on files left in the fonts folder after trimming; trimming runs only when a
         * download is about to happen.
         */
        public int maxCachedFonts = 15;

        public FontDownloadTask(Context context, String fontUrl, TypefaceCallback callback) {
           this.context = context;
           this.fontUrl = fontUrl;
           this.callback = callback;
        }

        @Override
        public Typeface doInBackground(Void... voids) {

            Typeface typeface = null;

            try {
                // Built first so a malformed URL throws immediately and the outer catch returns
                // null before any file work.
                URL fontURL = new URL(fontUrl);

                // A null pair means no hash and extension could be derived from the URL, and the
                // task yields null without touching the disk.
                Pair<String, String> pair = UiUtils.getFileHashAndExtension(fontUrl);
                if(pair == null){
                    return null;
                }

                String hashCode = pair.first;
                String fileExtension = pair.second;

                File cacheDir = context.getCacheDir();
                File customFontDir = new File(cacheDir, "fonts");
                if(!customFontDir.exists()) {
                    boolean created = customFontDir.mkdirs();
                    if(!created){
                        DebugLog.log("Failed to create font directory");
                    }
                }

                // Snapshot taken before this download, so the trim below never counts or deletes
                // the file about to be written; null when the folder cannot be listed.
                File cachedFonts[] = customFontDir.listFiles();

                if(cachedFonts !=null){
                    int numberOfCachedFonts = cachedFonts.length;
                    DebugLog.log("Number of fonts in cache "+numberOfCachedFonts);
                    for (File font : cachedFonts) {
                        DebugLog.log("Font Name "+font.getName());
                        // Prefix and suffix matching is needed because createTempFile inserts
                        // random characters between them: hash h and extension e give names like h
                        // + digits + e, each matched here.
                        if (font.isFile() && font.getName().startsWith(hashCode) && font.getName().endsWith(fileExtension)) {
                            DebugLog.log("Font File Exists in Cache");
                            try {
                                // A matching file that fails to load is skipped and the loop keeps
                                // looking before falling through to a fresh download.
                                return Typeface.createFromFile(font);
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                DebugLog.log("Font Downloading");
                //trim the cache to the specified threshold, keeping the earliest modified files
                try {
                    // Sorted oldest first, then everything from index maxCachedFonts on is
                    // deleted: with 18 files, the three most recently modified (indices 15 to 17)
                    // are removed and the 15 oldest stay.
                    if (cachedFonts != null && cachedFonts.length > maxCachedFonts) {
                        Arrays.sort(cachedFonts, new Comparator<File>() {
                            @Override
                            public int compare(File font1, File font2) {
                                return Long.compare(font1.lastModified(), font2.lastModified());
                            }
                        });
                        File[] filesToDelete = Arrays.copyOfRange(cachedFonts, maxCachedFonts, cachedFonts.length);
                        for (File fileToDelete : filesToDelete) {
                            DebugLog.log("Deleting File");
                            boolean isDeleted = fileToDelete.delete();
                            if (!isDeleted) {
                                DebugLog.log("Error Removing File:" + fileToDelete.getPath());
                            }
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }

                // createTempFile rejects a prefix shorter than three characters with an exception,
                // which the outer catch turns into null; when this guard fails, typeface stays
                // null.
                if (fileExtension != null && hashCode != null && !hashCode.isEmpty()) {
                    File tempFile = File.createTempFile(hashCode, fileExtension, customFontDir);

                    OutputStream output = null;
                    InputStream input = null;
                    boolean complete = false;
                    // Copies the response in 1024-byte chunks until read returns -1, the end of
                    // stream.
                    try {
                        output = new FileOutputStream(tempFile);

                        byte data[] = new byte[1024];
                        int count =0;

                        input = new BufferedInputStream(fontURL.openStream());
                        while ((count = input.read(data)) != -1) {
                            output.write(data, 0, count);
                        }
                        output.flush();
                        output.close();
                        input.close();
                        // Set only after the copy and both closes succeed, so any exception on the
                        // way leaves it false.
                        complete = true;
                    } finally {
                        if (output != null) {
                            try { output.close(); } catch (Exception ignored) { }
                        }
                        if (input != null) {
                            try { input.close(); } catch (Exception ignored) { }
                        }
                        // A partial file is removed so a later cache scan cannot match it by name
                        // and load a truncated font.
                        if (!complete) {
                            tempFile.delete();
                        }
                    }

                    // A file that is not a usable font makes createFromFile throw, and the task
                    // returns null; the downloaded file stays on disk.
                    typeface = Typeface.createFromFile(tempFile);
                }



            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return typeface;
        }

        @Override
        public void onPostExecute(Typeface typeface) {
            super.onPostExecute(typeface);

            // Runs on the main thread; the result, null included, is stored under fontUrl, the
            // second key getCachedTypeface reads.
            FontLoader.getInstance().typefaceCache.put(fontUrl, typeface);
            if (callback != null) {
                callback.onTypefaceLoaded(typeface);
            }
        }
    }

    /**
     * fontUrl is passed as the download URL. If scheduling throws, the callback receives null.
     */
    public static void loadFromDownload(Context context, ConditionSpec font, TypefaceCallback callback) {

        try {
            String url = font.fontUrl;
            // TaskExecutor.executeTask schedules the task; the callback is answered later from
            // onPostExecute, not here.
            TaskExecutor.executeTask(new FontDownloadTask(context, url, callback));
        } catch (Exception e) {
            e.printStackTrace();
            // Reached only if creating or scheduling the task throws, so the caller still gets
            // exactly one answer.
            callback.onTypefaceLoaded(null);
        }

    }

    /**
     * fontFamily is checked before fontUrl. Provider results are never stored, so provider fonts are
     * requested every time.
     */
    public static Typeface getCachedTypeface(ConditionSpec font) {
        if (font == null) {
            return null;
        }

        // fontFamily is checked first, so a spec whose family is cached never reaches its fontUrl
        // entry even when that entry holds a different download.
        if (getInstance().typefaceCache.containsKey(font.fontFamily)) {
            return getInstance().typefaceCache.get(font.fontFamily);
        }

        if (getInstance().typefaceCache.containsKey(font.fontUrl)) {
            return getInstance().typefaceCache.get(font.fontUrl);
        }

        return null;
    }

    /**
     * With all four options null the bare name is returned; otherwise fields follow in the fixed
     * order name, weight, width, italic, besteffort, joined by "&" without URL-encoding. For
     * example, name "Lato" with only italic 1.0 gives "name=Lato&italic=1.0".
     */
    public static String buildQuery(@NonNull String name, @Nullable Float width, @Nullable Integer weight,
                               @Nullable Float italic, @Nullable Boolean besteffort) {
        if (weight == null && width == null && italic == null && besteffort == null) {
            return name;
        }
        StringBuilder query = new StringBuilder();

        query.append("name").append("=").append(name);
        if (weight != null) {
            query.append("&").append("weight").append("=").append(weight);
        }
        if (width != null) {
            query.append("&").append("width").append("=").append(width);
        }
        if (italic != null) {
            query.append("&").append("italic").append("=").append(italic);
        }
        if (besteffort != null) {
            query.append("&").append("besteffort").append("=").append(besteffort);
        }
        return query.toString();
    }
}
