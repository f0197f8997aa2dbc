/*
 * Holds app-wide constants: preference keys, result codes, and storage and upload settings. Fields
 * declared without final, such as IS_FORCE, PUBLIC_KEY and the upload credentials, can be
 * reassigned at runtime by any code.
 */
package com.ym419.android.sale.manager;

import android.os.Environment;

import com.ym419.android.sale.MainActivity;

import java.io.File;

public class Config {

    public static String IS_FORCE="IS_FORCE";

    public static final String APK_URL
            = "http://sj.qq.com/myapp/detail.htm?apkName=com.ym419.android.sale";

    public static final String IMAGE_TYPE_CONNECTIONT_BASE = "data:image/png;base64,";


    public static final String CLIENT_ID = "ssldsale.app.android";
    public static String PUBLIC_KEY
            = "YOUR_PUBLIC_KEY";

    public static final String PROPERTY_DEFAULT_CITY_CODE = "default_city_code";
    public static final String PROPERTY_DEFAULT_CITY = "default_city";
    public static final String APP_IDENTIFIER = "GivePleasureMember";
    public static final String APP_VERSIONCODE = "versioncode";
    public static final String TYPE="pro";
    /**
     * Computed once when the class loads. It ends with a separator, so callers append sub-paths
     * such as image/ directly.
     */
    public static final String SAVED_IMAGE_DIR_PATH =
            Environment.getExternalStorageDirectory().toString()+ File.separator+"glsale/";

    public static final String TRUE = "true";
    public static final String FALSE = "false";

    /**
     * The code values are not in declaration order (1, 0, 3, 2), so compare by name rather than
     * assuming a sequence.
     */
    public static final int SUCCESS = 1;
    public static final int FAIL = 0;
    public static final int CANCEL = 3;
    public static final int STATUS = 2;

    public static final String FIRST_RUN = "FIRST_RUN";
    public static final String PREFERENCES_INITIALIZED_DATABASE = "database_initialized";

    public static String ACCESS_KEY_ID = "YOUR_ACCESS_KEY_ID";
    public static String ACCESS_KEY_SECRET = "YOUR_ACCESS_KEY_SECRET";
    /**
     * Copies MainActivity.type when Config is first loaded; later changes to that field do not
     * reach BUCKET.
     */
    public static final String BUCKET = MainActivity.type;
    public static final String ENDPOINT = "https://oss-cn-shenzhen.aliyuncs.com";
    public static String UPLOAD_OBJECT = "test/";
    public static String SECURITY_TOKEN = "YOUR_SECURITY_TOKEN";
}
