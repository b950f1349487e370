/*
 * Fills in a readable address for an upload record from its latitude and longitude, for types 4
 * and 6 only. handle stores the record in the dataInfo field. The resolve method for that type
 * then reads the coordinates from the form map and calls CacheUtils.reverseGeocode. It writes each
 * result into both data and params, so the stored form and the request agree. A lookup runs only
 * when the address field is empty and both coordinates are present and not both the string "0". A
 * failed lookup writes a fixed placeholder text instead. Type 4 gets province, city, area and wz;
 * type 6 gets only address.
 */
package com.ixlevel.service.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.ixlevel.domain.MyGeoCodeResult;
import com.ixlevel.login.TaskHandler;
import com.ixlevel.service.CoreService;
import com.ixlevel.utils.CacheUtils;
import com.ixlevel.utils.LogUtils;

import java.util.HashMap;

/**
 * 经纬度解析成中文地址
 */

public class TaskGeocodeHanlder implements TaskHandler<CoreService.DataInfo> {
    private static final String logTag = TaskGeocodeHanlder.class.getName();

    private Context context;

    /**
     * Set by handle before either resolve method runs, since they take no arguments and read the
     * record from here.
     */
    private CoreService.DataInfo dataInfo;

    public TaskGeocodeHanlder(Context context) {
        this.context = context;
    }

    @Override
    public CoreService.DataInfo handle(CoreService.DataInfo data, Handler handler) {
        if (data == null) {
            return null;
        }
        this.dataInfo = data;

        switch (data.type) {
            case 4://如果是客户拜访,需要逆解析
                resolveVisitAddress();
                break;
            case 6: //如果是信息采集
                resolveCollectAddress();

                break;
        }
        return data;
    }

    /**
     * 解析客户拜访-地址信息
     */
    private void resolveVisitAddress() {
        LogUtils.log(logTag, "处理客户拜访的语义化地址");
        HashMap<String, String> data_map = dataInfo.data;
        String address = data_map.get("wz");
        String latitude = data_map.get("latitude");
        String lontitude = data_map.get("longitude");
        // With wz empty, latitude "30.5" and longitude "114.3", the lookup runs. "0" with "0" is
        // treated as no fix and skipped, but "0" with "114.3" is still looked up. A non-numeric
        // value makes Double.valueOf throw.
        if (TextUtils.isEmpty(address) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(lontitude) && !("0".equals(latitude) && "0".equals(lontitude))) {
            //先调用工具类中的逆地理解析方法解析成物理地址
            MyGeoCodeResult geoCodeResult = CacheUtils.reverseGeocode(Double.valueOf(latitude), Double.valueOf(lontitude));
            // A null result and a non-zero status both count as failure; all four fields in both
            // maps get the placeholder so the server still receives them.
            if (geoCodeResult == null || geoCodeResult.getStatus() != 0) {
                //设置各个地址组成项的值
                dataInfo.data.put("province", "无位置信息");
                dataInfo.data.put("city", "无位置信息");
                dataInfo.data.put("area", "无位置信息");
                dataInfo.data.put("wz", "无位置信息");
                //所有的数据设置一份
                dataInfo.params.put("province", "无位置信息");
                dataInfo.params.put("city", "无位置信息");
                dataInfo.params.put("area", "无位置信息");
                dataInfo.params.put("wz", "无位置信息");
                return;

            }
            //设置各个地址组成项的值
            String sematic_description = geoCodeResult.getResult().sematic_description;
            // The semantic description, when present, is appended directly after the formatted
            // address with no separator.
            String newAddress = TextUtils.isEmpty(sematic_description) ? geoCodeResult.getResult().formatted_address
                    : geoCodeResult.getResult().formatted_address + sematic_description;

            // area is filled from the district component of the result.
            dataInfo.data.put("province", geoCodeResult.getResult().addressComponent.province);
            dataInfo.data.put("city", geoCodeResult.getResult().addressComponent.city);
            dataInfo.data.put("area", geoCodeResult.getResult().addressComponent.district);
            dataInfo.data.put("wz", newAddress);

            //所有的数据设置一份
            dataInfo.params.put("province", geoCodeResult.getResult().addressComponent.province);
            dataInfo.params.put("city", geoCodeResult.getResult().addressComponent.city);
            dataInfo.params.put("area", geoCodeResult.getResult().addressComponent.district);
            dataInfo.params.put("wz", newAddress);


        }

    }

    /**
     * 解析信息采集-地址信息
     */
    private void resolveCollectAddress() {
        LogUtils.log(logTag, "信息采集的语义化地址");
        HashMap<String, String> data_map = dataInfo.data;
        String index = data_map.get("address");
        String latitude = data_map.get("latitude");
        String lontitude = data_map.get("longitude");

        // Same guard as the type 4 path, but keyed on the address field instead of wz.
        if (TextUtils.isEmpty(index) && !TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(lontitude) && !("0".equals(latitude) && "0".equals(lontitude))) {
            //先调用工具类中的逆地理解析方法解析成物理地址
            MyGeoCodeResult geoCodeResult = CacheUtils.reverseGeocode(Double.valueOf(latitude), Double.valueOf(lontitude));
            // On failure only address is set, to the placeholder, in both maps.
            if (geoCodeResult == null || geoCodeResult.getStatus() != 0) {
                dataInfo.params.put("address", "无位置信息");
                dataInfo.data.put("address", "无位置信息");
                return;

            }
            //设置各个地址组成项的值
            String sematic_description = geoCodeResult.getResult().sematic_description;
            String newAddress = TextUtils.isEmpty(sematic_description) ? geoCodeResult.getResult().formatted_address
                    : geoCodeResult.getResult().formatted_address + sematic_description;

            dataInfo.params.put("address", newAddress);
            dataInfo.data.put("address", newAddress);
        }
    }

}
