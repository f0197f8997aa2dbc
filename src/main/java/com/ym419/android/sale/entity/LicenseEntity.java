/*
 * Gson target for the licence recognition reply. words_result holds one WordsBean for each
 * recognised item, matched by the Chinese keys in SerializedName. Each getter returns that item's
 * bean, and the caller reads getWords() on it for the text.
 */
package com.ym419.android.sale.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Reply of the business licence recognition service. Each recognised item sits under its Chinese
 * name in words_result, with its text in words.
 */
public class LicenseEntity {
    /**
     * Null when the reply has no words_result. Each item bean is also null when its key is
     * missing, so callers must check both levels before calling getWords.
     */
    private WordsResultBean words_result;

    public WordsResultBean getWords_result() {
        return words_result;
    }

    public static class WordsResultBean {
        @SerializedName("单位名称")
        private WordsBean companyNameBean;
        /**
         * The two credit-code keys fill separate beans, socialCreditCodeBean and creditCodeBean;
         * each stays null unless its own key is present.
         */
        @SerializedName("社会信用代码")
        private WordsBean socialCreditCodeBean;
        @SerializedName("证件编号")
        private WordsBean creditCodeBean;
        @SerializedName("地址")
        private WordsBean addressBean;
        @SerializedName("成立日期")
        private WordsBean registerDateBean;
        @SerializedName("法人")
        private WordsBean legalPersonBean;
        @SerializedName("有效期")
        private WordsBean limitedPeriodBean;

        public WordsBean getCompanyNameBean() {
            return companyNameBean;
        }

        public WordsBean getSocialCreditCodeBean() {
            return socialCreditCodeBean;
        }

        public WordsBean getCreditCodeBean() {
            return creditCodeBean;
        }

        public WordsBean getAddressBean() {
            return addressBean;
        }

        public WordsBean getRegisterDateBean() {
            return registerDateBean;
        }

        public WordsBean getLegalPersonBean() {
            return legalPersonBean;
        }

        public WordsBean getLimitedPeriodBean() {
            return limitedPeriodBean;
        }
    }

    /**
     * Holds only the text of one recognised item.
     */
    public static class WordsBean {
        private String words;

        public String getWords() {
            return words;
        }
    }
}
