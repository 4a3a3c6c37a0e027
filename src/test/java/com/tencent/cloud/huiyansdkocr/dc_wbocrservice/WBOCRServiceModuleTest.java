/*
 * Checks, through UniAppHost, what the module hands back to the page for each SDKType and failure
 * case. Each test turns made-up card data into a card: text fields plus paths to JPEG files
 * written into a temporary folder. The scan helper insists on exactly one callback. The image
 * helpers decode the base64 payloads and check their size. Since the OCR SDK keeps its card and
 * results in a singleton, every scan sets the card anew and never relies on an earlier test.
 */
package com.tencent.cloud.huiyansdkocr.dc_wbocrservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WBOCRServiceModuleTest {
    /**
     * Every image payload must start with this prefix, followed by base64 JPEG data.
     */
    private static final String PREFIX = "data:image/jpg;base64,";

    /**
     * TemporaryFolder gives each test fresh files and deletes them afterwards, so paths from one
     * test never reach another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for each test, so every test gets its own live Activity as the
     * page.
     */
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Only sign and isEnableLog vary. The other login fields are all non-empty, so the SDK's login
     * check can fail only on an empty sign.
     */
    private static JSONObject params(int sdkType, String sign, boolean isEnableLog) {
        JSONObject config = new JSONObject();
        config.put("SDKType", sdkType);
        config.put("scan_time", 20000);
        config.put("isEnableLog", isEnableLog);
        JSONObject params = new JSONObject();
        params.put("appId", "IDA0001");
        params.put("orderNo", "order-1");
        params.put("nonce", "nonce-1");
        params.put("userId", "user-1");
        params.put("version", "1.0.0");
        params.put("sign", sign);
        params.put("config", config);
        return params;
    }

    /** Scans, checking that the callback answers once. */
    private JSONObject scan(int sdkType, JSONObject card) {
        List<Object> payloads = UniAppHost.payloads(page, params(sdkType, "sign-1", false), card);
        // A second callback fails here as well as a missing one, so every test that scans also
        // checks that the module answers only once.
        assertEquals("callbacks", 1, payloads.size());
        return (JSONObject) payloads.get(0);
    }

    private String jpeg(int width, int height) throws IOException {
        // Writes a solid-colour JPEG of the given size and returns its path, which is the form the
        // card's image fields take.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /** Decodes a data:image/jpg payload, checking that it holds a JPEG. */
    private static Bitmap image(Object payload) {
        String text = (String) payload;
        assertTrue(text, text.startsWith(PREFIX));
        // Base64.DEFAULT accepts the payload with or without line breaks. JPEG data starts with
        // the start-of-image marker FF D8, checked on the next two lines.
        byte[] bytes = Base64.decode(text.substring(PREFIX.length()), Base64.DEFAULT);
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static void assertSize(int width, int height, Object payload) {
        Bitmap bitmap = image(payload);
        assertEquals(width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    private static JSONObject card(String... pairs) {
        JSONObject card = new JSONObject();
        // Reads pairs as key then value: card("a", "1", "b", "2") gives {a:1, b:2}. An odd count
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            card.put(pairs[i], pairs[i + 1]);
        }
        return card;
    }

    @Test
    public void idCardFrontSide() throws Exception {
        String front = jpeg(1280, 720);
        // The bytes are read before the scan so that the last assertion can show the scan left the
        // caller's file untouched.
        byte[] original = Files.readAllBytes(new File(front).toPath());

        // The keys are EXIDCardResult's field names, so the SDK maps each value onto the same
        // field.
        JSONObject data = scan(1, card("frontFullImageSrc", front, "cardNum", "110101199001011234",
                "name", "Li Lei", "sex", "M", "nation", "Han", "birth", "19900101", "address", "Beijing",
                "frontWarning", "0", "frontClarity", "90", "orderNo", "order-1", "sign", "s1"));

        assertEquals("recognize_callback_success", data.getString("scene"));
        JSONObject res = data.getJSONObject("res");
        assertEquals("110101199001011234", res.getString("cardNum"));
        assertEquals("Li Lei", res.getString("name"));
        assertEquals("Beijing", res.getString("address"));
        assertEquals("90", res.getString("frontClarity"));
        assertEquals("s1", res.getString("sign"));
        // The 1280x720 capture is expected back at half size, 640x360, as base64 under
        // frontFullImg rather than the card's frontFullImageSrc.
        assertSize(640, 360, res.get("frontFullImg"));
        assertArrayEquals(original, Files.readAllBytes(new File(front).toPath()));
    }

    @Test
    public void idCardBackSide() throws Exception {
        JSONObject res = scan(2, card("backFullImageSrc", jpeg(1280, 720), "backWarning", "0",
                "validDate", "2010.01.01-2030.01.01", "office", "Beijing PSB", "backClarity", "88"))
                .getJSONObject("res");

        assertEquals("0", res.getString("backWarning"));
        assertEquals("2010.01.01-2030.01.01", res.getString("validDate"));
        // The card's office field is expected under the key authority in the result.
        assertEquals("Beijing PSB", res.getString("authority"));
        assertEquals("88", res.getString("backClarity"));
        assertSize(640, 360, res.get("backFullImg"));
    }

    @Test
    public void bankCard() throws Exception {
        JSONObject data = scan(3, card("bankcardFullPhoto", jpeg(1280, 720), "bankcardNoPhoto", jpeg(1000, 200),
                "bankcardNo", "6222020000000000000", "bankcardValidDate", "12/30", "clarity", "95"));

        assertEquals("recognize_callback_success", data.getString("scene"));
        JSONObject res = data.getJSONObject("res");
        assertEquals("6222020000000000000", res.getString("bankcardNo"));
        assertEquals("12/30", res.getString("bankcardValidDate"));
        assertEquals("95", res.getString("clarity"));
        assertSize(640, 360, res.get("bankcardFullPhoto"));
        // The number strip is expected at its full 1000x200, even though path-based images with a
        // longer side of 1000 or more are halved.
        assertSize(1000, 200, res.get("bankcardNoPhoto"));
    }

    @Test
    public void vehicleAndDriverLicences() throws Exception {
        // SDKTypes 5, 6 and 8 take the fields of the vehicle licence front page, its back page and
        // the driver licence. Each field is expected back under its own name.
        assertLicence(5, "plateNo", "A12345", "owner", "Han Mei", "vin", "LSVAA0000000001");
        assertLicence(6, "fileNumber", "110000", "curbWeright", "1500kg", "licensePlateNum", "A12345");
        assertLicence(8, "licenseNo", "110101199001011234", "driveClass", "C1", "validDateTo", "20300101");
    }

    private void assertLicence(int sdkType, String... fields) throws IOException {
        JSONObject card = card(fields);
        // Every licence type uses the single key imageSrc for its image, and the expected size is
        // half of 1280x720.
        card.put("imageSrc", jpeg(1280, 720));
        JSONObject res = scan(sdkType, card).getJSONObject("res");
        for (int i = 0; i < fields.length; i += 2) {
            assertEquals(fields[i + 1], res.getString(fields[i]));
        }
        assertSize(640, 360, res.get("imageSrc"));
    }

    @Test
    public void idCardBothSides() throws Exception {
        // The front is landscape and the back is portrait, so the expected 640x360 and 360x640
        // show that each image keeps its own orientation when scaled.
        JSONObject data = scan(7, card("frontFullImageSrc", jpeg(1280, 720), "backFullImageSrc", jpeg(720, 1280),
                "name", "Li Lei", "office", "Beijing PSB"));

        // SDKType 7 is expected to report resultCode and resultMsg at the top level, alongside
        // res.
        assertEquals("0", data.getString("resultCode"));
        assertTrue(data.containsKey("resultMsg"));
        JSONObject res = data.getJSONObject("res");
        assertEquals("Li Lei", res.getString("name"));
        assertEquals("Beijing PSB", res.getString("authority"));
        assertSize(640, 360, res.get("frontFullImg"));
        assertSize(360, 640, res.get("backFullImg"));
    }

    @Test
    public void loginRefusesAnEmptyCredential() throws Exception {
        JSONObject login = UniAppHost.startOCR(page, params(1, "", false), card("frontFullImageSrc", jpeg(100, 100)));
        assertEquals("callback_failure", login.getString("scene"));
        // The SDK refuses the login with the text "sign is empty" and a string code. The page is
        // expected to get that text in desc and the code as an Integer.
        assertTrue(login.getJSONObject("res").getString("desc").contains("sign"));
        assertTrue(login.getJSONObject("res").get("code") instanceof Integer);
    }

    @Test
    public void scanWithoutACardFails() throws Exception {
        // A null card makes the SDK report a scan timeout, so desc should name scan_time.
        JSONObject noCard = scan(1, null);
        assertEquals("callback_failure", noCard.getString("scene"));
        assertTrue(noCard.getJSONObject("res").getString("desc").contains("scan_time"));
        assertTrue(noCard.getJSONObject("res").get("code") instanceof Integer);

        // An unlisted SDKType, after an earlier scan left its image path in the SDK.
        scan(1, card("frontFullImageSrc", jpeg(100, 100)));
        assertEquals("callback_failure", scan(0, null).getString("scene"));
    }

    @Test
    public void imagesAreDownscaledByTheirLongerSide() throws Exception {
        // The tests show these cases: a longer side of 1300 or 1000 is halved (1300x500 gives
        // 650x250, 500x1000 gives 250x500), and an 800x800 image is kept as it is.
        assertSize(650, 250, scan(1, card("frontFullImageSrc", jpeg(1300, 500))).getJSONObject("res").get("frontFullImg"));
        assertSize(250, 500, scan(1, card("frontFullImageSrc", jpeg(500, 1000))).getJSONObject("res").get("frontFullImg"));
        assertSize(800, 800, scan(1, card("frontFullImageSrc", jpeg(800, 800))).getJSONObject("res").get("frontFullImg"));
    }

    @Test
    public void pageThatIsNoActivityGetsNoCallback() throws Exception {
        // An Application context is not an Activity, so no callback is expected at all.
        assertNull(UniAppHost.startOCR(RuntimeEnvironment.getApplication(), params(1, "sign-1", false),
                card("frontFullImageSrc", jpeg(100, 100))));
        // No log line starting with onLogin shows that the module stopped before it tried to log
        // in.
        assertTrue(ShadowLog.getLogsForTag("WBOCRServiceModule").stream().noneMatch(log -> log.msg.startsWith("onLogin")));
    }

    @Test
    public void fileToByteReadsWholeFilesAndNothingElse() throws Exception {
        File file = folder.newFile();
        byte[] content = new byte[3000];
        for (int i = 0; i < content.length; i++) {
            // (byte) i wraps around, so all 256 byte values occur, negative ones too; for example,
            // i = 200 gives -56.
            content[i] = (byte) i;
        }
        Files.write(file.toPath(), content);

        assertArrayEquals(content, WBOCRServiceModule.fileToByte(file.getAbsolutePath()));
        // An empty path and a file that does not exist both give an empty array, not null or an
        // exception.
        assertEquals(0, WBOCRServiceModule.fileToByte("").length);
        assertEquals(0, WBOCRServiceModule.fileToByte(new File(folder.getRoot(), "missing.jpg").getPath()).length);
    }

    @Test
    public void isEnableLogTurnsPrintLogOnAndOff() throws Exception {
        String front = jpeg(100, 100);
        UniAppHost.startOCR(page, params(1, "sign-1", false), card("frontFullImageSrc", front));
        // ShadowLog keeps collecting log lines through the whole test. So this check must run
        // before the second scan, and a match afterwards can only come from the run with logging
        // on.
        assertTrue(ShadowLog.getLogsForTag("WBOCRServiceModule").stream().noneMatch(log -> log.msg.equals("get all params")));

        UniAppHost.startOCR(page, params(1, "sign-1", true), card("frontFullImageSrc", front));
        assertTrue(ShadowLog.getLogsForTag("WBOCRServiceModule").stream().anyMatch(log -> log.msg.equals("get all params")));
    }
}
