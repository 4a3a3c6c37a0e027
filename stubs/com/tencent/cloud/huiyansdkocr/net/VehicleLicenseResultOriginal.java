// Stand-in for the OCR SDK, which no registry serves: the vehicle licence front page's recognized fields and captured image path.
package com.tencent.cloud.huiyansdkocr.net;

public class VehicleLicenseResultOriginal {
    public String imageSrc;
    public String ocrId;
    public String orderNo;
    public String plateNo;
    public String vehicleType;
    public String owner;
    public String address;
    public String useCharacter;
    public String model;
    public String vin;
    public String engineNo;
    public String registeDate;
    public String issueDate;
    public String licenseStamp;
    public String hasWarning;
    public String sign;
}
