// Stand-in for the OCR SDK, which no registry serves: the ID card's recognized fields and captured image paths.
package com.tencent.cloud.huiyansdkocr.net;

public class EXIDCardResult {
    public String frontFullImageSrc;
    public String backFullImageSrc;
    public String cardNum;
    public String name;
    public String sex;
    public String address;
    public String nation;
    public String birth;
    public String frontWarning;
    public String frontClarity;
    public String orderNo;
    public String sign;
    public String backWarning;
    public String validDate;
    public String office;
    public String backMultiWarning;
    public String backClarity;
}
