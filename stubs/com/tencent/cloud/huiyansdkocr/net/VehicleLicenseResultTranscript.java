// Stand-in for the OCR SDK, which no registry serves: the vehicle licence back page's recognized fields and captured image path.
package com.tencent.cloud.huiyansdkocr.net;

public class VehicleLicenseResultTranscript {
    public String imageSrc;
    public String ocrId;
    public String orderNo;
    public String authorizedCarryCapacity;
    public String authorizedLoadQuality;
    public String fileNumber;
    public String total;
    public String inspectionRecord;
    public String externalDimensions;
    public String totalQuasiTractionMass;
    public String curbWeright;
    public String licensePlateNum;
    public String hasWarning;
    public String sign;
}
