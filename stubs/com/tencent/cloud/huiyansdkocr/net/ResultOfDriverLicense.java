// Stand-in for the OCR SDK, which no registry serves: the driver licence's recognized fields and captured image path.
package com.tencent.cloud.huiyansdkocr.net;

public class ResultOfDriverLicense {
    public String imageSrc;
    public String ocrId;
    public String orderNo;
    public String name;
    public String sex;
    public String nationality;
    public String birth;
    public String address;
    public String fetchDate;
    public String driveClass;
    public String validDateFrom;
    public String validDateTo;
    public String licenseStamp;
    public String licenseNo;
    public String sign;
}
