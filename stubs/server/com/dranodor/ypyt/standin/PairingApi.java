package com.dranodor.ypyt.standin;

import static com.dranodor.ypyt.standin.Cloud.answer;

import com.dranodor.ypyt.standin.Cloud.Account;
import com.dranodor.ypyt.standin.Cloud.Call;
import com.dranodor.ypyt.standin.Cloud.Device;
import com.dranodor.ypyt.standin.Cloud.Refused;

import java.util.Map;
import java.util.UUID;

/**
 * Part of the cloud stand-in: the device service's pairing paths, answered from the cloud's binding
 * tokens and the devices on a Wi-Fi that wait there for a user (the device stand-ins put them there).
 */
final class PairingApi {
    private PairingApi() {
    }

    static void register(Cloud cloud) {
        // smartconfig: a token for the pairing, then the device bound to its user while it is open
        cloud.on("device/getBindingToken", true, call -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            cloud.bindingTokens.put(token, call.account.uid);
            return answer("bindingToken", token);
        });
        cloud.on("device/getAppUserDevice", true, call -> {
            Integer uid = cloud.bindingTokens.get(call.get("bindingToken"));
            if (uid == null || uid != call.account.uid) throw new Refused(1011, "No such binding token");
            return answer("deviceToken", cloud.boundWith.get(call.get("bindingToken")));
        });
        // the hotspot device's pair key, brought by the phone that got it from the device
        cloud.on("device/AP/binding", false, call -> {
            Account caller = caller(cloud, call);
            Device device = cloud.pairKeys.remove(call.get("pkey"));
            if (device == null) throw new Refused(1012, "No device with this pair key");
            cloud.bind(device, caller.uid);
            return answer("deviceToken", device.token);
        });
        cloud.on("link/fastLinkApp", false, call -> link(cloud, caller(cloud, call)));
        cloud.on("link/yplinkToken", true, call -> link(cloud, call.account));
    }

    /** The Yplink device waiting longest becomes the account's. */
    private static Map<String, Object> link(Cloud cloud, Account account) {
        if (cloud.linkable.isEmpty()) throw new Refused(1013, "No device waiting to link");
        Device device = cloud.linkable.remove(0);
        cloud.bind(device, account.uid);
        return answer("deviceToken", device.token);
    }

    /** The account of a call that names its session "saveToken", as AP binding and fast link send it. */
    private static Account caller(Cloud cloud, Call call) {
        Integer uid = cloud.sessions.get(call.params.get("saveToken"));
        if (uid == null || !String.valueOf(uid).equals(call.params.get("uid"))) {
            throw new Refused(Cloud.SESSION_EXPIRED, "Session expired, please sign in again");
        }
        return cloud.accountOf(uid);
    }
}
