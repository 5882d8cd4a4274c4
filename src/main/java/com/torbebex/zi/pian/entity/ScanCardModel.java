package com.torbebex.zi.pian.entity;

import android.text.TextUtils;

import java.util.List;

/**
 * The OCR service's business_card answer. An error answer has no words_result.
 */
public class ScanCardModel {

    public WordsResultModel words_result;

    /**
     * Each field is the list of texts that the service found for it.
     */
    public static class WordsResultModel {
        private List<String> NAME;
        private List<String> MOBILE;
        private List<String> EMAIL;
        private List<String> TEL;
        private List<String> TITLE;
        private List<String> URL;
        private List<String> COMPANY;

        public List<String> getNAME() {
            return NAME;
        }

        public List<String> getMOBILE() {
            return MOBILE;
        }

        public List<String> getEMAIL() {
            return EMAIL;
        }

        public List<String> getTEL() {
            return TEL;
        }

        public List<String> getTITLE() {
            return TITLE;
        }

        public List<String> getURL() {
            return URL;
        }

        public String getCompany() {
            return getContent(COMPANY);
        }

        public String getContent(List<String> list) {
            return list == null ? "" : TextUtils.join(" ", list);
        }
    }
}
