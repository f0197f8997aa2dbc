/*
 * Returns a new ActionServiceImpl on every request for ActionService and null for any other class.
 */
package com.ym419.android.sale.manager;

import com.ym419.android.sale.service.ActionService;
import com.ym419.android.sale.service.ActionServiceImpl;

/**
 * 业务service接口管理类
 */

public class ServiceManager {

    public static <T> T getService(Class<T> clazz) {
        if(clazz == ActionService.class) {
            return (T) new ActionServiceImpl();
        }else {
            return null;
        }
    }
}
