// Stand-in for the OCR SDK, which no registry serves: the bank card's recognized fields and captured images.
package com.tencent.cloud.huiyansdkocr.net;

import android.graphics.Bitmap;

public class EXBankCardResult {
    public String bankcardFullPhoto;
    public String bankcardNo;
    public String bankcardValidDate;
    public String warningMsg;
    public String warningCode;
    public String multiWarningCode;
    public String multiWarningMsg;
    public String clarity;
    public String sign;
    public String orderNo;
    public Bitmap bankcardNoPhoto;
}
