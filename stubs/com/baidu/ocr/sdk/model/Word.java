// Stand-in for the Baidu OCR SDK, which no registry serves: one recognised text field; its text is
// what toString() gives.
package com.baidu.ocr.sdk.model;

public class Word {
    private final String words;

    public Word(String words) {
        this.words = words;
    }

    @Override
    public String toString() {
        return words;
    }
}
