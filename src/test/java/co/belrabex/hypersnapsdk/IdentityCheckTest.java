package co.belrabex.hypersnapsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;

import app.api.UserSession;
import app.callback.ResultCallback;
import app.config.RemoteConfig;
import app.config.VerificationClient;
import app.config.VerificationService;

import co.belrabex.hypersnapsdk.model.VerificationStartResponse;
import co.belrabex.hypersnapsdk.objects.AadhaarQrResponse;
import co.belrabex.hypersnapsdk.objects.AdditionalDetails;
import co.belrabex.hypersnapsdk.objects.DocumentInfo;
import co.belrabex.hypersnapsdk.service.qr.QrCodeScanner;
import co.belrabex.hypersnapsdk.service.qr.QrResponseParser;

import com.google.android.gms.vision.barcode.Barcode;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import kyc.AnalyticsBatchServer;
import kyc.KycBackendServer;

import mixpanel.api.BatchEventsService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@RunWith(RobolectricTestRunner.class)
public class IdentityCheckTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Play services' vision is not available here: the scanner finds no code in a bitmap or in NV21 bytes. */
    @Test
    public void qrScannerWithoutVisionFindsNothing() {
        QrCodeScanner scanner = new QrCodeScanner();
        assertEquals("", scanner.decodeBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        scanner.setup(context, Barcode.QR_CODE);
        assertEquals("", scanner.decodeBitmap(Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888)));
        assertEquals("", scanner.decodeImageData(new byte[16 * 16 * 3 / 2], 16, 16));
    }

    /** A numeric (secure) QR and a text (XML) QR both become the holder's details. */
    @Test
    public void parsesNumericAndTextQr() throws Exception {
        String[] fields = {"V2", "3", "123420190101120000000", "Asha Rao", "01-02-1990", "F", "W/O Ravi", "Pune",
            "Near Park", "12", "Kothrud", "411038", "Kothrud", "Maharashtra", "MG Road", "Haveli", "Pune City"};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (String f : fields) {
            raw.write(f.getBytes(StandardCharsets.ISO_8859_1));
            raw.write(255);
        }
        raw.write(new byte[] {(byte) 0xFF, 0x4F, 0x01}); // start of the photo, not read
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            raw.writeTo(out);
        }
        QrResponseParser parser = new QrResponseParser();
        AadhaarQrResponse numeric = parser.parse(new BigInteger(1, gz.toByteArray()).toString());
        assertEquals("123420190101120000000", numeric.getReferenceId());
        assertEquals("Asha Rao", numeric.getName());
        assertEquals("01-02-1990", numeric.getDob());
        assertEquals("411038", numeric.getPc());
        assertEquals("Pune City", numeric.getVtc());

        AadhaarQrResponse text = parser.parse("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<QDB uid=\"123456789012\" name=\"Ravi Rao\" gender=\"M\" yob=\"1988\" state=\"Maharashtra\" pc=\"411038\"/>");
        assertEquals("123456789012", text.getUid());
        assertEquals("Ravi Rao", text.getName());
        assertEquals("1988", text.getYob());
        assertNull(text.getReferenceId());
    }

    /** The facade starts a verification, submits details and a document, uploads a file and loads the remote config, all held by the backend. */
    @Test
    public void facadeReachesBackend() throws Exception {
        JSONObject config = new JSONObject("{\"use_branding\":false,\"use_analytics\":true,"
                + "\"mixpanelConfig\":{\"token\":\"t0\",\"events\":{\"apiCallFailed\":true}},"
                + "\"rudderStackConfig\":{\"loggingPercentage\":25,\"effectiveFrom\":\"2024-01-01\"}}");
        try (KycBackendServer backend = new KycBackendServer(config)) {
            UserSession.setBaseUrl(backend.baseUrl());
            VerificationClient client = VerificationClient.getInstance();

            Started started = new Started();
            client.startVerification(context, "kyc", "tag1", "txn-1", Arrays.asList(4, 5), null, started);
            VerificationStartResponse response = started.future.get(10, TimeUnit.SECONDS);
            assertEquals("txn-1", response.getTxnId());
            assertEquals("started", response.getStatus());

            AdditionalDetails extra = new AdditionalDetails();
            extra.getDetails().put("city", "Pune");
            Result details = new Result();
            client.submitDetails(context, "kyc", "tag1", "txn-1", extra, new JSONObject().put("name", "Asha"), new JSONObject(), List.of(4), details);
            assertEquals("Pune", details.get().getJSONObject("additionalDetails").getJSONObject("details").getString("city"));
            DocumentInfo document = new DocumentInfo();
            document.setDocumentType("pan");
            Result submitted = new Result();
            client.submitDocument(context, "kyc", "tag1", "txn-1", document, new JSONObject().put("name", "Asha"), null, null, submitted);
            JSONObject held = submitted.get();
            assertEquals("document_submitted", held.getString("status"));
            assertEquals("pan", held.getJSONArray("documents").getJSONObject(0).getString("documentType"));
            assertEquals("Asha", backend.transactions.get("txn-1").getJSONObject("personalDetails").getString("name"));

            Result unknown = new Result();
            client.submitDetails(context, "kyc", "tag1", "txn-9", null, null, null, null, unknown);
            assertEquals("404", unknown.error.get(10, TimeUnit.SECONDS));

            File file = File.createTempFile("selfie", ".jpg");
            Files.write(file.toPath(), new byte[] {1, 2, 3});
            client.uploadFile(context, backend.baseUrl() + "files/selfie.jpg", file);
            for (int i = 0; i < 100 && !backend.files.containsKey("/files/selfie.jpg"); i++) Thread.sleep(50);
            assertArrayEquals(new byte[] {1, 2, 3}, backend.files.get("/files/selfie.jpg"));

            Result loaded = new Result();
            client.loadConfig(loaded);
            RemoteConfig remote = new Gson().fromJson(loaded.get().toString(), RemoteConfig.class);
            assertFalse(remote.isUseBranding());
            assertTrue(remote.isUseAnalytics());
            assertEquals("t0", remote.getMixpanelConfig().getMixpanelToken());
            assertTrue(remote.getMixpanelConfig().getMixpanelEvents().isApiCallFailed());
            assertTrue(remote.getMixpanelConfig().getMixpanelEvents().isCaptureFailed());
            assertEquals(Integer.valueOf(25), remote.getAnalyticsConfig().getLoggingPercentage());

            Started noContext = new Started();
            client.startVerification(null, "kyc", "tag1", "txn-2", null, null, noContext);
            assertEquals("2", noContext.error.get(10, TimeUnit.SECONDS));
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Started offline = new Started();
            client.startVerification(context, "kyc", "tag1", "txn-3", null, null, offline);
            assertEquals("no network", offline.error.get(10, TimeUnit.SECONDS));
            assertFalse(backend.transactions.containsKey("txn-3"));
        }
    }

    /** The analytics batch reaches the batch endpoint, which keeps the events and answers with how many it holds. */
    @Test
    public void postsAnalyticsBatch() throws Exception {
        try (AnalyticsBatchServer server = new AnalyticsBatchServer()) {
            BatchEventsService service = new Retrofit.Builder().baseUrl(server.baseUrl())
                    .addConverterFactory(GsonConverterFactory.create()).build().create(BatchEventsService.class);
            String batch = "[{\"event\":\"captureFailed\",\"properties\":{\"token\":\"t0\"}},{\"event\":\"otherErrors\"}]";
            Object answer = service.postEventBatch(Base64.getEncoder().encodeToString(batch.getBytes(StandardCharsets.UTF_8))).execute().body();
            assertEquals(2.0, answer);
            assertEquals("captureFailed", ((JSONObject) server.events.get(0)).getString("event"));
        }
    }

    /** Records a verification's answer. */
    private static final class Started implements VerificationService.VerificationCallback {
        final CompletableFuture<VerificationStartResponse> future = new CompletableFuture<>();
        final CompletableFuture<String> error = new CompletableFuture<>();

        @Override public void onSuccess(VerificationStartResponse response) { future.complete(response); }
        @Override public void onError(int errorCode, String errorMessage) { error.complete(String.valueOf(errorCode)); }
        @Override public void onNoNetwork() { error.complete("no network"); }
    }

    /** Records a ResultCallback's answer. */
    private static final class Result implements ResultCallback {
        final CompletableFuture<JSONObject> future = new CompletableFuture<>();
        final CompletableFuture<String> error = new CompletableFuture<>();

        JSONObject get() throws Exception { return future.get(10, TimeUnit.SECONDS); }

        @Override public void onResult(JSONObject result) { future.complete(result); }
        @Override public void onError(int errorCode, String errorMessage) { error.complete(String.valueOf(errorCode)); future.completeExceptionally(new IOException(errorMessage)); }
    }
}
