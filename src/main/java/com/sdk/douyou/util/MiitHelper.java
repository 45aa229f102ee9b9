/*
 * Obtains the device OAID through MdidSdkHelper and reports it to an AppIdsUpdater. getDeviceIds
 * starts the SDK with this object as its listener and logs the meaning of known result codes. The
 * OAID arrives later in OnSupport, which forwards it to the callback, or reports failure with an
 * empty message when the SDK supplies no IdSupplier.
 */
package com.sdk.douyou.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.sdk.douyou.listen.AppIdsUpdater;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * 聚合sdk调用
     * <p>
     * 返回值：
     * 1008611：不支持的设备厂商
     * 1008612：不支持的设备
     * 1008613：加载配置文件出错
     * 1008614：获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
     * 1008615：反射调用出错
     *
     * @param cxt
     */
    public void getDeviceIds(Context cxt) {
        long timeb = System.currentTimeMillis();
        int nres = CallFromReflect(cxt);
        long timee = System.currentTimeMillis();
        long elapsed = timee - timeb;
        // Per the javadoc, 1008614 means the result comes back asynchronously, so OnSupport may
        // run later on a worker thread. Codes not listed here are only logged by the final line.
        if (nres == 1008612) {
            // 不支持的设备
            Log.i("douyou", "不支持的设备");
        } else if (nres == 1008613) {
            //加载配置文件出错
            Log.i("douyou", "加载配置文件出错");
        } else if (nres == 1008611) {
            // 不支持的设备厂商
            Log.i("douyou", "不支持的设备厂商");
        } else if (nres == 1008614) {
            // 获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程
            Log.i("douyou", "获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
        } else if (nres == 1008615) {
            // 反射调用出错
            Log.i("douyou", "反射调用出错");
        }
        Log.d("douyou", "return value: " + String.valueOf(nres));
    }


    /**
     * 聚合SDK反射调用入口
     *
     * @param cxt
     * @return
     */
    private int CallFromReflect(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    //获取oaid
    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        Log.i("douyou", "OnSupport-----strar");
        // A null listener is simply skipped. A null supplier reports onFailed("") and returns
        // before getOAID. isSupport is not checked, so the OAID from any non-null supplier is
        // passed on as is.
        if (_supplier == null) {
            if (_listener != null) {
                _listener.onFailed("");
            }
            return;
        }
        String oaid = _supplier.getOAID();
        if (_listener != null) {
            _listener.OnIdsAvalid(oaid);
        }
        Log.i("douyou", "OnSupport-----end");
    }
}
