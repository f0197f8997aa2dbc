// Stand-in for the Baidu OCR SDK, which no registry serves: an OCR failure. The stand-in never
// fails, so it never makes one.
package com.baidu.ocr.sdk.exception;

/**
 * It carries no error code, unlike Baidu's error class, which has getErrorCode.
 */
public class OCRError extends Exception {
}
