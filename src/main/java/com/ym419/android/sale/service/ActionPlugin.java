/*
 * Connects Cordova calls to ActionService by reflection. initialize gets the service and hands it
 * the plugin and Cordova. execute finds a public method whose name equals the action, converts the
 * JSON args to that method's parameter types and invokes it on the UI thread. Results go back to
 * the page only through the CallbackContext, and activity results are forwarded to the same
 * service.
 */
package com.ym419.android.sale.service;

import android.content.Intent;

import com.ym419.android.sale.manager.ServiceManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;

/**
 * 网页调用原生的Cordova插件：action为ActionService的方法名，args按参数顺序传入，
 * CallbackContext参数由插件填入。
 */
public class ActionPlugin extends CordovaPlugin {

    private ActionService service;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        service = ServiceManager.getService(ActionService.class);
        service.init(this, cordova);
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) {
        for (final Method method : ActionService.class.getMethods()) {
            // Matching uses the name only, so overloads cannot be told apart and whichever match
            // getMethods lists first is used. init and onActivityResult are never run from the
            // page.
            if (method.getName().equals(action) && !"init".equals(action) && !"onActivityResult".equals(action)) {
                cordova.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            method.invoke(service, toParameters(method, args, callbackContext));
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Reflection wraps the method's own exception in
                            // InvocationTargetException, so the cause is what gets sent, for
                            // example a NumberFormatException from a non-numeric size.
                            callbackContext.error(String.valueOf(e.getCause() != null ? e.getCause() : e));
                        }
                    }
                });
                // true is returned before the method has run. An unknown action returns false,
                // which Cordova reports to the page as an invalid action.
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the declared parameter types in order. A CallbackContext parameter is filled without
     * consuming an argument; every other parameter takes the next arg. For getMessageList(String,
     * int, int, CallbackContext) with args ["u1", 2, 20], the result is ["u1", 2, 20,
     * callbackContext].
     */
    private static Object[] toParameters(Method method, JSONArray args, CallbackContext callbackContext) throws Exception {
        Class<?>[] types = method.getParameterTypes();
        Object[] parameters = new Object[types.length];
        int index = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == CallbackContext.class) {
                parameters[i] = callbackContext;
            } else if (types[i] == int.class) {
                // optInt gives 0 for a missing or non-numeric argument.
                parameters[i] = args.optInt(index++);
            } else if (types[i] == String.class) {
                // A JSON null, or an index past the end of args, becomes null; numbers arrive as
                // their text.
                parameters[i] = args.isNull(index) ? null : args.optString(index);
                index++;
            } else {
                // Every other parameter type receives an ArrayList<String> built from a JSON
                // array, which is empty when the argument is missing. Only list parameters can be
                // filled this way.
                ArrayList<String> list = new ArrayList<>();
                JSONArray array = args.optJSONArray(index++);
                for (int j = 0; array != null && j < array.length(); j++) {
                    list.add(array.getString(j));
                }
                parameters[i] = list;
            }
        }
        return parameters;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        service.onActivityResult(requestCode, resultCode, intent);
    }
}
