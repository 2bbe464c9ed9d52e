package com.dranodor.ypyt.standin;

import static com.dranodor.ypyt.standin.Cloud.answer;

import com.dranodor.ypyt.standin.Cloud.Account;
import com.dranodor.ypyt.standin.Cloud.Device;
import com.dranodor.ypyt.standin.Cloud.Refused;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Part of the cloud stand-in: the paths about a user's devices, answered from the cloud's devices,
 * and the H5 page update with its zip (served under /h5/).
 */
final class DeviceApi {
    private DeviceApi() {
    }

    static void register(Cloud cloud) {
        // a device in the list of its owner (flag 1), its users (flag 0) and those a share is offered to (status 2)
        cloud.on("deviceManager", true, call -> {
            int me = call.account.uid;
            List<Map<String, Object>> list = new ArrayList<>();
            for (Device device : cloud.devices) {
                boolean mine = device.owner == me || device.users.contains(me);
                if (mine || device.offered.contains(me)) {
                    // One who is only offered a share gets flag 5.
                    list.add(answer("brandname", device.model, "circleid", String.valueOf(device.id),
                            "deviceToken", device.token, "deviceid", device.id, "devstatus", devstatus(device),
                            "flag", device.owner == me ? 1 : mine ? 0 : 5, "href", device.href, "id", device.id,
                            "onlinestat", device.onlinestat, "logo", "", "pt_model", device.model,
                            "pt_name", device.name, "status", mine ? 0 : 2));
                }
            }
            return answer("deviceInfoBodyList", list);
        });
        cloud.on("deviceManagerDetail", true, call -> {
            Device device = byId(cloud, call.get("deviceid"), call.account);
            List<Map<String, Object>> users = new ArrayList<>();
            for (int uid : members(device)) {
                users.add(answer("deviceId", device.id, "flag", uid == device.owner ? 1 : 0,
                        "nickname", cloud.accountOf(uid).nickname, "uid", uid));
            }
            return answer("devManagerInfoBodyList", users, "devBandHistoryInfoBodyList", device.history,
                    "deviceremark", device.name);
        });
        // the session's user unbinds the user uid: the owner anyone (himself: the device leaves every list), a user himself
        cloud.on("removeDevice", false, call -> {
            // Not a signed-in route, so the session is found from safeToken here, without the uid
            // match Cloud makes for signed-in paths.
            Integer caller = cloud.sessions.get(call.params.get("safeToken"));
            if (caller == null) throw new Refused(Cloud.SESSION_EXPIRED, "Session expired, please sign in again");
            Device device = byId(cloud, call.get("deviceid"), cloud.accountOf(caller));
            int uid = Integer.parseInt(call.get("uid"));
            if (uid != caller && device.owner != caller) throw new Refused(1013, "Only the owner can unbind another user");
            // Unbinding the owner leaves owner 0, which scanBandDevice skips when it looks for a
            // device.
            if (uid == device.owner) {
                device.owner = 0;
                device.users.clear();
                device.offered.clear();
            } else if (!device.users.remove(uid)) {
                throw new Refused(1010, "No such user of the device");
            }
            note(device, cloud.accountOf(uid), "0");
            return answer();
        });
        // isband 1 takes the share offered, 2 refuses it
        cloud.on("friendBand", true, call -> {
            Account me = call.account;
            for (Device device : cloud.devices) {
                if (device.offered.contains(me.uid) && (String.valueOf(device.id).equals(call.params.get("deviceid"))
                        || device.token.equals(call.params.get("devicetoken")))) {
                    device.offered.remove(me.uid);
                    if ("1".equals(call.get("isband"))) {
                        device.users.add(me.uid);
                        note(device, me, "1");
                    }
                    return answer();
                }
            }
            throw new Refused(1011, "No share of this device is offered to you");
        });
        // the token of a share link: the device joins the scanning user's list
        cloud.on("scanBandDevice", true, call -> {
            Account me = call.account;
            for (Device device : cloud.devices) {
                if (device.owner != 0 && device.token.equals(call.get("devicetoken"))) {
                    if (device.owner == me.uid || device.users.contains(me.uid)) {
                        throw new Refused(1014, "The device is already in your list");
                    }
                    device.offered.remove(me.uid);
                    device.users.add(me.uid);
                    note(device, me, "1");
                    return answer();
                }
            }
            throw new Refused(1010, "No such device");
        });
        // the user's password opens the device's user list (-1 its owner, 1 a user)
        cloud.on("checkPwd", true, call -> {
            if (!call.account.password.equals(call.get("password"))) throw new Refused(1012, "Wrong password");
            Device device = cloud.device(call.get("devicetoken"), call.account);
            List<Map<String, Object>> users = new ArrayList<>();
            for (int uid : members(device)) {
                Account user = cloud.accountOf(uid);
                users.add(answer("appUserId", uid, "avatar", user.avatar, "flag", uid == device.owner ? -1 : 1,
                        "nickname", user.nickname));
            }
            return answer("devManagerUserInfoList", users);
        });
        cloud.on("deviceReportLoss", true, call -> {
            byId(cloud, call.get("deviceid"), call.account).lost = true;
            return answer();
        });
        cloud.on("cancelReportLoss", true, call -> {
            byId(cloud, call.get("deviceid"), call.account).lost = false;
            return answer();
        });
        cloud.on("getRepairInfo", true, call -> answer("repairInfoBody", byId(cloud, call.get("deviceid"), call.account).warranty));
        cloud.on("getDeviceStatus", true, call -> {
            Device device = byId(cloud, call.get("deviceid"), call.account);
            return answer("deviceStatusBody", answer("devstatus", devstatus(device), "onlinestatu", device.onlinestat));
        });
        // a page version newer than the app's comes with the address of its zip
        cloud.on("updHtmlVersionEng", false, call -> {
            // Versions compare as strings: the app's "9" against a cloud "10" gives no update,
            // since "1" sorts before "9".
            if (cloud.h5Pages.isEmpty() || cloud.h5Version.compareTo(call.get("htmlversion")) <= 0) return answer();
            // The size rounds up to whole kilobytes: 1025 bytes read 2K.
            return answer("htmlVersionBodyList", answer("version", cloud.h5Version,
                    "size", (zip(cloud.h5Pages).length + 1023) / 1024 + "K",
                    "http", "http://203.0.113.10:32086/h5/html5_" + cloud.h5Version + ".zip", "route", "H5_zip",
                    "time", (int) (System.currentTimeMillis() / 1000), "pid", 1, "type", 0, "os", 4));
        });
        cloud.serve("/h5/", exchange -> {
            byte[] zip;
            synchronized (cloud) {
                zip = zip(cloud.h5Pages);
            }
            exchange.sendResponseHeaders(200, zip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zip);
            }
        });
        cloud.on("deviceRename", true, call -> {
            cloud.device(call.get("devicetoken"), call.account).name = call.get("devicename");
            return answer();
        });
        cloud.on("updMasterAddr", true, call -> {
            cloud.device(call.get("devicetoken"), call.account).address = call.get("addr");
            return answer();
        });
    }

    /** The device with this id that the account owns or was given; refused otherwise. */
    private static Device byId(Cloud cloud, String id, Account account) {
        for (Device device : cloud.devices) {
            if (String.valueOf(device.id).equals(id)) return cloud.device(device.token, account);
        }
        throw new Refused(1010, "No such device");
    }

    /** 3 in use, 5 reported lost (as the app's lists read devstatus). */
    private static int devstatus(Device device) {
        return device.lost ? 5 : 3;
    }

    /** The owner, then the users. */
    private static List<Integer> members(Device device) {
        List<Integer> members = new ArrayList<>();
        members.add(device.owner);
        members.addAll(device.users);
        return members;
    }

    /** A line of the binding history: "1" bound, "0" unbound. */
    static void note(Device device, Account user, String operate) {
        device.history.add(answer("nickname", user.nickname, "operate", operate,
                "operatetime", System.currentTimeMillis(), "uid", user.uid));
    }

    private static byte[] zip(Map<String, String> pages) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, String> page : pages.entrySet()) {
                zip.putNextEntry(new ZipEntry(page.getKey()));
                zip.write(page.getValue().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
