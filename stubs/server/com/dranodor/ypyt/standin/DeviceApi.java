package com.dranodor.ypyt.standin;

import static com.dranodor.ypyt.standin.Cloud.answer;

import com.dranodor.ypyt.standin.Cloud.Device;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the cloud stand-in: the paths about a user's devices, answered from the cloud's devices.
 */
final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Cloud cloud) {
        cloud.on("deviceManager", true, call -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Device device : cloud.devices) {
                if (device.owner == call.account.uid || device.users.contains(call.account.uid)) {
                    list.add(answer("brandname", device.model, "circleid", String.valueOf(device.id),
                            "deviceToken", device.token, "deviceid", device.id, "devstatus", 3,
                            "flag", 1, "href", device.href, "id", device.id,
                            "onlinestat", device.onlinestat, "logo", "", "pt_model", device.model,
                            "pt_name", device.name, "status", device.lost ? 1 : 0));
                }
            }
            return answer("deviceInfoBodyList", list);
        });
        // the main screen asks at each start; an answer without a version body means no newer pages
        cloud.on("updHtmlVersionEng", false, call -> answer());
        cloud.on("deviceRename", true, call -> {
            cloud.device(call.get("devicetoken"), call.account).name = call.get("devicename");
            return answer();
        });
        cloud.on("updMasterAddr", true, call -> {
            cloud.device(call.get("devicetoken"), call.account).address = call.get("addr");
            return answer();
        });
    }
}
