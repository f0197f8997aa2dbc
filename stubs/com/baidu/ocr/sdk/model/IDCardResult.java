// Stand-in for the Baidu OCR SDK, which no registry serves: an identity-card recognition result.
// The stand-in recognises nothing, so every field is a Word with empty text.
package com.baidu.ocr.sdk.model;

public class IDCardResult {
    private final Word name = new Word("");
    private final Word idNumber = new Word("");
    private final Word address = new Word("");
    private final Word signDate = new Word("");
    private final Word expiryDate = new Word("");

    public Word getName() { return name; }

    public Word getIdNumber() { return idNumber; }

    public Word getAddress() { return address; }

    public Word getSignDate() { return signDate; }

    public Word getExpiryDate() { return expiryDate; }
}
