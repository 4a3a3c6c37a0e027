// Stand-in for Tencent's OCR SDK, which no registry serves. It drives no camera, signs in nowhere
// and recognizes nothing: the card in front of the camera is the one handed in with setCard, its
// text under the result classes' field names and its images as paths of image files.
package com.tencent.cloud.huiyansdkocr;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.tencent.cloud.huiyansdkocr.net.EXBankCardResult;
import com.tencent.cloud.huiyansdkocr.net.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.ResultOfDriverLicense;
import com.tencent.cloud.huiyansdkocr.net.VehicleLicenseResultOriginal;
import com.tencent.cloud.huiyansdkocr.net.VehicleLicenseResultTranscript;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Works as one shared singleton whose state carries from call to call: init checks that none of
 * the six sign-in fields of the Bundle's "inputData" is empty, then keeps the mode and the Bundle.
 * startActivityForOcr needs init to have run first; it fills the result for that mode from the
 * card handed to setCard, copying each file named by a key ending in Src or Photo into the cache
 * folder. Both listeners are called before the methods return, not later from a camera screen as
 * in the real SDK. Each getter keeps its last result until a scan in the same mode replaces it.
 */
public class WbCloudOcrSDK {
    /** The code of a login refused for an empty field of the input data. */
    public static final String LOGIN_FIELD_EMPTY = "-10";
    /** The code of a scan that found no card before scan_time ran out. */
    public static final String SCAN_TIMED_OUT = "-20";

    private static final WbCloudOcrSDK INSTANCE = new WbCloudOcrSDK();

    private JSONObject card;
    private WBOCRTYPEMODE mode;
    private Bundle data;
    private EXIDCardResult resultReturn = new EXIDCardResult();
    private EXBankCardResult bankCardResult = new EXBankCardResult();
    private VehicleLicenseResultOriginal vehicleLicenseResultOriginal = new VehicleLicenseResultOriginal();
    private VehicleLicenseResultTranscript vehicleLicenseResultTranscript = new VehicleLicenseResultTranscript();
    private ResultOfDriverLicense driverLicenseResult = new ResultOfDriverLicense();

    public static WbCloudOcrSDK getInstance() {
        return INSTANCE;
    }

    /** Puts a card in front of the camera; null takes it away. */
    public void setCard(JSONObject card) {
        this.card = card;
    }

    public void init(Context context, WBOCRTYPEMODE mode, Bundle data, OcrLoginListener listener) {
        InputData input = (InputData) data.getSerializable("inputData");
        String[][] fields = {{"orderNo", input.orderNo}, {"appId", input.appId}, {"version", input.version},
                {"nonce", input.nonce}, {"userId", input.userId}, {"sign", input.sign}};
        for (String[] field : fields) {
            if (TextUtils.isEmpty(field[1])) {
                listener.onLoginFailed(LOGIN_FIELD_EMPTY, "login refused: " + field[0] + " is empty");
                return;
            }
        }
        this.mode = mode;
        this.data = data;
        listener.onLoginSuccess();
    }

    public void startActivityForOcr(Context context, IDCardScanResultListener listener) {
        if (card == null) {
            listener.onFinish(SCAN_TIMED_OUT, "no card found within scan_time " + data.getLong("scan_time") + " ms");
            return;
        }
        JSONObject captured = new JSONObject(card);
        for (String key : card.keySet()) {
            if (key.endsWith("Src") || key.endsWith("Photo")) {
                captured.put(key, capture(context, key, card.getString(key)));
            }
        }
        switch (mode) {
            case WBOCRSDKTypeBankSide:
                String noPhoto = (String) captured.remove("bankcardNoPhoto");
                bankCardResult = captured.toJavaObject(EXBankCardResult.class);
                bankCardResult.bankcardNoPhoto = BitmapFactory.decodeFile(noPhoto);
                break;
            case WBOCRSDKTypeVehicleLicenseFrontSide:
                vehicleLicenseResultOriginal = captured.toJavaObject(VehicleLicenseResultOriginal.class);
                break;
            case WBOCRSDKTypeVehicleLicenseBackSide:
                vehicleLicenseResultTranscript = captured.toJavaObject(VehicleLicenseResultTranscript.class);
                break;
            case WBOCRSDKTypeDriverLicenseSide:
                driverLicenseResult = captured.toJavaObject(ResultOfDriverLicense.class);
                break;
            default:
                resultReturn = captured.toJavaObject(EXIDCardResult.class);
        }
        listener.onFinish("0", "recognized");
    }

    /** Copies an image of the card into the cache folder, as the camera's own capture. */
    private static String capture(Context context, String key, String path) {
        File copy = new File(context.getCacheDir(), key + ".jpg");
        try {
            Files.copy(new File(path).toPath(), copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new IllegalArgumentException("the card's " + key + " is no readable file: " + path, e);
        }
        return copy.getAbsolutePath();
    }

    public EXIDCardResult getResultReturn() {
        return resultReturn;
    }

    public EXBankCardResult getBankCardResult() {
        return bankCardResult;
    }

    public VehicleLicenseResultOriginal getVehicleLicenseResultOriginal() {
        return vehicleLicenseResultOriginal;
    }

    public VehicleLicenseResultTranscript getVehicleLicenseResultTranscript() {
        return vehicleLicenseResultTranscript;
    }

    public ResultOfDriverLicense getDriverLicenseResult() {
        return driverLicenseResult;
    }

    public enum WBOCRTYPEMODE {
        WBOCRSDKTypeFrontSide, WBOCRSDKTypeBackSide, WBOCRSDKTypeBankSide, WBOCRSDKTypeVehicleLicenseFrontSide,
        WBOCRSDKTypeVehicleLicenseBackSide, WBOCRSDKTypeContinus, WBOCRSDKTypeDriverLicenseSide
    }

    public interface OcrLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String resultCode, String resultMsg);
    }

    public interface IDCardScanResultListener {
        void onFinish(String resultCode, String resultMsg);
    }

    public static class InputData implements Serializable {
        public final String orderNo;
        public final String appId;
        public final String version;
        public final String nonce;
        public final String userId;
        public final String sign;

        public InputData(String orderNo, String appId, String version, String nonce, String userId, String sign) {
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
        }
    }
}
