/*
 * Exposes an OCR scan to uni-app JavaScript. startOCR reads credentials and a nested config object
 * from the JS params, packs them into a Bundle and passes them, with a scan mode chosen from
 * SDKType, to the OCR SDK singleton. Once the SDK reports a successful login, the module starts
 * the scan screen. Its finish callback reads the matching result object back from the same
 * singleton, shrinks and Base64-encodes each captured image file, and sends the fields to JS
 * through one jsCallback.invoke per finish. Except for the continuous front-and-back ID flow,
 * every reply has the shape {scene, res}; the isEnableLog field is the only state kept between
 * calls.
 */
package com.tencent.cloud.huiyansdkocr.dc_wbocrservice;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.tencent.cloud.huiyansdkocr.WbCloudOcrSDK;
import com.tencent.cloud.huiyansdkocr.net.EXBankCardResult;
import com.tencent.cloud.huiyansdkocr.net.EXIDCardResult;
import com.tencent.cloud.huiyansdkocr.net.ResultOfDriverLicense;
import com.tencent.cloud.huiyansdkocr.net.VehicleLicenseResultOriginal;
import com.tencent.cloud.huiyansdkocr.net.VehicleLicenseResultTranscript;
import com.tencent.cloud.huiyansdkocr.tools.WbCloudOcrConfig;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The base class supplies mWXSDKInstance. Its context is the value startOCR checks for an
 * Activity, the context handed to the SDK, and the source of the files directory used for the
 * bank-card number image.
 */
public class WBOCRServiceModule extends UniDestroyableModule {
    private static final String TAG = "WBOCRServiceModule";

    public static final String OCR_FLAG = "ocr_flag";
    public static final String TITLE_BAR_COLOR = "title_bar_color";
    public static final String TITLE_BAR_CONTENT = "title_bar_content";
    public static final String WATER_MASK_TEXT = "water_mask_text";
    public static final String NEED_BOTH_SIDES_RECOGNIZED = "needBothSidesRecognized";
    public static final String INPUT_DATA = "inputData";
    public static final String CUS_CAMERA_PERMISSION_REASON = "cus_camera_permission_reason";
    /**
     * Read from the nested config object, not from the top-level params. Because it is read with
     * getIntValue, a missing key yields 0, which keeps the default front-side mode in initOcrSDK
     * and reaches the final else block in onFinish.
     */
    public static final String SDK_TYPE = "SDKType";//（1:证件正面；2:证件反面；3:银行卡；5:行驶证正页；6:行驶证副页；7:证件正反面连续识别；8:驾驶证）
    /**
     * Read with getLongValue, so it defaults to 0 when absent, and forwarded into the Bundle under
     * this same key.
     */
    public static final String SCAN_TIME = "scan_time";//扫描时间

    /**
     * Keys looked up in the top-level params object, unlike CONFIG's contents. They are
     * per-instance, non-final strings, so anything that reassigns them changes which JSON keys
     * startOCR reads.
     */
    public String APP_ID = "appId";
    public String NONCE = "nonce";
    public String USER_ID = "userId";
    public String SIGN = "sign";
    public String VERSION = "version";
    public String ORDERNO = "orderNo";
    public String CONFIG = "config";
    /**
     * Looked up inside the config object, not the top-level params, so a top-level isEnableLog key
     * has no effect.
     */
    public String IS_ENABLE_LOG = "isEnableLog";
    public String startSucceed = "startSucceed";
    public String recognizeSucceed = "recognizeSucceed";
    public String failed = "failed";
    /**
     * Shared by every call on this module instance: startOCR overwrites it on each call and
     * printLog reads it. Messages logged before the overwrite use the previous call's value.
     */
    private boolean isEnableLog = false;


    /**
     * Entry point called from JS on the UI thread. The reply always comes later from the listener
     * callbacks set up in initOcrSDK; this method itself never invokes jsCallback.
     */
    @UniJSMethod(uiThread = true)
    public void startOCR(JSONObject params, final JSCallback jsCallback) {

        Log.d(TAG, "receive uni-app startOCR");

        // This call uses the isEnableLog value left by the previous startOCR call, which is false
        // on the first call, because the flag is only read from config further down.
        printLog("receive " + "json=" + (params == null ? "" : params.toString()));

        // The SDK is started only when the host context is an Activity. Otherwise the method ends
        // without calling jsCallback, so the JS side receives no reply at all.
        if (mWXSDKInstance.getContext() instanceof Activity) {

            //获取js传过来是参数
            Log.d(TAG, "start get params!");

            // fastjson's getString returns null for a missing key, so absent credentials reach
            // InputData as null rather than failing here.
            String appId = params.getString(APP_ID);
            String orderNo = params.getString(ORDERNO);
            String nonce = params.getString(NONCE);
            String userId = params.getString(USER_ID);
            String version = params.getString(VERSION);
            String sign = params.getString(SIGN);
            JSONObject config = params.getJSONObject(CONFIG);
            // The same int value is used twice: initOcrSDK maps it to a scan mode, and onFinish
            // picks the result getter and JSON layout by it. Both mappings must be changed
            // together.
            int sdkType = config.getIntValue(SDK_TYPE);
            long scanTime = config.getLongValue(SCAN_TIME);//自定义扫描时间
            String cusCameraPermissionReason = config.getString(CUS_CAMERA_PERMISSION_REASON);//权限提示
            // Set before the remaining printLog calls, so from here on logging follows this call's
            // config. getBooleanValue yields false when the key is absent.
            isEnableLog = config.getBooleanValue(IS_ENABLE_LOG);
            printLog("isEnableLog =" + isEnableLog);

            Bundle bundle = new Bundle();
            // The constructor order is orderNo, appId, version, nonce, userId, sign, which differs
            // from the order the values are read above. Keep positions aligned when editing either
            // side.
            WbCloudOcrSDK.InputData inputData = new WbCloudOcrSDK.InputData(orderNo, appId, version, nonce, userId, sign);
            // Stored as a Serializable under the inputData key; the Bundle is the only channel
            // through which credentials reach the SDK's init call.
            bundle.putSerializable(INPUT_DATA, inputData);

            printLog("scan_time=" + scanTime);
            printLog("cus_camera_reason=" + cusCameraPermissionReason);

            //自定义参数
            bundle.putLong(SCAN_TIME, scanTime);//扫描时间
            // This key is a literal string rather than one of the class constants, so renaming
            // CUS_CAMERA_PERMISSION_REASON does not change what the SDK receives.
            bundle.putString("customerCamReason", cusCameraPermissionReason);

            // SDK logging is configured on its config singleton before init runs on the next line,
            // so the setting applies to this login and scan.
            WbCloudOcrConfig.getInstance().setEnableLog(isEnableLog);
            printLog("get all params");
            initOcrSDK(bundle, jsCallback, sdkType);

        }
    }

    /**
     * Chooses the SDK scan mode from sdkType, then starts the login step. sdkType is captured as a
     * final by both listeners, so the onFinish branch that runs always matches the number that
     * chose the mode. Every path that reaches a listener ends in exactly one jsCallback.invoke.
     */
    private void initOcrSDK(Bundle bundle, final JSCallback jsCallback, final int sdkType) {

        //默认身份证人像面
        WbCloudOcrSDK.WBOCRTYPEMODE mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;

        printLog("initOcrSDK------" + sdkType);


        // Values not listed here, such as 0, 4 or anything above 8, keep the front-side mode. They
        // match no result branch in onFinish either, so only the trailing else block reports for
        // them.
        if (sdkType == 1) {//身份证人像面
            mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeFrontSide;
        } else if (sdkType == 2) {//身份证国徽面
            mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide;
        } else if (sdkType == 3) {//银行卡
            mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBankSide;
        } else if (sdkType == 5) {//行驶证正页
            mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseFrontSide;
        } else if (sdkType == 6) {//行驶证副页
            mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeVehicleLicenseBackSide;
        } else if (sdkType == 7) {// 证件正反面连续识别
            mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeContinus;
        } else if (sdkType == 8) {
            //驾驶证
            mode = WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeDriverLicenseSide;
        }

        printLog("initOcrSDK------before init()" + mode);

        //init
        WbCloudOcrSDK.getInstance().init(mWXSDKInstance.getContext(), mode, bundle, new WbCloudOcrSDK.OcrLoginListener() {
            // Only after a successful login is the scan screen launched; a failed login skips
            // scanning and goes to onLoginFailed instead.
            @Override
            public void onLoginSuccess() {

                Log.d(TAG, "onLoginSuccess11()");

                // The scan activity is started from the module's context, which startOCR has
                // already checked is an Activity. Results are not passed to onFinish; they are
                // read afterwards from the SDK singleton's getters.
                WbCloudOcrSDK.getInstance().startActivityForOcr(mWXSDKInstance.getContext(),
                        new WbCloudOcrSDK.IDCardScanResultListener() {
                            // Receives only a status code and message. In every branch that checks
                            // status, the string "0" means success, and only then is the typed
                            // result object fetched. Any other code becomes a callback_failure
                            // reply carrying the message as desc and the code as a number.
                            @Override
                            public void onFinish(String resultCode, String resultMsg) {
                                Log.d(TAG, "onFinish()" + resultCode + " msg:" + resultMsg);

                                // Front side of the ID card: a successful reply carries the
                                // personal fields and the front image.
                                if (sdkType == 1) {//身份证人像面

                                    if ("0".equals(resultCode)) {

                                        printLog("身份证人像面 success");


                                        // Read from the singleton after the scan finishes. It is
                                        // the same getter used by the back-side and continuous
                                        // branches, so each of those sees the result of the scan
                                        // just completed.
                                        final EXIDCardResult exIDCardResult = WbCloudOcrSDK.getInstance().getResultReturn();

                                        JSONObject data = new JSONObject();
                                        data.put("scene", "recognize_callback_success");

                                        JSONObject res = new JSONObject();


                                        // Stays null if compressing, reading or encoding throws,
                                        // because the catch below only prints the stack trace. In
                                        // that case frontFullImg is put with a null value while
                                        // the text fields are still sent.
                                        String base64Data = null;
                                        try {
                                            //此处为图片质量压缩。不需要的可以直接传图片的src
                                            getCompressedImage(exIDCardResult.frontFullImageSrc);
                                            // Order matters: getCompressedImage first rewrites the
                                            // file at this path, and fileToByte then reads the
                                            // smaller file. Base64.DEFAULT inserts line breaks
                                            // into long output, and the data URL prefix always
                                            // says jpg, matching the JPEG that compressImage
                                            // writes.
                                            base64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(exIDCardResult.frontFullImageSrc), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        res.put("frontFullImg", base64Data);//人像面采集全图
                                        res.put("cardNum", exIDCardResult.cardNum);
                                        res.put("name", exIDCardResult.name);
                                        res.put("sex", exIDCardResult.sex);
                                        res.put("address", exIDCardResult.address);
                                        res.put("nation", exIDCardResult.nation);
                                        res.put("birth", exIDCardResult.birth);
                                        res.put("frontWarning", exIDCardResult.frontWarning);
                                        res.put("frontClarity", exIDCardResult.frontClarity);
                                        res.put("orderNo", exIDCardResult.orderNo);
                                        res.put("sign", exIDCardResult.sign);
                                        data.put("res", res);


                                        jsCallback.invoke(data);


                                    } else {//识别失败

                                        printLog("身份证人像面 fail");

                                        //身份证识别失败
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "callback_failure");
                                        JSONObject res = new JSONObject();
                                        res.put("desc", resultMsg);
                                        // The code goes to JS as a number. Integer.parseInt
                                        // accepts only an optionally signed decimal string and
                                        // otherwise throws NumberFormatException, in which case
                                        // jsCallback is not invoked.
                                        res.put("code", Integer.parseInt(resultCode));
                                        data.put("res", res);
                                        jsCallback.invoke(data);


                                    }


                                } else if (sdkType == 2) {//身份证国徽面

                                    // Back side of the ID card: a successful reply carries
                                    // validity, issuer and warning fields plus the back image.
                                    if ("0".equals(resultCode)) {

                                        printLog("身份证国徽面 success");

                                        EXIDCardResult exIDCardResult = WbCloudOcrSDK.getInstance().getResultReturn();

                                        //此处为图片质量压缩。不需要的可以直接传图片的src
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "recognize_callback_success");

                                        JSONObject res = new JSONObject();

                                        res.put("backWarning", exIDCardResult.backWarning);
                                        res.put("validDate", exIDCardResult.validDate);
                                        // The JS-side key is authority while the SDK field is
                                        // office; renaming either breaks the JS contract only if
                                        // the key string changes.
                                        res.put("authority", exIDCardResult.office);
                                        res.put("backMultiWarning", exIDCardResult.backMultiWarning);
                                        res.put("backClarity", exIDCardResult.backClarity);
                                        res.put("orderNo", exIDCardResult.orderNo);

                                        String base64Data = null;
                                        try {
                                            // Same compress-then-read order as the front side,
                                            // applied to the back image path; on any exception
                                            // backFullImg is sent as null.
                                            getCompressedImage(exIDCardResult.backFullImageSrc);
                                            base64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(exIDCardResult.backFullImageSrc), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        res.put("backFullImg", base64Data);//国徽面采集全图
                                        res.put("sign", exIDCardResult.sign);
                                        data.put("res", res);
                                        jsCallback.invoke(data);


                                    } else {

                                        printLog("身份证国徽面 fail");

                                        JSONObject data = new JSONObject();
                                        data.put("scene", "callback_failure");

                                        JSONObject res = new JSONObject();
                                        res.put("desc", resultMsg);
                                        res.put("code", Integer.parseInt(resultCode));
                                        data.put("res", res);
                                        jsCallback.invoke(data);
                                    }

                                } else if (sdkType == 7) {//身份证正反面连续识别
                                    // Unlike the other branches, this one never checks resultCode.
                                    // It always builds the full front and back result and forwards
                                    // resultCode and resultMsg as strings at the top level, with
                                    // no scene key, so the JS side must inspect resultCode itself.
                                    printLog("身份证连续识别 结果");
                                    EXIDCardResult exIDCardResult = WbCloudOcrSDK.getInstance().getResultReturn();

                                    JSONObject data = new JSONObject();


                                    // The raw status strings are passed through unparsed here, so
                                    // no NumberFormatException can arise in this branch.
                                    data.put("resultCode", resultCode);
                                    data.put("resultMsg", resultMsg);
                                    JSONObject res = new JSONObject();

                                    //此处为图片质量压缩。不需要的可以直接传图片的src
                                    String frontBase64Data = null;
                                    // Each image is encoded in its own try block, so a failure on
                                    // the front image still lets the back image and all text
                                    // fields go out.
                                    try {
                                        getCompressedImage(exIDCardResult.frontFullImageSrc);
                                        frontBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(exIDCardResult.frontFullImageSrc), Base64.DEFAULT);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //人像面
                                    res.put("frontFullImg", frontBase64Data);
                                    res.put("cardNum", exIDCardResult.cardNum);
                                    res.put("name", exIDCardResult.name);
                                    res.put("sex", exIDCardResult.sex);
                                    res.put("address", exIDCardResult.address);
                                    res.put("nation", exIDCardResult.nation);
                                    res.put("birth", exIDCardResult.birth);
                                    res.put("frontWarning", exIDCardResult.frontWarning);
                                    res.put("frontClarity", exIDCardResult.frontClarity);
                                    res.put("orderNo", exIDCardResult.orderNo);
                                    res.put("sign", exIDCardResult.sign);
                                    //国徽面
                                    res.put("backWarning", exIDCardResult.backWarning);
                                    res.put("validDate", exIDCardResult.validDate);
                                    res.put("authority", exIDCardResult.office);
                                    res.put("backMultiWarning", exIDCardResult.backMultiWarning);
                                    res.put("backClarity", exIDCardResult.backClarity);
                                    // Filled independently of frontBase64Data; either image key
                                    // may be null while the other holds a data URL.
                                    String backBase64Data = null;
                                    try {
                                        getCompressedImage(exIDCardResult.backFullImageSrc);
                                        backBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(exIDCardResult.backFullImageSrc), Base64.DEFAULT);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    res.put("backFullImg", backBase64Data);
                                    data.put("res", res);

                                    jsCallback.invoke(data);

                                } else if (sdkType == 3) {//银行卡 结果

                                    printLog("银行卡结果");

                                    // The bank-card result holds a file path for the full photo
                                    // but a Bitmap for the number strip, so the two images take
                                    // different routes to Base64.
                                    if ("0".equals(resultCode)) {

                                        // Fetched only on success, from a getter separate from the
                                        // ID-card one.
                                        EXBankCardResult exBankCardResult = WbCloudOcrSDK.getInstance().getBankCardResult();
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "recognize_callback_success");

                                        JSONObject res = new JSONObject();


                                        //此处为图片质量压缩。不需要的可以直接传图片的src
                                        String fullBase64Data = null;
                                        // If this try fails, bankcardFullPhoto is sent as null and
                                        // the number-strip encoding below still runs.
                                        try {
                                            getCompressedImage(exBankCardResult.bankcardFullPhoto);
                                            fullBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(exBankCardResult.bankcardFullPhoto), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        String noBase64Data = null;
                                        try {
                                            //bankcardNoPhoto 是bitmap类型的   需要自己保存后再压缩再转换成base64
                                            File file = new File(mWXSDKInstance.getContext().getFilesDir(),"cloudbankNoPhoto.jpg");
                                            // The file sits in the app's private files directory
                                            // under one fixed name, so each bank-card scan
                                            // overwrites the previous strip image.
                                            if(!file.exists()){
                                                file.createNewFile();
                                            }
                                            // Opening the stream truncates any earlier content, so
                                            // the file holds only this scan's bitmap once written.
                                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                                            // This must finish writing before getCompressedImage
                                            // decodes the same file below.
                                            exBankCardResult.bankcardNoPhoto.compress(Bitmap.CompressFormat.JPEG,100,fileOutputStream);
                                            fileOutputStream.close();
                                            // Rewrites the quality-100 JPEG just saved into a
                                            // downsampled quality-20 one at the same path, then
                                            // reads that file for encoding.
                                            getCompressedImage(file.getAbsolutePath());
                                            noBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(file.getAbsolutePath()), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Both image keys hold data URLs or null, never file
                                        // paths.
                                        res.put("bankcardFullPhoto", fullBase64Data);//银行卡采集全图
                                        res.put("bankcardNoPhoto", noBase64Data);
                                        res.put("bankcardNo", exBankCardResult.bankcardNo);//银行卡号
                                        res.put("bankcardValidDate", exBankCardResult.bankcardValidDate);//银行卡有效期
                                        res.put("warningMsg", exBankCardResult.warningMsg);//银行卡告警信息
                                        res.put("warningCode", exBankCardResult.warningCode);//银行卡告警
                                        res.put("multiWarningCode", exBankCardResult.multiWarningCode);
                                        res.put("multiWarningMsg", exBankCardResult.multiWarningMsg);
                                        res.put("clarity", exBankCardResult.clarity);//银行卡图像清晰度
                                        res.put("sign", exBankCardResult.sign);
                                        res.put("orderNo", exBankCardResult.orderNo);
                                        data.put("res", res);

                                        jsCallback.invoke(data);


                                    } else {//识别失败
                                        // Logged through Log.d directly, so this line appears
                                        // whatever isEnableLog is set to.
                                        Log.d(TAG, "识别失败");
                                        //银行卡识别失败
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "callback_failure");
                                        JSONObject res = new JSONObject();
                                        res.put("desc", resultMsg);
                                        res.put("code", Integer.parseInt(resultCode));
                                        data.put("res", res);
                                        jsCallback.invoke(data);

                                    }


                                } else if (sdkType == 5) {//行驶证正页

                                    printLog("行驶证主页");

                                    if ("0".equals(resultCode)) {

                                        // Main page of the vehicle licence: fetched from its own
                                        // singleton getter only when resultCode is "0".
                                        VehicleLicenseResultOriginal vehicleLicenseResultOriginal = WbCloudOcrSDK.getInstance().getVehicleLicenseResultOriginal();
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "recognize_callback_success");

                                        JSONObject res = new JSONObject();


                                        //此处为图片质量压缩。不需要的可以直接传图片的src
                                        String fullBase64Data = null;
                                        try {
                                            getCompressedImage(vehicleLicenseResultOriginal.imageSrc);
                                            fullBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(vehicleLicenseResultOriginal.imageSrc), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The JS key imageSrc carries the Base64 data URL, not the
                                        // path the SDK field of the same name holds.
                                        res.put("imageSrc", fullBase64Data);// 采集全图
                                        res.put("ocrId", vehicleLicenseResultOriginal.ocrId);// OCRID
                                        res.put("orderNo", vehicleLicenseResultOriginal.orderNo);//单号
                                        res.put("plateNo", vehicleLicenseResultOriginal.plateNo);//号牌号码
                                        res.put("vehicleType", vehicleLicenseResultOriginal.vehicleType);// 车辆类型
                                        res.put("owner", vehicleLicenseResultOriginal.owner);// 所有人
                                        res.put("address", vehicleLicenseResultOriginal.address);//地址
                                        res.put("useCharacter", vehicleLicenseResultOriginal.useCharacter);//使用性质
                                        res.put("model", vehicleLicenseResultOriginal.model);//品牌型号
                                        res.put("vin", vehicleLicenseResultOriginal.vin);//车辆识别代号
                                        res.put("engineNo", vehicleLicenseResultOriginal.engineNo);//发动机号码
                                        res.put("registeDate", vehicleLicenseResultOriginal.registeDate);//注册日期
                                        res.put("issueDate", vehicleLicenseResultOriginal.issueDate);//发证日期
                                        res.put("licenseStamp", vehicleLicenseResultOriginal.licenseStamp);//印章
                                        res.put("hasWarning", vehicleLicenseResultOriginal.hasWarning);//是否有告警信息
                                        res.put("sign", vehicleLicenseResultOriginal.sign);//签名

                                        data.put("res", res);

                                        jsCallback.invoke(data);


                                    } else {//识别失败
                                        Log.d(TAG, "识别失败");
                                        //行驶证正页识别失败
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "callback_failure");
                                        JSONObject res = new JSONObject();
                                        res.put("desc", resultMsg);
                                        res.put("code", Integer.parseInt(resultCode));
                                        data.put("res", res);
                                        jsCallback.invoke(data);

                                    }

                                } else if (sdkType == 6) {//行驶证副页

                                    printLog("行驶证副页");

                                    if ("0".equals(resultCode)) {

                                        // Secondary page of the vehicle licence, read from a
                                        // separate getter; its image goes through the same
                                        // compress-then-encode steps as the main page.
                                        VehicleLicenseResultTranscript vehicleLicenseResultTranscript = WbCloudOcrSDK.getInstance().getVehicleLicenseResultTranscript();
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "recognize_callback_success");

                                        JSONObject res = new JSONObject();


                                        //此处为图片质量压缩。不需要的可以直接传图片的src
                                        String fullBase64Data = null;
                                        try {
                                            getCompressedImage(vehicleLicenseResultTranscript.imageSrc);
                                            fullBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(vehicleLicenseResultTranscript.imageSrc), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // As in the main-page branch, imageSrc holds the encoded
                                        // data URL or null, not the SDK's file path.
                                        res.put("imageSrc", fullBase64Data);// 采集全图
                                        res.put("ocrId", vehicleLicenseResultTranscript.ocrId);// OCRID
                                        res.put("orderNo", vehicleLicenseResultTranscript.orderNo);//单号
                                        res.put("authorizedCarryCapacity", vehicleLicenseResultTranscript.authorizedCarryCapacity);// 准乘人数
                                        res.put("authorizedLoadQuality", vehicleLicenseResultTranscript.authorizedLoadQuality);//准载质量
                                        res.put("fileNumber", vehicleLicenseResultTranscript.fileNumber);//档案编号
                                        res.put("total", vehicleLicenseResultTranscript.total);
                                        res.put("inspectionRecord", vehicleLicenseResultTranscript.inspectionRecord);//检验记录
                                        res.put("externalDimensions", vehicleLicenseResultTranscript.externalDimensions);//外廓尺寸
                                        res.put("totalQuasiTractionMass", vehicleLicenseResultTranscript.totalQuasiTractionMass);
                                        res.put("curbWeright", vehicleLicenseResultTranscript.curbWeright);//整备质量
                                        res.put("licensePlateNum", vehicleLicenseResultTranscript.licensePlateNum);//号牌号码
                                        res.put("hasWarning", vehicleLicenseResultTranscript.hasWarning);//是否有告警信息
                                        res.put("sign", vehicleLicenseResultTranscript.sign);//签名

                                        data.put("res", res);

                                        jsCallback.invoke(data);


                                    } else {//识别失败
                                        Log.d(TAG, "识别失败");
                                        //行驶证副页识别失败
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "callback_failure");
                                        JSONObject res = new JSONObject();
                                        res.put("desc", resultMsg);
                                        res.put("code", Integer.parseInt(resultCode));
                                        data.put("res", res);
                                        jsCallback.invoke(data);

                                    }


                                } else if (sdkType == 8) {//驾照结果

                                    printLog("驾驶证结果");

                                    if ("0".equals(resultCode)) {
                                        // Driving licence result, fetched only on success; the
                                        // image and text fields follow the same pattern as the
                                        // vehicle-licence branches.
                                        ResultOfDriverLicense resultDriverLicense = WbCloudOcrSDK.getInstance().getDriverLicenseResult();
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "recognize_callback_success");

                                        JSONObject res = new JSONObject();

                                        //此处为图片质量压缩。不需要的可以直接传图片的src
                                        String fullBase64Data = null;
                                        try {
                                            getCompressedImage(resultDriverLicense.imageSrc);
                                            fullBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(resultDriverLicense.imageSrc), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // On an exception during compression or reading, imageSrc
                                        // is null while every text field is still sent.
                                        res.put("imageSrc", fullBase64Data);// 采集全图
                                        res.put("ocrId", resultDriverLicense.ocrId);// OCRID
                                        res.put("orderNo", resultDriverLicense.orderNo);//单号
                                        res.put("name", resultDriverLicense.name);// 名字
                                        res.put("sex", resultDriverLicense.sex);// 性别
                                        res.put("nationality", resultDriverLicense.nationality);// 国籍
                                        res.put("birth", resultDriverLicense.birth);//出生日期
                                        res.put("address", resultDriverLicense.address);//住址
                                        res.put("fetchDate", resultDriverLicense.fetchDate);//初次领证日期
                                        res.put("driveClass", resultDriverLicense.driveClass);//准驾车型
                                        res.put("validDateFrom", resultDriverLicense.validDateFrom);//有效期起
                                        res.put("validDateTo", resultDriverLicense.validDateTo);//有效期止
                                        res.put("licenseStamp", resultDriverLicense.licenseStamp);//印章
                                        res.put("licenseNo", resultDriverLicense.licenseNo);// 证号
                                        res.put("sign", resultDriverLicense.sign);//签名
                                        res.put("orderNo", resultDriverLicense.orderNo);//单号
                                        data.put("res", res);
                                        jsCallback.invoke(data);

                                    } else {//识别失败
                                        Log.d(TAG, "识别失败");
                                        JSONObject data = new JSONObject();
                                        data.put("scene", "callback_failure");
                                        JSONObject res = new JSONObject();
                                        res.put("desc", resultMsg);
                                        res.put("code", Integer.parseInt(resultCode));
                                        data.put("res", res);
                                        jsCallback.invoke(data);
                                    }

                                } else {


                                // This block runs only for an sdkType that no branch above takes,
                                // such as 0 or 4. It reads the ID-card result from the SDK
                                // singleton.
                                EXIDCardResult exidCardResult = WbCloudOcrSDK.getInstance().getResultReturn();

                                // A "0" code here still produces a recognize_callback_success
                                // reply, with res holding whatever the inner conditions add.
                                if ("0".equals(resultCode)) {

                                    JSONObject data = new JSONObject();
                                    data.put("scene", "recognize_callback_success");

                                    JSONObject res = new JSONObject();


                                    if (sdkType == 1) {//身份证人像面
                                        //此处为图片质量压缩。不需要的可以直接传图片的src
                                        String base64Data = null;
                                        try {
                                            getCompressedImage(exidCardResult.frontFullImageSrc);
                                            base64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(exidCardResult.frontFullImageSrc), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        res.put("frontFullImg", base64Data);//人像面采集全图
                                        res.put("cardNum", exidCardResult.cardNum);
                                        res.put("name", exidCardResult.name);
                                        res.put("sex", exidCardResult.sex);
                                        res.put("address", exidCardResult.address);
                                        res.put("nation", exidCardResult.nation);
                                        res.put("birth", exidCardResult.birth);
                                        res.put("frontWarning", exidCardResult.frontWarning);
                                        res.put("frontClarity", exidCardResult.frontClarity);
                                        res.put("orderNo", exidCardResult.orderNo);
                                        res.put("sign", exidCardResult.sign);

                                    } else if (sdkType == 2) {//身份证国徽面

                                        res.put("backWarning", exidCardResult.backWarning);
                                        res.put("validDate", exidCardResult.validDate);
                                        res.put("authority", exidCardResult.office);
                                        res.put("backMultiWarning", exidCardResult.backMultiWarning);
                                        res.put("backClarity", exidCardResult.backClarity);
                                        res.put("orderNo", exidCardResult.orderNo);
                                        //此处为图片质量压缩。不需要的可以直接传图片的src
                                        String backBase64Data = null;
                                        try {
                                            getCompressedImage(exidCardResult.backFullImageSrc);
                                            backBase64Data = "data:image/jpg;base64," + Base64.encodeToString(fileToByte(exidCardResult.backFullImageSrc), Base64.DEFAULT);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        res.put("backFullImg", backBase64Data);
                                        res.put("sign", exidCardResult.sign);


                                    } else if (sdkType == 3) {//银行卡 结果
                                        printLog("银行卡结果");


                                    }

                                    data.put("res", res);
                                    jsCallback.invoke(data);

                                } else {
                                    // Non-"0" codes for unmapped types are reported in the same
                                    // callback_failure shape as the mapped types.
                                    Log.d(TAG, "识别失败");
                                    //身份证识别失败
                                    JSONObject data = new JSONObject();
                                    data.put("scene", "callback_failure");
                                    JSONObject res = new JSONObject();
                                    res.put("desc", resultMsg);
                                    res.put("code", Integer.parseInt(resultCode));
                                    data.put("res", res);
                                    jsCallback.invoke(data);

                                }
                                }
                            }
                        });
            }

            // Login failures produce a callback_failure reply in the same shape as scan failures,
            // so JS handles both alike. The same Integer.parseInt constraint applies to
            // resultCode.
            @Override
            public void onLoginFailed(String resultCode, String resultMsg) {

                Log.d(TAG, "onLoginFailed()");

                JSONObject data = new JSONObject();
                data.put("scene", "callback_failure");
                JSONObject res = new JSONObject();
                res.put("desc", resultMsg);
                res.put("code", Integer.parseInt(resultCode));
                data.put("res", res);
                jsCallback.invoke(data);
            }

        });
    }

    private void tracking(Bundle bundle, final JSCallback jsCallback) {

        //init
        WbCloudOcrSDK.getInstance().init(mWXSDKInstance.getContext(), WbCloudOcrSDK.WBOCRTYPEMODE.WBOCRSDKTypeBackSide, bundle, new WbCloudOcrSDK.OcrLoginListener() {
            @Override
            public void onLoginSuccess() {

                Toast.makeText(mWXSDKInstance.getContext(), "登录成功", Toast.LENGTH_SHORT).show();

                WbCloudOcrSDK.getInstance().startActivityForOcr(mWXSDKInstance.getContext(),
                        new WbCloudOcrSDK.IDCardScanResultListener() {
                            @Override
                            public void onFinish(String resultCode, String resultMsg) {


                            }
                        });

            }

            @Override
            public void onLoginFailed(String resultCode, String resultMsg) {


            }

        });

    }


    /**
     * Lets JS call this module's destroy() on the UI thread.
     */
    @JSMethod(uiThread = true)
    public void dismiss() {

        this.destroy();
    }


    //file转换成byte[]
    public static byte[] fileToByte(String fileSrc) throws Exception {

        // Reads a whole file into memory and returns its bytes. An empty or null path, or a path
        // that does not exist, returns a zero-length array rather than throwing, which Base64
        // encodes to an empty string after the data URL prefix.
        byte[] data = new byte[0];
        if (TextUtils.isEmpty(fileSrc)) {

            return data;
        }
        File file = new File(fileSrc);
        if (!file.exists()) {

            return data;

        }

        // Read errors propagate to the caller as exceptions; the OCR callers catch them and send a
        // null image.
        FileInputStream in = new FileInputStream(file);
        // The 2048-byte starting size is only a hint; the buffer grows as needed, so large images
        // are read in full.
        ByteArrayOutputStream out = new ByteArrayOutputStream(2048);

        byte[] cache = new byte[1024];
        int nRead = 0;
        // Copies in 1024-byte chunks until read returns -1 at end of file; nRead may be less than
        // 1024 on the last chunk, hence the length argument to write.
        while ((nRead = in.read(cache)) != -1) {
            out.write(cache, 0, nRead);
            out.flush();
        }

        // The bytes are taken after both streams are closed; closing a ByteArrayOutputStream does
        // not discard its contents.
        out.close();
        in.close();

        data = out.toByteArray();

        return data;

    }


    /**
     * Shrinks the image file at path in place: a bounds-only decode reads its size, an integer
     * sample factor is chosen from it, the image is decoded at reduced size, and compressImage
     * overwrites the same file as a quality-20 JPEG. Callers always read the file afterwards, so
     * they encode the smaller version.
     */
    private void getCompressedImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample factor 1 decodes at full size; a factor of n makes each output pixel stand for n
        // source pixels along each side.
        int be = 1;//be=1表示不缩放
        int h_th = 480;//定义高的阈值
        int w_th = 640;//定义宽的阈值
        // With this flag set, the decode fills outWidth and outHeight without allocating pixel
        // memory.
        options.inJustDecodeBounds = true;//先设置inJustDecodeBounds=true 解析图片
        BitmapFactory.decodeFile(path, options); // 此时返回的bitmap为null

        // Cleared before the second decode; left set, the second decode would also return no
        // bitmap.
        options.inJustDecodeBounds = false;//然后设置inJustDecodeBounds = false 再解析图片

        int w = options.outWidth;
        int h = options.outHeight;
        // Landscape images are scaled against the width limit of 640, portrait ones against the
        // height limit of 480. Example: 4000x3000 gives 4000/640 = 6; 3000x4000 gives 4000/480 =
        // 8. Square images take neither branch and keep factor 1, as does 600x400 because 600 is
        // not above 640.
        if (w > h && w > w_th) {
            be = options.outWidth / w_th;
        } else if (w < h && h > h_th) {
            be = options.outHeight / h_th;
        }
        // Keeps the sample factor at least 1 before it is handed to the decoder.
        if (be <= 0) be = 1;
        // Integer division floors the factor, so the decoded size may stay above the thresholds.
        // For example, 700 wide gives 700/640 = 1 and no downsampling.
        options.inSampleSize = be;//设置缩放比例

        //再次解析图片
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        //上面两次的解析图片,是为了先进行图片的缩放,然后再进行质量压缩


        compressImage(bitmap, path);
    }


    /**
     * 进行图片的质量压缩
     */
    private void compressImage(Bitmap bitmap, String path) {


        // Fixed JPEG quality for every image passed through here, regardless of its size or
        // original format.
        int quality = 20;
        File file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        // The stream opened above has already truncated the file at path to zero bytes, so this
        // write replaces the original with a quality-20 JPEG of the possibly downsampled bitmap.
        // This works only because the bitmap was fully decoded before the stream was opened.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
        // Closing the stream completes the write, so the file is fully written before the caller's
        // fileToByte reads it back.
        try {
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() {

    }

    /**
     * Debug logging gated by the per-instance isEnableLog flag. Direct Log.d calls elsewhere in
     * the class bypass this gate.
     */
    private void printLog(String msg) {

        if (isEnableLog) {

            Log.d(TAG, msg);
        }
    }
}
