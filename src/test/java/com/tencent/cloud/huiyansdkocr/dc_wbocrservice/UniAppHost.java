/*
 * Runs the module's startOCR the way a uni-app page would, with no real device. payloads does the
 * wiring: it builds a WXSDKInstance around the page, puts the card on the OCR SDK singleton and
 * collects every callback payload in a list. startOCR keeps only the first payload, and the test
 * method reads params and card from system properties and prints the outcome. Because the card
 * lives in a singleton, each call replaces the card left by the one before.
 */
package com.tencent.cloud.huiyansdkocr.dc_wbocrservice;

import android.app.Activity;
import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.tencent.cloud.huiyansdkocr.WbCloudOcrSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The uni-app host's part, as an example: an Activity as the page, the module attached to it, the
 * card in front of the OCR stand-in's camera, and startOCR called as page JS would. Run with
 * {@code mvn test -Dtest=UniAppHost -Dparams='{...}' [-Dcard='{...}']} (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class UniAppHost {

    @Test
    public void startOCR() {
        // setup() takes the Activity through its create, start and resume steps, so the module
        // gets a running page as its context.
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        String card = System.getProperty("card");
        // When no card property is given, null is passed, which leaves no card for the scan and so
        // prints the failure payload.
        List<Object> payloads = payloads(page, JSON.parseObject(System.getProperty("params")),
                card == null ? null : JSON.parseObject(card));
        System.out.println(payloads.isEmpty() ? "no callback" : JSON.toJSONString(payloads.get(0)));
        // Any payload after the first is printed with an "again" prefix, so a second callback is
        // easy to spot.
        payloads.stream().skip(1).forEach(payload -> System.out.println("again: " + JSON.toJSONString(payload)));
    }

    /** Returns what reaches the page: the first payload given to the callback, or null for none. */
    static JSONObject startOCR(Context page, JSONObject params, JSONObject card) {
        List<Object> invoked = payloads(page, params, card);
        // The cast assumes the module answers with a JSONObject; any other first payload throws
        // ClassCastException here.
        return invoked.isEmpty() ? null : (JSONObject) invoked.get(0);
    }

    /** Every payload given to the callback, in order; uni-app hands the page only the first. */
    static List<Object> payloads(Context page, JSONObject params, JSONObject card) {
        WBOCRServiceModule module = new WBOCRServiceModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        // This must happen before startOCR, because the scan reads the card when it runs. A null
        // card clears one left by an earlier call.
        WbCloudOcrSDK.getInstance().setCard(card);
        List<Object> invoked = new ArrayList<>();
        // Only callbacks made before startOCR returns end up in the returned list; a later one
        // would be missed.
        module.startOCR(params, invoked::add);
        return invoked;
    }
}
